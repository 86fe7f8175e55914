/*
 * Collects the second registration page (city, school, child's name, gender and class) and posts
 * it with the fields carried over from the first step. On creation a loading dialog is shown and
 * location updates start; each fix is reverse-geocoded and the returned city fills the city field
 * unless the user has already picked one. School, city and class come back from picker activities
 * through onActivityResult. Register validates the fields, then runs a CommonTask whose before,
 * execute and after hooks show progress, submit, save the user with the returned token and open
 * the home screen.
 */
package com.solderio.parent.ui.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.solderio.common.application.BaseApplication;
import com.solderio.common.model.Classes;
import com.solderio.common.model.School;
import com.solderio.common.model.User;
import com.solderio.common.model.template.Result;
import com.solderio.common.model.template.SingleResult;
import com.solderio.common.override.widget.LocationLoadingDialog;
import com.solderio.common.task.CommonTask;
import com.solderio.common.util.GsonUtil;
import com.solderio.parent.R;
import com.solderio.parent.helper.ServerHelper;
import com.solderio.parent.model.City;
import com.solderio.parent.model.result.UserResult;
import com.solderio.parent.ui.BasePatentActivity;
import com.solderio.parent.ui.CityActivity;
import com.solderio.parent.ui.ClassActivity;
import com.solderio.parent.ui.HomeActivity;
import com.solderio.parent.ui.SchoolActivity;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.util.HashMap;
import java.util.Map;

public class RegisterStepTwoActivity extends BasePatentActivity implements View.OnClickListener, BDLocationListener, OnGetGeoCoderResultListener, CommonTask.IAsyncListener {

