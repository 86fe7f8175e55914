/*
 * Completes a password reset. It takes the phone number and verification code passed by
 * ForgotPasswordActivity and asks for the new password twice. It then posts the phone, password
 * and code to the reset endpoint through a CommonTask with this activity as its listener. A
 * password mismatch opens a confirm dialog, while other input problems are shown with show. On a
 * success flag, a dialog offers to go to login, which clears application state and reopens
 * LoginActivity.
 */
package com.solderio.parent.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.solderio.parent.helper.ServerHelper;
import com.solderio.common.application.BaseApplication;
import com.solderio.common.model.template.Result;
import com.solderio.common.model.template.SingleResult;
import com.solderio.common.override.ConfirmDialog;
import com.solderio.common.task.CommonTask;
import com.solderio.common.util.GsonUtil;
import com.solderio.parent.R;
import com.solderio.parent.ui.BasePatentActivity;

import java.util.HashMap;

public class ModifyPasswordActivity extends BasePatentActivity implements View.OnClickListener,
		CommonTask.IAsyncListener {
	private EditText pwd1Txt, pwd2Txt;
	private CommonTask commonTask;
	/**
	 * pwd holds the password that getData sends. checkCode and phone come from the launching
	 * intent.
	 */
	private String pwd = "", checkCode = "", phone = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.atv_modify_password);
		init();
		super.onCreate(savedInstanceState);
	}


	private void init() {
		// These extra names match the ones ForgotPasswordActivity puts. A missing extra leaves the
		// field null.
		phone = getIntent().getStringExtra("phone");
		checkCode = getIntent().getStringExtra("checkCode");
		((TextView) findViewById(R.id.title_text)).setText("忘记密码");
		pwd1Txt = (EditText) findViewById(R.id.pwd1);
		pwd2Txt = (EditText) findViewById(R.id.pwd2);
		findViewById(R.id.title_left).setOnClickListener(this);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
	}


	@Override
	public void onClick(View view) {
		int vId = view.getId();
		if (vId == R.id.title_left) {
			finish();
		} else if (vId == R.id.btn_confirm) {
			submit();
		}
	}

	@Override
	protected void refresh(String... param) {

	}

	@Override
	public void finish() {
		if (commonTask != null) {
			commonTask.cancel(true);
		}
		super.finish();
	}

	private void submit() {
		// The request is created only after every check has passed.
		if (checkData()) {
			commonTask = new CommonTask(this);
			commonTask.execute(ServerHelper.ACTION_RESET);
		}
	}

	private boolean checkData() {
		boolean valid = false;
		String password = pwd1Txt.getText().toString();
		String password2 = pwd2Txt.getText().toString();
		// pwd is stored before the checks run, so it always reflects the latest attempt, but only
		// a passing run leads to a request.
		pwd = password;
		if (TextUtils.isEmpty(password)) {
			show(getString(R.string.tip_not_null, "新密码"));
		} else if (TextUtils.isEmpty(password2)) {
			show("确认密码不能为空!");
		} else if (TextUtils.isEmpty(pwd)) {
			show("密码不能为空!");
		} else if (password.length() < 6) {
			show("密码不能小于6位!");
		} else if (!password.equals(password2)) {
			String msg = "两次输入密码不一致请重新输入密码!";
			String btnMsg = "重新修改";
			// Both callbacks are empty, so the dialog only tells the user to retype.
			ConfirmDialog.ClickListenerInterface clickListenerInterface = new ConfirmDialog.ClickListenerInterface() {
				@Override
				public void confirm() {

				}

				@Override
				public void cancel() {

				}
			};
			showMessageDialog(msg, btnMsg, "取消", clickListenerInterface);
		} else {
			valid = true;
		}
		return valid;
	}


	private void showMessageDialog(String msg, String confirmButtonText, String cacelButtonText, ConfirmDialog.ClickListenerInterface clickListenerInterface) {
		// The dialog appears only when the message and both button labels are non-empty, and it
		// has an empty title.
		if (!TextUtils.isEmpty(msg) && !TextUtils.isEmpty(confirmButtonText) && !TextUtils.isEmpty(cacelButtonText)) {
			ConfirmDialog confirmDialog = new ConfirmDialog(context,
					"",
					msg,
					confirmButtonText, cacelButtonText);
			confirmDialog.setClicklistener(clickListenerInterface);
			confirmDialog.show();
		}
	}


	private void gotoLogin() {
		// Application state is cleared before LoginActivity starts, and CLEAR_TOP removes any
		// activities above an existing login screen in the task.
		BaseApplication.clearAll();
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(context, LoginActivity.class);
		startActivity(intent);
		BaseApplication.clearToLogin();
		finish();
	}

	private HashMap getData() {
		HashMap dataMap = new HashMap();
		closeInput();
		dataMap.put("phone", phone);
		dataMap.put("password", pwd);
		return dataMap;
	}

	@Override
	public void before() {
		if (!isNetworkConnected()) {
			show(R.string.tip_check_network);
		} else {
			showLoadingDialog(R.string.tip_submiting, false);
		}
	}

	@Override
	public Result execute(Object... params) {
		HashMap paramsMap = getData();
		// The code from the first step is added here, since getData puts only the phone and
		// password.
		paramsMap.put("checkCode", checkCode);
		String retStr = babyController.post(ServerHelper.ACTION_RESET, paramsMap);
		SingleResult result;
		if (TextUtils.isEmpty(retStr)) {
			result = null;
		} else {
			result = GsonUtil.json2Obj(retStr, SingleResult.class);
			if (result != null) {
				result.setRetMsg(retStr);
			}
		}
		return result;
	}

	@Override
	public void after(Result result) {
		String msg = "恭喜您!您的密码已经修改成功，立刻登录吧!";
		String btnMsg = "去登录";
		ConfirmDialog.ClickListenerInterface clickListenerInterface = new ConfirmDialog.ClickListenerInterface() {
			@Override
			public void confirm() {
				gotoLogin();
			}

			@Override
			public void cancel() {

			}
		};
		// The loading dialog closes before any result handling, so it also closes on a null
		// result.
		closeLoadingDialog();
		if (result instanceof SingleResult) {
			SingleResult data = (SingleResult) result;
			// Flag -1 shows only the server message. Flag 1 shows the message and offers the
			// go-to-login dialog. Other flags and a null result show nothing.
			switch (data.flag) {
				case -1:
					show(data.message);
					break;
				case 1:
					show(data.message);
					showMessageDialog(msg, btnMsg, "取消", clickListenerInterface);
					break;
				default:
					break;
			}


		}
	}
}
