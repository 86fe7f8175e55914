/*
 * Abstract base for the pull lists. It keeps the context, the host ICallback, the paging fields
 * start and limit (page size 10) and the toast helpers. Subclasses supply loadData, refresh(List)
 * and isInitData. Pull refresh is off by default, so a subclass has to turn it on.
 */
package com.solderio.common.override.widget;

import android.content.Context;
import android.widget.Toast;

import com.solderio.common.override.widget.listview.MsgListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public abstract class CommonListView extends MsgListView {
	
		protected Context context;
		protected ICallback callback;
		protected int start = 0;
		protected int limit = 10;
		protected ImageLoader imageLoader ;

	public CommonListView(Context context,ImageLoader imageLoader,ICallback callback) {
			super(context);
			this.context = context;
			this.imageLoader = imageLoader;
			this.callback = callback;
			this.setPullRefreshEnable(false); //默认不允许下拉刷新
	}


	public abstract boolean loadData() ;
	
	protected void show(String message) {
		if (message != null) {
			Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
		}
	}
	public void show(int resId) {
		// Ids of 0 or below are skipped, so callers can pass 0 to mean no message.
		if (resId >= 1) {
			Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
		}	
	}
		
	public abstract  void refresh(List list);
	

		/**
		 * The host supplies the loading dialog and the network check that the list views make
		 * before each request.
		 */
		public static interface ICallback {
			public void showLoadingDialog(boolean cancelable);
			public void showLoadingDialog();
			public void showLoadingDialog(int resid,boolean cancelable);
			public void closeLoadingDialog();
			public boolean isNetworkConnected(); 
			
		}
		
		public abstract boolean isInitData();

}
