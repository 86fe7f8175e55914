/*
 * Centered, half-transparent loading dialog with a spinning image and optional text. The
 * constructors only store loadingText, loading and cancelable. The layout, animation, size and
 * cancel flag are applied in init, which onCreate calls when the dialog is first created. Fields
 * changed after that first show therefore have no effect. Every constructor except the
 * one-argument one uses R.style.dialog.
 */
package com.solderio.common.override.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.solderio.common.util.DensityUtil;
import com.gm.baby.lib.R;

public class GmfLoadingDialog extends Dialog {
	protected Context context;
	/**
	 * When false, show() does nothing, so onCreate and init never run.
	 */
	protected boolean loading = true;
	/**
	 * Applied in init, so it must be set before the first show.
	 */
	protected boolean cancelable = true;
	protected String loadingText;

	public GmfLoadingDialog(Context context) {
		super(context);
		this.context = context;
	}

	public GmfLoadingDialog(Context context, int theme) {
		super(context, R.style.dialog);
		this.context = context;
	}

	public GmfLoadingDialog(Context context, String loadingText) {
		super(context, R.style.dialog);
		this.context = context;
		this.loadingText = loadingText;
	}

	public GmfLoadingDialog(Context context, String loadingText, boolean cancelable) {
		super(context, R.style.dialog);
		this.context = context;
		this.loadingText = loadingText;
		this.cancelable = cancelable;
	}
	
	public GmfLoadingDialog(Context context, String loadingText, boolean loading, boolean cancelable) {
		super(context, R.style.dialog);
		this.context = context;
		this.loading = loading;
		this.loadingText = loadingText;
		this.cancelable = cancelable;
	}
	
	public GmfLoadingDialog(Context context, String loadingText, boolean loading, boolean cancelable, OnCancelListener cancelListener) {
		super(context, R.style.dialog);
		this.context = context;
		this.loading = loading;
		this.loadingText = loadingText;
		this.cancelable = cancelable;
		this.setOnCancelListener(cancelListener);
	}
	
	public GmfLoadingDialog(Context context, boolean cancelable) {
		super(context, R.style.dialog);
		this.context = context;
		this.cancelable = cancelable;
	}
	
	public GmfLoadingDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, R.style.dialog);
		this.context = context;
		this.cancelable = cancelable;
		this.setOnCancelListener(cancelListener);
	}

	/**
	 * Overrides Dialog.show so that the loading flag can suppress the dialog entirely.
	 */
	public void show() {
		if (loading) {
			super.show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	protected void init() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.widget_dialogview, null);
		setContentView(v);
		// Empty or null text keeps the layout's own text.
		if (!TextUtils.isEmpty(loadingText)) {
			TextView loadingTextView = (TextView)v.findViewById(R.id.loadingText);
			loadingTextView.setText(loadingText);
		}
		ImageView loadingImage = (ImageView) v.findViewById(R.id.img);
		Animation loadingAnimation = AnimationUtils.loadAnimation(
				context, R.drawable.circle_animation);

		// Start animation
		loadingImage.startAnimation(loadingAnimation);
		// LocationLoadingDialog runs after this and replaces the gravity, so keep this order in
		// mind when changing it.
		getWindow().setGravity(Gravity.CENTER);
		/** 获得窗口属性对象 */
		Window dialogWindow = getWindow();
		/** 获得窗口宽、高属性的对象 */
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		/**
		 * 设置Dialog属性
		 */
		lp.alpha = 0.5f; // 透明度
		// Width 230 dp and height 50 dp are converted to pixels with DensityUtil.dip2px.
		lp.width = DensityUtil.dip2px(230); // 宽
		lp.height = DensityUtil.dip2px(50); // 高

		/** 设置窗口属性 */
		dialogWindow.setAttributes(lp);
		// Done last, from the cancelable field set by the constructor.
		this.setCancelable(cancelable);
	}
}
