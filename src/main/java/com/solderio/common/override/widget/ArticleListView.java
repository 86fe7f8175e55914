/*
 * Shows the user's favorited articles (type DOCUMENT) in a pull-to-refresh list and lets the user
 * delete favorites. Loading starts in initData, onRefresh or onLoadMore. Each of them starts a
 * CommonTask with this view as listener: before shows the dialog, execute posts the query, and
 * after puts the docs of every Favorites into dataList. Deleting goes through confrim, then
 * deleteOne or deleteSelectedAll, then submit, which runs a CommonTask with a DeleteAllListener.
 * Only one task is kept in commonTask, and starting a new one cancels the old. Edit mode turns off
 * the pull gestures while rows are being selected.
 */
package com.solderio.common.override.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.solderio.common.helper.ServerBaseHelper;
import com.solderio.common.adapter.ArticleAdapter;
import com.solderio.common.http.BabyController;
import com.solderio.common.model.Article;
import com.solderio.common.model.Favorites;
import com.solderio.common.model.FavoritesResult;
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

public class ArticleListView extends CommonListView implements AdapterView.OnItemClickListener, CommonTask.IAsyncListener, MsgListView.IXListViewListener {
	private Activity activity;
	private ArticleAdapter adapter;
	/**
	 * Handed to the ArticleAdapter in the constructor; this class changes it in place and then
	 * calls notifyDataSetChanged.
	 */
	List<Article> dataList = new ArrayList<Article>();
	private CommonTask commonTask;
	/**
	 * Set by the first successful initData or by any onRefresh, so initData loads only once per
	 * view.
	 */
	private boolean isInitData = false;
	/**
	 * Tells after whether to append rows (true) or replace them (false).
	 */
	private boolean isLoadMore = false;
	
	public ArticleListView(Activity context,ImageLoader imageLoader,ICallback callback,int type,int screenWidth) {
		super(context,  imageLoader,  callback);
		this.activity = context;
		this.imageLoader = imageLoader;
		this.callback = callback;
		setFocusable(true);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
		setLayoutParams(lp);
		setCacheColorHint(Color.parseColor("#f1f1f1"));
		setBackgroundColor(Color.parseColor("#f1f1f1"));
		setDrawSelectorOnTop(false);
		this.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		this.setOnItemClickListener(this);
		// The super constructor turned pull refresh off, so it is turned back on here; load-more
		// starts off.
		this.setPullLoadEnable(false);
		this.setPullRefreshEnable(true);
		this.setXListViewListener(this);
		this.setDividerHeight(1);
		this.setDivider(context.getResources().getDrawable(R.drawable.line));
		adapter = new ArticleAdapter(activity,dataList,false,screenWidth,this);
		this.setAdapter(adapter);
	}

	/**
	 * 进入编辑模式
	 */
	public void openEdit(){
		// Both gestures are off so that a pull cannot start a reload while rows are being
		// selected.
		this.setPullLoadEnable(false);
		this.setPullRefreshEnable(false);
		adapter.openEdit();
	}
	
	/**
	 * 退出编辑模式
	 */
	public void closeEdit(){
		// Restores pull refresh only; load-more stays off.
		this.setPullLoadEnable(false);
		this.setPullRefreshEnable(true);
		adapter.closeEdit();
	}
	
	/**
	 * 全选
	 */
	public void selectAll(){
		adapter.selectAll();
		adapter.notifyDataSetChanged();
		// Forces the visible rows to redraw their changed selection state.
		invalidateViews();
	}
	
	/**
	 * 全不选
	 */
	public void disSelectAll(){
		adapter.clearSelectAll();
		adapter.notifyDataSetChanged();
		invalidateViews();
	}
	
	/**
	 * 获取列表数据
	 * @return
	 */
	public List<Article> getListData(){
		return adapter.getListData();
	}
	public void removeSelected(){
		adapter.removeSelected();
		
	}
	
	/**
	 * 删除全部
	 */
	public void deleteAll(){
		adapter.deleteAll();
	}
	
	
	// *******************************************************
	// 加载数据
	// *******************************************************

