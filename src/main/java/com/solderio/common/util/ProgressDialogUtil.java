/*
 * Shows and hides one loading dialog built on the platform ProgressDialog with the Holo light
 * theme, kept in a static field that every call shares. Overloads without a title pass an empty
 * one, and those without a message use tip_request_loading; all of them then delegate to the
 * four-argument showLoadingDialog. closeLoadingDialog dismisses whatever dialog the field holds.
 */
package com.solderio.common.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.gm.baby.lib.R;

public class ProgressDialogUtil {
	/**
	 * Overwritten on each show without dismissing the earlier dialog.
	 */
	private static ProgressDialog progressDialog;
	
	public ProgressDialogUtil() {
	}
	
	public static void showLoadingDialog(Context context) {
		String loadingTip = context.getString(R.string.tip_request_loading);
		showLoadingDialog(context, "", loadingTip, true);
	}
	
	public static void showLoadingDialog(Context context, boolean cancelable) {
		String loadingTip = context.getString(R.string.tip_request_loading);
		showLoadingDialog(context, "", loadingTip, cancelable);
	}
	
	public static void showLoadingDialog(Context context, String infoTitle, String info) {
		showLoadingDialog(context, infoTitle, info, true);
	}
	
	/**
	 * Back presses are consumed here, so back never removes this dialog. When cancel is false, an
	 * outside touch does not remove it either.
	 */
	@SuppressLint("InlinedApi")
	public static void showLoadingDialogNotCancelable(Context context, String infoTitle, String info, boolean cancel) {
		progressDialog = new ProgressDialog(context, AlertDialog.THEME_HOLO_LIGHT);
		if (infoTitle != null && !"".equals(infoTitle)) {
			progressDialog.setTitle(infoTitle);
		}
		
		if(info != null && !"".equals(info)) {
			progressDialog.setMessage(info);
		}
		
		progressDialog.setCanceledOnTouchOutside(cancel);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}

		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}

				return false;
			}
		});
	}
	
	@SuppressLint("InlinedApi")
	public static void showLoadingDialog(Context context, String infoTitle, String info, boolean cancel) {
		progressDialog = new ProgressDialog(context, AlertDialog.THEME_HOLO_LIGHT);
		// A null or empty title or message is left unset, so passing "" as the title shows a
		// dialog with only the message.
		if (infoTitle != null && !"".equals(infoTitle)) {
			progressDialog.setTitle(infoTitle);
		}
		
		if(info != null && !"".equals(info)) {
			progressDialog.setMessage(info);
		}
		
		progressDialog.setCanceledOnTouchOutside(cancel);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}

		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back closes the dialog and then returns false, so the event also reaches default
				// handling.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					try {
						closeLoadingDialog();
					} catch (Exception e) {
						e.printStackTrace();
					}
					return false;
				}

				return false;
			}
		});
	}
	
	public static void closeLoadingDialog() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
