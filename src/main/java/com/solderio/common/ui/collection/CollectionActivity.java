/*
 * Turns the shared favourites screen into an activity: it sets the layout, the title bar texts and
 * the tabs, and then switches an edit mode in which only the current tab's list shows its
 * select-all and delete header.
 */
package com.solderio.common.ui.collection;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gm.baby.lib.R;

public class CollectionActivity extends CollectionAbsActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initView, because initTab looks up collection_tab inside
		// it.
		setContentView(R.layout.atv_collection);
		initView();
		super.onCreate(savedInstanceState);
	}

	private void initView() {
		((TextView)findViewById(R.id.title_text)).setText("我的收藏");
		TextView rightTxt=((TextView)findViewById(R.id.tv_text));
		rightTxt.setText("编辑");
		// Edit is shown and Cancel hidden at the start, and edit and confirm swap the two.
		rightTxt.setVisibility(View.VISIBLE);
		TextView right2Txt=((TextView)findViewById(R.id.tv_text2));
		right2Txt.setText("取消");
		right2Txt.setVisibility(View.GONE);
		
		// Must run before any edit tap, because edit uses gmfTab, both headers and both lists.
		initTab();
		
		rightTxt.setOnClickListener(this);
		right2Txt.setOnClickListener(this);
		findViewById(R.id.title_left).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.title_left) {
			this.finish();
		} else if (vId == R.id.tv_text) {
			edit();
		} else if (vId == R.id.tv_text2) {
			confirm();
		}
	}
	
	private void edit(){
		View editView=this.findViewById(R.id.tv_text);
		editView.setVisibility(View.GONE);
		editView=this.findViewById(R.id.tv_text2);
		editView.setVisibility(View.VISIBLE);
		
		int index=this.gmfTab.getSelectIndex();
		// Unchecking fires the select-all listener only when a box was checked, which clears that
		// list's selection before editing starts.
		musicCheckBox.setChecked(false);
		articleCheckBox.setChecked(false);
		// Only the visible tab enters edit mode, and the other tab has its header removed and edit
		// closed, so at most one list can be edited.
		if(index==0){
			this.musicListView.addHeaderView(musicHeader);
			this.articleListView.removeHeaderView(articleHeader);
			this.musicListView.openEdit();
			this.articleListView.closeEdit();
		}else if(index==1){
			this.articleListView.addHeaderView(articleHeader);
			this.musicListView.removeHeaderView(musicHeader);
			this.articleListView.openEdit();
			this.musicListView.closeEdit();
		}
	}
	
	/**
	 * Bound to the Cancel button: it leaves edit mode on both lists and restores the title
	 * buttons, like closeEdit but without its exception guard.
	 */
	private void confirm(){
		this.musicListView.closeEdit();
		this.articleListView.closeEdit();
		View editView=this.findViewById(R.id.tv_text);
		editView.setVisibility(View.VISIBLE);
		editView=this.findViewById(R.id.tv_text2);
		editView.setVisibility(View.GONE);
		this.musicListView.removeHeaderView(musicHeader);
		this.articleListView.removeHeaderView(articleHeader);
	}
}