	@Override
	public void onRefresh() {
		isInitData = true;
		// Dropping the old task means only the new query's after updates the list.
		if (commonTask != null) {
			commonTask.cancel(true);
			commonTask = null;
		}
		// Offline, reset stops the pull indicator that the gesture started.
		if (!callback.isNetworkConnected()) {
			show(R.string.tip_check_network);
			reset();
		} else {
			// 每次刷新都要执行一次
			isLoadMore = false;
			commonTask = new CommonTask<Object>(this);
			commonTask.execute();
		}
	
	}

	@Override
	public void onLoadMore() {
		if (!callback.isNetworkConnected()) {
			show(R.string.tip_check_network);
			reset();
		} else {
			if (commonTask != null) {
				commonTask.cancel(true);
			}
			// The next page starts after the rows already held, for example 10 when 10 rows are
			// loaded.
			start = dataList.size();
			isLoadMore = true;
			commonTask = new CommonTask<Object>(this);
			commonTask.execute();
		}
	
	}
	public boolean isInitData() {
		return isInitData;
	}
	/**
	 * 取消当前任务
	 */
	public void finish() {
		if (commonTask != null) {
			commonTask.cancel(true);
			commonTask = null;
		}
	}
	/**
	 * An offline call leaves isInitData false, so a later call tries again.
	 */
	public void initData(){
		if (!callback.isNetworkConnected()) {
			show(R.string.tip_check_network);
			reset();
		} else if (!isInitData) {
			isInitData  = true;
			if (commonTask != null) {
				commonTask.cancel(true);
				commonTask = null;
			}
			// 进入页面时加载数据
			isLoadMore = false;
			commonTask = new CommonTask<Object>(this);
			commonTask.execute();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list reports id -1 for header and footer rows; otherwise the id is used as the index
		// into the adapter.
		if(id != -1){
			Article article = adapter.getItem((int)id);
			gotoArticleDetail(article);
		}
	
	}


	protected void gotoArticleDetail(Article article){
		// "Y" opens ArticlesActivity and anything else opens ArticleDetailsActivity; both receive
		// the article under ACTION_SEND_DATA_KEY with request code 2.
		if(TextUtils.equals("Y", article.isFromHtml)){
			Intent intent = new Intent();
			intent.putExtra("ACTION_SEND_DATA_KEY", article);
			intent.setClass(context, ArticlesActivity.class);
			activity.startActivityForResult(intent, 2);

		}else{		
			Intent intent = new Intent();
			intent.putExtra("ACTION_SEND_DATA_KEY", article);
			intent.setClass(context, ArticleDetailsActivity.class);
			activity.startActivityForResult(intent, 2);
		}
	}

	@Override
	public void refresh(List list) {
		if(list != null){
			if(dataList==null){
				dataList = new ArrayList<Article>();
			}
			// A short page, for example 7 rows against a limit of 10, means there is nothing more
			// to load.
			if(list.size()<limit){
				this.setPullLoadEnable(false);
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
		// Returns false; loading runs through the CommonTask paths instead.
		return false;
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
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("type", "DOCUMENT");
		String retStr = BabyController.getInstance().post(
				ServerBaseHelper.ACTION_FAVORITE_QUERY_FAVORITE_BY_TYPE,
				paramsMap);
		Logger.getInstance().debug("retStr: ", retStr);
		Result result = null;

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
			List<Favorites> list = ((FavoritesResult) result).favorites;
			// A refresh replaces the rows, also with an empty result.
			if(!isLoadMore){
				dataList.clear();
			}
			if (list != null && list.size() > 0) {
				// Null docs are skipped while the docs of every group are added to one flat list.
				for (Favorites item : list) {
					for (Article doc : item.docs) {
						if(doc!=null){
							dataList.add(doc);
						}
					}
				}
				// This counts Favorites groups, not articles: 3 groups holding 20 docs still turn
				// load-more off.
				if(list.size()<limit){
					this.setPullLoadEnable(false);
				}
			} 
			adapter.notifyDataSetChanged();
		}	
		
		 // Runs for every result, null included, so the refresh and load-more indicators always
		 // stop.
		 reset();
		callback.closeLoadingDialog();
	}

	
	public void reset() {
		this.stopLoadMore();
		this.stopRefresh();
	}


	/**
	 * 确认一下
	 * @param ids 删除单个收藏的id 如果是删除多个传入null
	 */
	public void confrim(final String ids){
		//  是否删除所有勾中的 收藏的文章	
		final GmfAlertDialog dialog = new GmfAlertDialog(context).builder();
		dialog.setCancelable(true);
		dialog.setMsg("确认要修改当前选择的文章吗?");
		dialog.setNegativeButton("确认", new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// An empty ids selects the bulk path; the "确认" button is registered as the
				// negative button, and the positive "取消" button does nothing.
				if (TextUtils.isEmpty(ids)) {
					deleteSelectedAll();
				} else {
					deleteOne(ids);
				}			
			}
		});
		dialog.setPositiveButton("取消",new OnClickListener() {
			@Override
			public void onClick(View view) {		
			}
		});
		dialog.show();
		
	}
	
