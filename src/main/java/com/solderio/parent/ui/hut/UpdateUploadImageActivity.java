/*
 * Replaces one picture in an album, identified by the albumId and albumPicId intent extras. The
 * user picks an image from the gallery or camera through ImageHelper, and the resulting path is
 * stored in imagePath. Confirm proceeds only once a path exists. The activity then acts as its own
 * CommonTask listener: it uploads the file to get an attachment id and posts that id, title, note,
 * album id and picture id to the album-picture update endpoint. On flag 1 it sets result code 10
 * and finishes.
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
import com.solderio.parent.ui.BasePatentActivity;
import com.solderio.parent.ui.HomeActivity;

import java.util.HashMap;

public class UpdateUploadImageActivity extends BasePatentActivity implements
		View.OnClickListener, CommonTask.IAsyncListener {

	protected String albumId;
	protected String albumPicId;

	protected TextView nameTxt;
	protected TextView noteTxt;

	private ImageView addImage;
	private CommonTask commonTask;
	private ImageHelper mHelper;

	/**
	 * Request codes for the two picker intents, matched in onActivityResult.
	 */
	final int ACTION_CAMERA = 2;
	final int ACTION_GALLERY = 1;
	/**
	 * Always 1, so the result is read back through getImg1. An empty imagePath means no picture
	 * has been chosen yet.
	 */
	private int mCurrentImg = 1;
	private String imagePath = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.atv_update_upload_image);
		initView();
		super.onCreate(savedInstanceState);
	}

	private void initView() {

		// Either extra may be null. execute appends "", so a missing id is sent as the text
		// "null".
		albumId = getIntent().getStringExtra("albumId");
		albumPicId = getIntent().getStringExtra("albumPicId");

		nameTxt = (TextView) findViewById(R.id.name);
		noteTxt = (TextView) findViewById(R.id.note);
		addImage = (ImageView) findViewById(R.id.add_camera);

		mHelper = new ImageHelper(getBaseContext(), addImage, null, null);

		((TextView) findViewById(R.id.title_text)).setText("修改图片");

		findViewById(R.id.add_camera).setOnClickListener(this);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
		findViewById(R.id.title_left).setOnClickListener(this);
	}

	/**
	 * Left empty, so superclass calls to refresh do nothing here.
	 */
	@Override
	protected void refresh(String... params) {
	}

	@Override
	public void onClick(View view) {

		if (view.getId() == R.id.title_left) {
			finish();
		} else if (view.getId() == R.id.add_camera) {
			choosePicMethod();
		} else if (view.getId() == R.id.btn_confirm) {
			this.submit();
		}
	}

	/**
	 * Builds a fresh map on each call. execute adds the ids and attachment to it.
	 */
	private HashMap getData() {
		String title = nameTxt.getText().toString();
		String note = noteTxt.getText().toString();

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

	/**
	 * Only the image path is checked. The title is read but not used, so an empty title is
	 * accepted.
	 */
	private boolean checkData() {

		String title = nameTxt.getText().toString();
		boolean valid = true;

		if (TextUtils.isEmpty(imagePath)) {
			valid = false;
			show("请选择图片");
		}
		return valid;
	}

	@Override
	public void finish() {
		// Nulled after cancelling, so a later call does not cancel the same task again.
		if (commonTask != null) {
			commonTask.cancel(true);
			commonTask = null;
		}
		super.finish();
	}

	@Override
	public void before() {
		// When offline only the tip is shown, with no loading dialog; after() still calls
		// closeLoadingDialog.
		if (!isNetworkConnected()) {
			show(R.string.tip_check_network);
		} else {
			showLoadingDialog(R.string.tip_submiting, false);
		}
	}

	@Override
	public Result execute(Object... params) {

		SingleResult result = null;

		String attachmentId = "";

		// An empty upload result leaves attachmentId empty. Nothing is posted, result stays null,
		// and after() shows the failure message.
		if (!TextUtils.isEmpty(imagePath)) {
			String[] imgPath = new String[] { imagePath };
			String action = ServerHelper.ACTION_UPLOAD;
			attachmentId = UploadUtil.upload(action, imgPath);
		}

		if (!TextUtils.isEmpty(attachmentId)) {
			HashMap paramsMap = getData();

			paramsMap.put("attachmentId", attachmentId + "");
			paramsMap.put("albumId", albumId + "");
			paramsMap.put("albumPicId", albumPicId + "");

			String url = ServerHelper.ACTION_ALBUM_UPDATE_ALBUM_PIC;
			String retStr = babyController.post(url, paramsMap);
			if (!TextUtils.isEmpty(retStr)) {
				// Parsed by class. A null parse is replaced by an empty SingleResult that keeps
				// the raw text.
				result = GsonUtil.json2Obj(retStr, SingleResult.class);

				if (result == null) {
					result = new SingleResult();
				}
				result.setRetMsg(retStr);
			}
		}

		return result;
	}

	@Override
	public void after(Result result) {

		if (result == null) {
			show("上传失败，请再试试!");
			closeLoadingDialog();
			return;
		}

		if (result instanceof SingleResult) {
			SingleResult data = (SingleResult) result;
			show(data.message);
			// The server message is shown for every non-null result, but only flag 1 returns code
			// 10 and closes the screen.
			if (data.flag == 1) {
				Intent intent = new Intent();
				setResult(10, intent);
				finish();
			}
		}
		closeLoadingDialog();

	}

	/**
	 * Starts HomeActivity from context, then calls BaseApplication.toHome.
	 */
	private void gotoHome() {
		Intent intent = new Intent();
		intent.setClass(context, HomeActivity.class);
		context.startActivity(intent);
		BaseApplication.toHome();
	}

	// 选择上传照片的方式
	protected void choosePicMethod() {

		// Gallery is preselected as item 0 and camera is item 1. A null intent from the helper
		// launches nothing. Errors from dismiss are swallowed.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		CharSequence[] items = new CharSequence[] { "从相册中选择", "拍摄照片" };
		int checkedItem = 0;
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int index) {
				switch (index) {
				case 0:
					// 从相册中选择
					Intent intent = mHelper.getGalleryIntent();
					if (null != intent) {
						startActivityForResult(intent, ACTION_GALLERY);
					}
					break;

				case 1:
					// 拍摄照片
					Intent camIntent = mHelper.getCamIntent();
					if (null != camIntent) {
						startActivityForResult(camIntent, ACTION_CAMERA);
					}
					break;
				}
				try {
					dialog.dismiss();
				} catch (Exception exception) {
				}
			}
		};
		builder.setSingleChoiceItems(items, checkedItem, listener);
		builder.setNegativeButton("取消", null).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case ACTION_GALLERY:
			// Only RESULT_OK updates imagePath, so a cancelled pick keeps the previously chosen
			// path.
			if (resultCode == RESULT_OK) {
				mHelper.onGalleryResult(data, mCurrentImg);
				imagePath = mHelper.getImg1();
			}
			break;
		case ACTION_CAMERA:
			if (resultCode == RESULT_OK) {
				mHelper.onCameraResult(mCurrentImg);
				imagePath = mHelper.getImg1();
			}
			break;
		}
	}

}
