/*
 * Callback interface whose single method receives the clicked item's position.
 */
package com.solderio.common.ab.view;

/**
 * 列表项点击事件接口
 */
public interface AbOnItemClickListener {
    
    public void onClick(int position);

}
