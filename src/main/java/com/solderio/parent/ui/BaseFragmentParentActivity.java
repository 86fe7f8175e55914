/*
 * Base for fragment-hosting screens that writes "2" into the shared static BaseApplication.role on
 * create, start and restart. Any screen built on it therefore puts that value back whenever it is
 * created or comes back to the foreground.
 */
package com.solderio.parent.ui;

import android.os.Bundle;

import com.solderio.common.application.BaseApplication;
import com.solderio.common.ui.BaseFragmentActivity;

public abstract class BaseFragmentParentActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseApplication.role = "2";
    }

    @Override
    protected void onStart() {
        BaseApplication.role = "2";
        super.onStart();
    }

    @Override
    protected void onRestart() {
        BaseApplication.role = "2";
        super.onRestart();
    }
}
