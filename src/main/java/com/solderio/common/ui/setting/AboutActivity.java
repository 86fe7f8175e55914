/*
 * Shows the about screen under a settings title, closes on the title bar's left button, and asks
 * the base application to update its client each time the screen is created.
 */
package com.solderio.common.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solderio.common.ui.BaseActivity;
import com.gm.baby.lib.R;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before initView, because initView looks up views by id and those
		// lookups would find nothing without it.
		setContentView(R.layout.atv_about);
		initView();
		super.onCreate(savedInstanceState);
	}

	private void initView() {

		((TextView) findViewById(R.id.title_text)).setText("设置");
		
		findViewById(R.id.title_left).setOnClickListener(this);
		getBaseApplication().updateClient(true);
	}

	@Override
	protected void refresh(String... params) {

	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.title_left) {
			finish();
		}
	}

}
