/*
 * Base for the album list screens: it loads the user's albums, lets the user add one and rename
 * one inline, and keeps them in dataList for AlbumAdapter to render. Three CommonTask listeners
 * share one pattern: show a dialog, post a map to a server action, and parse the JSON reply. An
 * empty reply gives null and a reply Gson cannot map gives an empty result object; the dialog is
 * closed after handling. The activity itself is the listener for the list load started by refresh.
 * addAlbumTask is shared by create and rename, so starting either cancels the other.
 */
package com.solderio.parent.ui.hut;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solderio.parent.helper.ServerHelper;
import com.solderio.common.model.template.Result;
import com.solderio.common.model.template.SingleResult;
import com.solderio.common.override.widget.RoundImageView;
import com.solderio.common.task.CommonTask;
import com.solderio.common.util.DateUtil;
import com.solderio.common.util.GsonUtil;
import com.solderio.parent.R;
import com.solderio.parent.model.Album;
import com.solderio.parent.model.Photo;
import com.solderio.parent.model.result.AddAlbumResult;
import com.solderio.parent.model.result.AlbumResult;
import com.solderio.parent.ui.BasePatentActivity;
import com.gm.gmf.android.override.widget.dialog.GmfAlertDialog;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public abstract class AlbumAbs2Activity extends BasePatentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CommonTask.IAsyncListener{
	/**
	 * Single list of rows: the adapter is built on this same list object, so changes here appear
	 * after notifyDataSetChanged.
	 */
	protected List<Album> dataList = new ArrayList<Album>();
	protected CommonTask commonTask = null;
	protected ListView listView;
	protected AlbumAdapter adapter;
	protected CommonTask addAlbumTask;
	/**
	 * Target of an Enter-key rename; it is set each time a row is bound and again whenever a row's
	 * title gains focus.
	 */
	protected EditText currentTxt;
	protected Album currentAlbum;
	protected LinearLayout headLayout;
	
	/**
	 * Each refresh cancels the running load and starts a new one, and its results are added after
	 * whatever dataList already holds.
	 */
	@Override protected void refresh(String... params) {
		if (commonTask != null) {
			commonTask.cancel(true);
		}
		commonTask = new CommonTask(this);
		commonTask.execute();
	}
	
	protected void createAlbum() {
		HashMap dataMap = new HashMap();
		// New albums are created with this placeholder title, which getView shows as an empty
		// field with the placeholder as its hint.
		dataMap.put("title", "添加标题");
		
		if(addAlbumTask!=null){
			addAlbumTask.cancel(true);
		}
		addAlbumTask=new CommonTask(addAlbumListener);
		addAlbumTask.execute(dataMap);
	}
	protected CommonTask.IAsyncListener addAlbumListener = new CommonTask.IAsyncListener() {
		public void before() {
			showLoadingDialog(R.string.tip_submiting, false);
		}
		public Result execute(Object ...params) {
			HashMap dataMap=(HashMap)params[0];
			String urlStr = ServerHelper.ACTION_ALBUM_CREATE_ALBUM;
			String retStr = babyController.post(urlStr, dataMap);
			
			AddAlbumResult result = null;
	 		if (TextUtils.isEmpty(retStr)) {
	 			result = null;
	 		} else {
	 			java.lang.reflect.Type type = new TypeToken<AddAlbumResult>() {}.getType();
	 			result = GsonUtil.json2Obj(retStr, type);
	 			if (result == null) {
	 				result = new AddAlbumResult();
	 			}
	 			result.setRetMsg(retStr);
	 		}
	 		return result;
		}
		@SuppressWarnings("unchecked")
		public void after(Result result) {
			if (result instanceof AddAlbumResult) {
				AddAlbumResult data = (AddAlbumResult) result;
				show(data.message);
				if(data.flag == 1){
					Album album = data.album;
					// The album in the reply is stamped with the current time as its creation time
					// and placed at index 0, above the reversed server order.
					String time=DateUtil.getFormatTime(Calendar.getInstance());
					album.createTime=time;
					dataList.add(0, album);
					adapter.notifyDataSetChanged();
				}
 			} 
			closeLoadingDialog();
		}
	};
	
	/**
	 * Only the list-load task is cancelled here; a running create or rename task is left alone.
	 */
	public void finish() {
		if (commonTask != null) {
			commonTask.cancel(true);
		}
		super.finish();
	}
	
	
	/**
	 * Returns a new list in reverse order and leaves the input untouched; for example [A, B, C]
	 * becomes [C, B, A].
	 */
	private List<Album> reverse(List<Album> list){
		List<Album> albumList=new ArrayList<Album>();
		for(int i=list.size()-1;i>=0;i--){
			Album item=list.get(i);
			albumList.add(item);
		}
		return albumList;
	}
	
	 /**
	  * Enter is consumed on both key down and key up and never passed to super, so the focused
	  * title field never receives it; the soft keyboard is hidden in both cases.
	  */
	 public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled=false;
		 if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			//隐藏键盘
			InputMethodManager inputMethodManager = ( InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
			if (inputMethodManager.isActive(  ) && getCurrentFocus() != null) { 
				inputMethodManager.hideSoftInputFromWindow( getCurrentFocus( ).getWindowToken( ), 0); 
			}  
			
			// Key down and key up both come here; the rename is offered once, on key up.
			if(event.getAction() == KeyEvent.ACTION_UP && currentTxt != null && currentAlbum != null){
				String title=currentTxt.getText().toString();
				// A rename is offered only when the text is non-empty and its trimmed form differs
				// from the current title. With the title "Trip", the text " Trip " gives no
				// dialog, while "Trip2 " does, and that text is sent untrimmed.
				if(!TextUtils.isEmpty(title)&&!title.trim().equals(currentAlbum.title)){
					confirmDialog(title, currentAlbum);
				}
			}
			handled=true;
	     } else {
	    	 handled = super.dispatchKeyEvent(event);
	     }
		 return handled;
	    }
	 
	void confirmDialog(final String title,final Album album){
		 GmfAlertDialog dialog = new GmfAlertDialog(context).builder();
		 dialog.setCancelable(true);
		 dialog.setMsg("确认要修改当前相册名称吗?");
		 // The button labelled confirm is registered as the negative button and is the one that
		 // starts the rename; the positive, cancel-labelled button has an empty handler.
		 dialog.setNegativeButton("确认", new View.OnClickListener(){
			public void onClick(View v) {
				confirm(title,album);
			}
		 });
		 dialog.setPositiveButton("取消", new View.OnClickListener() {
			 public void onClick(View v) {
			 }
		 });
		 dialog.show();
	}
	
	/**
	 * Sends the album id and the new title; because it reuses addAlbumTask, a pending create is
	 * cancelled.
	 */
	void confirm(String title,Album album){
		HashMap dataMap = new HashMap();
		dataMap.put("id", album.id);
		dataMap.put("title", title);
		if(addAlbumTask!=null){
			addAlbumTask.cancel(true);
		}

		addAlbumTask=new CommonTask(editAlbumListener);
		addAlbumTask.execute(dataMap);
	}
	
	protected CommonTask.IAsyncListener editAlbumListener = new CommonTask.IAsyncListener() {
		public void before() {
			showLoadingDialog(R.string.tip_submiting, false);
		}
		public Result execute(Object ...params) {
			HashMap dataMap=(HashMap)params[0];
			String urlStr = ServerHelper.ACTION_ALBUM_UPDATE;
			String retStr = babyController.post(urlStr, dataMap);
			
			SingleResult result = null;
	 		if (TextUtils.isEmpty(retStr)) {
	 			result = null;
	 		} else {
	 			java.lang.reflect.Type type = new TypeToken<SingleResult>() {}.getType();
	 			result = GsonUtil.json2Obj(retStr, type);
	 			if (result == null) {
	 				result = new SingleResult();
	 			}
	 			result.setRetMsg(retStr);
	 		}
	 		return result;
		}
		@SuppressWarnings("unchecked")
		public void after(Result result) {
			// Only the server's message is shown; the Album in dataList keeps its previous title.
			if (result instanceof SingleResult) {
				SingleResult data = (SingleResult) result;
				show(data.message);
 			} 
			closeLoadingDialog();
		}
	};
	
	//设置邀请图标
	protected void setShareInvitation(){
		// Clearing headLayout first keeps repeated calls from stacking icons.
		headLayout.removeAllViews();
		RoundImageView imageview = new RoundImageView(context);  
		imageview.setRoundWidth(20);  
		imageview.setRoundHeight(20);  
		imageview.setImageResource(R.drawable.icon_head_portrait);  
        // LayoutParams sizes are in pixels, so the icon is 40 by 40 pixels with a 10 pixel right
        // margin.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(40,  
            40);  
        lp.setMargins(0, 0, 10, 0);  
        imageview.setLayoutParams(lp);
		headLayout.addView(imageview);
	}
	
	
	//------------------------------------------------list视图
	@Override public void before() {
		showLoadingDialog(R.string.tip_loading, false);
	}
	@Override public Result execute(Object... params) {
		HashMap paramsMap = new HashMap();
		String urlStr = ServerHelper.ACTION_ALBUM_QUERY_ALBUM_BY_TOKEN;
		String retStr = babyController.post(urlStr, paramsMap);
		AlbumResult result = null;
 		if (TextUtils.isEmpty(retStr)) {
 			result = null;
 		} else {
 			java.lang.reflect.Type type = new TypeToken<AlbumResult>() {}.getType();
 			result = GsonUtil.json2Obj(retStr, type);
 			if (result == null) {
 				result = new AlbumResult();
 			}
 			result.setRetMsg(retStr);
 		}
		return result;
	}
	
	@SuppressWarnings("unchecked")
	@Override public void after(Result result) {
		if (result instanceof AlbumResult) {
			AlbumResult data = (AlbumResult) result;
			List<Album> albums = data.albums;
			// Server albums are reversed and appended after anything dataList already holds. A
			// missing albums field leaves the list unchanged but still notifies the adapter.
			if (albums != null) {
				dataList.addAll(reverse(albums));
			}
			adapter.notifyDataSetChanged();
		}
		closeLoadingDialog();
	}
	
	/**
	 * Renders each Album as an editable row; getCount treats a null list as empty.
	 */
	public class AlbumAdapter extends BaseAdapter {
		List<Album> list = new ArrayList<Album>();
		private Context context;
		
		public AlbumAdapter(Context context, List<Album> list) {
			this.context = context;
			this.list = list;
		}

		@Override public int getCount() {
			return list== null ? 0 : list.size();
		}

		@Override public Album getItem(int position) {
			// Because getCount is 0 for a null list, the new Album fallback is only reached by
			// direct calls.
			return list == null ? new Album() : list.get(position);
		}

		@Override public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_album_list, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.titleTxt = (EditText) convertView.findViewById(R.id.title);
				viewHolder.timeTxt = (TextView) convertView.findViewById(R.id.time);
				viewHolder.photoImage = (ImageView) convertView.findViewById(R.id.photo);
				viewHolder.confirmBtn = (Button) convertView.findViewById(R.id.confirm);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			
			final Album album = getItem(position);
			// Rows without a title hide the cover image entirely.
			if(TextUtils.isEmpty(album.title)){
				viewHolder.photoImage.setVisibility(View.GONE);
			}else{
				viewHolder.photoImage.setVisibility(View.VISIBLE);
			}
			if("添加标题".equals(album.title)){
				viewHolder.titleTxt.setText("");
				viewHolder.titleTxt.setHint(album.title);
			}else{
				viewHolder.titleTxt.setText(album.title);
			}
			
			
			String time = DateUtil.getFormatDate(album.createTime,"yyyy-MM-dd");
			viewHolder.timeTxt.setText(time);
			// The first picture, if there is one, becomes the cover, loaded from the download
			// action with its attachmentId as fileId. A null first picture leaves the image view
			// as it was, and an album with no pictures shows album_bg.
			if(album.albumPics != null && album.albumPics.size() > 0){
				Photo p = album.albumPics.get(0);
				if(p != null){
					String url = ServerHelper.ACTION_DOWNLOAD_FILE + "?fileId="+p.attachmentId;
					ImageLoader.getInstance().displayImage(url, viewHolder.photoImage);
				}
			}else{
				viewHolder.photoImage.setImageResource(R.drawable.album_bg);
			}
			
			final EditText titleTxtFinal=viewHolder.titleTxt;
			// Binding overwrites the rename target, so until a title gains focus, Enter acts on
			// the most recently bound row.
			currentTxt=viewHolder.titleTxt;
			currentAlbum=album;
			final Button confirmButton=viewHolder.confirmBtn;
			
			
			viewHolder.titleTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						currentTxt=titleTxtFinal;
						currentAlbum=album;
					}	
				}
			});
			confirmButton.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					String title=titleTxtFinal.getText().toString();
					// Same rule as the Enter key: the text must be non-empty and its trimmed form
					// must differ from the album's title.
					if(!TextUtils.isEmpty(title)&&!title.trim().equals(album.title)){
						confirmDialog(title, album);
					}
				}
			});
			
			// Tapping the row opens AlbumDetailActivity with the album under
			// "ACTION_SEND_DATA_KEY".
			convertView.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, AlbumDetailActivity.class);
					intent.putExtra("ACTION_SEND_DATA_KEY", album);
					startActivity(intent);
				}
			});
			
			return convertView;
		}
	}

	/**
	 * Caches a row's child views in its tag so that recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		Button confirmBtn;
		ImageView photoImage;
		TextView timeTxt;
		EditText titleTxt;
	}

}
