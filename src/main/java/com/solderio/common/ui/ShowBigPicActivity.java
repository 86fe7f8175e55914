/*
 * Shows the image at the intent's "path" extra full screen and closes on the first touch down.
 */
package com.solderio.common.ui;

import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.gm.baby.lib.R;

public class ShowBigPicActivity extends BaseActivity{
	ImageView iv_show_big_pic;
	String path;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atv_show_big_pic);
		iv_show_big_pic=(ImageView) findViewById(R.id.iv_show_big_pic);
		 // A missing extra gives a null path, which is handed to the image loader unchanged.
		 path=getIntent().getStringExtra("path");
		imageLoader.displayImage( path, iv_show_big_pic);
	}

	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.finish();
			break;
		default:
			break;
		}
		// The event is still passed to the default handler after finish() has been requested.
		return super.onTouchEvent(event);
	}

	@Override
	protected void refresh(String... param) {
		
	}


}
