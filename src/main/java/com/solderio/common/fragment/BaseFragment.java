/*
 * Common base for fragments. onCreate stores the hosting activity as context and the screen width
 * in pixels. The helpers show toasts, check the network, and open or close the shared loading
 * dialog through GmfLoadingDialogUtil. Subclasses must implement refresh.
 */
package com.solderio.common.fragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.gm.baby.lib.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solderio.common.http.BabyController;
import com.solderio.common.util.GmfLoadingDialogUtil;
import com.solderio.common.util.Logger;

/**
 * Base of the app's fragments, with the same helpers as BaseActivity.
 */
public abstract class BaseFragment extends Fragment {
    protected Context context;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected Logger log = Logger.getInstance();
    /**
     * The simple class name in corner brackets, e.g. a subclass named Home gets "【Home】".
     */
    protected final String TAG = "【" + getClass().getSimpleName() + "】";
    protected BabyController babyController = BabyController.getInstance();
    protected int screenWidth = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context stays null until onCreate, which is why the show helpers check it.
        context = getActivity();
        screenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    protected abstract void refresh(String... params);

    protected void show(String result) {
        if (result != null && context != null) {
            Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
        }
    }

    protected void show(int resource) {
        // Ids below 1 are ignored, so 0 can stand for no message.
        if (resource >= 1 && context != null) {
            Toast.makeText(context, resource, Toast.LENGTH_SHORT).show();
        }
    }

    protected boolean isNetworkConnected() {
        // Calls getActivity, so the fragment must be attached to an activity.
        ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Returns false when there is no active network.
        return info != null && info.isAvailable();
    }

    public void showLoadingDialog() {
        showLoadingDialog(true);
    }

    /**
     * Uses the default loading text; the no-argument form is cancelable.
     */
    public void showLoadingDialog(boolean cancelable) {
        showLoadingDialog(R.string.tip_request_loading, cancelable);
    }

    public void showLoadingDialog(int resId, boolean cancelable) {
        GmfLoadingDialogUtil.showLoadingDialog(getActivity(), getString(resId), cancelable);
    }

    public void closeLoadingDialog() {
        GmfLoadingDialogUtil.closeLoadingDialog();
    }
}
