/*
 * Marks the app as the parent client by setting the shared BaseApplication.role to "2" before each
 * of onCreate, onStart and onRestart hands control to the shared star-rating activity.
 */
package com.solderio.parent.ui.comment;

import android.os.Bundle;

import com.solderio.common.application.BaseApplication;
import com.solderio.common.ui.comment.StarRatingAbsActivity;

public class StarRatingActivity extends StarRatingAbsActivity{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 识别是否是家长端
		BaseApplication.role = "2";
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onStart() {
		// 识别是否是家长端
		BaseApplication.role = "2";
		super.onStart();
	}
		
	@Override
	protected void onRestart() {
		// 识别是否是家长端
		BaseApplication.role = "2";
		super.onRestart();
	}
}
