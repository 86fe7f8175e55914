/*
 * Loading dialog that is placed centered horizontally and shifted up by 109 dp. It calls
 * super.onCreate first so that the base init builds the window, then replaces the base gravity and
 * y offset.
 */
package com.solderio.common.override.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.solderio.common.util.DensityUtil;

public class LocationLoadingDialog extends GmfLoadingDialog {


	public LocationLoadingDialog(Context context) {
		super(context);
	}
	
	public LocationLoadingDialog(Context context, String loadingText) {
		super(context,loadingText);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

			getWindow().setGravity(Gravity.CENTER_HORIZONTAL );
			/** 获得窗口属性对象 */
			Window dialogWindow = getWindow();
			/** 获得窗口宽、高属性的对象 */
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// The negative value moves the window upward by 109 dp converted to pixels.
			lp.y = -DensityUtil.dip2px(109); // 新位置Y坐标
			dialogWindow.setAttributes(lp);
	}
}