	private TextView schoolNameTxt, cityTxt, nameTxt, sexTxt, classesTxt;
	private int gender = 1;// 1男 2 女
	private LocationClient mLocClient;
	private GeoCoder search;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
	 * which picker returned.
	 */
	private final int ACTION_CITY = 0x001, ACTION_SCHOOL = 0x002, ACTION_CLASS = 0x003;
	private School school;
	private Classes classes;
	private City city;
	private CommonTask commonTask;
	/**
	 * Filled from the previous step's intent extra, then extended in place by getData, so the
	 * posted map holds both steps' fields.
	 */
	HashMap dataMap = new HashMap();
	private String username = "";
	private String password = "";
	/**
	 * Set once the user picks a city by hand, so later geocode results stop overwriting the city
	 * field.
	 */
	private boolean isManual=false;
	/**
	 * Shown while locating and dismissed by the first geocode result, by after(), or cancelled in
	 * finish().
	 */
	LocationLoadingDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atv_register_step_two);
		initView();
		dialog=new LocationLoadingDialog(context,"正在自动定位城市");
		dialog.show();
	}

	private void initView() {
		dataMap = (HashMap) this.getIntent().getSerializableExtra("ACTION_SEND_DATA_KEY");
		username = this.getIntent().getStringExtra("username");
		password = this.getIntent().getStringExtra("password");
		if (dataMap == null) {
			show("操作异常!");
			finish();
		}
		((TextView) findViewById(R.id.title_text)).setText("填写资料");
		cityTxt = (TextView) findViewById(R.id.city);
		schoolNameTxt = (TextView) findViewById(R.id.school_name);
		nameTxt = (TextView) findViewById(R.id.name);
		sexTxt = (TextView) findViewById(R.id.sex);
		classesTxt = (TextView) findViewById(R.id.classes);
		findViewById(R.id.btn_register).setOnClickListener(this);
		findViewById(R.id.title_left).setOnClickListener(this);
		findViewById(R.id.city_layout).setOnClickListener(this);
		findViewById(R.id.school_name_layout).setOnClickListener(this);
		findViewById(R.id.classes_layout).setOnClickListener(this);
		findViewById(R.id.sex_layout).setOnClickListener(this);

		location();
	}

	/**
	 * Checks the five fields in order and shows a message only for the first empty one, returning
	 * true only when all are filled.
	 */
	private boolean checkData() {
		boolean have = false;
		String city = cityTxt.getText().toString();
		String schoolName = schoolNameTxt.getText().toString();
		String name = nameTxt.getText().toString();
		String sex = sexTxt.getText().toString();
		String classes = classesTxt.getText().toString();
		if (TextUtils.isEmpty(city)) {
			show("请选择城市!");
		} else if (TextUtils.isEmpty(schoolName)) {
			show("请选择学校!");
		} else if (TextUtils.isEmpty(name)) {
			show("请输入宝宝姓名!");
		} else if (TextUtils.isEmpty(sex)) {
			show("请选择性别!");
		} else if (TextUtils.isEmpty(classes)) {
			show("请选择宝宝班级!");
		} else {
			have = true;
		}
		return have;
	}

	/**
	 * school and classes are dereferenced here; their text fields are only set in onActivityResult
	 * right after the objects are assigned, so a passed checkData implies they are non-null.
	 */
	private HashMap getData() {
		String city = cityTxt.getText().toString();
		String schoolName = schoolNameTxt.getText().toString();
		String name = nameTxt.getText().toString();
		dataMap.put("city", city);
		dataMap.put("schoolId", school.id + "");
		dataMap.put("babayName", name);
		dataMap.put("babyGender", gender + "");
		dataMap.put("classId", classes.id + "");
		return dataMap;
	}

	// baidu map
	private void location() {
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(this); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// Requests a fix every 1000 ms, so onReceiveLocation and the reverse geocode run
		// repeatedly until onDestroy stops the client.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		// 启动定位
		mLocClient.start();

		// 定位后
		search = GeoCoder.newInstance();
		// The geocoder is created after the client starts; onReceiveLocation checks it for null to
		// cover fixes before this assignment or after onDestroy clears it.
		search.setOnGetGeoCodeResultListener(this);
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// The dialog closes on the first result, whether the lookup succeeded or not.
		if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
		}
		ReverseGeoCodeResult.AddressComponent addressComponent = result == null ? null : result.getAddressDetail();
		if (addressComponent==null) {
			show("自动定位失败!");
		} else {
			// The global current city is updated on every successful result, even after a manual
			// choice; only the on-screen field respects isManual.
			BaseApplication.currentCity = addressComponent.city;
			if (!TextUtils.isEmpty(BaseApplication.currentCity)) {
				if(!isManual){
					cityTxt.setText(BaseApplication.currentCity);
				}
			} else {
				show("自动定位失败!");
			}
			Log.i(TAG, "current-city: " + BaseApplication.currentCity);
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location != null) {
			// The fix's latitude and longitude become the point for the reverse geocode request,
			// whose answer arrives in onGetReverseGeoCodeResult.
			LatLng ptCenter = new LatLng(location.getLatitude(), location.getLongitude());
			// 反 Geo 搜索
			ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
			reverseGeoCodeOption.location(ptCenter);
			if (search != null) {
				search.reverseGeoCode(reverseGeoCodeOption);
			}
		}
	}

	@Override
	protected void refresh(String... params) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_left:
				finish();
				break;
			case R.id.btn_register:
				register();
				break;
			case R.id.city_layout:
				Intent intent = new Intent();
				intent.setClass(context, CityActivity.class);
				startActivityForResult(intent, ACTION_CITY);
				break;
			case R.id.sex_layout:
				// Gender can only be chosen after a name is entered.
				String name = nameTxt.getText().toString();
				if (TextUtils.isEmpty(name)) {
					show("请先输入宝宝姓名!");
				} else {
					selectGender();
				}
				break;
			case R.id.school_name_layout:
				Intent schoolIntent = new Intent();
				schoolIntent.setClass(context, SchoolActivity.class);
				startActivityForResult(schoolIntent, ACTION_SCHOOL);
				break;
			case R.id.classes_layout:
				// The class list depends on the chosen school, which is passed to the class picker
				// as a serializable extra.
				if (school == null) {
					show("请先选择学校!");
				} else {
					Intent classIntent = new Intent();
					classIntent.setClass(context, ClassActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("ACTION_SEND_DATA_KEY", school);
					classIntent.putExtras(bundle);
					startActivityForResult(classIntent, ACTION_CLASS);
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		// The geocoder is destroyed and nulled first; the location client is then unregistered and
		// stopped so no further fixes reach this activity.
		if (search != null) {
			search.destroy();
			search = null;
		}
		if (mLocClient != null) {
			// 取消注册
			mLocClient.unRegisterLocationListener(this);
			mLocClient.stop();
		}
		super.onDestroy();
	}

	private void register() {
		if (checkData()) {
			// Any earlier task is cancelled and replaced, so repeated taps leave only the newest
			// submission referenced.
			if (commonTask != null) {
				commonTask.cancel(true);
			}
			commonTask = new CommonTask(this);
			commonTask.execute();
		}
	}

	@Override
	public void finish() {
		if (commonTask != null) {
			commonTask.cancel(true);
			commonTask = null;
		}
		if(dialog!=null){
			dialog.cancel();
			dialog=null;
		}
		super.finish();
	}

	@Override
	public void before() {
		// Without a network only a tip is shown; the submitting dialog appears only when
		// connected.
		if (!isNetworkConnected()) {
			show(R.string.tip_check_network);
		} else {
			showLoadingDialog(R.string.tip_submiting,false);
		}
	}

	@Override
	public Result execute(Object... params) {
		HashMap paramsMap = getData();
		// The raw response is parsed twice: once as a SingleResult for after(), and once as a
		// plain map to pull out the token.
		String retStr = babyController.post(ServerHelper.ACTION_REGISTER, paramsMap);
		SingleResult result = null;
		if (!TextUtils.isEmpty(retStr)) {
			result = GsonUtil.json2Obj(retStr, SingleResult.class);
			if (result != null) {
				// Keeping the raw response lets after() parse the token again from the same text.
				result.setRetMsg(retStr);
			}
			Map dataMap = GsonUtil.json2Obj(retStr, Map.class);
			if (dataMap != null) {
				if (dataMap.get("token") != null) {
					// A token triggers a second request for the customer profile; the profile's
					// user, or a new one if absent, gets the username and password from the first
					// step plus the token before being saved.
					final String token = dataMap.get("token").toString();
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("token", token);
					String retMsg = babyController.post(ServerHelper.ACTION_GET_CUSTOMER_PROFILE, map);
					UserResult userResult = GsonUtil.json2Obj(retMsg, UserResult.class);
					if (userResult != null) {
						User user = userResult.customer;
						if (user == null) {
							user = new User();
						}
						user.username = username;
						user.password = password;
						user.token = token;
						ServerHelper.saveUser(user);
					}
				}
			}
		}
		// Stays null when the response is empty or cannot be parsed, in which case after() shows
		// nothing.
		return result;
	}

	@Override
	public void after(Result result) {
		closeLoadingDialog();
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		// The server message is always shown; only flag 1 saves the token into the stored user and
		// opens home.
		if (result instanceof SingleResult) {
			SingleResult data = (SingleResult) result;
			show(data.message);
			if (data.flag == 1) {
				Map dataMap = GsonUtil.json2Obj(data.getRetMsg(), Map.class);
				User user = ServerHelper.getUser();
				// An absent token is stored as an empty string rather than null.
				user.token = dataMap.get("token") == null ? "" : dataMap.get("token").toString();
				ServerHelper.saveUser(user);
				gotoHome();
			}
		}
	}

	protected void selectGender() {
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		String[] items = new String[] { "男", "女" };
		String sex = sexTxt.getText().toString();
		// With an empty field the dialog preselects the second item, although gender stays 1 until
		// an item is tapped.
		int index = 0;
		if ("男".equals(sex)) {
			index = 0;
		} else {
			index = 1;
		}
		b.setSingleChoiceItems(items, index, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 maps to gender 1 and item 1 to gender 2, matching the code sent as
				// babyGender.
				switch (which) {
					case 0:
						gender = 1;
						sexTxt.setText("男");
						break;
					case 1:
						gender = 2;
						sexTxt.setText("女");
						break;

					default:
						break;
				}
				try {
					// Any exception from dismissing is swallowed so a failed dismiss does not
					// crash the selection.
					dialog.dismiss();
				} catch (Exception e) {
				}
			}
		});
		b.setTitle("请选择性别");
		b.setNegativeButton("取消", null).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case ACTION_SCHOOL:
				// data is null when the picker closes without returning a choice, leaving the
				// previous selection untouched.
				if (data != null) {
					school = (School) data.getSerializableExtra("ACTION_RET_DATA_KEY");
					schoolNameTxt.setText(school.name.trim());
				}
				break;
			case ACTION_CITY:
				if (data != null) {
					city = (City) data.getSerializableExtra("ACTION_RET_DATA_KEY");
					// The trimmed name is displayed, while the City object itself is kept in the
					// field.
					cityTxt.setText(city.name.trim());
					isManual=true;
				}
				break;
			case ACTION_CLASS:
				if (data != null) {
					classes = (Classes) data.getSerializableExtra("ACTION_RET_DATA_KEY");
					classesTxt.setText(classes.name.trim());
				}
				break;
			default:
				break;
		}
	}

	private void addAlbum() {
		// Sends four separate create-album requests, one per fixed title, and logs each raw
		// response.
		HashMap paramsMap1 = new HashMap();
		paramsMap1.put("title", "郊外旅游");
		HashMap paramsMap2 = new HashMap();
		paramsMap2.put("title", "亲子活动");
		HashMap paramsMap3 = new HashMap();
		paramsMap3.put("title", "可爱瞬间");
		HashMap paramsMap4 = new HashMap();
		paramsMap4.put("title", "快乐分享");
		String retStr1 = babyController.post(ServerHelper.ACTION_ALBUM_CREATE_ALBUM, paramsMap1);
		String retStr2 = babyController.post(ServerHelper.ACTION_ALBUM_CREATE_ALBUM, paramsMap2);
		String retStr3 = babyController.post(ServerHelper.ACTION_ALBUM_CREATE_ALBUM, paramsMap3);
		String retStr4 = babyController.post(ServerHelper.ACTION_ALBUM_CREATE_ALBUM, paramsMap4);
		log.debug(TAG, "retStr1: " + retStr1);
		log.debug(TAG, "retStr2: " + retStr2);
		log.debug(TAG, "retStr3: " + retStr3);
		log.debug(TAG, "retStr4: " + retStr4);
	}

	private void gotoHome() {
		Intent intent = new Intent();
		intent.setClass(context, HomeActivity.class);
		startActivity(intent);
		// The home activity is started before BaseApplication.toHome() is called.
		BaseApplication.toHome();
	}
}
