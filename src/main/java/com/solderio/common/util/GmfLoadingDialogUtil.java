/*
 * Shows and hides a loading dialog built from GmfLoadingDialog and held in one static field. The
 * short showLoadingDialog overloads supply the tip_request_loading string or a cancelable default
 * of true, then pass through to the four-argument form. closeLoadingDialog dismisses whatever
 * dialog the field holds at that moment.
 */
package com.solderio.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.solderio.common.override.widget.GmfLoadingDialog;
import com.gm.baby.lib.R;

public class GmfLoadingDialogUtil {
    /**
     * Each show call replaces this reference with a new dialog without dismissing the previous
     * one, so closeLoadingDialog only reaches the most recent dialog.
     */
    private static GmfLoadingDialog loadingDialog;

    public GmfLoadingDialogUtil() {
    }

    public static void showLoadingDialog(Context context) {
        String loadingTip = context.getString(R.string.tip_request_loading);
        showLoadingDialog(context, loadingTip, true);
    }

    public static void showLoadingDialog(Context context, boolean cancelable) {
        String loadingTip = context.getString(R.string.tip_request_loading);
        showLoadingDialog(context, loadingTip, cancelable);
    }

    public static void showLoadingDialog(Context context, String message) {
        showLoadingDialog(context, message, true);
    }
    
    /**
     * Here the cancel flag only governs touches outside the dialog, and the message is set as the
     * title only when it is non-empty.
     */
    @SuppressLint("InlinedApi")
	public static void showLoadingDialogNotCancelable(Context context,String message, boolean cancel) {
        loadingDialog = new GmfLoadingDialog(context);
        
        if(!TextUtils.isEmpty(message)) {
        	loadingDialog.setTitle(message);
        }
        
        loadingDialog.setCanceledOnTouchOutside(cancel);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming the back key keeps this dialog on screen through back presses.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }

                return false;
            }
        });
    }

    public static void showLoadingDialog(Context context, String message, boolean cancel) {
        showLoadingDialog(context, message, cancel, null);
    }
    
    @SuppressLint("InlinedApi")
	public static void showLoadingDialog(Context context, String message, boolean cancel, final DialogInterface.OnCancelListener onCancelListener) {
        // The constructor that takes a listener is used only when a cancel listener is supplied.
        if(onCancelListener == null) {
            loadingDialog = new GmfLoadingDialog(context, message, true, cancel);
        } else {
            loadingDialog = new GmfLoadingDialog(context, message, true, cancel, onCancelListener);
        }
        loadingDialog.setCanceledOnTouchOutside(cancel);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back dismisses the dialog through closeLoadingDialog and then returns false, so
                // the key event still goes on to default handling.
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
            // The null check covers the case where nothing has been shown yet, and isShowing skips
            // a dialog that is already gone. Any exception from dismiss is printed and swallowed.
            if(loadingDialog != null && loadingDialog.isShowing()) {
            	loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
