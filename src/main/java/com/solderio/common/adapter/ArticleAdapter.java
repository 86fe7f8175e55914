/*
 * Builds each article row by inflating a fresh layout chosen from the article's type, filling its
 * text and images, then adding the edit-mode checkbox and delete icon. Selection state is shared
 * with the base class: getView applies the pending selectAll flag and reads selectList, while the
 * checkbox listeners write back to both. A row click opens a detail screen for a result with
 * request code 2, and the delete icon passes the article's id to articleListView.confrim.
 */
package com.solderio.common.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solderio.common.helper.ServerBaseHelper;
import com.solderio.common.application.BaseApplication;
import com.solderio.common.model.Article;
import com.solderio.common.override.widget.ArticleListView;
import com.solderio.common.tool.ImageTool;
import com.solderio.common.ui.articles.ArticleDetailsActivity;
import com.solderio.common.ui.articles.ArticlesActivity;
import com.gm.baby.lib.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ArticleAdapter extends ArticleAbsAdapter {
	/**
	 * A value of 0 or less makes setGridView fall back to BaseApplication.screenWidth.
	 */
	int screenWidth = 0;
	Activity activity;

	public ArticleAdapter(Activity activity,
			List<Article> dataList,boolean isSelectAll,int screenWidth,ArticleListView articleListView) {
		super(activity, dataList,isSelectAll,articleListView);
		this.activity = activity;
		this.screenWidth = screenWidth;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final Article article = getItem(position);
		// TextUtils.equals is null-safe, so a null type, like any type other than "0" or "1",
		// takes the third layout. Only type "1" gets the image grid.
		if (TextUtils.equals(article.type, "0")) {
			view = mInflater.inflate(R.layout.item_article_list_1, parent,
					false);
			setFirst(view,article);

		} else if (TextUtils.equals(article.type, "1")) {
			view = mInflater.inflate(R.layout.item_article_list_2, parent,
					false);
			setSecond(view,article);
			
		} else {
			view = mInflater.inflate(R.layout.item_article_list_3, parent,
					false);
			setFirst(view,article);
			
		}
		
		// Shows the top spacer only on the first row outside edit mode. Layouts without this view
		// give null, which is why each use is checked.
		View topView=view.findViewById(R.id.top_view);
		if(position==0){
			if(topView!=null){
				topView.setVisibility(View.VISIBLE);
			}
			
			if(isEdit && topView!=null){
				topView.setVisibility(View.GONE);
			}	
		}else{
			if(topView!=null){
				topView.setVisibility(View.GONE);
			}
		}
		
		final ImageView image = (ImageView) view.findViewById(R.id.image);
		final TextView careTitle = (TextView) view.findViewById(R.id.care_selection_title);
		TextView lineText1 = (TextView) view.findViewById(R.id.line_text1);
		TextView lineText2 = (TextView) view.findViewById(R.id.line_text2);
		TextView lineText3 = (TextView) view.findViewById(R.id.line_text3);
		
		final CheckBox checkbox = (CheckBox)view.findViewById(R.id.checkbox);
		ImageView delImage=(ImageView)view.findViewById(R.id.icon_del);
		
		// The bulk flag reaches selectList only through rendered rows. With 50 articles and 10
		// rows drawn after selectAll(), selectList holds those 10 until more rows are drawn.
		if(selectAll==1){
			checkbox.setChecked(true);
			if(!selectList.contains(article)) selectList.add(article);
		}else if(selectAll==2){
			checkbox.setChecked(false);
			selectList.remove(article);
		}
		
		
		checkbox.setVisibility(isEdit?View.VISIBLE:View.GONE);
		delImage.setVisibility(isEdit?View.VISIBLE:View.GONE);
		
		// Membership is matched by id rather than by object, so an equal-id Article from a
		// reloaded list still shows as checked.
		boolean isSelect=false;
		for(Article art:selectList){
			if(article.id==art.id){
				isSelect=true;
				break;
			}
		}
		if(isSelect){
			checkbox.setChecked(true);
		}else{
			checkbox.setChecked(false);
		}
		
		// This is attached after the initial setChecked, so setting the bound state does not run
		// it.
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {     
			@Override     
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {        
				if(isChecked){
					if(!selectList.contains(article)) selectList.add(article);
				}else{
					selectList.remove(article);
				}
			}
					
					
		});	
		// Runs after the toggle has already fired the change listener. It resets selectAll to 0 so
		// later renders follow selectList instead of reapplying the bulk state, and its contains
		// check prevents duplicate entries.
		checkbox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				selectAll=0;
				if(checkbox.isChecked()){
					if(!selectList.contains(article)) selectList.add(article);
				}else{
					selectList.remove(article);
				}
			}
		});
			
		delImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The id is sent as a string, the same form that removeSelected(String) compares
				// against.
				articleListView.confrim(article.id+"");
				
			}
		});
		return view;
	}
	
	private void setFirst(View view,final Article article){
		ImageView image = (ImageView) view.findViewById(R.id.image);
		TextView careTitle = (TextView) view.findViewById(R.id.care_selection_title);
		TextView lineText1 = (TextView) view.findViewById(R.id.line_text1);
		TextView lineText2 = (TextView) view.findViewById(R.id.line_text2);
		TextView lineText3 = (TextView) view.findViewById(R.id.line_text3);
		
		// Attachments form a raw list, and only Integer entries become download URLs. For
		// [3,"x",7], fileId=3 and then fileId=7 are both requested into the same ImageView.
		ArrayList fileIds = article.attachments;

		careTitle.setText(article.title);
		lineText1.setText(article.subTitle);
		lineText3.setText(article.description);

		if (fileIds != null) {
			for (Object fileId : fileIds) {
				if (fileId instanceof Integer) {
					int id = (Integer) fileId;
					String imgUrl = ServerBaseHelper.ACTION_DOWNLOAD_FILE
							+ "?fileId=" + id;
					ImageLoader.getInstance().displayImage(imgUrl, image,
							ImageTool.getOptionsLoading());
				}

			}
		}
		
		view.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View arg0) {
				gotoArticleDetail(article);
			}
		});
	}
	
	private void setSecond(View view,final Article article){
		GridView gridView = (GridView) view.findViewById(R.id.gridview);
		TextView careTitle = (TextView) view.findViewById(R.id.care_selection_title);
		TextView lineText1 = (TextView) view.findViewById(R.id.line_text1);
		TextView lineText2 = (TextView) view.findViewById(R.id.line_text2);
		TextView lineText3 = (TextView) view.findViewById(R.id.line_text3);
		
		ArrayList fileIds = article.attachments;

		careTitle.setText(article.title);
		lineText1.setText(article.subTitle);
		lineText3.setText(article.description);
		setGridView(gridView, fileIds,article);
		
		view.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View arg0) {
				gotoArticleDetail(article);
			}
		});
		
		
	}
	
	/**
	 * Cell width comes from the screen width, and at most six attachments are shown. For example,
	 * 8 attachments give 6 cells and 4 attachments give 4.
	 */
	private void setGridView(GridView gridView, ArrayList fileIds,Article article) {
		int screenW = 0;
		if (screenWidth > 0) {
			screenW = screenWidth;
		} else {
			screenW = BaseApplication.screenWidth;
		}
		// For example, screenW 1080 gives (1080 - 18) / 3 = 354 pixels per cell, using integer
		// division.
		int w = (screenW - 18) / 3;
		gridView.setVerticalScrollBarEnabled(false);
		if (fileIds == null || fileIds.isEmpty()) {
			// placeholder cells when there are no attachments
			ArrayList<Integer> placeholders = new ArrayList<Integer>();
			// With no attachments, six placeholder entries still fill the grid through
			// HomePageImageAdapter.
			placeholders.add(-1);
			placeholders.add(-1);
			placeholders.add(-1);
			placeholders.add(-1);
			placeholders.add(-1);
			placeholders.add(-1);
			
			HomePageImageAdapter adapter = new HomePageImageAdapter(context,
					placeholders, w,article);
			gridView.setAdapter(adapter);
		} else {
			List shownIds = new ArrayList<Integer>();
			if (fileIds.size() > 5) {
				for (int i = 0; i < 6; i++) {
					Object obj = fileIds.get(i);
					shownIds.add(obj);
				}
			} else if (fileIds.size() > 3) {
				for (int i = 0; i < fileIds.size(); i++) {
					Object obj = fileIds.get(i);
					shownIds.add(obj);
				}
			} else {
				for (int i = 0; i < fileIds.size(); i++) {
					Object obj = fileIds.get(i);
					shownIds.add(obj);
				}
			}
			HomePageImageAdapter adapter = new HomePageImageAdapter(context,
					shownIds, w,article);
			gridView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * isFromHtml equal to "Y" opens ArticlesActivity, and anything else, including null, opens
	 * ArticleDetailsActivity. Both receive the article under the same extra key and request code
	 * 2, so the result returns to this adapter's activity.
	 */
	protected void gotoArticleDetail(Article article) {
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

	

}
