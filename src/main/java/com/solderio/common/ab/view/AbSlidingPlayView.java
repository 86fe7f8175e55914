/*
 * Shows a list of views as ViewPager pages and, once startPlay is called, turns them on a timer.
 * The turn runnable moves one page, then schedules itself again on the main-thread handler after
 * sleepTime milliseconds. This repeats until playing is cleared or fewer than two pages remain.
 * addViews replaces the pages and wires each page's click to the item listener with its index.
 * Detaching from the window stops the timer.
 */
package com.solderio.common.ab.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：可播放显示的View: pages that turn by themselves every sleep time, once started.
 */
public class AbSlidingPlayView extends LinearLayout {
    /** Play type 0 goes back and forth; 1 goes round in a circle. */
    private int playType = 0;
    private int sleepTime = 5000;
    /**
     * Direction for play type 0. It flips at either end and carries over from one turn to the
     * next.
     */
    private boolean forward = true;
    private boolean playing;
    private final List<View> pages = new ArrayList<View>();
    private final ViewPager viewPager;
    private AbOnItemClickListener onItemClickListener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        // A view can have only one parent, so a page is detached from any earlier container before
        // it is added again.
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = pages.get(position);
            if (page.getParent() != null) ((ViewGroup) page.getParent()).removeView(page);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        // Reporting every page as gone makes the pager rebuild all pages after
        // notifyDataSetChanged, so replaced views show up.
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    };

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            int count = pages.size();
            // Returning here also ends the loop: with fewer than two pages no new turn is
            // scheduled, and only startPlay schedules one again.
            if (!playing || count < 2) return;
            // The next page is counted from the pager's current item, so the timer continues from
            // whatever page the user swiped to.
            int current = viewPager.getCurrentItem();
            int next;
            if (playType == 1) {
                next = (current + 1) % count;
            } else {
                // With 3 pages starting at 0, the order is 0,1,2,1,0,1 and so on; play type 1
                // instead gives 0,1,2,0,1.
                if (current == count - 1) forward = false;
                else if (current == 0) forward = true;
                next = forward ? current + 1 : current - 1;
            }
            viewPager.setCurrentItem(next, true);
            handler.postDelayed(this, sleepTime);
        }
    };

    public AbSlidingPlayView(Context context) {
        this(context, null);
    }

    public AbSlidingPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setAdapter(adapter);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }

    public void setSleepTime(int sleepTime) {
        this.sleepTime = sleepTime;
    }

    /**
     * The given views become the pages, in place of the earlier ones.
     */
    public void addViews(ArrayList<View> views) {
        pages.clear();
        for (int i = 0; i < views.size(); i++) {
            // Copied into a final local so that each click listener reports its own index.
            final int position = i;
            View page = views.get(i);
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) onItemClickListener.onClick(position);
                }
            });
            pages.add(page);
        }
        adapter.notifyDataSetChanged();
        viewPager.setCurrentItem(0, false);
    }

    public void startPlay() {
        playing = true;
        // Removing a pending turn first keeps repeated calls from running two timers at once.
        handler.removeCallbacks(turn);
        handler.postDelayed(turn, sleepTime);
    }

    public void setOnItemClickListener(AbOnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        playing = false;
        handler.removeCallbacks(turn);
        super.onDetachedFromWindow();
    }
}
