package com.solderio.common.ui.comment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.solderio.common.helper.ServerBaseHelper;
import com.solderio.common.model.Notice;
import com.solderio.common.model.Student;
import com.solderio.common.model.template.Result;
import com.solderio.common.task.CommonTask;
import com.solderio.common.ui.BaseActivity;
import com.solderio.common.ui.share.ShareActivity;
import com.solderio.common.util.DateUtil;
import com.solderio.common.util.StringUtil;
import com.gm.baby.lib.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.security.InvalidParameterException;
import java.util.Calendar;
import java.util.HashMap;

public class StarRatingDetailActivity extends BaseActivity implements View.OnClickListener, CommonTask.IAsyncListener {
	private CommonTask commonTask;
	protected View rootView;
	protected ImageView portraitImage, chapterImage;
	protected TextView startRatingTitleTxt, teacherNameTxt, studentNameTxt, timeTxt, contentTxt;
	protected RatingBar scoreRating;
	protected Notice notice;
	private String path = Environment.getExternalStorageDirectory() + "/screenshot";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.atv_star_rating_detail);
		initView();
		super.onCreate(savedInstanceState);
	}
	
	private void initView(){
		notice = (Notice) getIntent().getSerializableExtra("ACTION_SEND_DATA_KEY");
		if(notice == null){
			finish();
		}else{
			rootView = findViewById(R.id.rootView);
			portraitImage = (ImageView) findViewById(R.id.portrait);
			chapterImage = (ImageView) findViewById(R.id.icon_chapter);
			scoreRating = (RatingBar) findViewById(R.id.score_rating);
			startRatingTitleTxt = (TextView) findViewById(R.id.start_rating_title);
			teacherNameTxt = (TextView) findViewById(R.id.teacher_name);
			studentNameTxt = (TextView) findViewById(R.id.student_name);
			timeTxt = (TextView) findViewById(R.id.item_time);
			contentTxt = (TextView) findViewById(R.id.content);
			
			findViewById(R.id.icon_close).setOnClickListener(this);
			findViewById(R.id.icon_share).setOnClickListener(this);
			setValue();
		}
	}
	
	protected void setValue(){
		if( notice.parents!=null && notice.parents.size() > 0) {
			String url = ServerBaseHelper.ACTION_DOWNLOAD_FILE + "?fileId=" + notice.parents.get(0).touxiang;
			imageLoader.displayImage(url, portraitImage);
		}
		float score = TextUtils.isEmpty(notice.score) ? 0 : Float.parseFloat(notice.score);
		scoreRating.setRating(score);//评分
		teacherNameTxt.setText(notice.creator);//老师姓名
		contentTxt.setText("　　" + notice.content);//内容
		
		String names = "";
		for(Student stu : notice.students) 
			names += (stu.name + ",");
		if(names.endsWith(",")) names = names.substring(0, names.length()-1);
		if(TextUtils.isEmpty(names)){
			studentNameTxt.setText("同学们:");
		}else{
			studentNameTxt.setText(names + "同学:");
		}
		timeTxt.setText(DateUtil.getFormatDate(notice.gmtCreate));
		startRatingTitleTxt.setText(StringUtil.getStarRatingTitle(notice.activityType, notice.gmtCreate));
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.icon_close) {
			finish();
		} else if (vId == R.id.icon_share) {
			share();
		}
	}
	
	private boolean getScreenShot(View v, String filePath) {
		boolean result = false;
		try {
			Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas();
			FileOutputStream out = null;
			canvas.setBitmap(bitmap);
			v.draw(canvas);
			try {
				out = new FileOutputStream(filePath);
				bitmap.compress(Bitmap.CompressFormat.PNG, 75, out);
				result = true;
			} catch (FileNotFoundException e) {
				throw new InvalidParameterException();
			}

		} catch (Exception e) {
			Log.i("截屏", "内存不足！");
			e.printStackTrace();
		}
		return result;
	}
	
	private void share(){
		File dir = new File(path);
		try
		{
			if (dir.exists()) {
				dir.delete();
			}
			dir.mkdir();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		File file = new File(path + "/" + Calendar.getInstance().getTimeInMillis() + ".jpg");
		String imgPath = file.getPath();
		
		boolean saveShot = getScreenShot(rootView.getRootView(), imgPath);
		log.debug(TAG, "saveShot: " + saveShot);
		Intent intent = new Intent();
		intent.putExtra("imgPath", imgPath);
		intent.setClass(context, ShareActivity.class);
		startActivity(intent);
	}

	@Override
	protected void refresh(String... params) {
		if (notice == null || notice.isRead == 1) 
			return;
		if (commonTask != null) commonTask.cancel(true);
		if (!isNetworkConnected()) {
			show(R.string.tip_check_network);
		} else {
			commonTask = new CommonTask<>(this);
			commonTask.execute();
		}
	}

	@Override
	public void before() {
		if(!isNetworkConnected()){
			show(R.string.tip_check_network);
		}else{
			showLoadingDialog(R.string.tip_loading, false);
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Result execute(Object... params) {
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("noticeId", notice.id);
		babyController.post(ServerBaseHelper.ACTION_READ_NOTICES, paramsMap);
		return null;
	}

	@Override
	public void after(Result result) {
		closeLoadingDialog();
	}
	
}
