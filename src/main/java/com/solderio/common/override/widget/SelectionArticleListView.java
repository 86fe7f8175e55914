/*
 * Shows a paged list of articles from the document query and opens each one in one of two screens,
 * chosen by its isFromHtml flag. Load-more is on and pull-to-refresh is off at start. Loads run
 * through CommonTask with this view as listener. before() shows a loading dialog, execute() posts
 * the row offset and the page size, and after() appends or replaces rows, stops the pull
 * indicators and closes the dialog. Removing articles asks in a dialog, then posts type DOCUMENT
 * to the favourite delete endpoint through a DeleteAllListener. Loads and deletes share the
 * commonTask field, so starting one cancels whichever is running.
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
import com.solderio.common.adapter.SelectionArticleAdapter;
import com.solderio.common.http.BabyController;
import com.solderio.common.model.Article;
import com.solderio.common.model.result.SelectionArtileResult;
import com.solderio.common.model.template.Result;
import com.solderio.common.model.template.SingleResult;
import com.solderio.common.override.widget.listview.MsgListView;
import com.solderio.common.task.CommonTask;
import com.solderio.common.ui.articles.ArticleDetailsActivity;
import com.solderio.common.ui.articles.ArticlesActivity;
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

public class SelectionArticleListView extends CommonListView implements AdapterView.OnItemClickListener, CommonTask.IAsyncListener,
        MsgListView.IXListViewListener {

    protected Activity activity;
    private SelectionArticleAdapter adapter;
    /**
     * Rows backing the list. Its size is the offset that execute() sends with each query.
     */
    List<Article> dataList = new ArrayList<Article>();
    /**
     * The one task in flight, for loads and deletes alike. finish() cancels it without starting
     * another.
     */
    private CommonTask commonTask;

    /**
     * Set by onRefresh(), and by the first initData() that finds a network. Once it is set,
     * initData() does nothing.
     */
    private boolean isInitData = false;
    /**
     * Tells after() whether to append the reply (true) or replace the rows (false).
     */
    private boolean isLoadMore = false;
    protected int start = 0;
    /**
     * Page size sent as "size" with each query.
     */
    protected int size = 10;

    /**
     * screenWidth is passed on to the adapter. Load-more starts enabled and pull-to-refresh
     * disabled, the reverse of MusicListView.
     */
    public SelectionArticleListView(Activity activity, ImageLoader imageLoader, CommonListView.ICallback callback, int screenWidth) {
        super(activity, imageLoader, callback);

        this.activity = activity;
        this.imageLoader = imageLoader;
        this.callback = callback;

        setFocusable(true);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
        setLayoutParams(lp);
        setCacheColorHint(Color.parseColor("#f1f1f1"));
        setBackgroundColor(Color.parseColor("#f1f1f1"));
        setDrawSelectorOnTop(false);
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        setOnItemClickListener(this);
        setPullLoadEnable(true);
        setPullRefreshEnable(false);
        setXListViewListener(this);
        setDividerHeight(1);
        setDivider(context.getResources().getDrawable(R.drawable.line));
        adapter = new SelectionArticleAdapter(activity, dataList, false, screenWidth);
        setAdapter(adapter);
    }

    /**
     * 开始编辑 openEdit.
     */
    public void openEdit() {
        // Both pull gestures are turned off while editing, so no load can change rows that are
        // being selected.
        setPullLoadEnable(false);
        setPullRefreshEnable(false);
        adapter.openEdit();
    }

    /**
     * 关闭编辑
     */
    public void closeEdit() {
        // Restores the constructor's state, with load-more on and refresh off. This turns
        // load-more back on even if an earlier short page had turned it off.
        setPullLoadEnable(true);
        setPullRefreshEnable(false);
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

    /**
     * 全不选
     */
    public void disSelectAll() {
        adapter.clearSelectAll();
        adapter.notifyDataSetChanged();
        invalidateViews();
    }

    /**
     * 获取列表数据 getListData.
     */
    public List<Article> getListData() {
        return adapter.getListData();
    }

    /**
     * removeSelected 删除选中的.
     */
    public void removeSelected() {
        adapter.removeSelected();
    }

    /**
     * deleteAll 删除全部.
     */
    public void deleteAll() {
        adapter.deleteAll();
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Marks the list as loaded and cancels the running task before the network check. Even an
        // offline refresh therefore stops the old task and makes later initData() calls do
        // nothing.
        isInitData = true;
        if (commonTask != null) {
            commonTask.cancel(true);
            commonTask = null;
        }

        if (!callback.isNetworkConnected()) {
            show(R.string.tip_check_network);
            reset();
        } else {
            // A refresh replaces the rows in after().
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
            // Cancels any running load or delete before the next page starts. The field is
            // overwritten just below.
            if (commonTask != null) {
                commonTask.cancel(true);
            }

            start = dataList.size();
            // The reply is appended to the existing rows in after().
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
     * Loads only once. An offline call leaves isInitData false so it can be retried. This first
     * load replaces the rows instead of appending.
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

                isLoadMore = false;
                commonTask = new CommonTask(this);
                commonTask.execute();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows whose id is -1 open nothing. The id, cast to int, is used as the adapter index, so
        // item ids must match row indexes.
        if (id != -1) {
            int articleId = (int) id;
            Article article = adapter.getItem(articleId);
            gotoArticleDetail(article);
        }
    }

    protected void gotoArticleDetail(Article article) {
        // Only an isFromHtml of exactly "Y" opens ArticlesActivity. Any other value, null
        // included, opens ArticleDetailsActivity. Both screens get the article under
        // ACTION_SEND_DATA_KEY and use request code 2.
        if (TextUtils.equals("Y", article.isFromHtml)) {
            Intent intent = new Intent();
            intent.putExtra("ACTION_SEND_DATA_KEY", article);
            intent.setClass(context, ArticlesActivity.class);
            activity.startActivityForResult(intent, 2);
        } else {
            Intent intent = new Intent();
            intent.putExtra("ACTION_SEND_DATA_KEY", article);
            intent.setClass(context, ArticleDetailsActivity.class);
            activity.startActivityForResult(intent, 2);
        }
    }

    @Override
    public void refresh(List list) {
        // Replaces every row with the given list, and a null list changes nothing. A short list
        // turns pull-to-refresh off rather than load-more, and nothing here turns either back on.
        if (list != null) {
            if (dataList == null) {
                dataList = new ArrayList<Article>();
            }

            if (list.size() < limit) {// 小于本页，说明没有下一页了，禁止下拉刷新
                setPullRefreshEnable(false);
            }

            dataList.clear();
            dataList.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    public void refresh() {
        // Only notifies the adapter. dataList itself is not touched.
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean loadData() {
        return false;
    }

    @Override
    public void before() {
        // When offline it shows a tip instead of the loading dialog. after() still closes the
        // dialog.
        if (!callback.isNetworkConnected()) {
            show(R.string.tip_check_network);
        } else {
            callback.showLoadingDialog(R.string.tip_loading, false);
        }
    }

    @Override
    public Result execute(Object... params) {
        // Asks for the next page by offset: start is the current row count and size the page size.
        // With 20 rows loaded it sends start 20 and size 10. An empty reply returns null. A parse
        // that yields null gives an empty SelectionArtileResult, and the raw text is kept through
        // setRetMsg.
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("start", dataList == null ? 0 : dataList.size());
        paramsMap.put("size", size);
        String retStr = BabyController.getInstance().post(ServerBaseHelper.ACTION_DOC_QUERY_ALL_DOCUMENT, paramsMap);

        Logger.getInstance().debug("retStr: ", retStr);

        SelectionArtileResult result = null;
        if (!TextUtils.isEmpty(retStr)) {
            result = GsonUtil.json2Obj(retStr, SelectionArtileResult.class);

            if (result == null) {
                result = new SelectionArtileResult();
            }

            result.setRetMsg(retStr);
        }

        return result;
    }

    @Override
    public void after(Result result) {

        if (result instanceof SelectionArtileResult) {
            SelectionArtileResult articleResult = (SelectionArtileResult) result;
            List<Article> list = articleResult.docs;

            // An empty or missing docs list leaves dataList as it was, even on a refresh, and does
            // not change load-more.
            if (list != null && list.size() > 0) {
                if (!isLoadMore) {
                    dataList.clear();
                }
                // On a refresh or the first load the old rows were cleared just above; load-more
                // appends. If limit were 10, a reply of 7 articles would count as the last page.
                dataList.addAll(list);
                if (list.size() < limit) {// 小于本页，说明没有下一页了，禁止上拉加载
                    setPullLoadEnable(false);
                }
            }

            adapter.notifyDataSetChanged();
        }

        // Reached for a null result or any other type too, so the pull indicators stop and the
        // loading dialog closes.
        reset();
        callback.closeLoadingDialog();

    }

    public void reset() {
        // Stops both pull indicators. It is called from after() and from each load starter that
        // finds no network.
        stopLoadMore();
        stopRefresh();
    }

    public void confrim(final String ids) {
        // Asks before removing articles. A null or empty ids removes every row from getListData();
        // any other value goes to deleteOne() as it is. The confirm action sits on the negative
        // button, and the positive cancel button's handler is empty.
        GmfAlertDialog gad = new GmfAlertDialog(context).builder();
        gad.setCancelable(true);
        gad.setMsg("确认要修改当前选择文章吗?");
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
        // Sends ids unchanged with type DOCUMENT. On success, after() passes the same string to
        // adapter.removeSelected(ids).
        String type = "DOCUMENT";
        submit(type, ids, false);
    }

    public void deleteSelectedAll() {
        // Joins each article id with commas and strips the last comma, so ids 3, 8 and 12 become
        // "3,8,12". A null or empty list sends no request.
        List<Article> ma = getListData();
        StringBuffer idSb = new StringBuffer();
        if (ma != null && !ma.isEmpty()) {
            for (Article a : ma) {
                idSb.append(a.id).append(",");
            }

            String ids = idSb.toString();

            if (ids.endsWith(",")) {
                ids = ids.substring(0, ids.length() - 1);
            }

            if (!TextUtils.isEmpty(ids)) {
                String type = "DOCUMENT";
                submit(type, ids, true);
            }

        }
    }

    protected void submit(String type, String ids, boolean deleteSelectedAll) {
        // When offline it only shows a tip. Otherwise it cancels the running task, which may be a
        // page load, and passes the type and ids map as the task's first parameter.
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
     * Carries the removal mode and the ids from submit() to after(), which uses them to decide how
     * rows are removed.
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
            // Uses an empty map when no parameters arrive. Otherwise it takes the map that
            // submit() passed as params[0].
            HashMap paramsMap = new HashMap();

            if (params != null && params.length > 0) {
                paramsMap = (HashMap) params[0];
            }

            // Posts the type and ids map to the favourite delete endpoint.
            String retStr = BabyController.getInstance().post(ServerBaseHelper.ACTION_FAVORITE_DELETE_FAVORITE_BY_ID, paramsMap);

            Logger.getInstance().debug("retStr: ", retStr);

            SingleResult r = null;

            // An empty reply gives null. A parse that yields null gives an empty SingleResult
            // holding the raw text.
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

                // Shows the server message whatever the outcome. Only flag 1 removes rows.
                show(r.message);
                if (r.flag == 1) {
                    if (deleteSelectedAll) {
                        // Bulk mode removes the rows the adapter has selected when the reply
                        // arrives.
                        removeSelected();
                    } else {
                        adapter.removeSelected(ids);
                    }
                }
            }
            // Does not call reset(); only the loading dialog is closed.
            callback.closeLoadingDialog();
        }
    }

}
