/*
 * A FrameLayout holding a menu view underneath a full-size centre view. showLeftView shows the
 * menu and shifts the centre view right by the menu width. showContent shifts it back and hides
 * the menu. showContext is true while the centre view covers everything.
 */
package com.solderio.common.override.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The home screen's side menu: the left view lies under the centre view, and showLeftView slides
 * the centre view right to uncover it. A tap on the uncovered centre view slides it back.
 */
public class SlidingMenu extends FrameLayout {
    private View leftView;
    private View centerView;
    private boolean showContext = true;

    public SlidingMenu(Context context) {
        super(context);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLeftView(View view) {
        if (leftView != null) removeView(leftView);
        leftView = view;
        LayoutParams lp = new LayoutParams(menuWidth(), LayoutParams.MATCH_PARENT);
        // Index 0 puts the menu below later children, so the centre view draws over it.
        addView(view, 0, lp);
        // Visibility follows the current state, so the menu can be set before or after
        // showLeftView.
        view.setVisibility(showContext ? View.INVISIBLE : View.VISIBLE);
    }

    public void setCenterView(View view) {
        if (centerView != null) removeView(centerView);
        centerView = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public boolean isShowContext() {
        return showContext;
    }

    public void setShowContext(boolean showContext) {
        // Sets the flag only; no view moves and visibility stays as it was.
        this.showContext = showContext;
    }

    public void showLeftView() {
        showContext = false;
        if (leftView != null) leftView.setVisibility(View.VISIBLE);
        if (centerView != null) centerView.setTranslationX(menuWidth());
    }

    public void showContent() {
        showContext = true;
        if (centerView != null) centerView.setTranslationX(0);
        if (leftView != null) leftView.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the menu is open, a press right of the menu width lands on the shifted centre
        // view. It closes the menu, and returning true takes the gesture away from the children.
        // Presses on the menu itself pass through.
        if (!showContext && ev.getAction() == MotionEvent.ACTION_DOWN && ev.getX() > menuWidth()) {
            showContent();
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private int menuWidth() {
        // 80% of the screen width, e.g. a 1080 px screen gives 864 px.
        return getResources().getDisplayMetrics().widthPixels * 4 / 5;
    }
}
