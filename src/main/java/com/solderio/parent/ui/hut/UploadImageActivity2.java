/*
 * Lets the user fill up to three fixed image slots, each from the gallery or the camera, and saves
 * every filled slot as a picture in an album on the server. ImageHelper owns the slots. onClick
 * records which slot was tapped in mCurrentImg, choosePicMethod launches the picker or camera, and
 * onActivityResult hands the result to the helper for that slot. Confirming starts a CommonTask
 * with this activity as listener: execute uploads each filled slot and registers it with title,
 * note and album id, and after reports the reply and closes on success.
 */
package com.solderio.parent.ui.hut;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solderio.parent.helper.ServerHelper;
import com.solderio.common.application.BaseApplication;
import com.solderio.common.model.template.Result;
import com.solderio.common.model.template.SingleResult;
import com.solderio.common.task.CommonTask;
import com.solderio.common.upload.UploadUtil;
import com.solderio.common.util.GsonUtil;
import com.solderio.parent.R;
import com.solderio.parent.helper.ImageHelper;
import com.solderio.parent.model.Album;
import com.solderio.parent.ui.BasePatentActivity;
import com.solderio.parent.ui.HomeActivity;
import com.gm.gmf.android.photo.imageloader.SelectImageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UploadImageActivity2 extends BasePatentActivity implements View.OnClickListener, CommonTask.IAsyncListener {
	final int ACTION_CAMERA = 2;
	final int ACTION_GALLERY = 1;
	/**
	 * Set from the helper's first slot after every pick; checkData only lets the upload start when
	 * it is non-empty.
	 */
	private String imagePath = "";
	/**
	 * Read from the intent extra in initView; its id becomes albumId for each saved image.
	 */
	private Album album;
	
	protected ImageView addImage;
	protected ImageView addImage2;
	protected ImageView addImage3;
	protected TextView nameTxt;
	protected TextView noteTxt;
	
	private ImageHelper mHelper;
	private CommonTask commonTask;


	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.atv_upload_image);
		initView();
		super.onCreate(savedInstanceState);
	}
	
	private void initView(){

		album = (Album)getIntent().getSerializableExtra("ACTION_SEND_DATA_KEY");
		nameTxt = (TextView) findViewById(R.id.name);
		noteTxt = (TextView) findViewById(R.id.note);
		addImage = (ImageView) findViewById(R.id.add_camera);
		addImage2 = (ImageView) findViewById(R.id.add_camera2);
		addImage3 = (ImageView) findViewById(R.id.add_camera3);
		
		mHelper = new ImageHelper(getBaseContext(), addImage, addImage2, addImage3);
		addImage.setOnClickListener(this);
		addImage2.setOnClickListener(this);
		addImage3.setOnClickListener(this);
		
		((TextView)this.findViewById(R.id.title_text)).setText("添加相册图片");
		
		findViewById(R.id.btn_confirm).setOnClickListener(this);
		findViewById(R.id.title_left).setOnClickListener(this);
	}
	

	@Override
	protected void refresh(String... params) {
		
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.title_left){
			finish();
		}else if(v.getId() == R.id.add_camera){
			// The slot number is stored before the chooser opens, so onActivityResult can tell the
			// helper where the image goes.
			mCurrentImg = 1;
			choosePicMethod();
		}else if(v.getId() == R.id.add_camera2){
			mCurrentImg = 2;
			choosePicMethod();
		}else if(v.getId() == R.id.add_camera3){
			mCurrentImg = 3;
			choosePicMethod();
		}else if(v.getId() == R.id.btn_confirm){
			submit();
		}
	}
	
	private HashMap getData(){
		final String title = nameTxt.getText().toString();
		final String note = noteTxt.getText().toString();
		HashMap dataMap = new HashMap();
		dataMap.put("title", title);
		dataMap.put("note", note);
		return dataMap;
	}

	public void submit() {
		if (checkData()) {
			if (commonTask != null) {
				commonTask.cancel(true);
			}
			commonTask = new CommonTask(this);
			commonTask.execute();
		}
	}

	private boolean checkData() {
		String name = nameTxt.getText().toString();
		// Only imagePath, read from slot one after the last pick, is checked. Images in slots two
		// or three alone do not allow submission.
		if(TextUtils.isEmpty(imagePath)){
			show("请选择图片");
			return false;
		}else {
			return true;
		}
	}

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
			showLoadingDialog(R.string.tip_submiting,false);
		}
	}

	@Override
	public Result execute(Object... params) {
		// Slots are gathered in order one, two, three, skipping empty ones.
		List<String> imageList = new ArrayList<String>();
		if(mHelper.hasImg1()) imageList.add(mHelper.getImg1());
		if(mHelper.hasImg2()) imageList.add(mHelper.getImg2());
		if(mHelper.hasImg3()) imageList.add(mHelper.getImg3());
		SingleResult ret = null;
		for(String file : imageList){
			// Files are uploaded as they are, with no compressed copy.
			String attachmentId = UploadUtil.upload(ServerHelper.ACTION_UPLOAD, new String[]{file});
			// Per image, an empty attachment id or an empty save reply ends the batch with null. A
			// reply whose flag is not 1 does not stop the loop.
			if(TextUtils.isEmpty(attachmentId)) return null;
			HashMap paramsMap = getData();
			log.debug("UploadImageActivity-debug", "attachmentId: " + attachmentId);
			paramsMap.put("attachmentId", attachmentId + "");
			paramsMap.put("albumId", album.id + "");
			String retStr = babyController.post(ServerHelper.ACTION_ALBUM_SAVE_ALBUM_PIC, paramsMap);
			if(TextUtils.isEmpty(retStr)) return null;
			// An unparseable reply still becomes a SingleResult holding the raw text, so after
			// sees a non-null result.
			ret = GsonUtil.json2Obj(retStr, SingleResult.class);
			if(ret == null) ret = new SingleResult();
			ret.setRetMsg(retStr);
		}
		// The reply for the last filled slot decides what after shows; this is null if no slot had
		// an image.
		return ret;
	}

	@Override
	public void after(Result result) {
		if (result == null) {
			show("上传失败，请再试试!");
			closeLoadingDialog();
		} else {
			if (result instanceof SingleResult) {
				SingleResult saved = (SingleResult) result;
				show(saved.message);
				// Only flag 1 counts as saved. Result code 1 is then returned to the caller and
				// the activity closes.
				if (saved.flag == 1) {
					Intent data = new Intent();
					setResult(1, data);
					finish();
				}
			}
			closeLoadingDialog();
		}
	}

	private void gotoHome() {
		Intent intent = new Intent();
		intent.setClass(context, HomeActivity.class);
		context.startActivity(intent);

		BaseApplication.toHome();
	}
	
	protected void choosePicMethod() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		CharSequence[] items = { "从相册中选择", "拍摄照片" };
		// The gallery entry is preselected. Choosing either entry launches the matching screen and
		// then dismisses the dialog, and any error from dismiss is ignored.
		final int CUR_ITEM = 0;
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Intent intent = new Intent();
					intent.setClass(context, SelectImageActivity.class);
					startActivityForResult(intent, ACTION_GALLERY);
					break;
				case 1:
					// If the helper returns no camera intent, nothing is launched, though the
					// dialog still closes.
					intent = mHelper.getCamIntent();
					if (intent != null) {
						startActivityForResult(intent, ACTION_CAMERA);
					}
					break;
				}
				try {
					dialog.dismiss();
				} catch (Exception e) {
				}
			}
		};
		builder.setSingleChoiceItems(items, CUR_ITEM, listener);
		builder.setNegativeButton("取消", null).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ACTION_GALLERY:
			if (resultCode == RESULT_OK) {
				String val = data.getStringExtra("path");
				log.debug(TAG, val);
				// The helper stores the picked image in the slot chosen by mCurrentImg.
				mHelper.onCusGalleryResult(data, mCurrentImg);
				imagePath = mHelper.getImg1();
			}
			break;
		case ACTION_CAMERA:
			if (RESULT_OK == resultCode) {
				mHelper.onCameraResult(mCurrentImg);
				imagePath = mHelper.getImg1();
			}
			break;
		}
	}
	/**
	 * Defaults to slot one and is changed only by onClick.
	 */
	private int mCurrentImg = 1;
}
