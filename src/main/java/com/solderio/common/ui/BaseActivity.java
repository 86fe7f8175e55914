/*
 * Abstract base for the app's plain activities that wires shared lifecycle work and helpers.
 * onCreate registers the activity with BaseApplication and calls the subclass's refresh();
 * finish() closes any loading dialog and unregisters it, so the two calls pair up. onStart
 * measures the screen and sets the shared density and BaseApplication screen width once. onResume
 * and onPause report to the analytics agent. The other methods are toast, loading-dialog, network,
 * keyboard and animated-navigation shortcuts that subclasses call directly.
 */
package com.solderio.common.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.solderio.common.application.BaseApplication;
import com.solderio.common.http.BabyController;
import com.solderio.common.util.DensityUtil;
import com.solderio.common.util.GmfLoadingDialogUtil;
import com.solderio.common.util.Logger;
import com.gm.baby.lib.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends Activity
{
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected SharedPreferences preferences;

    protected NotificationManager notificationManager;


    protected int screenWidth = 0;
    protected int screenHeight = 0;
    protected boolean isLogin = false;

    /**
     * The log tag is built from the runtime subclass name, so each subclass gets its own tag
     * without overriding this.
     */
    protected String TAG = "【" + getClass().getSimpleName() + "】";
    /** 请求分页数据相关参数 */
    protected int start = 0;
    /**
     * Paging parameters for subclasses: start is a mutable offset that begins at 0, and limit is a
     * fixed page size of 10.
     */
    protected final int limit = 10;

    protected BabyController babyController = BabyController.getInstance();

    /**
     * Field initializers run during construction, so context already refers to the activity itself
     * before onCreate; it is used for string lookups and dialogs.
     */
    protected Context context = this;

    protected Logger log = Logger.getInstance();

    @Override
    protected void onStart()
    {

        // The size is measured again on every start so the fields follow rotation; each
        // getDisplayMetrics call queries the default display afresh.
        screenWidth = getDisplayMetrics().widthPixels;
        screenHeight = getDisplayMetrics().heightPixels;

        float density = getDisplayMetrics().density;
        // Density and the application-wide width are set only while they are still zero, so the
        // first activity to start fixes them and later ones leave them alone.
        if (DensityUtil.getDensity(context) == 0.0f) {

            DensityUtil.setDensity(density);
        }

        if (screenWidth > 0 && BaseApplication.screenWidth == 0) {
            BaseApplication.screenWidth = screenWidth;
        }
        super.onStart();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    protected DisplayMetrics getDisplayMetrics()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    protected void show(String result)
    {
        if (result != null) {
            Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
        }
    }

    public void show(int resource)
    {
        // Resource ids of 0 or below count as no message and show nothing.
        if (resource < 1) {
            return;
        }
        Toast.makeText(this, resource, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    protected abstract void refresh(String... param);

    @Override
    public void finish()
    {
        // This runs before super.finish(), while isFinishing() is still false on a first call, so
        // closeLoadingDialog does dismiss the dialog.
        closeLoadingDialog();

        BaseApplication.removeActivity(this);
        super.finish();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
    }

    protected boolean isNetworkConnected()
    {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means there is no connection at all, which is reported as false.
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            return mNetworkInfo.isAvailable();
        }
        return false;
    }

    @Override
    public void startActivity(Intent intent)
    {
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode)
    {
        super.startActivityForResult(intent, requestCode);
    }

    public void showLoadingDialog()
    {
        showLoadingDialog(true);
    }

    public void showLoadingDialog(String message)
    {
        showLoadingDialog(message, true);

    }


    public void showLoadingDialog(int message)
    {
        String content = context.getString(message);
        showLoadingDialog(content, true);
    }


    public void showLoadingDialog(int message, boolean cancelable)
    {
        String content = context.getString(message);
        showLoadingDialog(content, cancelable);
    }

    public void showLoadingDialog(boolean cancelable)
    {
        String tip = context.getString(R.string.tip_request_loading);
        showLoadingDialog(tip, cancelable);
    }

    public void showLoadingDialog(String tip, boolean cancelable)
    {

        // Dialog errors are printed and swallowed, so a failed show never crashes the caller.
        try {
            GmfLoadingDialogUtil.showLoadingDialog(context, tip, cancelable);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void closeLoadingDialog()
    {
        if (!isFinishing()) {
            GmfLoadingDialogUtil.closeLoadingDialog();
        }
    }

    protected boolean isWifi()
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();

        // Returns true only when the active network is Wi-Fi; no network or any other network type
        // gives false.
        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        else {
            return false;
        }
    }


    /** ================================== 动画 ================================== */

    public void startActivityWithAnim(Intent intent)
    {
        // The slide transition is requested right after startActivity so that it applies to this
        // launch instead of the default animation.
        startActivity(intent);
        // 动画
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }


    public void startActivityForResultWithAnim(Intent intent, int requestCode)
    {
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    public void startActivityForResultWithAnim(Intent intent, int requestCode, int enterAnim, int exitAnim)
    {
        startActivityForResult(intent, requestCode);
        overridePendingTransition(enterAnim, exitAnim);
    }

    public void finishWithAnim()
    {

        finish();
        // overridePendingTransition must follow finish() to replace the default exit animation for
        // this close.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    public void finishWithAnim(int enterAnim, int exitAnim)
    {

        finish();
        overridePendingTransition(enterAnim, exitAnim);
    }

    public void isExit()
    {
        new AlertDialog.Builder(context).setTitle("确定退出吗?").setNeutralButton("确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();

            }
        }).show();
    }



    public void closeInput()
    {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Both checks are needed, because without a focused view there is no window token to hide
        // the keyboard from.
        if (inputMethodManager != null && getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // refresh() runs right after registration, so a subclass that calls super.onCreate first
        // reaches refresh() before its own setContentView and view lookups.
        BaseApplication.addActivity(this);

        // 界面初始化
        refresh();
    }

    public BaseApplication getBaseApplication()
    {
        // The cast requires the manifest's application class to be a BaseApplication.
        return (BaseApplication) getApplication();
    }

    @Override
    protected void onResume()
    {
        // The resume is reported to the analytics agent before the framework resume; onPause
        // reports after the framework pause.
        MobclickAgent.onResume(this);

        super.onResume();
    }

}
