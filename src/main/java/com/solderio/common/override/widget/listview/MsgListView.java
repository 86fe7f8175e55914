/*
 * Adds pull-to-refresh and load-more to a ListView: a header inflated as row 0 and a footer that
 * is in the list only while setPullLoadEnable(true) is in effect. Touch moves resize the header's
 * content by a damped amount. On release, that height decides between starting a refresh and
 * collapsing, and having the last row visible starts a load. The refreshing and loading flags stay
 * set from startRefresh and startLoadMore until the owner calls stopRefresh or stopLoadMore. While
 * they are set they block a new pull and a repeated load.
 */
package com.solderio.common.override.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gm.baby.lib.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A ListView that refreshes when pulled down past its header and loads more when pulled up past,
 * or tapped on, its footer. The header is always row 0.
 */
public class MsgListView extends ListView {

    /**
     * onRefresh fires when the header is released past headerHeight. onLoadMore fires on a footer
     * tap or on a release with the last row visible.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Drag distance is divided by this before it resizes the header, so a 90px drag opens it by
     * 50px.
     */
    private static final float OFFSET_RADIO = 1.8f;

    private IXListViewListener listener;
    private View headerContent;
    private TextView headerHint;
    private TextView headerTime;
    /**
     * This is 60dp in pixels (120px at density 2). It is both the height to pass for a refresh and
     * the height the header holds while refreshing.
     */
    private int headerHeight;
    private View footerView;
    private TextView footerHint;
    private View footerProgress;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = false;
    private boolean refreshing;
    private boolean loading;
    /**
     * -1 means no previous touch point, so the next move measures from itself and gives a delta of
     * 0.
     */
    private float lastY = -1;

    public MsgListView(Context context) {
        super(context);
        init(context);
    }

    public MsgListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout header = (LinearLayout) inflater.inflate(R.layout.xlistview_header, this, false);
        headerContent = header.findViewById(R.id.xlistview_header_content);
        headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
        headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
        headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
        // The header starts collapsed and only opens when pulled.
        setHeaderHeight(0);
        // Passing false makes the header unselectable, so taps on it do nothing.
        addHeaderView(header, null, false);

        footerView = inflater.inflate(R.layout.xlistview_footer, this, false);
        footerHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
        footerProgress = footerView.findViewById(R.id.xlistview_footer_progressbar);
        // A footer tap goes through startLoadMore's checks, so it does nothing while a load is
        // running or loading is disabled.
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        if (!enable) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        if (enable) {
            // This check stops the footer from being added twice when loading is enabled again.
            if (getFooterViewsCount() == 0) {
                addFooterView(footerView, null, false);
            }
            footerHint.setText(R.string.xlistview_footer_hint_normal);
            footerProgress.setVisibility(View.GONE);
        } else {
            removeFooterView(footerView);
        }
    }

    public void stopRefresh() {
        // The time is stamped only when a refresh was running; the header collapses either way.
        if (refreshing) {
            refreshing = false;
            headerTime.setText(new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date()));
        }
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loading = false;
        footerProgress.setVisibility(View.GONE);
        footerHint.setText(R.string.xlistview_footer_hint_normal);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // This covers a move with no ACTION_DOWN seen since the last reset.
                if (lastY == -1) lastY = ev.getRawY();
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Pulling works only with the header row visible and no refresh running. It needs
                // the header already open or the finger moving down, so an upward move can close
                // an open header.
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
                        && (headerContent.getLayoutParams().height > 0 || deltaY > 0)) {
                    setHeaderHeight((int) (headerContent.getLayoutParams().height + deltaY / OFFSET_RADIO));
                    // The hint turns to "ready" once the header is taller than headerHeight, the
                    // same test used on release.
                    headerHint.setText(headerContent.getLayoutParams().height > headerHeight
                            ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
                } else if (pullLoadEnable && deltaY < 0 && getLastVisiblePosition() == getCount() - 1) {
                    footerHint.setText(R.string.xlistview_footer_hint_ready);
                }
                break;
            // Every action other than down and move, including up and cancel, ends the gesture
            // here.
            default:
                lastY = -1;
                if (pullRefreshEnable && !refreshing && headerContent.getLayoutParams().height > headerHeight) {
                    startRefresh();
                } else if (!refreshing) {
                    // A header that was not pulled far enough collapses. During a refresh it keeps
                    // its height.
                    setHeaderHeight(0);
                }
                if (pullLoadEnable && getLastVisiblePosition() == getCount() - 1) {
                    // The loading flag makes repeated releases at the bottom start only one load.
                    startLoadMore();
                }
                break;
        }
        // The list still gets every event, so it scrolls normally while the header is being
        // pulled.
        return super.onTouchEvent(ev);
    }

    private void startRefresh() {
        refreshing = true;
        // The header is held open at exactly headerHeight until stopRefresh.
        setHeaderHeight(headerHeight);
        headerHint.setText(R.string.xlistview_header_hint_loading);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        if (!pullLoadEnable || loading) return;
        // This is set even without a listener, so only stopLoadMore clears it.
        loading = true;
        footerProgress.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
        // The height is clamped at 0, so dragging back past closed leaves the header at zero
        // height.
        lp.height = Math.max(height, 0);
        headerContent.setLayoutParams(lp);
    }
}
