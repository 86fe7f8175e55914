/*
 * Shows one album passed in the launching intent, with its title, creation date and a photo list,
 * and lets the user edit, share or add to it. Pressing Enter hides the keyboard and, if the title
 * is non-empty and the title or note differs from the album, asks for confirmation. On
 * confirmation it posts the id, title and note through a CommonTask and shows the server's
 * message. Share draws the window's root view into a file under an external "screenshot" directory
 * on an AsyncTask, then opens ShareActivity with that path. Results from started activities
 * trigger refresh only when they carry data.
 */
package com.solderio.parent.ui.hut;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solderio.parent.helper.ServerHelper;
import com.solderio.common.model.template.Result;
import com.solderio.common.model.template.SingleResult;
import com.solderio.common.task.CommonTask;
import com.solderio.common.ui.share.ShareActivity;
import com.solderio.common.util.DateUtil;
import com.solderio.common.util.GsonUtil;
import com.solderio.parent.R;
import com.solderio.parent.model.Album;
import com.gm.gmf.android.override.widget.dialog.GmfAlertDialog;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.security.InvalidParameterException;
import java.util.Calendar;
import java.util.HashMap;

public class AlbumDetailActivity extends AlbumDetailAbsActivity {

	/**
	 * Holds the latest update task so that a new confirmation cancels the previous one before
	 * starting its own.
	 */
	protected CommonTask editAlbumTask;
	protected View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be inflated before initView looks up views, and initView runs before
		// super.onCreate, so the album and views are set first.
		setContentView(R.layout.atv_photo_list);
		initView();
		super.onCreate(savedInstanceState);
	}

	private void initView() {
		rootView = findViewById(R.id.rootView);

		// The album arrives serialized under "ACTION_SEND_DATA_KEY"; the add-photo button forwards
		// it under the same key.
		album = (Album) getIntent()
				.getSerializableExtra("ACTION_SEND_DATA_KEY");

		// Returning here skips every view lookup below, since each of them reads album fields.
		if (album == null) {
			finish();
			return;
		}

		albumPicImage = (ImageView) findViewById(R.id.album_pic);

		titleTxt = (TextView) findViewById(R.id.title);
		timeTxt = (TextView) findViewById(R.id.time);
		noteTxt = (TextView) findViewById(R.id.wite_note);

		// A null or empty title is shown as an empty string.
		titleTxt.setText(TextUtils.isEmpty(album.title) ? "" : album.title);

		// Formatted as four-digit year, two-digit month and two-digit day, joined by dashes.
		String time = DateUtil.getFormatDate(album.createTime, "yyyy-MM-dd");

		timeTxt.setText(time);
		listView = (ListView) findViewById(R.id.list_photo);

		adapter = new PhotoDetailAdapter(context, dataList);

		listView.setAdapter(adapter);

		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.icon_collection).setOnClickListener(this);
		findViewById(R.id.icon_add_photo).setOnClickListener(this);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Only the key code is checked, so both the down and up events of one press reach this
		// branch. After the first event stores the text in album, the second compares equal when
		// the text has no surrounding spaces, and no second dialog appears.
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(this.getCurrentFocus()
						.getWindowToken(), 0);
			}

			String title = titleTxt.getText().toString();
			String note = noteTxt.getText().toString();

			// An empty title is ignored, but the Enter event is still consumed.
			if (!TextUtils.isEmpty(title)) {
				// The texts are trimmed but the stored values are not: a title "Trip " against a
				// stored "Trip" with the same note shows no dialog. A null album.note never
				// equals, so the dialog appears.
				if (!(title.trim().equals(album.title) && note.trim().equals(
						album.note))) {
					// The album is changed in memory before the user confirms, so cancelling keeps
					// the edited values.
					album.title = title;
					album.note = note;
					confirmDialog(title, album);
				}
			}
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	// 确认修改
	void confirmDialog(String title, Album album) {
		GmfAlertDialog dialog = new GmfAlertDialog(context).builder();
		dialog.setCancelable(true);
		dialog.setMsg("确认要修改当前相册名称吗?");
		// The negative slot carries the confirm label and sends the update. The positive slot
		// carries the cancel label and its listener does nothing.
		dialog.setNegativeButton("确认", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				confirm(title, album);
			}
		});
		dialog.setPositiveButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		dialog.show();
	}

	void confirm(String title, Album album) {
		HashMap dataMap = new HashMap();

		dataMap.put("id", album.id);
		dataMap.put("title", title);
		// The note is read again from the text view, which matches what was just stored in
		// album.note.
		dataMap.put("note", noteTxt.getText().toString());

		if (editAlbumTask != null) {
			editAlbumTask.cancel(true);
		}

		editAlbumTask = new CommonTask(editAlbumListener);
		editAlbumTask.execute(dataMap);
	}

	protected CommonTask.IAsyncListener editAlbumListener = new CommonTask.IAsyncListener() {

		@Override
		public void before() {
			showLoadingDialog(R.string.tip_submiting, false);
		}

		@Override
		public Result execute(Object... params) {
			String url = ServerHelper.ACTION_ALBUM_UPDATE;
			SingleResult result = null;

			HashMap paramsMap = (HashMap) params[0];
			// An empty response leaves result null. after() then shows no message and only closes
			// the loading dialog.
			String retStr = babyController.post(url, paramsMap);

			if (!TextUtils.isEmpty(retStr)) {
				Type type = new TypeToken<SingleResult>() {
				}.getType();
				// If parsing yields null, an empty SingleResult is used, and the raw response is
				// kept in retMsg either way.
				result = GsonUtil.json2Obj(retStr, type);

				if (result == null) {
					result = new SingleResult();
				}

				result.setRetMsg(retStr);
			}
			return result;
		}

		@Override
		public void after(Result result) {
			if (result instanceof SingleResult) {
				SingleResult data = (SingleResult) result;
				show(data.message);
			}
			closeLoadingDialog();
		}
	};

	@Override
	public void onClick(View v) {
		int vId = v.getId();

		if (vId == R.id.back) {
			finish();
		} else if (vId == R.id.icon_collection) {
			share();

		} else if (vId == R.id.icon_add_photo) {
			Intent intent = new Intent();
			intent.putExtra("ACTION_SEND_DATA_KEY", album);
			intent.setClass(context, UploadImageActivity.class);
			// Request code 1 matches the first case in onActivityResult.
			startActivityForResult(intent, 1);
		}
	}

	/**
	 * Computed once, when the activity instance is built.
	 */
	private String path = Environment.getExternalStorageDirectory()
			+ "/screenshot";

	private void share() {
		ShareTask shareTask = new ShareTask();
		shareTask.execute();
	}

	/**
	 * Makes a bitmap the size of the view in RGB_565 (no alpha) and draws the view into it. It
	 * then compresses the bitmap as PNG, which is lossless, so the quality value 75 has no effect.
	 * A missing file path becomes an InvalidParameterException caught by the outer handler. A zero
	 * width or height makes createBitmap throw, and the method returns false.
	 */
	private boolean getScreenShot(View v, String filePath) {
		try {
			Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
					Bitmap.Config.RGB_565);
			Canvas c = new Canvas();
			c.setBitmap(b);
			v.draw(c);
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(filePath);
				b.compress(Bitmap.CompressFormat.PNG, 75, fos);
				return true;
			} catch (FileNotFoundException e) {
				throw new InvalidParameterException();
			}
		} catch (Exception e) {
			Log.i("截屏", "内存不足！");
			e.printStackTrace();
			return false;
		}
	}

	class ShareTask extends AsyncTask<Object, Integer, String> {

		@Override
		protected void onPreExecute() {
			showLoadingDialog("请稍等!", true);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... params) {
			File dir = new File(path);

			try {
				// File.delete removes only an empty directory. If earlier shots remain it returns
				// false, and mkdir then finds the directory already present.
				if (dir.exists()) {
					dir.delete();
				}
				dir.mkdir();
			} catch (Exception e) {
				e.printStackTrace();
				MobclickAgent.reportError(getApplicationContext(), e);
			}

			// Named after the current time in milliseconds, so successive shares write new files.
			File file = new File(path + "/"
					+ Calendar.getInstance().getTimeInMillis() + ".jpg");
			String imgPath = file.getPath();

			// getRootView climbs to the top of the window's hierarchy, so the whole screen is
			// captured, not just rootView.
			boolean saveShot = getScreenShot(rootView.getRootView(), imgPath);

			log.debug(TAG, "saveShot: " + saveShot);

			// The path is returned whether or not the capture succeeded, so it is never null and
			// ShareActivity opens even when saveShot is false.
			return imgPath;
		}

		@Override
		protected void onPostExecute(String retStr) {

			if (retStr != null) {
				Intent intent = new Intent();
				intent.putExtra("imgPath", retStr);
				intent.setClass(context, ShareActivity.class);
				startActivity(intent);
			}

			closeLoadingDialog();

			super.onPostExecute(retStr);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Without returned data the superclass is not notified
		switch (requestCode) {
		// Codes 1 and 2 both refresh when data is present. resultCode is not checked, and other
		// codes go straight to the superclass.
		case 1:
			if (data != null) {
				refresh();
			} else {
				return;
			}
			break;
		case 2:
			if (data != null) {
				refresh();
			} else {
				return;
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
