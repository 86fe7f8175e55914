/*
 * Edits the first child's and the parent's profile, received as a User in the ACTION_SEND_DATA_KEY
 * extra. initView fills the form from childrens[0]. The year picker and the gallery or camera
 * flows through ImageHelper write back into the text views or imagePath via onActivityResult.
 * submit validates the form and starts a CommonTask whose execute uploads any new portrait, posts
 * the form to the update action, then reloads and saves the profile. after reports the outcome
 * and, on flag 1, finishes with result code 1 so the caller can reload.
 */
package com.solderio.parent.ui.personal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solderio.common.model.Classes;
import com.solderio.common.model.School;
import com.solderio.common.model.Student;
import com.solderio.common.model.User;
import com.solderio.common.model.template.Result;
import com.solderio.common.model.template.SingleResult;
import com.solderio.common.task.CommonTask;
import com.solderio.common.tool.ImageTool;
import com.solderio.common.ui.YearActivity;
import com.solderio.common.upload.UploadUtil;
import com.solderio.common.util.GsonUtil;
import com.solderio.parent.R;
import com.solderio.parent.helper.ImageHelper;
import com.solderio.parent.helper.ServerHelper;
import com.solderio.parent.model.result.UserResult;
import com.solderio.parent.ui.BasePatentActivity;

import java.util.HashMap;
import java.util.List;

/**
 * 用户基本信息设置
 */
public class ModifyPersonalInfoActivity extends BasePatentActivity implements View.OnClickListener,CommonTask.IAsyncListener {
	private CommonTask commonTask;
	/**
	 * Parent record from the caller's intent; getData reads its gender, and it also reads the
	 * loaded student's classId and schoolId, so submitting relies on initView having found a
	 * child.
	 */
	User currentUser;
	
	/**
	 * Request codes for startActivityForResult; they must differ from ACTION_CAMERA and
	 * ACTION_GALLERY because onActivityResult switches on all of them together.
	 */
	private final int  ACTION_SCHOOL = 2,
			ACTION_CLASS = 3,
			ACTION_AGE = 4;


	Student student;

	protected Classes classes;//选择的班级

	protected ImageView portraitImage;//头像

	protected TextView nameTxt;//用户名

	protected TextView nickNameTxt;//昵称

	protected TextView ageTxt;//年龄

	protected TextView schoolTxt;//学校名称

	protected TextView classesTxt;//班级

	protected TextView parentNameTxt;//父母姓名

	protected TextView relationTxt;//关系
	
	protected TextView phoneTxt;//手机号
	
	/**
	 * Empty means no new portrait was picked; execute then skips the upload and sends no touxiang
	 * key.
	 */
	protected String imagePath = "";//头像本地路径
	
	final int ACTION_CAMERA = 9,
			ACTION_GALLERY = 1;
	
