/*
 * Runs the first step of a password reset. The user enters a phone number, asks the server to send
 * a verification code, then types the code in. Requesting a code starts a 60-second countdown on
 * the button: a Timer thread counts down and posts each remaining second to a main-thread Handler.
 * The request itself goes through a CommonTask with this activity as its listener, which supplies
 * before, execute and after. Confirm validates both fields and passes the phone and code on to
 * ModifyPasswordActivity.
 */
package com.solderio.parent.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

public class ForgotPasswordActivity extends BasePatentActivity implements View.OnClickListener,
		CommonTask.IAsyncListener {
	private EditText mobileTxt, codeView;

	private Button verifyBtn;
	/**
	 * Seconds left on the countdown. It is reset to 60 on each code request and decremented by the
	 * timer thread.
	 */
	int count = 60;
	private Timer timer;
	private CommonTask commonTask;
	private String pwd = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.atv_forgot_password);
		init();
		super.onCreate(savedInstanceState);
	}
	private void init() {
		((TextView) findViewById(R.id.title_text)).setText("忘记密码");
		mobileTxt = (EditText) findViewById(R.id.phone);
		codeView = (EditText) findViewById(R.id.code);
		verifyBtn = (Button) findViewById(R.id.btn_code);
		verifyBtn.setOnClickListener(this);
		findViewById(R.id.title_left).setOnClickListener(this);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		int vId = view.getId();
		if (vId == R.id.title_left){
			finish();
		}else if (vId == R.id.btn_code){
			getCode();
		}else if (vId == R.id.btn_confirm) {
			nextStep();
		}
	}

	private void getCode() {
		String phone = mobileTxt.getText().toString();
		// An empty number and a malformed one get the same prompt. Only a well-formed number
		// starts the countdown and the request.
		if (TextUtils.isEmpty(phone)) {
			show("请输入手机号码");
		} else if (!StringUtil.isMobile(phone)) {
			show("请输入手机号码");
		} else {
			// The countdown starts before the request is sent, so the button stays locked for the
			// full 60 seconds whatever the server answers.
			startCount();
			commonTask = new CommonTask(this);
			commonTask.execute();
		}
	}

	// Counts down once per second on the verify button until it can be pressed again
	private void startCount() {
		count = 60;
		verifyBtn.setEnabled(false);
		// Cancelling the previous timer keeps two timers from decrementing the same count.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The value is sent first and then decremented. Ticks at 0 s, 1 s, 2 s post 60,
				// 59, 58, so the message 0 arrives 60 seconds after the start.
				handler.sendEmptyMessage(count--);
			}
		}, 0, 1000);
	}

	/**
	 * This Handler is built with the activity on the main thread, so handleMessage runs there and
	 * can change the button, which the timer thread cannot do directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Zero ends the countdown: the button is re-enabled and the timer is cancelled so no
			// further ticks arrive.
			if (msg.what == 0) {
				verifyBtn.setEnabled(true);
				verifyBtn.setText("重新获取");
				timer.cancel();
			} else {
				verifyBtn.setText(msg.what + "s");
			}
		}
	};

	@Override
	protected void refresh(String... param) {

	}

	@Override
	public void finish() {
		// Stops the pending request and the countdown so neither keeps running after the screen
		// closes.
		if (commonTask != null) {
			commonTask.cancel(true);
		}
		if (timer != null) {
			timer.cancel();
		}
		super.finish();
	}

	private boolean checkData() {
		boolean valid = false;
		String mobile = mobileTxt.getText().toString();
		String code = codeView.getText().toString();
		// The checks run in order and only the first problem is shown: an empty number, then an
		// empty code, then a malformed number.
		if (TextUtils.isEmpty(mobile)) {
			show(getString(R.string.tip_not_null, "手机号"));
		} else if (TextUtils.isEmpty(code)) {
			show("验证码不能为空!");
		} else if (!StringUtil.isMobile(mobile)) {
			show("请输入手机号");
		} else {
			valid = true;
		}
		return valid;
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
		HashMap<String, Object> paramsMap = new HashMap<>();
		String mobile = mobileTxt.getText().toString();
		paramsMap.put("phone", mobile);
		// Asks for a code for this phone with isResetAccount set to "Y". An empty reply yields
		// null, and a parsed reply keeps the raw text.
		paramsMap.put("isResetAccount", "Y");
		String retStr = babyController.post(ServerHelper.ACTION_VALIDATE_CODE, paramsMap);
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
		// A null result skips the message, but the loading dialog is closed either way.
		if (result instanceof SingleResult) {
			SingleResult data = (SingleResult) result;
			show(data.message);
		}
		closeLoadingDialog();
	}

	// The entered code goes on with the new password, and the server checks it there
	private void nextStep(){
		if(checkData()) {
			String code = codeView.getText().toString();
			String phone = mobileTxt.getText().toString();
			Intent intent = new Intent();
			intent.putExtra("phone", phone);
			intent.putExtra("checkCode", code);
			intent.setClass(context, ModifyPasswordActivity.class);
			startActivity(intent);
		}
	}

}
