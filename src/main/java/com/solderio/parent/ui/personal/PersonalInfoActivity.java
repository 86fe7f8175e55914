/*
 * Displays the parent's profile and the first child's details from the customer profile action.
 * refresh starts a CommonTask with this activity as listener. execute posts an empty map and
 * parses the reply into a UserResult. after saves the returned customer with the stored username
 * and password copied in, then fills the views through setValue. The edit button passes
 * currentUser to ModifyPersonalInfoActivity, and a returned intent triggers another refresh.
 */
package com.solderio.parent.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solderio.common.model.Student;
import com.solderio.common.model.User;
import com.solderio.common.model.template.Result;
import com.solderio.common.task.CommonTask;
import com.solderio.common.tool.ImageTool;
import com.solderio.common.util.GsonUtil;
import com.solderio.parent.R;
import com.solderio.parent.helper.ServerHelper;
import com.solderio.parent.model.result.UserResult;
import com.solderio.parent.ui.BasePatentActivity;

import java.util.HashMap;
import java.util.List;

/**
 * 用户信息显示
 */

public class PersonalInfoActivity extends BasePatentActivity implements
		View.OnClickListener, CommonTask.IAsyncListener {
	private CommonTask commonTask;
	protected User user;
	/**
	 * Request code for the edit screen; onActivityResult matches its reply by this value.
	 */
	final protected int ACTION_MODIFY = 1;

	Student student;
	User currentUser;

	protected TextView topNickNameTxt;

	protected TextView topAgeTxt;

	protected ImageView topSexImage;

	protected ImageView portraitImage;

	protected TextView nameTxt;

	protected TextView nickNameTxt;

	protected TextView ageTxt;

	protected TextView schoolTxt;

	protected TextView classesTxt;

	protected TextView parentNameTxt;

	protected TextView relationTxt;
	
	protected TextView phoneTxt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.atv_personal_info);
		initView();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void refresh(String... params) {
		if (commonTask != null) {
			commonTask.cancel(true);
		}
		commonTask = new CommonTask(this);
		commonTask.execute();
	}

	private void initView() {
		topNickNameTxt = (TextView) findViewById(R.id.top_nick_name);
		topAgeTxt = (TextView) findViewById(R.id.top_age);
		topSexImage = (ImageView) findViewById(R.id.top_sex);

		nameTxt = (TextView) findViewById(R.id.name);
		nickNameTxt = (TextView) findViewById(R.id.nick_name);
		ageTxt = (TextView) findViewById(R.id.age);
		schoolTxt = (TextView) findViewById(R.id.school);
		classesTxt = (TextView) findViewById(R.id.classes);
		parentNameTxt = (TextView) findViewById(R.id.parent_name);
		relationTxt = (TextView) findViewById(R.id.relation);
		phoneTxt = (TextView) findViewById(R.id.phone);
		portraitImage = (ImageView) findViewById(R.id.portrait);
		//编辑资料
		findViewById(R.id.btn_edit).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_edit:
			// 修改个人信息
			if (student == null) {
				show("获取用户信息失败，请重新登录!");
			} else {
				Intent intent = new Intent();
				intent.putExtra("ACTION_SEND_DATA_KEY",currentUser);
				intent.setClass(context, ModifyPersonalInfoActivity.class);
				startActivityForResult(intent, ACTION_MODIFY);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case ACTION_MODIFY:
			// A non-null intent, which the edit screen sets on success, reloads and then reaches
			// the super call. A null intent returns early and skips super.
			if (intent != null) {
				refresh();
				break;
			}
			return;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	// ******接口回调********

	@Override
	public void before() {
		if (!isNetworkConnected()) {
			show(R.string.tip_check_network);
		} else {
			showLoadingDialog(R.string.tip_loading, false);
		}
	}

	@Override
	public Result execute(Object... params) {
		UserResult data = null;
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		String action = ServerHelper.ACTION_GET_CUSTOMER_PROFILE;
		String retStr = babyController.post(action, paramsMap);
		// An empty reply yields null, so after only closes the dialog. A reply that parses to null
		// becomes an empty UserResult holding the raw text, so after still takes the UserResult
		// branch.
		if (!TextUtils.isEmpty(retStr)) {
			data = GsonUtil.json2Obj(retStr, UserResult.class);
			if (data == null) {
				data = new UserResult();
			}
			data.setRetMsg(retStr);
		}
		return data;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void after(Result result) {
		if (result instanceof UserResult) {
			User u = ServerHelper.getUser();
			UserResult userResult = (UserResult) result;
			// flag 1 marks success; a null customer then changes nothing on screen. The stored
			// user's username and password are copied into the new record before saving, so the
			// saved credentials are kept.
			if (userResult.flag == 1) {
				user = userResult.customer;
				if (user != null) {
					user.username = u.username;
					user.password = u.password;
					ServerHelper.saveUser(user);
					setValue(user);
				}

			} else {
				show("数据加载失败，请稍后再试!");
			}
		}
		// Closed on every outcome, including a null result.
		closeLoadingDialog();

	}

	protected void setValue(User user) {
		if (user == null) {
			return;
		}
		List<Student> childs = user.childrens;
		// Without children, nothing is shown, and currentUser and student keep their previous
		// values.
		if (childs == null || childs.isEmpty()) {
			return;
		}
		currentUser = user;
		student = childs.get(0);

		topNickNameTxt.setText(student.name);
		nameTxt.setText(student.name);
		nickNameTxt.setText(student.nickName);
		// Same format as the edit form, e.g. "4" becomes "4岁"; an empty age shows blank in both
		// views.
		String age = TextUtils.isEmpty(student.age) ? "" : student.age + "岁";
		ageTxt.setText(age);
		topAgeTxt.setText(age);
		classesTxt.setText(student.className);
		schoolTxt.setText(student.schoolName);
		relationTxt.setText(student.relationShip);
		parentNameTxt.setText(user.name);
		phoneTxt.setText(currentUser.phone);
		
		String url = ServerHelper.ACTION_DOWNLOAD_FILE + "?fileId="+currentUser.touxiang;
		imageLoader.displayImage(url, portraitImage, ImageTool.optionsHead);
		// gender 1 shows the male icon; any other value, 0 included, shows the female icon.
		topSexImage.setImageResource(currentUser.gender == 1 ? R.drawable.icon_male : R.drawable.icon_female);

	}

}
