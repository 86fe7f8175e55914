/*
 * Renders each article row by choosing one of three layouts from the article's type, fills in
 * title, subtitle and description, and loads images from attachment file ids through ImageLoader.
 * Articles of type "1" show up to six images in a GridView backed by HomePageImageAdapter; the
 * others show a single image. Clicking a row or a grid cell opens a detail screen through
 * gotoArticleDetail. The first row's top view depends on the base adapter's edit flag, so openEdit
 * and closeEdit redraw it.
 */
package com.solderio.common.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solderio.common.helper.ServerBaseHelper;
import com.solderio.common.application.BaseApplication;
import com.solderio.common.model.Article;
import com.solderio.common.ui.articles.ArticleDetailsActivity;
import com.solderio.common.ui.articles.ArticlesActivity;
import com.gm.baby.lib.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SelectionArticleAdapter extends SelectionArticleAbsAdapter {

	/**
	 * Width used to size grid cells; a value of 0 or less falls back to the application-wide
	 * screen width in setGridView.
	 */
	int screenWidth = 0;

	public SelectionArticleAdapter(Activity activity, List<Article> dataList,
			boolean isSelectAll, int screenWidth) {
		super(activity, dataList, isSelectAll);
		this.screenWidth = screenWidth;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Article bean = getItem(position);
		// convertView is not reused: every call inflates a new row, so each row's listeners and
		// image requests bind to a fresh view.
		View view = null;

			// TextUtils.equals treats a null type as not matching, so a null type gets the third
			// layout.
			if (TextUtils.equals(bean.type, "0")) {
				view = mInflater.inflate(R.layout.item_article_list_1, parent,
						false);
				setFirst(view, bean);

			} else if (TextUtils.equals(bean.type, "1")) {
				view = mInflater.inflate(R.layout.item_article_list_2, parent,
						false);
				setSecond(view, bean);
			} else {
				view = mInflater.inflate(R.layout.item_article_list_3, parent,
						false);
				setFirst(view, bean);
			}
			
			View topView = view.findViewById(R.id.top_view);
			// The top view appears only above the first row and is hidden there in edit mode; the
			// else branch hides it for every other row.
			if(position == 0) {
				if (topView != null) {
					topView.setVisibility(View.VISIBLE);
				}
				if(isEdit && topView != null) {
					topView.setVisibility(View.GONE);
				}
			} else {
				if (topView != null) {
					topView.setVisibility(View.GONE);
				}
			}

		return view;
	}

	private void setFirst(View view, final Article bean) {
		ImageView image = (ImageView) view.findViewById(R.id.image);
		TextView titleTxt = (TextView) view
				.findViewById(R.id.care_selection_title);
		TextView timeTxt = (TextView) view.findViewById(R.id.line_text1);
		TextView addressTxt = (TextView) view.findViewById(R.id.line_text2);
		TextView lineText3Txt = (TextView) view.findViewById(R.id.line_text3);

		ArrayList attachments = bean.attachments;
		titleTxt.setText(bean.title);
		timeTxt.setText(bean.subTitle);
		lineText3Txt.setText(bean.description);

		// Only Integer attachments are treated as file ids, e.g. 17 requests
		// ACTION_DOWNLOAD_FILE?fileId=17; every request targets the same ImageView, so with
		// several ids the last one is requested last.
		if (attachments != null && !attachments.isEmpty()) {
			for (Object att : attachments) {
				if (att instanceof Integer) {
					int value = (Integer) att;
					String url = ServerBaseHelper.ACTION_DOWNLOAD_FILE + "?fileId=" + value;
					ImageLoader.getInstance().displayImage(url, image);
				}
			}
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoArticleDetail(bean);
			}
		});
	}

	private void setSecond(View view, final Article bean) {
		GridView gridview = (GridView) view.findViewById(R.id.gridview);
		TextView titleTxt = (TextView) view
				.findViewById(R.id.care_selection_title);
		TextView timeTxt = (TextView) view.findViewById(R.id.line_text1);
		TextView addressTxt = (TextView) view.findViewById(R.id.line_text2);
		TextView lineText3Txt = (TextView) view.findViewById(R.id.line_text3);

		ArrayList attachments = bean.attachments;
		titleTxt.setText(bean.title);
		timeTxt.setText(bean.subTitle);
		lineText3Txt.setText(bean.description);

		setGridView(gridview, attachments, bean);

		// Cell clicks go to the GridView's own listener, so both the cells and the row itself are
		// wired to open the same article.
		AdapterView.OnItemClickListener l = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				gotoArticleDetail(bean);
			}
		};
		gridview.setOnItemClickListener(l);

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoArticleDetail(bean);
			}
		};
		view.setOnClickListener(clickListener);
	}
	
	private void setGridView(GridView gridview, ArrayList attachments, Article bean) {
		int gridWidth = screenWidth;
		if ( gridWidth <= 0 ) {
			gridWidth = BaseApplication.screenWidth; 
		}
		// Three columns share the width minus 18, e.g. 1080 gives (1080 - 18) / 3 = 354 per cell.
		int width = (gridWidth - 18) / 3 ;
		
		gridview.setVerticalScrollBarEnabled(false);
		
		if (attachments != null && !attachments.isEmpty()) {
			
			ArrayList<Object> dataList = new ArrayList<Object>();
			
			// At most six attachments are passed on: 8 attachments give the first six, while 4 or
			// 2 are copied whole.
			if ( attachments.size() > 5 ) {
				for(int i=0;i<6;i++) {
					Object obj = attachments.get(i);
					dataList.add(obj);
				}
			} else if ( attachments.size() > 3  ) {
				for ( int i=0; i<attachments.size(); i++) {
					Object obj = attachments.get(i);
					dataList.add(obj);
				}
			} else {
				for ( int i=0; i<attachments.size(); i++) {
					Object obj = attachments.get(i);
					dataList.add(obj);
				}
			}
			
			HomePageImageAdapter adapter = new HomePageImageAdapter(activity, (List) dataList, width, bean);
			gridview.setAdapter(adapter);
		} else {
			// placeholders for an article without images
			ArrayList<Integer> dataList = new ArrayList<Integer>();
			// Six -1 entries, matching the six-cell maximum used above.
			dataList.add(-1);
			dataList.add(-1);
			dataList.add(-1);
			dataList.add(-1);
			dataList.add(-1);
			dataList.add(-1);
			HomePageImageAdapter adapter = new HomePageImageAdapter(activity, dataList, width, bean);
			gridview.setAdapter(adapter);
		}
	}

	/**
	 * An isFromHtml of "Y" opens ArticlesActivity, and anything else, including null, opens
	 * ArticleDetailsActivity. Both receive the article under ACTION_SEND_DATA_KEY and report back
	 * to the host activity with request code 2, so its result handling must expect that code.
	 */
	protected void gotoArticleDetail(Article bean) {
		if (TextUtils.equals("Y", bean.isFromHtml)) {
			Intent intent = new Intent();
			intent.putExtra("ACTION_SEND_DATA_KEY", bean);
			intent.setClass(activity, ArticlesActivity.class);
			activity.startActivityForResult(intent, 2);
		} else {
			Intent intent = new Intent();
			intent.putExtra("ACTION_SEND_DATA_KEY", bean);
			intent.setClass(activity, ArticleDetailsActivity.class);
			activity.startActivityForResult(intent, 2);
		}
	}

}