	/**
	 * 删除当前收藏项
	 */
	public void deleteOne(String ids){
		submit("DOCUMENT", ids,false);
	}
	
	/**
	 * 将列表中的收藏文章删除
	 */
	public void deleteSelectedAll() {
		// Joins the id of every article that getListData returns, for example "4,9,", and then
		// strips the trailing comma to give "4,9".
		List<Article> articleList = getListData();
		StringBuffer idSb = new StringBuffer();
		if (articleList != null && !articleList.isEmpty()) {
			for (Article article : articleList) {
				idSb.append(article.id).append(",");
			}
			String ids = idSb.toString();
			if (ids.endsWith(",")) {
				ids = ids.substring(0, ids.length() -1);
			}
			if (!TextUtils.isEmpty(ids)) {
				submit("DOCUMENT", ids, true);
			}
		}
	}
	
	/**
	 * Cancels any running task, a load included, and passes the type and ids map as the single
	 * execute argument.
	 */
	protected void submit(String type ,String ids,boolean deleteSelectedAll){
		if (!callback.isNetworkConnected()) {
			show(R.string.tip_check_network);
		} else {
			if (commonTask != null) {
				commonTask.cancel(true);
				commonTask = null;
			}		
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("type", type);
			params.put("ids", ids);
			// The listener carries the mode and ids so that after knows which rows to drop.
			commonTask = new CommonTask<Object>(new DeleteAllListener(deleteSelectedAll,ids));
			commonTask.execute(params);
		}
	}
	
	/**
	 * 删除收藏的回调
	 */
	class DeleteAllListener implements CommonTask.IAsyncListener {
		
		private boolean deleteSelectedAll = false;
		private String ids;
		public DeleteAllListener(boolean deleteSelectedAll,String ids){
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

		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public Result execute(Object... params) {
			HashMap<String, Object> paramsMap = new HashMap<String, Object>();
			if (params != null && params.length > 0) {
				// params[0] is the map built by submit; with no arguments an empty map is posted.
				paramsMap = (HashMap<String, Object>) params[0];
			}
			String retStr = BabyController.getInstance().post(ServerBaseHelper.ACTION_FAVORITE_DELETE_FAVORITE_BY_ID,
					paramsMap);
			Logger.getInstance().debug("retStr: ", retStr);
			Result result = null;

			if (!TextUtils.isEmpty(retStr)) {
				// The response is parsed as a raw SingleResult; unparsable JSON gives an empty
				// SingleResult holding the raw text.
				Type type = new TypeToken<SingleResult>() {
				}.getType();
				result = GsonUtil.json2Obj(retStr, type);
				if (result == null) {
					result = new SingleResult();
				}
				result.setRetMsg(retStr);
			}
			return result;
		}

		/**
		 * 返回删除结果判断<br/>
		 * 状态为1为删除成功
		 */
		@Override
		public void after(Result result) {
			if (result instanceof SingleResult<?>) {
				@SuppressWarnings("unchecked")
				SingleResult<String> data = (SingleResult<String>)result;
				// The server message is shown whatever the flag is; show skips a null message.
				show(data.message);
				// Only flag 1 removes rows; any other flag leaves the list unchanged.
				if (data.flag == 1) {	
					if(deleteSelectedAll){
						removeSelected();
					}else{//删除单条 收藏
						adapter.removeSelected(ids);
					}					
				}
			}
			// Closed for every result, null included.
			callback.closeLoadingDialog();
		}

	}
}
