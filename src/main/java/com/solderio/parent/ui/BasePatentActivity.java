package com.solderio.parent.ui;

import android.os.Bundle;

import com.solderio.common.application.BaseApplication;
import com.solderio.common.ui.BaseActivity;

/**
 * Base for plain activities that writes "2" into the shared static BaseApplication.role on create,
 * start and restart. Any screen built on it puts that value back each time it is created or
 * returns to the foreground.
 */
public abstract class BasePatentActivity extends BaseActivity {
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
