/*
 * Callback interface that receives a raw Android MotionEvent and returns nothing.
 */
package com.solderio.common.ab.view;

import android.view.MotionEvent;

/**
 * 触摸事件监听
 */
public interface AbOnTouchListener {

    public void onTouch(MotionEvent event);
}
