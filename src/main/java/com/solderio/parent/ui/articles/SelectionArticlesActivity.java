/*
 * Shows a screen with a fixed title and a back button, and fills its root layout with a
 * SelectionArticleListView built in code. The list gets the activity's imageLoader, screenWidth
 * and a callback object, and starts loading itself through onRefresh as soon as it is added, which
 * is why refresh is left empty. The callback passes the list's loading-dialog and network-check
 * requests on to the activity's own methods.
 */
package com.solderio.parent.ui.articles;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solderio.common.override.widget.CommonListView;
import com.solderio.common.override.widget.SelectionArticleListView;
import com.solderio.parent.R;
import com.solderio.parent.ui.BasePatentActivity;

/**
 * 查看更多
 *
 */
public class SelectionArticlesActivity extends BasePatentActivity implements View.OnClickListener {
	SelectionArticleListView articleListView;
	
	@Override protected void refresh(String... params) {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout and the list view are set up before super.onCreate runs, so both already
		// exist while the base class's onCreate executes.
		setContentView(R.layout.atv_selection_articles);
		initView();
		super.onCreate(savedInstanceState);
	}

	private void initView() {
		((TextView)findViewById(R.id.title_text)).setText("精选文章");
		findViewById(R.id.title_left).setOnClickListener(this);
		LinearLayout rootLayout=(LinearLayout) findViewById(R.id.rootView);
		articleListView=new SelectionArticleListView(this, imageLoader, callback,screenWidth);
		rootLayout.addView(articleListView);
		articleListView.onRefresh();
	}
	
	@Override public void onClick(View v) {
		if(v.getId()==R.id.title_left) finish();
	}

	@Override public void finish() {
		super.finish();
	}

	private CommonListView.ICallback callback = new CommonListView.ICallback() {
		@Override public void showLoadingDialog(boolean isCanceled) {
			SelectionArticlesActivity.this.showLoadingDialog(isCanceled);
		}
		
		@Override public void showLoadingDialog(int msgId, boolean isCanceled) {
			SelectionArticlesActivity.this.showLoadingDialog(msgId, isCanceled);
		}
		
		@Override public void showLoadingDialog() {
			SelectionArticlesActivity.this.showLoadingDialog();
		}
		
		@Override public boolean isNetworkConnected() {
			return SelectionArticlesActivity.this.isNetworkConnected();
		}
		
		@Override public void closeLoadingDialog() {
			SelectionArticlesActivity.this.closeLoadingDialog();
		}
	};
}
