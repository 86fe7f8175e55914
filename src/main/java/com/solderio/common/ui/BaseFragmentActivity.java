/*
 * FragmentActivity counterpart of BaseActivity with the same pairing: onCreate measures the
 * screen, registers with BaseApplication and calls refresh(), and finish() closes the loading
 * dialog before unregistering. The screen size is measured again on each start, and resume and
 * pause are reported to the analytics agent. Every loading-dialog overload leads to the
 * three-argument form, which passes only the tip and the cancelable flag to the dialog utility.
 */
package com.solderio.common.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.solderio.common.application.BaseApplication;
import com.solderio.common.http.BabyController;
import com.solderio.common.util.GmfLoadingDialogUtil;
import com.solderio.common.util.Logger;
import com.gm.baby.lib.R;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragmentActivity extends FragmentActivity {
    protected Context context;
    protected final String TAG = "【" + getClass().getSimpleName() + "】";

    protected Logger log;

    protected int screenWidth = 0;
    protected int screenHeight = 0;

    protected BabyController babyController;

    /**
     * Shared fields are set in the constructor, so they exist before onCreate; context refers to
     * the activity itself.
     */
    public BaseFragmentActivity() {
        context = this;

        log = Logger.getInstance();

        babyController = BabyController.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The size is measured here as well as in onStart so that refresh(), called at the end of
        // onCreate, can already use it.
        screenWidth = getDisplayMetrics().widthPixels;
        screenHeight = getDisplayMetrics().heightPixels;

        BaseApplication.addActivity(this);

        refresh();
    }

    protected DisplayMetrics getDisplayMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // 获取屏幕尺寸
        screenWidth = getDisplayMetrics().widthPixels;
        screenHeight = getDisplayMetrics().heightPixels;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    protected abstract void refresh(String... params);

    protected BaseApplication getBaseApplication() {
        return (BaseApplication) getApplication();
    }

    @Override
    public void finish() {

        // The dialog is closed before super.finish(), while isFinishing() is still false, because
        // closeLoadingDialog skips the close otherwise.
        closeLoadingDialog();

        BaseApplication.removeActivity(this);
        super.finish();
    }

    protected void show(String result) {
        if (result != null) {
            Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
        }
    }

    public void show(int resource) {
        // Ids below 1 show nothing.
        if (resource < 1) {
            return;
        }
        Toast.makeText(this, resource, Toast.LENGTH_SHORT).show();
    }

    public void showLoadingDialog() {
        showLoadingDialog(true);
    }

    public void showLoadingDialog(String message) {
        // An empty title is passed; the three-argument form does not show titles.
        showLoadingDialog("", message, true);

    }


    public void showLoadingDialog(int message) {
        String content = context.getString(message);
        showLoadingDialog("", content, true);
    }


    public void showLoadingDialog(int message, boolean cancelable) {
        String content = context.getString(message);
        showLoadingDialog("", content, cancelable);
    }

    public void showLoadingDialog(boolean cancelable) {
        String tip = context.getString(R.string.tip_request_loading);
        showLoadingDialog("", tip, cancelable);
    }

    public void showLoadingDialog(String title, String tip) {
        // The given title is replaced by an empty one before delegation.
        showLoadingDialog("", tip, true);
    }

    public void showLoadingDialog(int title, int tip) {
        String content = context.getString(title);
        String message = context.getString(tip);
        showLoadingDialog(content, message, true);
    }

    public void showLoadingDialog(String title, String tip, boolean cancelable) {
        // Unlike in BaseActivity, no try/catch surrounds this call, so a failure from the dialog
        // utility reaches the caller.
        GmfLoadingDialogUtil.showLoadingDialog(context, tip, cancelable);
    }

    public void closeLoadingDialog() {
        if (!isFinishing()) {
            GmfLoadingDialogUtil.closeLoadingDialog();
        }
    }

}
