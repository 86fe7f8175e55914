/*
 * Base screen for an article's details that handles favourite state, sharing and toolbar toggles,
 * while subclasses supply the layout and must assign article, shareView and collectionImage before
 * clicks arrive. Tapping the favourite icon starts an add request, or, when the article is already
 * a favourite, asks for confirmation and then starts a delete request. Both requests run on a
 * CommonTask with a DataListener, whose after step updates article.isStore and the icon. Once a
 * favourite action has started, finish returns result code 1 so the caller can tell the favourites
 * may have changed.
 */
package com.solderio.common.ui.articles;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solderio.common.helper.ServerBaseHelper;
import com.solderio.common.model.Article;
import com.solderio.common.model.template.Result;
import com.solderio.common.model.template.SingleResult;
import com.solderio.common.task.CommonTask;
import com.solderio.common.ui.BaseActivity;
import com.solderio.common.ui.share.ShareActivity;
import com.solderio.common.util.GsonUtil;
import com.gm.baby.lib.R;
import com.gm.gmf.android.override.widget.dialog.GmfAlertDialog;

import java.util.HashMap;

public abstract class ArticleDetailsAbsActivity extends BaseActivity implements View.OnClickListener{

	protected Article article;
	
	protected TextView textTitleTxt;
	
	protected TextView text1Txt, text2Txt;
	
	protected ImageView imageView1, imageView2;
	View moreView;
	View shareView;
	ImageView collectionImage;
    /**
     * Favourite flag from the "isCollect" extra; it counts the same as isStore "Y" when choosing
     * the icon or the action.
     */
    boolean isCollect = false;
    
	protected void setCollect(){
		isCollect = getIntent().getBooleanExtra("isCollect", false);
		  if(TextUtils.equals("Y", article.isStore)){
			   collectionImage.setImageResource(R.drawable.collection_pressed);
		   }else{
			   if(isCollect){
				   collectionImage.setImageResource(R.drawable.collection_pressed);
			   }else{
				   collectionImage.setImageResource(R.drawable.icon_collection_black);
			   }
		   }	
	}
	private boolean clickCollect = false;
	@Override
	public void finish() {
		// clickCollect is set once a favourite tap passes the login and null checks, so this
		// result is sent even if the request fails or the dialog is dismissed.
		if(clickCollect){
			Intent mIntent = new Intent();
			setResult(1,mIntent);			
		}
		super.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// Back is handled on key-down and consumed, so it always goes through finish and its
		// result code.
		if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
           finish();
           b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
	
	
	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.icon_back){
			finish();
		}else if(view.getId() == R.id.icon_collection) {
			addCollection();
		}else if(view.getId() == R.id.icon_share){
			share();
		}else if(view.getId() == R.id.icon_more_black){
			if(shareView.getVisibility() ==View.VISIBLE){
				shareView.setVisibility(View.GONE);
				collectionImage.setVisibility(View.GONE);
			}else{
				shareView.setVisibility(View.VISIBLE);
				collectionImage.setVisibility(View.VISIBLE);
			}	
		}
	}

	 protected void share(){
			Intent intent =  new Intent();
				// Example: article id 7 gives ACTION_DOC_DETAIL_BY_ID followed by "?docId=7",
				// passed to ShareActivity under "path".
				String path = ServerBaseHelper.ACTION_DOC_DETAIL_BY_ID + "?docId="+article.id;
				intent.putExtra("path", path);
				intent.setClass(context, ShareActivity.class);
				startActivity(intent);		
		
	}
	
	 @Override
	protected void refresh(String... params) {		
	}

	private CommonTask commonTask;
	protected void addCollection(){
		if(TextUtils.isEmpty(ServerBaseHelper.getUser().token)){
			show("请先登录!");
			return;
		}
		
		if(article == null){
			show("添加收藏失败!");
			return;
		}
		
		clickCollect = true;
		// An article already marked as favourite, by the server flag or the extra, goes to the
		// confirm dialog; otherwise any earlier task is cancelled and an add request (type 1)
		// starts.
		if(TextUtils.equals("Y", article.isStore) || isCollect){
			confrimDelete();
		}else{
			if (commonTask != null) {
				commonTask.cancel(true);
			}
			commonTask = new CommonTask(new DataListener(1));
			commonTask.execute();
		}
	}
	
	protected void delete(){
		if(article == null){
			show("取消失败!");
			return;
		}
		
		if (commonTask != null) {
			commonTask.cancel(true);
		}
		clickCollect = true;
		commonTask = new CommonTask(new DataListener(2));
		commonTask.execute();
	}

	 
		public void confrimDelete() {
			GmfAlertDialog dialog = new GmfAlertDialog(context).builder();
			dialog.setCancelable(true);
			// The negative button carries the confirm label and calls delete(); the positive
			// button, labelled cancel, has an empty handler.
			dialog.setMsg("确认要取消收藏当前文章吗?");
			dialog.setNegativeButton(
					"确认",new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							delete();
						}
					});
			dialog.setPositiveButton("取消",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
			dialog.show();
		}
 
protected void change(){
	if(TextUtils.equals("Y", article.isStore)){
		   collectionImage.setImageResource(R.drawable.collection_pressed);
	   }else{
		   collectionImage.setImageResource(R.drawable.icon_collection_black);
	   }	
	}

private class DataListener implements CommonTask.IAsyncListener {
	/**
	 * 1 adds the article to favourites and 2 deletes it; any other value makes execute return
	 * null.
	 */
	private int type =1;
	public DataListener(int type){
		this.type = type;
	}

	@Override
	public void before() {
		// With no network this method only shows a tip; it does not stop the request itself.
		if (!isNetworkConnected()) {
			show(R.string.tip_check_network);
		} else {
			showLoadingDialog(R.string.tip_loading, false);
		}
	}

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Result execute(Object... params) {
		SingleResult result = null;
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
	   // Add sends the id under "id" and delete sends it under "ids"; both tag it as type
	   // DOCUMENT.
	   if(type == 1){
			paramsMap.put("type", "DOCUMENT");
			paramsMap.put("id", article.id+"");
			String retStr = babyController.post(ServerBaseHelper.ACTION_FAVORITE_ADD_FAVORITE, paramsMap);
			// An empty response returns null, which after treats as no result and only closes the
			// loading dialog.
			if (TextUtils.isEmpty(retStr)) {
				return result;
			}
			
			result = GsonUtil.json2Obj(retStr, SingleResult.class);
			if (result == null) {
				result = new SingleResult();
			}
			
			result.setRetMsg(retStr);
		}else if(type == 2){
			paramsMap.put("type", "DOCUMENT");
			paramsMap.put("ids", article.id+"");
			String retStr = babyController.post(ServerBaseHelper.ACTION_FAVORITE_DELETE_FAVORITE_BY_ID, paramsMap);
			if (TextUtils.isEmpty(retStr)) {
				return result;
			}
			result = GsonUtil.json2Obj(retStr, SingleResult.class);
			if (result == null) {
				result = new SingleResult();
			}
			
			result.setRetMsg(retStr);
		}
		
		
		
		return result;
	}

	@Override
	public void after(Result result) {	
		if (result instanceof SingleResult) {
			SingleResult r = (SingleResult) result;
				// flag 1 means success; any other flag shows the server's message and leaves the
				// favourite state unchanged.
				if (r.flag == 1) {
					if(type == 1){
						show("添加收藏成功");
						article.isStore = "Y";
					}else if(type == 2){
						show("取消收藏成功");
						article.isStore = "N";
						isCollect = false;
					}
					change();
				} else {
					show(r.message);
				}
		}
		closeLoadingDialog();
	}
}
}
