/*
 * Holds a list of articles for a list view, along with an edit mode and a separate list of
 * selected articles, and leaves getView to subclasses. openEdit, closeEdit, selectAll and
 * clearSelectAll only set flags or clear the selection, then refresh the list. The removal methods
 * take articles out of the shared dataList by id and then refresh it. getListData returns
 * selectList itself rather than the article list, so changes made through it alter the selection.
 */
package com.solderio.common.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solderio.common.model.Article;

import java.util.ArrayList;
import java.util.List;

public abstract  class SelectionArticleAbsAdapter extends BaseAdapter{
	
	public static final int TYPE_ARTICLE_1 = 1;
    public static final int TYPE_ARTICLE_2 = 2;
    public static final int TYPE_ARTICLE_3 = 3;

	protected Activity activity;
	protected List<Article> dataList;
	protected LayoutInflater mInflater;
	protected boolean isSelectAll = false;
	protected List<Article> selectList = new ArrayList<Article>();
	/**
	 * Set to 0 by openEdit and closeEdit, to 1 by selectAll and to 2 by clearSelectAll.
	 */
	protected int selectAll = 0;
	protected boolean isEdit = false;

	public SelectionArticleAbsAdapter(Activity activity, List<Article> dataList, boolean isSelectAll) {
		super();
		this.activity = activity;
		this.dataList = dataList;
		mInflater = LayoutInflater.from(activity);
		this.isSelectAll = isSelectAll;
	}
	
	public void openEdit() {
		isEdit = true;
		selectAll = 0;
		// Entering edit mode always starts with an empty selection, while closeEdit keeps whatever
		// was selected.
		selectList.clear();
		notifyDataSetChanged(); 
	}
	
	public void closeEdit() {
		isEdit = false;
		selectAll = 0;
		notifyDataSetChanged(); 
	}
	
	public void selectAll() {
		selectAll = 1;
		notifyDataSetChanged(); 
	}
	
	public void clearSelectAll() {
		selectAll = 2;
		selectList.clear();
		notifyDataSetChanged(); 
	}
	
	public void removeSelected(String ids) {
		//只处理1个id的情况
		for(int i = dataList.size() - 1;i >= 0;i--) {
			Article bean = dataList.get(i);
			if (TextUtils.equals(ids, String.valueOf(bean.id))) {
				dataList.remove(i);
			}
		}
		
		notifyDataSetChanged();
	}
	
	public void deleteAll() {
		for(int i = dataList.size() - 1;i >= 0;i--) {
			Article bean = dataList.get(i);
			for(int j = selectList.size() - 1;j >= 0;j--) {
				Article selected = selectList.get(j);
				// After a match the article at i has been removed, so the inner loop stops;
				// selectList itself is left as it is.
				if(bean.id == selected.id) {
					dataList.remove(i);
					break;
				}
			}
		}
		
		notifyDataSetChanged();
	}
	
	public void removeSelected() {
		for(int i = selectList.size() - 1;i >= 0;i--) {
			Article selected = selectList.get(i);
			for(int j = dataList.size() - 1;j >= 0;j--) {
				Article bean = dataList.get(j);
				// Each selected article removes at most the last dataList entry with its id, and
				// only a selected article that matched leaves selectList; selected articles with
				// no match stay selected.
				if(bean.id == selected.id) {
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
	
	public List<Article> getListData() {
		return selectList;
	}

	@Override
	public Article getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are positions, so they change whenever articles are removed.
		return position;
	}
	
	protected void fillArticleHolder(final ArticleHolder holder, View convertView) {
		
	}
	
	protected static class BaseHolder {
		TextView titleTxt, timeTxt;
	}
    
    protected static class ArticleHolder extends BaseHolder {
        TextView addressTxt, nameTxt;
    }
}
