/*
 * Runs the first registration step: it collects a phone number, password and verification code,
 * and the agreement checkbox. Tapping the code button starts a 60-second countdown on a Timer that
 * reports each second through the Handler. It also starts a CommonTask whose execute posts the
 * phone number to the validate-code action, with before and after opening and closing the loading
 * dialog. The next button checks the input and then passes phone, password and code on to
 * RegisterStepTwoActivity. finish cancels any running task and timer.
 */
package com.solderio.parent.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solderio.parent.helper.ServerHelper;
import com.solderio.common.model.template.Result;
import com.solderio.common.model.template.SingleResult;
import com.solderio.common.task.CommonTask;
import com.solderio.common.util.GsonUtil;
import com.solderio.common.util.StringUtil;
import com.solderio.parent.R;
import com.solderio.parent.ui.BasePatentActivity;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterStepOneActivity extends BasePatentActivity implements
		View.OnClickListener, CommonTask.IAsyncListener, CompoundButton.OnCheckedChangeListener {

	private EditText phoneTxt;
	private EditText pwdTxt;
	private EditText codeTxt;
	private Button verifyBtn;// 验证码
	private ToggleButton toggleBtn;
	private CheckBox checkbox;

	/**
	 * A new task is made on each code request; finish cancels only the latest one.
	 */
	private CommonTask commonTask;

	private Timer timer;
	/**
	 * Seconds left on the countdown. The timer thread decrements it, and each value travels to the
	 * handler as the message's what.
	 */
	int count = 60;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.atv_register_step_one);
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.title_text)).setText("立即注册");
		phoneTxt = (EditText) findViewById(R.id.phone);
		pwdTxt = (EditText) findViewById(R.id.pwd);
		codeTxt = (EditText) findViewById(R.id.code);

		verifyBtn = (Button) findViewById(R.id.btn_code);
		toggleBtn = (ToggleButton) findViewById(R.id.btn_toggle);

		checkbox = (CheckBox) findViewById(R.id.checkbox);
		// Starting checked means checkData passes the agreement check unless the user unticks it.
		checkbox.setChecked(true);
		toggleBtn.setText("");

		verifyBtn.setOnClickListener(this);
		findViewById(R.id.title_left).setOnClickListener(this);
		findViewById(R.id.btn_next).setOnClickListener(this);
		findViewById(R.id.clause).setOnClickListener(this);
		toggleBtn.setOnCheckedChangeListener(this);
	}

	@Override
	protected void refresh(String... params) {
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.title_left) {
			finish();
		} else if (vId == R.id.btn_next) {
			nextStep();
		} else if (vId == R.id.btn_code) {
			getCode();
		}

		else if (vId == R.id.clause) { // 使用条款
			Intent intent = new Intent();
			intent.setClass(context, ClauseDetailActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Only emptiness is checked here. The mobile-format check runs just in checkData. The
	 * countdown starts before the request, so the button is disabled while the request runs.
	 */
	private void getCode() {
		String phone = phoneTxt.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			show("请输入手机号");
		} else {
			startCount();

			commonTask = new CommonTask<Object>(this);
			commonTask.execute();
		}

	}

	/**
	 * 读秒
	 */
	private void startCount() {
		count = 60;
		verifyBtn.setEnabled(false);
		timer = new Timer();
		// Delay 0 and period 1000 make the first tick send 60 at once, then 59 each second after,
		// reaching 0 after 60 seconds.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(count--);
			}
		}, 0, 1000);
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so the
	 * view changes made from timer ticks run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A value of 0 ends the countdown: the button is re-enabled for a new request and the
			// timer is stopped.
			if (msg.what == 0) {
				verifyBtn.setEnabled(true);
				verifyBtn.setText("重新获取");
				timer.cancel();
			} else {
				verifyBtn.setText(msg.what + "s");
			}
		}
	};

	/**
	 * Makes no network call. Phone and password go both as plain extras and, with the code, in a
	 * serializable map under ACTION_SEND_DATA_KEY.
	 */
	private void nextStep() {
		if (checkData()) {
			String code = codeTxt.getText().toString();
			Intent intent = new Intent();
			intent.setClass(context, RegisterStepTwoActivity.class);
			String phone = phoneTxt.getText().toString();
			String pwd = pwdTxt.getText().toString();
			intent.putExtra("username", phone);// 用户名
			intent.putExtra("password", pwd);// 密码

			HashMap dataMap = new HashMap();
			dataMap.put("phone", phone);// 用户名
			dataMap.put("password", pwd);// 密码
			dataMap.put("checkCode", code);// 验证码, checked by the server on registering

			Bundle bundle = new Bundle();
			bundle.putSerializable("ACTION_SEND_DATA_KEY", dataMap);
			intent.putExtras(bundle);
			startActivityWithAnim(intent);
		}
	}

	/**
	 * Checks run in a fixed order and only the first failure is shown. For example, with phone and
	 * code filled in, a valid mobile and password "12345" (length 5), the password message appears
	 * and false is returned.
	 */
	private boolean checkData() {
		boolean isTrue = false;
		String mobile = phoneTxt.getText().toString();
		String password = pwdTxt.getText().toString();
		String code = codeTxt.getText().toString();
		boolean isCheck  = checkbox.isChecked();
		if (TextUtils.isEmpty(mobile)) {
			show(getString(R.string.tip_not_null, "手机号"));
		} else if (TextUtils.isEmpty(code)) {
			show(getString(R.string.tip_not_null, "验证码"));
		} else if (!StringUtil.isMobile(mobile)) {
			show("请输入手机号!");
		} else if (password.length() < 6) {
			show("密码设置应不低于6位,请重新设置!");
		} else if(!isCheck){
			show("请仔细阅读并同意使用条款和隐私政策");
		} else {
			isTrue = true;
		}
		return isTrue;
	}

	/**
	 * Holds only the phone number; execute adds the isResetAccount flag before posting.
	 */
	private HashMap getData() {
		HashMap dataMap = new HashMap();
		String mobile = phoneTxt.getText().toString();
		dataMap.put("phone", mobile);
		return dataMap;
	}

	@Override
	public void finish() {
		// Stops the background request and the countdown so neither outlives the activity.
		if (commonTask != null) {
			commonTask.cancel(true);
		}
		if (timer != null) {
			timer.cancel();
		}
		super.finish();
	}

	@Override
	public void before() {
		showLoadingDialog(R.string.tip_submiting, false);
	}

	/**
	 * Called by CommonTask between before and after. It returns null when the response is empty or
	 * can't be parsed; otherwise the raw JSON is kept in retMsg.
	 */
	@Override
	public Result execute(Object... params) {
		SingleResult result = null;
		HashMap data = getData();
		data.put("isResetAccount", "N");
		String retStr = babyController.post(ServerHelper.ACTION_VALIDATE_CODE,
				data);
		if (!TextUtils.isEmpty(retStr)) {
			result = GsonUtil.json2Obj(retStr, SingleResult.class);
			if (result != null) {
				result.setRetMsg(retStr);
			}
		}
		return result;
	}

	@Override
	public void after(Result result) {
		closeLoadingDialog();
		// A null result fails the instanceof test, so on failure the dialog just closes with no
		// message.
		if (result instanceof SingleResult) {
			SingleResult data = (SingleResult) result;
			show(data.message);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checked shows the password as plain text; unchecked masks it.
		if (isChecked) {
			pwdTxt.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());

		} else {
			pwdTxt.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
		}
		pwdTxt.postInvalidate();
		// Puts the cursor back at the end of the password after switching modes.
		CharSequence charSequence = pwdTxt.getText();
		if (charSequence instanceof Spannable) {
			Spannable spanText = (Spannable) charSequence;
			Selection.setSelection(spanText, charSequence.length());
		}
	}

}
