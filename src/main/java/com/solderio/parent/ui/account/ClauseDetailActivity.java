/*
 * Shows a fixed clause screen from the atv_clause layout with no title bar. The close icon is the
 * only control wired up, and it finishes the activity; refresh does nothing.
 */
package com.solderio.parent.ui.account;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.solderio.parent.R;
import com.solderio.parent.ui.BasePatentActivity;

public class ClauseDetailActivity extends BasePatentActivity implements View.OnClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, since Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.atv_clause);
		initView();
		super.onCreate(savedInstanceState);
	}

	private void initView() {
		findViewById(R.id.icon_close).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.icon_close) {
			finish();
		}
	}

	@Override
	protected void refresh(String... param) {

	}
}
