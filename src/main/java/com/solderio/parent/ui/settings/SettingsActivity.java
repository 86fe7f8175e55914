/*
 * Lets a signed-in user log out from settings: gotoLogon asks for confirmation, logout starts a
 * CommonTask, and its before, execute and after callbacks show a loading dialog, post the logout
 * action, then clear the saved token and open the login screen. Starting a new request or
 * finishing the activity cancels the task held in commonTask.
 */
package com.solderio.parent.ui.settings;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.solderio.common.application.BaseApplication;
import com.solderio.common.helper.ServerBaseHelper;
import com.solderio.common.model.User;
import com.solderio.common.model.template.Result;
import com.solderio.common.model.template.SingleResult;
import com.solderio.common.task.CommonTask;
import com.solderio.common.ui.setting.SettingsAbsActivity;
import com.solderio.common.util.GsonUtil;
import com.solderio.parent.R;
import com.solderio.parent.helper.ServerHelper;
import com.solderio.parent.ui.account.LoginActivity;
import com.gm.gmf.android.override.widget.dialog.GmfAlertDialog;

import java.util.HashMap;

public class SettingsActivity extends SettingsAbsActivity implements CommonTask.IAsyncListener {


	/**
	 * Acts only when the stored token reads empty, so after a successful logout it wipes
	 * application state and starts LoginActivity with CLEAR_TOP before closing this screen.
	 */
	private void toLogin() {
		if (TextUtils.isEmpty(ServerBaseHelper.getUser().token)) {
			BaseApplication.clearAll();
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(context, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}
	@Override
	public void gotoLogon() {
		// No dialog is offered when nobody is logged in.
		if (!TextUtils.isEmpty(ServerBaseHelper.getUser().token)) {
			GmfAlertDialog dialog = new GmfAlertDialog(context).builder();
			dialog.setCancelable(true);
			dialog.setMsg("确认要注销当前用户吗?");
			// The negative button carries the confirm label and triggers logout; the positive
			// button is the cancel choice and only dismisses.
			dialog.setNegativeButton("确认", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					logout();
				}
			});
			dialog.setPositiveButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			dialog.show();
		}
	}
	public void logout() {
		if (!isNetworkConnected()) {
			show(R.string.tip_check_network);
		} else {
			if (commonTask != null) {
				commonTask.cancel(true);
			}
			BaseApplication.role = "2";
			commonTask = new CommonTask<Object>(this);
			commonTask.execute();
		}
	}
	@Override
	public void finish() {
		if (commonTask != null) {
			commonTask.cancel(true);
			commonTask = null;
		}
		super.finish();
	}
	@Override
	public void before() {
		if (!isNetworkConnected()) {
			show(R.string.tip_check_network);
		} else {
			showLoadingDialog(R.string.tip_logouting,false);
		}
	}

	@Override
	public Result execute(Object... params) {
		String retStr = babyController.post(ServerHelper.ACTION_LOGOUT,
				new HashMap<String, Object>());
		// An empty response yields null, which after ignores apart from closing the dialog.
		if (TextUtils.isEmpty(retStr)) {
			return null;
		} else {
			return GsonUtil.json2Obj(retStr, SingleResult.class);
		}
	}
	@Override
	public void after(Result result) {
		closeLoadingDialog();
		if (result instanceof SingleResult) {
			SingleResult data = (SingleResult) result;
			show(data.message);
			// Only flag 1 clears the token, but the server message is shown in every case.
			if (data.flag==1) {
				User user = ServerHelper.getUser();
				user.token ="";
				ServerHelper.saveUser(user);
				toLogin();
			}
		}
	}

}
