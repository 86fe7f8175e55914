/*
 * Builds a two-tab screen of favourite music and favourite articles, and deletes the selected
 * favourites over the network. initTab pairs each title in pageStr with the list at the same
 * position in listView inside a GmfTab. Tab changes go through eventCallback, which leaves edit
 * mode and loads a list's data the first time it is shown. The header views hold select-all and
 * delete controls, while submit starts a CommonTask that calls before, execute and after on this
 * activity. The constructor only creates the callbacks, so initTab must run before any of them
 * fire, since they use gmfTab and both list views.
 */
package com.solderio.common.ui.collection;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solderio.common.helper.ServerBaseHelper;
import com.solderio.common.http.BabyController;
import com.solderio.common.model.Article;
import com.solderio.common.model.Music;
import com.solderio.common.model.template.Result;
import com.solderio.common.model.template.SingleResult;
import com.solderio.common.override.widget.ArticleListView;
import com.solderio.common.override.widget.CommonListView;
import com.solderio.common.override.widget.MusicListView;
import com.solderio.common.task.CommonTask;
import com.solderio.common.ui.BaseActivity;
import com.solderio.common.util.GsonUtil;
import com.solderio.common.util.Logger;
import com.gm.android.tab.callback.IEventCallback;
import com.gm.android.tab.override.widget.GmfTab;
import com.gm.baby.lib.R;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class CollectionAbsActivity extends BaseActivity implements View.OnClickListener, CommonTask.IAsyncListener {
	
	/**
	 * Tab content views, kept in the same order as pageStr, because initTab reads both by index so
	 * that position i shows title i.
	 */
	protected List<ListView> listView = new ArrayList<ListView>();// tab页面列表（主要）
	/** tab 标题 */
	protected String[] pageStr =new String[] { "音乐收藏", "文章收藏"};
	/**触屏事件*/
	private  IEventCallback eventCallback;
	/** 列表加载对话框及网络状态回调 */
	protected  CommonListView.ICallback callback;
	/** 头部选项卡按钮 */
	protected GmfTab gmfTab;
	
	protected MusicListView musicListView;
	
	/**
	 * Select-all and delete bar that is placed on top of the music list only while that list is in
	 * edit mode.
	 */
	protected View musicHeader;
	
	protected CheckBox musicCheckBox;
	
	protected ArticleListView articleListView;
	
	protected View articleHeader;
	
	protected CheckBox articleCheckBox;
	
	/**
	 * Holds at most one delete task, because submit cancels the previous one before it starts
	 * another.
	 */
	protected CommonTask commonTask;
	
	/** tab 左右滑动的宽度 */
	protected int cursorWidth;
	
	public CollectionAbsActivity(){
		// Created here, but the callback uses gmfTab and the list views that initTab sets, so it
		// must not fire before initTab has run.
		eventCallback=new IEventCallback() {
			
			@Override
			public void success() {
				// The selected index starts at 0 while the type constants start at 1, so index 0
				// maps to TYPE_DYNAMIC_CLASS (music) and index 1 maps to TYPE_DYNAMIC_ATME
				// (articles).
				int index = gmfTab.getSelectIndex() + 1;
				switch (index) {
				case TYPE_DYNAMIC_CLASS:
					
					closeEdit();
					// Data is loaded only the first time the tab is shown, and later switches keep
					// what is already loaded.
					if(!musicListView.isInitData()){
						musicListView.initData();
					}
				
					break;
				case TYPE_DYNAMIC_ATME:
					
					closeEdit();
					if(!articleListView.isInitData()){
						articleListView.initData();
					}
					
					break;

				default:
					break;
				}
			}
			
			
			@Override
			public void failure() {
				
			}

			@Override
			public void abnormal() {
				
			}

			
		};
		
		// Given to both list views so they can open and close this activity's loading dialog and
		// check the network.
		callback=new CommonListView.ICallback() {
			
			@Override
			public void showLoadingDialog(boolean bol) {
				CollectionAbsActivity.this.showLoadingDialog(bol);
				
			}
			
			@Override
			public void showLoadingDialog(int resId, boolean bol) {
				CollectionAbsActivity.this.showLoadingDialog(resId, bol);
				
			}
			
			@Override
			public void showLoadingDialog() {
				CollectionAbsActivity.this.showLoadingDialog();
				
			}
			
			@Override
			public boolean isNetworkConnected() {
				return CollectionAbsActivity.this.isNetworkConnected();
			}
			
			@Override
			public void closeLoadingDialog() {
				CollectionAbsActivity.this.closeLoadingDialog();
				
			}
		};
	}
	
	
	@Override
    protected void refresh(String... params) {
		
    }

	/***
	 * 初始化选项卡
	 */
	protected void initTab() {
		LinearLayout collectionTabLayout = (LinearLayout) findViewById(R.id.collection_tab);
		// 得到分辨率
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Each tab head gets an equal share of the screen width, so a 1080-pixel screen with two
		// titles gives each head 540 pixels.
		cursorWidth = dm.widthPixels / pageStr.length;
		// On a repeated call the old tab is detached and emptied before a new one is made;
		// removeAllViews on the parent removes every child of that parent, not only the tab.
		if (gmfTab != null) {
			ViewGroup parentGroup = (ViewGroup) gmfTab.getParent();
			if (parentGroup != null) {
				parentGroup.removeAllViews();
			}
			gmfTab.removeAllViews();
			gmfTab = null;
		}
		gmfTab = new GmfTab(context);
		
		LayoutInflater mInflater = LayoutInflater.from(context);
		musicListView=new MusicListView(this,imageLoader,callback,TYPE_DYNAMIC_CLASS);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		musicHeader=inflater.inflate(R.layout.widget_listview_music_header, null);
		musicCheckBox=(CheckBox) musicHeader.findViewById(R.id.all_checkbox);
		musicCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					selectAllMusic();
				}else{
					disSelectAllMusic();
				}
				
			}
		});
		musicHeader.findViewById(R.id.del).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				delAllMusic();
			}
		});
		
		articleHeader=inflater.inflate(R.layout.widget_listview_article_header, null);
		articleCheckBox=(CheckBox) articleHeader.findViewById(R.id.all_checkbox);
		articleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					selectAllArticle();
				}else{
					disSelectAllArticle();
				}
				
			}
		});
		articleHeader.findViewById(R.id.del).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				delAllArticle();
			}
		});
		
		articleListView=new ArticleListView(this,imageLoader,callback,TYPE_DYNAMIC_ATME,screenWidth);

		// Cleared first so that a repeated call does not append a second pair of lists, which
		// would break the index pairing with pageStr.
		listView.clear();
		listView.add(musicListView);
		listView.add(articleListView);

		for (int i = 0; i < pageStr.length; i++ ) {
			RelativeLayout view = (RelativeLayout) mInflater.inflate(R.layout.tab_head_item, null);
			TextView valTxt = (TextView) view.findViewById(R.id.tab_content_val);
			valTxt.setText(pageStr[i]);
			view.setLayoutParams(new ViewGroup.LayoutParams(cursorWidth, ViewGroup.LayoutParams.MATCH_PARENT));
			View contentView = listView.get(i);
			final int index = i;
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Passing eventCallback makes a head tap run the same close-edit and
					// first-load step as the content-change callback registered below.
					gmfTab.changeView(index, true, eventCallback);
					
				}
			});
			gmfTab.addTab(view, contentView);
		}
		gmfTab.setHeadEventCallback(eventCallback);
		gmfTab.setContentChangeEventCallback(eventCallback);
		gmfTab.postInvalidate();
		collectionTabLayout.addView(gmfTab);
		
		// Only the first tab's data is loaded here, and the article list waits until eventCallback
		// sees its tab selected.
		musicListView.initData();
	}
	
	
	
	/**
	 * Final ints with constant initializers are compile-time constants, which is what lets them
	 * serve as case labels in eventCallback's switch.
	 */
	final protected int  TYPE_DYNAMIC_CLASS=1;
	
	final protected int TYPE_DYNAMIC_ATME=2;
	
	protected void selectAllMusic(){
		this.musicListView.selectAll();
	}
	
	protected void disSelectAllMusic(){
		this.musicListView.disSelectAll();
	}
	
	protected void delAllMusic(){
		// Checks only whether the list holds any items, so a null or empty list shows the prompt
		// and no confirmation starts.
		List<Music> list=this.musicListView.getListData();
		if(list==null||list.isEmpty()){
			this.show("请先选择要删除的音乐");
			return;
		}
		this.musicListView.confrim(null);
	}
	
	protected void selectAllArticle(){
		this.articleListView.selectAll();
	}
	
	protected void disSelectAllArticle(){
		this.articleListView.disSelectAll();
	}
	
	protected void delAllArticle(){
		List<Article> list=this.articleListView.getListData();
		if(list==null||list.isEmpty()){
			this.show("请先选择要删除的文章");
			return;
		}
		this.articleListView.confrim(null);
	}
	
	protected void closeEdit(){
		// Any failure here, such as a view missing from the layout, is printed and swallowed, so
		// the caller goes on; the steps after the failing one are skipped.
		try{
			View editView=this.findViewById(R.id.tv_text);
			editView.setVisibility(View.VISIBLE);
			editView=this.findViewById(R.id.tv_text2);
			editView.setVisibility(View.GONE);
			this.musicListView.removeHeaderView(musicHeader);
			this.articleListView.removeHeaderView(articleHeader);
			this.musicListView.closeEdit();
			this.articleListView.closeEdit();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void before() {
		// Runs before execute; with no network it shows only a tip and opens no dialog, and after
		// still calls closeLoadingDialog.
		if (!isNetworkConnected()) {
			this.show(R.string.tip_check_network);
		} else {
			showLoadingDialog(R.string.tip_loading, false);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public Result execute(Object... params) {

		String url = ServerBaseHelper.ACTION_FAVORITE_DELETE_FAVORITE_BY_ID;
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// params[0] is the map built by submit, holding type and ids; when no params are given, an
		// empty map is posted.
		if (null != params && params.length > 0) {
			paramsMap = (HashMap<String, String>) params[0];
		}
		String retStr = BabyController.getInstance().post(url, paramsMap);
		Logger.getInstance().debug("retStr: ", retStr);
		// An empty reply returns null, which fails after's instanceof check, so after only closes
		// the dialog.
		if (TextUtils.isEmpty(retStr)) {
			return null;
		}

		Type type = new TypeToken<SingleResult>() {
		}.getType();
		SingleResult result = GsonUtil.json2Obj(retStr, type);
		// When parsing gives null, a blank result is used instead, so the raw reply still reaches
		// after through retMsg.
		if (null == result) {
			result = new SingleResult();
		}
		result.setRetMsg(retStr);
		return result;
	}

	@Override
	public void after(Result objectResult) {
		if (objectResult instanceof SingleResult) {
			SingleResult result = (SingleResult) objectResult;
			this.show(result.message);
			// On success both lists are told to remove their selected items, whichever tab started
			// the delete.
			if (result.flag == 1) {// 成功
				musicListView.removeSelected();
				articleListView.removeSelected();
			}
		}
		closeLoadingDialog();
	}
	
	protected void submit(String type,String ids) {
		if (!this.callback.isNetworkConnected()) {
			this.show(R.string.tip_check_network);
		} else {
			// A task that is still running is cancelled and replaced, so commonTask holds only the
			// newest request.
			if (null != commonTask) {
				commonTask.cancel(true);
				commonTask = null;
			}
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("type", type);
			params.put("ids", ids);
			commonTask = new CommonTask<CollectionAbsActivity>(CollectionAbsActivity.this);
			commonTask.execute(params);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {  
		switch(requestCode)
		{
			// Request code 2 refreshes the article list and code 3 refreshes the music list, but
			// only when a result Intent came back.
			case 2:
				if (intent != null){
					this.articleListView.onRefresh();
				}
				break;
			case 3:
				if (intent != null){
					this.musicListView.onRefresh();
				}
				break;
		}
		
		super.onActivityResult(requestCode, resultCode, intent);
	}
}
