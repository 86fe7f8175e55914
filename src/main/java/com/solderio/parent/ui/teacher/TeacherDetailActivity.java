/*
 * Shows one teacher's profile and that teacher's notices, found either directly by teacher id or
 * as the first teacher of a class with a non-empty token. refresh starts a CommonTask whose
 * execute makes up to four posts in order: class lookup, profile, an optional notice-access
 * record, and the notice list. Notices reach the list through the handler, while the profile
 * returns as the task result to after, which fills the header views and keeps the teacher for the
 * call button.
 */
package com.solderio.parent.ui.teacher;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solderio.parent.helper.ServerHelper;
import com.solderio.common.http.BabyController;
import com.solderio.common.model.Notice;
import com.solderio.common.model.User;
import com.solderio.common.model.result.NoticesResult;
import com.solderio.common.model.result.TeacherResult;
import com.solderio.common.model.result.TeachersResult;
import com.solderio.common.model.template.Result;
import com.solderio.common.task.CommonTask;
import com.solderio.common.util.GsonUtil;
import com.solderio.common.util.ListViewUtil;
import com.solderio.common.util.StringUtil;
import com.solderio.parent.R;
import com.solderio.parent.adapter.DynamicAdapter;
import com.solderio.parent.ui.BasePatentActivity;
import com.gm.gmf.android.override.widget.dialog.GmfAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TeacherDetailActivity extends BasePatentActivity implements View.OnClickListener,CommonTask.IAsyncListener{

	public static final int TYPE_DYNAMIC_CLASS = 1;
	public static final int TYPE_DYNAMIC_ATME = 2;
	private ImageView portraitImage;// 头像
	private TextView nickNameTxt;// 昵称
	private TextView ageTxt;// 年龄
	private ImageView sexImage;// 性别
	private TextView classesTxt;// 班级
	
	private String teacherId;
	private User teacher;
	private CommonTask commonTask;
	ListView listView;
	private BaseAdapter adapter;
	List<Notice> dataList = new ArrayList<Notice>();
	Handler handler = new Handler();
	private String noticeId="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.atv_teacher_detail);
		initView();
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Either teacherId or classId must arrive in the intent; with both empty, finish is requested,
	 * though the views below are still bound.
	 */
	private void initView() {
		teacherId = getIntent().getStringExtra("teacherId");
		noticeId = getIntent().getStringExtra("noticeId");
		classId = getIntent().getStringExtra("classId");
		if (TextUtils.isEmpty(teacherId) && TextUtils.isEmpty(classId)) {
			finish();
		}
		portraitImage = (ImageView) findViewById(R.id.portrait);
		nickNameTxt = (TextView) findViewById(R.id.nick_name);
		ageTxt = (TextView) findViewById(R.id.age);
		classesTxt = (TextView) findViewById(R.id.classes);
		sexImage = (ImageView) findViewById(R.id.sex1);
		listView = (ListView) findViewById(R.id.list_notice);
		// The adapter shares dataList, so changes to that list appear after notifyDataSetChanged.
		adapter = new DynamicAdapter(context, dataList, TYPE_DYNAMIC_CLASS);
		listView.setDivider(null);
		listView.setDividerHeight(20);
		listView.setAdapter(adapter);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.btn_call).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.btn_call:
				// teacher stays null until after has loaded a profile, so the button does nothing
				// before then.
				if (teacher!=null) {
					showConfirmCallDialog(teacher.phone);
				}
				break;
		}
	}
	@Override
	protected void refresh(String... params) {
		if (commonTask != null) {
			commonTask.cancel(true);
		}
		commonTask = new CommonTask<Object>(this);
		commonTask.execute();
	}
	
	@Override
	public void finish() {
		if (commonTask != null) {
			commonTask.cancel(true);
		}
		// Dropping pending callbacks stops queued notice-list updates from touching the views
		// after finishing.
		if (handler !=null) {
			handler.removeCallbacksAndMessages(null);
		}
		super.finish();
	}
	@Override
	public void before() {
		if (!isNetworkConnected()) {
			show(R.string.tip_check_network);
		} else {
			showLoadingDialog(R.string.tip_loading,false);
		}
	}
	@Override
	public Result execute(Object... params) {
		TeacherResult result = null;
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		// With a classId the teacher is first resolved by class; a teacherId, if also given,
		// overrides the id found that way.
		if (!TextUtils.isEmpty(classId)) {
			result = new TeacherResult();
			result.teacher = loadTeacher();
			if (result != null && result.teacher!=null) {
				paramsMap.put("id", result.teacher.id);
			}
		}
		if (!TextUtils.isEmpty(teacherId)) {
			paramsMap.put("id", teacherId);
		}
		String retStr = babyController.post(ServerHelper.ACTION_QUERY_TEACHERINFO_BY_ID,paramsMap);
		if (!TextUtils.isEmpty(retStr)) {
			result = GsonUtil.json2Obj(retStr, TeacherResult.class);
		} else {
			// An empty profile response aborts the whole load with null.
			return null;
		}
		// A failed parse still continues with an empty result, so the notices query runs with an
		// empty parameter map.
		if (result == null) {
			result = new TeacherResult();
		}
		else if (result.teacher != null) {
			paramsMap.put("id", result.teacher.id);
		}
		// The access record is posted with both the teacher id and noticeId, and its response is
		// not read.
		if (!TextUtils.isEmpty(noticeId)) {
			paramsMap.put("noticeId", noticeId);
			BabyController.getInstance().post(ServerHelper.ACTION_ACCESSACTIVITY, paramsMap);
		}
		HashMap<String, Object> paramsMap1 = new HashMap<String, Object>();
		// The teacher is identified by token when one is present and by id otherwise: a teacher
		// with token t sends {token: t, role: 1}, one without sends {id, role: 1}.
		if (result != null && result.teacher!=null) {
			if (!TextUtils.isEmpty(result.teacher.token)) {
				paramsMap1.put("token", result.teacher.token);
			}else {
				paramsMap1.put("id", result.teacher.id);
			}
			paramsMap1.put("role", "1");
		}
		String retStr1 = BabyController.getInstance()
				.postExceptTokenAndRole(ServerHelper.ACTION_QUERY_NOTICES_ME, paramsMap1);
		// An empty notice response also returns null, discarding the profile already loaded.
		if (TextUtils.isEmpty(retStr1)) {
			return null;
		} else {
			final NoticesResult noticeResult = GsonUtil.json2Obj(retStr1, NoticesResult.class);
			if (noticeResult!=null) {
				// List changes are posted to the handler instead of made here, so adapter and list
				// view updates run on the handler's thread; new notices are added after any
				// already in dataList.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (noticeResult.notices!=null) {
							dataList.addAll(noticeResult.notices);
							adapter.notifyDataSetChanged();
							ListViewUtil.setListViewHeightBasedOnChildren(listView);
						}
					}
				});
			}
		}
		// The raw profile response, not the notice response, is stored on the result.
		result.setRetMsg(retStr);
		return result;
	}
	private String classId;
	/**
	 * Returns the first teacher of the class whose token is non-empty; null on an empty response
	 * or when none qualifies, and an empty User when the response cannot be parsed.
	 */
	private User loadTeacher() {
		HashMap<String, Object> paramsMap1 = new HashMap<String, Object>();
		paramsMap1.put("classId", classId);
		String retStr1 = babyController.post(ServerHelper.ACTION_QUERY_TEACHERINFO_BY_CLASSID,paramsMap1);
		if (TextUtils.isEmpty(retStr1)) {
			return null;
		} else {
			TeachersResult teachersResult = GsonUtil.json2Obj(retStr1, TeachersResult.class);
			if (teachersResult == null) {
				return new User();
			}
			else if (teachersResult.teachers!=null) {
				List<User> list = teachersResult.teachers;
				for (final User entity : list) {
					if(!TextUtils.isEmpty(entity.token)){
						return entity;
					}
				}
			}
		}
		return null;
	}
	@Override
	public void after(Result result) {
		// A null result from execute skips this branch, so only the loading dialog is closed.
		if (result instanceof TeacherResult) {
			TeacherResult teacherResult = (TeacherResult) result;
			if (teacherResult.flag == 1) {
				setValue(teacherResult.teacher);
			}else {
				show(teacherResult.message);
			}
		}
		closeLoadingDialog();
	}

	/**
	 * Gender 1 shows the male icon and any other value the female one.
	 */
	private void setValue(User user) {
		this.teacher = user;
		if (!TextUtils.isEmpty(user.touxiang)) {
			// The avatar is fetched by file id, so touxiang f1 gives
			// ACTION_DOWNLOAD_FILE?fileId=f1.
			String url = ServerHelper.ACTION_DOWNLOAD_FILE+"?fileId="+user.touxiang;
			imageLoader.displayImage(url, portraitImage);
		}
		sexImage.setImageResource(user.gender ==1?R.drawable.icon_male:R.drawable.icon_female);
		nickNameTxt.setText(user.name+"");// 姓名
		ageTxt.setText(user.age+"岁");// 年龄
		// An isPhoneOpen of 0 hides the call button, and nothing here shows it again.
		if (user.isPhoneOpen==0) {
			findViewById(R.id.btn_call).setVisibility(View.GONE);
		}
		classesTxt.setText(StringUtil.getClassName(user.banjis));
		
	}
	
	/**
	 * 拨打电话窗口
	 * 
	 * @param phone
	 *            电话号码
	 */
	protected void showConfirmCallDialog(final String phone) {
		GmfAlertDialog dialog = new GmfAlertDialog(context).builder();
		dialog.setCancelable(true);
		dialog.setTitle("确认");
		dialog.setMsg("确认拨打电话吗?");
		dialog.setNegativeButton("是",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// ACTION_CALL places the call directly instead of opening the dialler, and
						// needs the CALL_PHONE permission.
						Intent intent = new Intent(
								Intent.ACTION_CALL, Uri
								.parse("tel:" + phone));
						startActivity(intent);
					}
				});
		dialog.setPositiveButton("否",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
		dialog.show();
	}
}
