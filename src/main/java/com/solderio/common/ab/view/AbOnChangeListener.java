/*
 * Callback interface with a single method that receives an int position.
 */
package com.solderio.common.ab.view;

/**
 * 滚动页面停止时触发
 *
 */
public interface AbOnChangeListener {
    public void onChange(int position);
}
