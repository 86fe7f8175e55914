/*
 * A pull-to-refresh list of notices that fetches them from the server through a CommonTask, which
 * reports back to this view's before, execute and after callbacks. The type chosen at construction
 * decides which notices action execute posts, and both known types send the stored user's id.
 * Refresh, first-time initialization and load-more each cancel any earlier task before starting a
 * new one. A refresh or first load replaces the rows, while load-more appends to them. Every path
 * writes to the shared dataList and then calls notifyDataSetChanged so the adapter shows the
 * change.
 */
package com.solderio.parent.override.widget;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.solderio.common.http.BabyController;
import com.solderio.common.model.Notice;
import com.solderio.common.model.User;
import com.solderio.common.model.result.NoticesResult;
import com.solderio.common.model.template.Result;
import com.solderio.common.override.widget.CommonListView;
import com.solderio.common.override.widget.listview.MsgListView;
import com.solderio.common.task.CommonTask;
import com.solderio.common.util.GsonUtil;
import com.solderio.parent.R;
import com.solderio.parent.adapter.DynamicAdapter;
import com.solderio.parent.helper.ServerHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DynamicListView extends CommonListView implements AdapterView.OnItemClickListener, CommonTask.IAsyncListener, MsgListView.IXListViewListener {
    /**
     * Shared with the adapter at construction and changed only in place, by clear and addAll,
     * before each notifyDataSetChanged.
     */
    List<Notice> dataList = new ArrayList<Notice>();
    private DynamicAdapter adapter;

    private Activity activity;
    private CommonTask commonTask;

    /**
     * Set once a load has been requested, so initData fetches only the first time. onRefresh also
     * sets it.
     */
    private boolean isInitData = false;
    private int type=1;//1:queryNotices  2:queryNoticeMe

    /**
     * True while the current request is a load-more, which tells after to append rather than
     * replace the rows.
     */
    private boolean isLoadMore=false;
    /**
     * The type argument goes both to the field that execute reads and to the adapter, so the
     * request and the row layout agree on the type.
     */
    public DynamicListView(Activity activity, ImageLoader imageLoader, ICallback callback,int type) {
        super(activity, imageLoader, callback);
        this.type=type;
        this.activity=activity;
        this.imageLoader = imageLoader;
        this.callback = callback;

        this.setFocusable(true);

        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        this.setLayoutParams(lp);

        this.setCacheColorHint(context.getResources().getColor(android.R.color.transparent));
        setBackgroundResource(R.drawable.pub_bg);
        this.setDrawSelectorOnTop(false);

        // Keeps row children from taking focus, so taps reach onItemClick as whole-row clicks.
        this.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        this.setOnItemClickListener(this);
        // Load-more starts disabled, and pull-to-refresh is the gesture that drives onRefresh.
        this.setPullLoadEnable(false);
        this.setPullRefreshEnable(true);
        this.setXListViewListener(this);

        this.setDivider(null);//remove the divider
        // With the divider drawable removed, the 10-pixel height still leaves an empty gap between
        // rows.
        this.setDividerHeight(10);

        adapter = new DynamicAdapter(context,  dataList,type);
        this.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        // Without a token no request is sent, and reset ends the pull state that started this
        // refresh.
        if(TextUtils.isEmpty(ServerHelper.getUser().token)){
            show("请先登录!");
            reset();
        }else {
            isInitData=true;
            // Cancels any earlier request before commonTask is replaced, so two requests do not
            // run for the same list.
            if (commonTask != null) {
                commonTask.cancel(true);
            }

            if (!callback.isNetworkConnected()) {
                reset();
                show(R.string.tip_check_network);
            } else {
                // A refresh replaces rows, so after must clear dataList before adding.
                isLoadMore=false;
                commonTask = new CommonTask(this);
                commonTask.execute();
            }
        }
    }

    @Override
    public void onLoadMore() {
        if (commonTask != null) {
            commonTask.cancel(true);
        }
        // Records how many rows are already held; for example, 20 notices on screen give start 20.
        start = dataList.size();
        isLoadMore=true;
        commonTask = new CommonTask(this);
        commonTask.execute();
    }

    @Override
    public boolean isInitData() {
        return isInitData;
    }

    /**
     * Cancels and clears the running task; the next onRefresh, onLoadMore or initData builds a new
     * one.
     */
    public void finish() {
        if (commonTask != null) {
            commonTask.cancel(true);
            commonTask = null;
        }
    }

    public void initData() {
        // Unlike onRefresh, a missing token leaves isInitData false, so a later initData call can
        // still load.
        if(TextUtils.isEmpty(ServerHelper.getUser().token)){
            show("请先登录!");
        }else {
            // Once set, the flag turns repeated calls into no-ops, even when the first attempt
            // found no network.
            if (!isInitData) {
                isInitData = true;
                if (commonTask != null) {
                    commonTask.cancel(true);
                }

                if (!callback.isNetworkConnected()) {
                    show(R.string.tip_check_network);
                } else {
                    commonTask = new CommonTask(this);
                    commonTask.execute();
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    }

    /**
     * Replaces every row with the given list, and a null list changes nothing. A list shorter than
     * limit turns pull-load off; for example, 5 items with limit 10.
     */
    @Override
    public void refresh(List list) {
        if(list != null) {
            if (dataList == null) dataList = new ArrayList<Notice>();

            if(list.size()<limit){
                setPullLoadEnable(false);
            }
            dataList.clear();
            dataList.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Redraws the rows from dataList as it stands, without fetching.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean loadData() {
        return false;
    }

    /**
     * Warns when offline and otherwise shows the loading dialog, which after closes.
     */
    @Override
    public void before() {
        if(!callback.isNetworkConnected()){
            show(R.string.tip_check_network);
        }else {
            callback.showLoadingDialog(R.string.tip_loading, true);
        }
    }

    /**
     * Builds the POST parameters and parses the reply. It returns null for an empty reply, and
     * after then skips the row update but still resets and closes the dialog.
     */
    @Override
    public Result execute(Object... params) {
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        // Type 1 and any unknown type use the general notices action; only type 2 switches to
        // ACTION_QUERY_NOTICES_ME.
        String action=ServerHelper.ACTION_QUERY_NOTICES;
        if(type==2){
            // The id is left out when no user is stored, so the parameter map is empty.
            User user = ServerHelper.getUser();
            if (user != null){
                paramsMap.put("id", user.id);
            }
            action=ServerHelper.ACTION_QUERY_NOTICES_ME;
        }else if(type==1){
            User user = ServerHelper.getUser();
            if (user != null){
                paramsMap.put("id", user.id);
            }
        }
        String retStr = BabyController.getInstance().post(action, paramsMap);
        NoticesResult obj = null;
        if(!TextUtils.isEmpty(retStr)) {
            // A null parse result is replaced by an empty NoticesResult, so after still gets a
            // Result. The raw reply is stored with setRetMsg either way.
            obj = GsonUtil.json2Obj(retStr, NoticesResult.class);
            if(obj == null) obj = new NoticesResult();
            obj.setRetMsg(retStr);
        }
        return obj;
    }

    /**
     * Updates rows only for a NoticesResult; anything else, null included, goes straight to reset
     * and closing the dialog, which run on every path.
     */
    @Override
    public void after(Result modelObj) {
        if(modelObj instanceof NoticesResult) {
            NoticesResult obj = (NoticesResult) modelObj;

            if(obj.notices != null) {
                // Refresh and first load replace the rows and load-more appends; for example, 10
                // held plus 10 returned gives 20.
                if(!isLoadMore){
                    dataList.clear();
                }
                dataList.addAll(obj.notices);
                adapter.notifyDataSetChanged();
                invalidateViews();
                setAdapter(adapter);

                if (obj.notices.size() < limit) {
                    setPullLoadEnable(false);
                } else {
                    setPullLoadEnable(false);
                }
            }else {
                setPullLoadEnable(false);
            }
        }
        reset();
        callback.closeLoadingDialog();
    }

    /**
     * Ends both the load-more and the refresh pull states. It is called when a refresh is refused
     * and after every response.
     */
    private void reset() {
        stopLoadMore();
        stopRefresh();
    }
}