	//选择的图片位置
	private int mCurrentImg = 1;
	private ImageHelper mHelper;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.atv_personal_info_modify);
		initView();
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void refresh(String... params) {

	}

	private void initView() {
		// The extra must be present, since currentUser is dereferenced immediately. With no
		// children, nothing is bound and no listeners are set, including the back button.
		currentUser = (User) getIntent().getSerializableExtra(
						"ACTION_SEND_DATA_KEY");
		List<Student> childs = currentUser.childrens;
		if(childs != null && !childs.isEmpty()){
			student = childs.get(0);
			((TextView) findViewById(R.id.title_text)).setText("编辑资料");

			TextView rightTxt = (TextView) findViewById(R.id.tv_text);
			rightTxt.setText("完成");
			rightTxt.setVisibility(View.VISIBLE);
			rightTxt.setOnClickListener(this);
	
			portraitImage = (ImageView) findViewById(R.id.portrait);
			mHelper = new ImageHelper(getBaseContext(),portraitImage,null,null);
			nameTxt = (TextView) findViewById(R.id.name);
			nickNameTxt = (TextView) findViewById(R.id.nick_name);
			ageTxt = (TextView) findViewById(R.id.age);
			schoolTxt = (TextView) findViewById(R.id.school);
			classesTxt = (TextView) findViewById(R.id.classes);
			parentNameTxt = (TextView) findViewById(R.id.parent_name);
			relationTxt = (TextView) findViewById(R.id.relation);
			phoneTxt = (TextView) findViewById(R.id.phone);
			if (student != null) {
				setValue(student);
			}
	
			portraitImage.setOnClickListener(this);
			findViewById(R.id.title_left).setOnClickListener(this);
			findViewById(R.id.age_layout).setOnClickListener(this);
		}
	}

	/** 将宝宝及家长资料填入编辑表单 */
	private void setValue(Student student) {
		nameTxt.setText(student.name);
		nickNameTxt.setText(student.nickName);
		// Age is kept as a bare number and shown with the 岁 suffix, e.g. "5" shows as "5岁";
		// getData strips the suffix again.
		String s = TextUtils.isEmpty(student.age) ? "" : student.age + "岁";
		ageTxt.setText(s);
		classesTxt.setText(student.className);
		schoolTxt.setText(student.schoolName);
		parentNameTxt.setText(currentUser.name);
		phoneTxt.setText(currentUser.phone);
		relationTxt.setText(student.relationShip);
		// The portrait is loaded by the parent's file id, touxiang, through the download action.
		String url = ServerHelper.ACTION_DOWNLOAD_FILE + "?fileId="+currentUser.touxiang;
		imageLoader.displayImage(url, portraitImage, ImageTool.optionsHead);
	}
	
	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.title_left) {
			finish();
		} else if (vId == R.id.portrait) {
			choosePicMethod();
		} else if (vId == R.id.tv_text) {
			submit();
		} else if (vId == R.id.age_layout) {
			Intent intent = new Intent();
			intent.setClass(context, YearActivity.class);
			// The picker is given start 1 and end 10; its chosen text comes back under "text" in
			// the ACTION_AGE case.
			intent.putExtra("start", 1);
			intent.putExtra("end", 10);
			startActivityForResult(intent, ACTION_AGE);
		} 
	}
	
	protected void choosePicMethod() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		CharSequence[] items = { "从相册中选择", "拍摄照片" };
		// Item 0, the gallery, is preselected. Tapping any row launches its intent straight away,
		// and the dialog is then dismissed with any exception from the dismiss ignored.
		int checkedItem = 0;
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Intent intent = mHelper.getGalleryIntent();
					// ImageHelper may return no intent, in which case nothing is launched.
					if (intent != null) {
						startActivityForResult(intent, ACTION_GALLERY);
					}
					break;
				case 1:
					Intent camIntent = mHelper.getCamIntent();
					if (camIntent != null) {
						startActivityForResult(camIntent, ACTION_CAMERA);
					}
					break;
				default:
					break;
				}
				try {
					dialog.dismiss();
				} catch (Exception e) {
				}
			}

		};
		builder.setSingleChoiceItems(items, checkedItem, listener);
		builder.setNegativeButton("取消", null).show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
		switch (requestCode) {
		case ACTION_GALLERY:	// 从相册选择
			// Only gallery and camera results check RESULT_OK; the other cases act whenever data
			// is non-null.
			if (resultCode == RESULT_OK) {
				mHelper.onGalleryResult(data,mCurrentImg);
				imagePath = mHelper.getImg1();
			}
			break;
		case ACTION_SCHOOL:
			if (data != null) {
				School s = (School) data.getSerializableExtra("ACTION_RET_DATA_KEY");
				schoolTxt.setText(s.name.trim());
			}
			break;
		case ACTION_CLASS:// 选择班级
			if (data != null) {
				classes = (Classes) data.getSerializableExtra("ACTION_RET_DATA_KEY");
				classesTxt.setText(classes.name.trim());
			}
			break;
		case ACTION_AGE:// 选择年龄
			// Only a non-empty text replaces the age, e.g. "3" sets "3岁".
			if (data != null) {
				String text = data.getStringExtra("text");
				if (!TextUtils.isEmpty(text)) {
					ageTxt.setText(text + "岁");
				}
			}
			break;
			
		case ACTION_CAMERA:		//拍摄照片
			if (resultCode == RESULT_OK) {
				mHelper.onCameraResult(mCurrentImg);
				imagePath = mHelper.getImg1();
			}
			break;
		default:
			break;
		}
	}
	
	/** 检查数据有效性 */
	private boolean checkData() {
		// Checks name, then phone, then relation, and shows only the first one missing; nickname,
		// age and parent name may be empty.
		String name = nameTxt.getText().toString();
		String nickName = nickNameTxt.getText().toString();
		String relation = relationTxt.getText().toString();
		String phone = phoneTxt.getText().toString();
		
		boolean isComplete = false;
		if (TextUtils.isEmpty(name)) {
			show("用户名不能为空!");
		} else if (TextUtils.isEmpty(phone)) {
			show("手机号不能为空!");
		} else if (TextUtils.isEmpty(relation)) {
			show("请填写与宝宝的关系!");
		} else {
			isComplete = true;
		}
		return isComplete;
	}
	
	private HashMap getData(){
		HashMap dataMap = new HashMap();
		String name = nameTxt.getText().toString();
		String nickName = nickNameTxt.getText().toString();
		String age = ageTxt.getText().toString();
		// Undoes setValue's suffix: "5岁" becomes "5". Text without the suffix is sent as is, and
		// the same value goes under both babyAge and age.
		if(!TextUtils.isEmpty(age) && age.endsWith("岁")){
			age = age.substring(0, age.length()-1);
		}
		String parentName = parentNameTxt.getText().toString();
		String relation = relationTxt.getText().toString();
		
		String phone = phoneTxt.getText().toString();
		dataMap.put("phone", phone);
		// The parent name is sent under both name and parent, and the child's name goes under the
		// key babayName as spelled.
		dataMap.put("name", parentName);
		dataMap.put("gender", currentUser.gender);
		dataMap.put("babayName", name);
		dataMap.put("nickName", nickName);
		dataMap.put("classId", student.classId);
		dataMap.put("schoolId", student.schoolId);
		dataMap.put("parent", parentName);
		dataMap.put("relation", relation);
		dataMap.put("babyAge", age);
		dataMap.put("age", age);
		
		return dataMap;
	}

	protected void submit(){
		if(checkData()){
				// Any earlier submit task is cancelled so the field holds only the newest one.
				if(commonTask != null){
					commonTask.cancel(true);
				}
				commonTask = new CommonTask(ModifyPersonalInfoActivity.this);
				commonTask.execute();
		}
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
		SingleResult data = null;
		HashMap paramsMap = getData();
		String attachmentId = "";
		// If the upload returns an empty id, the request goes out without touxiang.
		if(!TextUtils.isEmpty(imagePath)){
			String[] imgPath = { imagePath };
			String action = ServerHelper.ACTION_UPLOAD;
			attachmentId = UploadUtil.upload(action, imgPath);
		}
		if(!TextUtils.isEmpty(attachmentId)){
			paramsMap.put("touxiang", attachmentId);
		}
		
		String action = ServerHelper.ACTION_UPDATE_CUSTOMER;
		String retStr = babyController.post(action, paramsMap);
		// After a non-empty update reply, the profile is fetched again and saved with the stored
		// username and password copied in. If that profile fails to parse, nothing is saved; if it
		// has no customer, an empty User holding only those credentials is saved. This runs before
		// the update reply's flag is known.
		if (!TextUtils.isEmpty(retStr)) {
			//保存用户信息
			HashMap<String, Object> map = new HashMap<String, Object>();
			User u = ServerHelper.getUser();
			String retMsg = babyController.post(ServerHelper.ACTION_GET_CUSTOMER_PROFILE,map);
			UserResult ur = GsonUtil.json2Obj(retMsg, UserResult.class);
			if(ur != null){
				User user = ur.customer;
				if(user == null){
					user = new User();
				}
				user.username = u.username;
				user.password = u.password;
				ServerHelper.saveUser(user);
			}
			// A reply that does not parse leaves data null, which after reports as a failure.
			data = GsonUtil.json2Obj(retStr, SingleResult.class);
			if (null != data) {
				data.setRetMsg(retStr);
			}
		}
		return data;
	}
	@Override
	public void after(Result result) {
		if (result == null) {
			show("修改失败，请再试试!");
			closeLoadingDialog();
		}else{
			closeLoadingDialog();
			if (result instanceof SingleResult) {
				SingleResult data = (SingleResult) result;
				if (data.flag == 1) {
					show("修改成功");
					Intent intent = new Intent();
					// Result code 1 with an empty intent; PersonalInfoActivity reloads whenever
					// the returned intent is non-null.
					setResult(1,intent);
					finish();
				}else{
					// Any flag other than 1 shows the server's message and keeps the form open.
					show(data.message);
				}
			
			}
		}
		
	}
}
