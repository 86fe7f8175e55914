/*
 * Shows the user's favourite music as a pull-to-refresh list loaded from the favourites query with
 * type MUSIC, and removes favourites after a confirm dialog by posting a delete request. Loads run
 * through CommonTask with this view as listener. before() shows a loading dialog, execute() posts
 * the request and parses the reply, and after() fills dataList, notifies the adapter, stops the
 * pull indicators and closes the dialog. Deletes run through CommonTask with a DeleteAllListener,
 * which removes rows from the adapter only when the server reports success. Loads and deletes
 * share the commonTask field, so starting either one cancels whichever task is still running.
 */
package com.solderio.common.override.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.solderio.common.helper.ServerBaseHelper;
import com.solderio.common.adapter.MusicAdapter;
import com.solderio.common.http.BabyController;
import com.solderio.common.model.Favorites;
import com.solderio.common.model.FavoritesResult;
import com.solderio.common.model.Music;
import com.solderio.common.model.template.Result;
import com.solderio.common.model.template.SingleResult;
import com.solderio.common.override.widget.listview.MsgListView;
import com.solderio.common.task.CommonTask;
import com.solderio.common.ui.music.MusicPlayerActivity;
import com.solderio.common.util.GsonUtil;
import com.solderio.common.util.Logger;
import com.gm.baby.lib.R;
import com.gm.gmf.android.override.widget.dialog.GmfAlertDialog;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MusicListView extends CommonListView implements AdapterView.OnItemClickListener, CommonTask.IAsyncListener, MsgListView.IXListViewListener, AdapterView.OnItemSelectedListener {

    private Activity activity;
    private MusicAdapter adapter;
    /**
     * Rows shown by the list. It is handed to the adapter in the constructor, then cleared or
     * filled by after() and refresh(List), each followed by notifyDataSetChanged().
     */
    ArrayList<Music> dataList = new ArrayList<Music>();
    /**
     * The one task in flight, for loads and deletes alike. Every starter cancels and replaces it,
     * and finish() cancels it without starting another.
     */
    private CommonTask commonTask;

    /**
     * Set by the first initData() call that finds a network, after which initData() does nothing.
     * An offline initData() leaves it false.
     */
    private boolean isInitData = false;
    /**
     * Tells after() whether to append the reply to dataList (true) or replace the rows (false).
     * Each method that starts a load sets it first.
     */
    private boolean isLoadMore = false;

    /**
     * Sends item clicks, item selection and pull events back to this object. Pull-to-refresh
     * starts enabled and load-more disabled.
     */
    public MusicListView(Activity activity, ImageLoader imageLoader, CommonListView.ICallback callback, int type) {
        super(activity, imageLoader, callback);

        this.activity = activity;
        this.imageLoader = imageLoader;
        this.callback = callback;

        setFocusable(true);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
        setLayoutParams(lp);
        setCacheColorHint(Color.parseColor("#f1f1f1"));
        setBackgroundResource(R.drawable.pub_bg);
        setDrawSelectorOnTop(false);
        // Keeps focusable children inside a row from taking focus, so taps on the row reach
        // onItemClick.
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        setOnItemClickListener(this);
        setPullRefreshEnable(true);

        setDividerHeight(1);
        setPullLoadEnable(false);
        setXListViewListener(this);
        setOnItemSelectedListener(this);
        setDivider(context.getResources().getDrawable(R.drawable.line));
        adapter = new MusicAdapter(context, dataList, false, this);
        setAdapter(adapter);
    }

    /**
     * 开始编辑
     */
    public void openEdit() {
        // Both pull gestures are turned off while editing, so no load can replace dataList while
        // rows are being selected.
        setPullLoadEnable(false);
        setPullRefreshEnable(false);
        adapter.openEdit();
    }

    /**
     * 关闭编辑
     */
    public void closeEdit() {
        // Only pull-to-refresh comes back. Load-more stays off, as in the constructor.
        setPullLoadEnable(false);
        setPullRefreshEnable(true);
        adapter.closeEdit();

    }

    /**
     * 全选
     */
    public void selectAll() {
        adapter.selectAll();
        adapter.notifyDataSetChanged();
        invalidateViews();
    }

    public void disSelectAll() {
        adapter.clearSelectAll();
        adapter.notifyDataSetChanged();
        invalidateViews();
    }

    /**
     * 获取列表数据 getListData.
     */
    public List<Music> getListData() {
        return adapter.getListData();
    }

    /**
     * 删除选中的
     */
    public void removeSelected() {
        adapter.removeSelected();
    }

    /**
     * 删除全部
     */
    public void deleteAll() {
        adapter.deleteAll();
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // When offline it shows the tip and stops the pull indicator, because no task will run to
        // reach after() and reset it.
        if (!callback.isNetworkConnected()) {
            show(R.string.tip_check_network);
            reset();
        } else {
            // Cancels any running load or delete before starting the refresh, so the older task is
            // told to stop.
            if (commonTask != null) {
                commonTask.cancel(true);
                commonTask = null;
            }

            // A refresh replaces the rows in after() instead of appending to them.
            isLoadMore = false;

            commonTask = new CommonTask(this);
            commonTask.execute();
        }
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        if (!callback.isNetworkConnected()) {
            show(R.string.tip_check_network);
            reset();
        } else {
            if (commonTask != null) {
                commonTask.cancel(true);
                commonTask = null;
            }

            start = dataList.size();
            // Load-more appends the reply to the existing rows in after().
            isLoadMore = true;
            commonTask = new CommonTask(this);
            commonTask.execute();
        }
    }

    @Override
    public boolean isInitData() {
        return isInitData;
    }

    public void finish() {
        if (commonTask != null) {
            commonTask.cancel(true);
            commonTask = null;
        }
    }

    /**
     * Runs the first load only once. An offline call leaves isInitData false, so a later call can
     * still try.
     */
    public void initData() {
        if (!callback.isNetworkConnected()) {
            show(R.string.tip_check_network);
            reset();
        } else {
            if (!isInitData) {
                isInitData = true;
                if (commonTask != null) {
                    commonTask.cancel(true);
                    commonTask = null;
                }

                isLoadMore = true;
                commonTask = new CommonTask(this);
                commonTask.execute();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows whose id is -1 open nothing. The id, cast to int, is used as the adapter index, so
        // the adapter's item ids must match row indexes.
        if (id != -1) {
            int musicId = (int) id;
            Music music = adapter.getItem(musicId);
            Intent intent = new Intent();
            intent.putExtra("isCollect", true);
            // Hands the player the whole dataList, the clicked index as musicId_1 and the clicked
            // Music. Request code 3 identifies the reply in the activity's onActivityResult.
            intent.putExtra("list", dataList);
            intent.putExtra("control", "listClick");
            intent.putExtra("musicId_1", musicId);
            intent.putExtra("ACTION_SEND_DATA_KEY", music);
            intent.setClass(context, MusicPlayerActivity.class);
            activity.startActivityForResult(intent, 3);
        }
    }

    @Override
    public void refresh(List list) {
        // Replaces every row with the given list, and a null list changes nothing. A list shorter
        // than limit turns load-more off, but a full page never turns it back on.
        if (list != null) {
            if (dataList == null) {
                dataList = new ArrayList<Music>();
            }

            if (list.size() < limit) {// 小于本页，说明没有下一页了，禁止上拉加载
                setPullLoadEnable(false);
            }

            dataList.clear();
            dataList.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only notifies the adapter. dataList itself is not touched.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean loadData() {
        return false;
    }

    @Override
    public void before() {
        // When offline it shows a tip instead of the loading dialog. after() still calls
        // closeLoadingDialog() in either case.
        if (!callback.isNetworkConnected()) {
            show(R.string.tip_check_network);
        } else {
            callback.showLoadingDialog(R.string.tip_loading, false);
        }
    }

    @Override
    public Result execute(Object... params) {

        // Posts type MUSIC to the favourites query and parses the reply as FavoritesResult. An
        // empty reply returns null, which after() skips. If parsing yields null, an empty
        // FavoritesResult takes its place, so on a refresh after() clears the list. The raw reply
        // text is kept through setRetMsg.
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("type", "MUSIC");

        String retStr = BabyController.getInstance().post(ServerBaseHelper.ACTION_FAVORITE_QUERY_FAVORITE_BY_TYPE, paramsMap);
        Logger.getInstance().debug("retStr: ", retStr);

        FavoritesResult result = null;
        if (!TextUtils.isEmpty(retStr)) {
            result = GsonUtil.json2Obj(retStr, FavoritesResult.class);

            if (result == null) {
                result = new FavoritesResult();
            }

            result.setRetMsg(retStr);
        }
        return result;
    }

    @Override
    public void after(Result result) {

        if (result instanceof FavoritesResult) {
            FavoritesResult favoriteResult = (FavoritesResult) result;
            List<Favorites> list = favoriteResult.favorites;
            // Each Favorites entry holds its own music list. The lists are flattened into dataList
            // in order, and null lists and null entries are skipped.
            // A refresh replaces the rows, also with an empty result. A load-more, or the first load
            // started by initData, appends to them.
            if (!isLoadMore) {
                dataList.clear();
            }
            if (list != null && list.size() > 0) {
                for (Favorites favorite : list) {
                    if (favorite.musics != null) {
                        for (Music m : favorite.musics) {
                            if (m != null) {
                                dataList.add(m);
                            }
                        }
                    }
                }

                // limit is compared with the number of Favorites groups, not with the Music rows
                // added. For example, with limit 10, 3 groups holding 30 tracks still turn
                // load-more off.
                if (list.size() < limit) {// 小于本页，说明没有下一页了，禁止上拉加载
                    setPullLoadEnable(false);
                }
            } else {
                // An empty or missing favourites list also turns load-more off.
                setPullLoadEnable(false);
            }

            adapter.notifyDataSetChanged();
        }

        // Reached for a null result or any other result type too, so the pull indicators stop and
        // the loading dialog closes.
        reset();
        callback.closeLoadingDialog();
    }

    public void reset() {
        // Stops both pull indicators. It is called from after() and from each load starter that
        // finds no network.
        stopLoadMore();
        stopRefresh();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Selection events are only logged. Clicks are handled in onItemClick.
        Logger.getInstance().debug("");
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        Logger.getInstance().debug("");
    }

    public void confrim(final String ids) {
        // Asks before removing favourites. A null or empty ids removes every row returned by
        // getListData(); any other value goes unchanged to deleteOne(). The confirm action sits on
        // the negative button, and the positive cancel button's handler is empty.
        GmfAlertDialog gad = new GmfAlertDialog(context).builder();
        gad.setCancelable(true);
        gad.setMsg("是否确认取消收藏?");
        gad.setNegativeButton("确认", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(ids)) {
                    deleteSelectedAll();
                } else {
                    deleteOne(ids);
                }
            }
        });
        gad.setPositiveButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        gad.show();
    }

    public void deleteOne(String ids) {
        // ids is sent unchanged. On success, after() passes the same string to
        // adapter.removeSelected(ids).
        String type = "MUSIC";
        submit(type, ids, false);
    }

    public void deleteSelectedAll() {
        // Joins the id of each Music from getListData() with commas and drops the trailing comma,
        // so ids 5 and 9 give "5,9". A null or empty list sends no request.
        List<Music> ma = getListData();
        StringBuffer idSb = new StringBuffer();
        if (ma != null && !ma.isEmpty()) {
            for (Music m : ma) {
                idSb.append(m.id).append(",");
            }

            String ids = idSb.toString();

            if (ids.endsWith(",")) {
                ids = ids.substring(0, ids.length() - 1);
            }

            if (!TextUtils.isEmpty(ids)) {
                String type = "MUSIC";
                submit(type, ids, true);
            }

        }
    }

    protected void submit(String type, String ids, boolean deleteSelectedAll) {
        // When offline it only shows a tip. Otherwise it cancels whatever task is running,
        // including a list load, and passes the type and ids map as the task's first parameter.
        if (!callback.isNetworkConnected()) {
            show(R.string.tip_check_network);
        } else {
            if (commonTask != null) {
                commonTask.cancel(true);
                commonTask = null;
            }

            HashMap params = new HashMap();

            params.put("type", type);
            params.put("ids", ids);

            commonTask = new CommonTask(new DeleteAllListener(deleteSelectedAll, ids));
            commonTask.execute(params);
        }
    }

    /**
     * Listener for one delete request. It keeps the removal mode and the ids from submit() so
     * after() can update the rows once the reply arrives.
     */
    class DeleteAllListener implements CommonTask.IAsyncListener {

        private boolean deleteSelectedAll = false;
        private String ids;

        public DeleteAllListener(boolean deleteSelectedAll, String ids) {
            this.deleteSelectedAll = deleteSelectedAll;
            this.ids = ids;
        }

        @Override
        public void before() {
            if (!callback.isNetworkConnected()) {
                show(R.string.tip_check_network);
            } else {
                callback.showLoadingDialog(R.string.tip_loading, false);
            }
        }

        @Override
        public Result execute(Object... params) {
            // Uses an empty map when no parameters arrive, so the request is still posted.
            // Otherwise it takes the map that submit() passed as params[0].
            HashMap paramsMap = new HashMap();

            if (params != null && params.length > 0) {
                paramsMap = (HashMap) params[0];
            }

            String retStr = BabyController.getInstance().post(ServerBaseHelper.ACTION_FAVORITE_DELETE_FAVORITE_BY_ID, paramsMap);

            Logger.getInstance().debug("retStr: ", retStr);

            SingleResult r = null;

            // Parsed like the list load. An empty reply gives null, and a parse that yields null
            // gives an empty SingleResult that holds the raw text.
            if (!TextUtils.isEmpty(retStr)) {
                Type sigType = new TypeToken<SingleResult>() {
                }.getType();
                r = GsonUtil.json2Obj(retStr, sigType);

                if (r == null) {
                    r = new SingleResult();
                }

                r.setRetMsg(retStr);
            }

            return r;
        }

        @Override
        public void after(Result result) {
            if (result instanceof SingleResult) {
                SingleResult r = (SingleResult) result;

                // The server message is shown for every parsed reply, success or not. Only flag 1
                // changes the list.
                show(r.message);

                if (r.flag == 1) {// 成功
                    if (deleteSelectedAll) {
                        // Bulk mode removes whatever rows the adapter has selected when the reply
                        // arrives.
                        removeSelected();

                    } else {
                        adapter.removeSelected(ids);
                    }
                }
            }

            // Unlike after() for loads, this does not call reset(); it only closes the loading
            // dialog.
            callback.closeLoadingDialog();
        }
    }

}
