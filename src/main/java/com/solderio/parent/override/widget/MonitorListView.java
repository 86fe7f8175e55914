/*
 * A list of video monitors in which tapping a row opens MonitorActivity for that monitor. Like the
 * notices list, it drives a CommonTask that reports to its before, execute and after callbacks.
 * Here execute returns null, and after appends one locally built Monitor to the shared dataList,
 * then notifies the adapter. initData starts this path once, onLoadMore starts it again with start
 * advanced by limit, and onRefresh does nothing.
 */
package com.solderio.parent.override.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.solderio.common.model.Monitor;
import com.solderio.common.model.template.Result;
import com.solderio.common.override.widget.CommonListView;
import com.solderio.common.override.widget.listview.MsgListView;
import com.solderio.common.task.CommonTask;
import com.solderio.common.ui.monitor.MonitorActivity;
import com.solderio.parent.R;
import com.solderio.parent.adapter.MonitorAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MonitorListView extends CommonListView implements AdapterView.OnItemClickListener, CommonTask.IAsyncListener, MsgListView.IXListViewListener  {
    /**
     * Rows read by MonitorAdapter; after appends to it, and refresh(List) replaces its contents in
     * place.
     */
    List<Monitor> dataList = new ArrayList<Monitor>();
    private BaseAdapter adapter;

    private Activity activity;
    private CommonTask commonTask;

    /**
     * Set on the first initData call even when offline, so later calls do nothing.
     */
    private boolean isInitData = false;

    /**
     * The type argument is passed only to the adapter; this view keeps no copy of it.
     */
    public MonitorListView(Activity activity, ImageLoader imageLoader, ICallback callback, int type) {
        super(activity, imageLoader, callback);
        this.activity=activity;
        this.imageLoader = imageLoader;
        this.callback = callback;

        this.setFocusable(true);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        this.setLayoutParams(lp);

        // The white cache hint matches the white background set next, so rows keep the same colour
        // while scrolling.
        this.setCacheColorHint(Color.WHITE);
        this.setBackgroundColor(Color.WHITE);
        this.setDrawSelectorOnTop(false);

        this.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        this.setOnItemClickListener(this);
        // Pull-load starts disabled; onRefresh has an empty body, so a refresh pull loads nothing.
        this.setPullLoadEnable(false);
        this.setXListViewListener(this);

        this.setDivider(context.getResources().getDrawable(R.drawable.line));
        adapter = new MonitorAdapter(context,  dataList, type);
        this.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        if (commonTask != null) commonTask.cancel(true);
        // Advances the offset by one page whatever the last response held; for example, start 0
        // with limit 10 becomes 10.
        start +=limit;
        commonTask = new CommonTask(this);
        commonTask.execute();
    }

    @Override
    public boolean isInitData(){
        return isInitData;
    }

    public void finish() {
        if (commonTask != null) {
            commonTask.cancel(true);
            commonTask = null;
        }
    }

    /**
     * Marks the list as initialized before the network check, so an offline first call is not
     * retried here.
     */
    public void initData() {
        if(!isInitData) {
            isInitData=true;
            if(commonTask != null) commonTask.cancel(true);

            if (!callback.isNetworkConnected()) {
                show(R.string.tip_check_network);
            }else {
                commonTask = new CommonTask(this);
                commonTask.execute();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // the list header takes position 0
        Monitor monitor = (Monitor)adapter.getItem(position -1);
        // Because of the header offset, position 1 maps to item 0, and no intent is sent when no
        // item comes back.
        if(monitor != null ) {
            Intent intent = new Intent();
            // MonitorActivity must read the Monitor under this same key, and putExtra with an
            // object needs Monitor to be Serializable or Parcelable.
            intent.putExtra("ACTION_SEND_DATA_KEY", monitor);
            intent.setClass(context, MonitorActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * A list shorter than limit turns pull-to-refresh off, for example 3 monitors with limit 10,
     * and then all rows are replaced.
     */
    @Override
    public void refresh(List list) {
        if(list != null) {
            if(dataList == null) dataList = new ArrayList<Monitor>();

            if(list.size()<limit){
                setPullRefreshEnable(false);
            }
            dataList.clear();
            dataList.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean loadData() {
        return false;
    }

    /**
     * The loading dialog shown here is closed in after.
     */
    @Override
    public void before() {
        if(!callback.isNetworkConnected()){
            show(R.string.tip_check_network);
        }else {
            callback.showLoadingDialog(R.string.tip_loading, false);
        }
    }

    /**
     * No request is made, so the task always hands null to after.
     */
    @Override
    public Result execute(Object... params) {
        return null;
    }

    /**
     * Ignores modelObj, and each call appends one locally built monitor, so every initData or
     * load-more adds one more row.
     */
    @Override
    public void after(Result modelObj) {
        Monitor monitor=new Monitor();
        monitor.title="金江高速";
        monitor.url="rtsp://203.0.113.20:8554/jinjiang";

        Monitor monitor2=new Monitor();
        monitor2.title="监控测试2";
        monitor2.url="rtsp://203.0.113.20:8554/jinjiang";

        Monitor monitor3=new Monitor();
        monitor3.title="监控测试3";
        monitor3.url="rtsp://203.0.113.20:8554/jinjiang";

        dataList.add(monitor);
        adapter.notifyDataSetChanged();
        // Closes the dialog opened in before.
        callback.closeLoadingDialog();
    }
}
