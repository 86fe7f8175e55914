/*
 * Base list adapter over a list of Article objects that also tracks an edit mode and a selection
 * list. It stores the caller's list reference, so every removal below changes that same list in
 * place and then notifies the view. The selection methods only set flags or clear selectList;
 * subclasses apply them while rendering rows.
 */
package com.solderio.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solderio.common.model.Article;
import com.solderio.common.override.widget.ArticleListView;

import java.util.ArrayList;
import java.util.List;

public abstract class ArticleAbsAdapter extends BaseAdapter {

	public static final int TYPE_ARTICLE_1 = 1;

	public static final int TYPE_ARTICLE_2 = 2;

	public static final int TYPE_ARTICLE_3 = 3;

	protected boolean isSelectAll = false;

	protected Context context;
	
	protected List<Article> dataList;

	protected LayoutInflater mInflater;
	
	protected List<Article> selectList = new ArrayList<Article>();
	
	/**
	 * Selection state with three values: 0 lets selectList decide each checkbox, 1 tells rendered
	 * rows to add their article, and 2 tells them to uncheck and drop it.
	 */
	protected int selectAll=0;
	
	protected boolean isEdit = false;
	ArticleListView articleListView;
	
	public ArticleAbsAdapter(Context context, List<Article> dataList,
			boolean isSelectAll,ArticleListView articleListView) {
		this.context = context;
		this.dataList = dataList;
		this.mInflater = LayoutInflater.from(context);
		this.isSelectAll = isSelectAll;
		this.articleListView = articleListView;
	}
	
	/**
	 * Starts each edit session with an empty selection.
	 */
	public void openEdit(){
		isEdit = true;
		selectAll =0;
		selectList.clear();
		this.notifyDataSetChanged();
	}
	/**
	 * Unlike openEdit, this keeps selectList, so the earlier selections remain until the next
	 * openEdit or clearSelectAll.
	 */
	public void closeEdit(){
		isEdit = false;
		selectAll =0;
		this.notifyDataSetChanged();
	}
	/**
	 * selectList is not filled here; it fills only as rows are rendered with the flag set to 1.
	 */
	public void selectAll(){//手动调用，设置全选状态
		selectAll=1;
		this.notifyDataSetChanged();
	}
	public void clearSelectAll(){
		selectAll=2;
		selectList.clear();
		this.notifyDataSetChanged();
	}
	
	/**
	 * Compares ids in string form and walks backwards, so removing an item never skips the next
	 * index; it removes every match, not just the first.
	 */
	public void removeSelected(String ids){
		for(int i = dataList.size() - 1;i>=0;i--){
			Article a = dataList.get(i);
			if(TextUtils.equals(ids, a.id+"")){
				dataList.remove(i);
			}
		}
		notifyDataSetChanged();
	}
	
	
	/**
	 * Drops every data item whose id matches any selected item, but leaves selectList untouched.
	 */
	public void deleteAll(){
		for(int i = dataList.size() - 1;i>=0;i--){
			Article a = dataList.get(i);
			for(int j = selectList.size() - 1;j>=0;j--){
				Article b =selectList.get(j);
				if(a.id == b.id){
					dataList.remove(i);
					break;
				}
			}
		}
		
		notifyDataSetChanged();
	}
	/**
	 * For each selected item, this removes only the last data item with the same id. For example,
	 * data ids [5,5] with selection [5] leave one 5 in the data. A selected item with no match
	 * stays in selectList.
	 */
	public void removeSelected(){//批量删除
		for(int i=selectList.size() - 1;i >=0;i--){//先遍历选中的
			Article a = selectList.get(i);
			for(int j=dataList.size() - 1;j >=0;j--){//遍历全部数据，在全部数据中找到该项
				Article b = dataList.get(j);
				if(b.id == a.id){
					dataList.remove(j);
					selectList.remove(i);
					break;
				}
			}
		}
		
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return dataList.size();
	}
	
	public List<Article> getListData(){
		return selectList;
	}

	@Override
	public Article getItem(int position) {
		return dataList.get(position);
	}

	/**
	 * The id is the row position, so it changes when earlier rows are removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	protected void fillArticleHolder(ArticleHolder holder, View convertView) {

	}

	protected static class ArticleHolder extends BaseHolder {
		TextView addressTxt;

		TextView nameTxt;
	}

	protected static class BaseHolder {
		TextView timeTxt;

		TextView titleTxt;

	}

}
