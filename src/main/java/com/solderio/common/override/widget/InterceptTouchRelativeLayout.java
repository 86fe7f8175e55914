/*
 * Relative layout that takes every touch for itself, so its children never receive touch events
 * and a tap acts on the layout as a whole.
 */
package com.solderio.common.override.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class InterceptTouchRelativeLayout extends RelativeLayout {

	public InterceptTouchRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InterceptTouchRelativeLayout(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		//拦截所有触摸事件，交给自己的 onTouchEvent 处理，子View 不再收到触摸事件
		return true;
	}
	
}
