/*
 * Logs a user in with a mobile number and password and opens the home screen on success. After
 * validation, a CommonTask with this activity as its listener posts the credentials. When the
 * reply carries a token, execute also fetches the customer profile and saves it through
 * ServerHelper, together with the typed credentials and the token. after then checks the flag,
 * saves the credentials and token again on the stored user, and moves to HomeActivity. Editing the
 * user name clears the password field, and refresh fills both fields from the saved user.
 */
package com.solderio.parent.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solderio.common.application.BaseApplication;
import com.solderio.common.model.User;
import com.solderio.common.model.template.Result;
import com.solderio.common.model.template.SingleResult;
import com.solderio.common.task.CommonTask;
import com.solderio.common.util.GsonUtil;
import com.solderio.common.util.StringUtil;
import com.solderio.parent.R;
import com.solderio.parent.helper.ServerHelper;
import com.solderio.parent.model.result.UserResult;
import com.solderio.parent.ui.BasePatentActivity;
import com.solderio.parent.ui.HomeActivity;
import com.solderio.parent.ui.hut.UploadImageActivity;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BasePatentActivity implements View.OnClickListener, TextWatcher,
		CommonTask.IAsyncListener {

	private EditText userNameTxt,passwordTxt;
	private CommonTask commonTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.atv_login);
		initView();
		super.onCreate(savedInstanceState);
	}

	private void initView(){
		((TextView) findViewById(R.id.title_text)).setText("登录");
		userNameTxt = (EditText) findViewById(R.id.name);
		passwordTxt = (EditText) findViewById(R.id.pwd);
		// The watcher is attached to the user name only, so clearing the password inside it does
		// not fire it again.
		userNameTxt.addTextChangedListener(this);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.forgot_pwd).setOnClickListener(this);
		findViewById(R.id.register).setOnClickListener(this);
	}

	@Override
	protected void refresh(String... param) {
		init();
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.btn_login){
			if(!isNetworkConnected()){
				show("请检查网络!");
			}
			if(checkData()){
				submit();
			}
		}else if(view.getId() == R.id.forgot_pwd){
			Intent intent = new Intent();
			intent.setClass(context, ForgotPasswordActivity.class);
			startActivity(intent);
		}else if(view.getId() == R.id.register){
			Intent intent = new Intent();
			intent.setClass(context, RegisterStepOneActivity.class);
			startActivity(intent);
		}
	}

	protected void init() {
		// The user name must be set before the password. Setting the name fires the watcher, which
		// clears the password, so the reverse order would leave the password blank.
		User user = ServerHelper.getUser();
		if (user != null) {
			userNameTxt.setText(user.username);
			passwordTxt.setText(user.password);
		}
	}

	/**
	 * All three watcher callbacks clear the password, so any edit to the user name, even a single
	 * character, empties it.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		passwordTxt.setText("");
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		passwordTxt.setText("");
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		passwordTxt.setText("");
	}

	public void submit() {
		// Cancelling any earlier task keeps a second tap from running two login requests side by
		// side.
		if (commonTask != null) {
			commonTask.cancel(true);
		}
		BaseApplication.role = "2";
		commonTask = new CommonTask(this);
		commonTask.execute();
	}

	private boolean checkData() {
		boolean valid = false;
		String username = userNameTxt.getText().toString();
		String password = passwordTxt.getText().toString();
		// Validation stops at the first problem: an empty name, then an empty password, then a
		// name that is not a mobile number. For example, "abc" with any password gets the
		// phone-number prompt.
		if (TextUtils.isEmpty(username)) {
			show(getString(R.string.tip_not_null, "用户名"));
		} else if (TextUtils.isEmpty(password)) {
			show(getString(R.string.tip_not_null, "密码"));
		} else if(!StringUtil.isMobile(username)){
			show("请输入手机号!");
		} else {
			valid = true;
		}
		return valid;
	}


	private HashMap getData() {
		HashMap dataMap = new HashMap();
		String username = userNameTxt.getText().toString();
		String password = passwordTxt.getText().toString();
		closeInput();
		dataMap.put("username", username);
		dataMap.put("password", password);
		return dataMap;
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
			showLoadingDialog(R.string.tip_logining, false);
		}
	}

	@Override
	public Result execute(Object... params) {
		HashMap paramsMap = getData();
		String retStr = babyController.post(ServerHelper.ACTION_LOGIN, paramsMap);
		SingleResult result;
		// An empty reply gives null, which after reports as a failed login.
		if (TextUtils.isEmpty(retStr)) {
			result = null;
		} else {
			result = GsonUtil.json2Obj(retStr, SingleResult.class);
			// A non-empty reply that cannot be parsed still becomes a blank SingleResult that
			// carries the raw text.
			if(result == null){
				result = new SingleResult();
			}
			result.setRetMsg(retStr);

			// On a returned token, load the customer profile and store it with the login data
			Map dataMap = GsonUtil.json2Obj(retStr, Map.class);
			if(dataMap != null && dataMap.get("token") != null){
				String token = dataMap.get("token").toString();
				HashMap map = new HashMap();
				map.put("token",token);
				// The token is first stored on the already saved user, and only then is the
				// profile requested with it.
				User parent = ServerHelper.getUser();
				parent.token = dataMap.get("token") == null? "" : dataMap.get("token").toString();
				ServerHelper.saveUser(parent);
				// The profile reply replaces the saved user. Its customer, or a blank User if
				// there is none, gets the typed name, password and token before it is saved.
				String retMsg = babyController.post(ServerHelper.ACTION_GET_CUSTOMER_PROFILE,map);
				UserResult userResult = GsonUtil.json2Obj(retMsg, UserResult.class);
				if(userResult != null) {
					User user = userResult.customer;
					if(user == null){
						user = new User();
					}
					String username = userNameTxt.getText().toString();
					String password = passwordTxt.getText().toString();
					user.username = username;
					user.password = password;
					user.token = token;
					ServerHelper.saveUser(user);
				}
			}
		}
		return result;
	}

	@Override
	public void after(Result result) {
		if (result instanceof SingleResult) {
			SingleResult data = (SingleResult) result;
			show(data.message);
			// Only flag 1 counts as success; any other flag just shows the server message.
			if(data.flag == 1){
				Map dataMap = GsonUtil.json2Obj(data.getRetMsg(), Map.class);
				if(dataMap == null){
					return;
				}
				// This repeats the save on the stored user, so the credentials and token are kept
				// even when the profile reply could not be parsed.
				User user = ServerHelper.getUser();
				String username = userNameTxt.getText().toString();
				String password = passwordTxt.getText().toString();
				user.username = username;
				user.password = password;
				user.token = dataMap.get("token") == null? "" : dataMap.get("token").toString();
				ServerHelper.saveUser(user);
				gotoHome();
			}
		}else{
			// A null result, coming from an empty reply, lands here.
			show("登录失败");
		}
		closeLoadingDialog();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		BaseApplication.clearToLogin();
	}

	private void gotoHome() {
		Intent intent = new Intent();
		// CLEAR_TOP closes any activities above an existing HomeActivity in the task, and
		// finishing here removes the login screen as well.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(context, HomeActivity.class);
		context.startActivity(intent);
		finish();
	}

	protected void test(){
		Intent intent = new Intent();
		intent.setClass(context, UploadImageActivity.class);
		startActivity(intent);
	}
}
