/*
 * Builds two tab pages, one DynamicListView per type constant, under GmfTab heads that split the
 * screen width evenly. Only the first page loads in onCreateView. Any other page loads the first
 * time the tab reports a switch to it through eventCallback. The callback field lends the list
 * views the fragment's loading dialog and network check.
 */
package com.solderio.parent.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gm.android.tab.callback.IEventCallback;
import com.gm.android.tab.override.widget.GmfTab;
import com.solderio.common.fragment.BaseFragment;
import com.solderio.common.override.widget.CommonListView;
import com.solderio.parent.R;
import com.solderio.parent.override.widget.DynamicListView;

/**
 * The dynamic tab: the class's notices and the notices about me, each in its own tab page.
 */
public class DynamicFragment extends BaseFragment {
    /**
     * Passed to DynamicListView in page order: class notices first, then the notices about me.
     */
    final protected int TYPE_DYNAMIC_CLASS = 1;
    final protected int TYPE_DYNAMIC_ATME = 2;
    protected String[] pageStr = new String[]{"班级动态", "与我相关"};
    protected DynamicListView[] listViews;
    protected GmfTab gmfTab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View view = inflater.inflate(R.layout.fgt_dynamic, container, false);
        ((TextView) view.findViewById(R.id.title_text)).setText("动态");
        // The order here must match pageStr, because the loop pairs head i with page i by index.
        listViews = new DynamicListView[]{
                new DynamicListView(getActivity(), imageLoader, callback, TYPE_DYNAMIC_CLASS),
                new DynamicListView(getActivity(), imageLoader, callback, TYPE_DYNAMIC_ATME)};
        gmfTab = new GmfTab(context);
        // Each head gets an equal share; e.g. a screenWidth of 720 with two titles gives each head
        // 360.
        int width = screenWidth / pageStr.length;
        for (int i = 0; i < pageStr.length; i++) {
            RelativeLayout head = (RelativeLayout) inflater.inflate(R.layout.tab_head_item, null);
            ((TextView) head.findViewById(R.id.tab_content_val)).setText(pageStr[i]);
            head.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
            // Copied into a final local so the anonymous listener captures this head's own page
            // number rather than the loop variable.
            final int index = i;
            head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gmfTab.changeView(index, true, eventCallback);
                }
            });
            gmfTab.addTab(head, listViews[i]);
        }
        // One callback handles both head events and content changes, so either way of switching
        // pages runs the first-load check.
        gmfTab.setHeadEventCallback(eventCallback);
        gmfTab.setContentChangeEventCallback(eventCallback);
        gmfTab.postInvalidate();
        ((LinearLayout) view.findViewById(R.id.dynamic_tab)).addView(gmfTab);
        // Only the first page loads eagerly; the second waits until it is first selected.
        listViews[0].initData();
        return view;
    }

    /** A page loads its notices the first time it is shown. */
    private final IEventCallback eventCallback = new IEventCallback() {
        @Override
        public void success() {
            // getSelectIndex gives the page now shown, and isInitData stops a page from reloading
            // when the user switches back to it.
            DynamicListView list = listViews[gmfTab.getSelectIndex()];
            if (!list.isInitData()) {
                list.initData();
            }
        }

        @Override
        public void failure() {
        }

        @Override
        public void abnormal() {
        }
    };

    /**
     * Forwards each request from the list views to the fragment's own method of the same name.
     */
    private final CommonListView.ICallback callback = new CommonListView.ICallback() {
        @Override
        public void showLoadingDialog(boolean cancelable) {
            DynamicFragment.this.showLoadingDialog(cancelable);
        }

        @Override
        public void showLoadingDialog() {
            DynamicFragment.this.showLoadingDialog();
        }

        @Override
        public void showLoadingDialog(int resId, boolean cancelable) {
            DynamicFragment.this.showLoadingDialog(resId, cancelable);
        }

        @Override
        public void closeLoadingDialog() {
            DynamicFragment.this.closeLoadingDialog();
        }

        @Override
        public boolean isNetworkConnected() {
            return DynamicFragment.this.isNetworkConnected();
        }
    };

    @Override
    protected void refresh(String... params) {
    }
}
