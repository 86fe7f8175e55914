/*
 * Shows a grid of square thumbnails, one per file id, each loaded from the download URL or shown
 * as a placeholder when the id is -1. A positive size forces every cell to size by size pixels.
 * gotoArticleDetail opens one of two article screens based on the article's isFromHtml flag and is
 * not called from getView.
 */
package com.solderio.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solderio.common.helper.ServerBaseHelper;
import com.solderio.common.model.Article;
import com.solderio.common.tool.ImageTool;
import com.solderio.common.ui.articles.ArticleDetailsActivity;
import com.solderio.common.ui.articles.ArticlesActivity;
import com.gm.baby.lib.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HomePageImageAdapter extends BaseAdapter {
	private Context context;
	private Article article;
	private List<Integer> dataList = new ArrayList<Integer>();
	private LayoutInflater mInflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private int size = 0;
	
	public HomePageImageAdapter(Context context, List<Integer> list,int size,Article article) {
		this.context = context;
		dataList = list;
		mInflater = LayoutInflater.from(context);
		this.size = size;
		this.article = article;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getItem and getView are not asked for positions.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.i("Position", position+"");
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_gridview_home_page_image, parent,false);
		}
		if (size > 0) {
			// Grid children need AbsListView.LayoutParams; they are set again on every bind, so
			// recycled cells keep the fixed size.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(size, size);
			convertView.setLayoutParams(lp);
			convertView.setVerticalScrollBarEnabled(false);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.image_item);
		// -1 marks an item without an image
		final Integer fileId = dataList.get(position);
		// Comparing with -1 unboxes the Integer, so a null element throws here.
		if (fileId != -1) {
			String url = ServerBaseHelper.ACTION_DOWNLOAD_FILE + "?fileId=" + fileId;
			imageLoader.displayImage(url, imageView, ImageTool.getOptionsLoading());
		}else{
			imageView.setImageResource(R.drawable.icon_no_pic);
		}
		
		return convertView;
	}
	protected void gotoArticleDetail(Article article) {
		// Only the exact value "Y" opens ArticlesActivity; any other value, null included, opens
		// ArticleDetailsActivity.
		if (TextUtils.equals("Y", article.isFromHtml)) {
			Intent intent = new Intent();
			intent.putExtra("ACTION_SEND_DATA_KEY", article);
			intent.setClass(context, ArticlesActivity.class);
			context.startActivity(intent);
		}else{
			Intent intent = new Intent();
			intent.putExtra("ACTION_SEND_DATA_KEY", article);
			intent.setClass(context, ArticleDetailsActivity.class);
			context.startActivity(intent);
		}
	}
	
}
