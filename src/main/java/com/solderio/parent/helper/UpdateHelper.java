/*
 * Checks a server reply for a newer app version and, with the user's consent, downloads and
 * installs it. As a Handler, it receives a FLAG_CHECK_CLIENT_VER message whose SingleResult
 * carries a JSON reply. update compares that reply's ver with the installed versionCode and shows
 * a confirmation dialog. Accepting starts UpdateAsyncTask, which streams the package into the
 * cache directory as b_p.apk under a progress dialog and rejects it unless it bears this app's
 * package name and signatures, then posts a notification and opens the installer. checkUpdate must
 * run first, since it stores the context and showInfo flag that later steps read.
 */
package com.solderio.parent.helper;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.solderio.parent.helper.ServerHelper;
import com.solderio.common.application.BaseApplication;
import com.solderio.common.model.template.SingleResult;
import com.solderio.common.util.GsonUtil;
import com.solderio.parent.R;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateHelper extends Handler {
	private Context context;
	private ProgressDialog mProgressDialog;
	private NotificationManager mNotificationManager;
	private Notification mNotification;
	/**
	 * When true, update shows a toast saying no upgrade is needed instead of returning silently.
	 */
	private boolean mShowInfo;

	/**
	 * Stores the context and showInfo flag that update, the dialogs and the download task all
	 * read, so it must be called before a version message is handled.
	 */
	public void checkUpdate(Context context, boolean showInfo) {
		this.context = context;
		Map<String, Object> parameter = new HashMap<String, Object>();
		Map<String, Object> dataMap = new HashMap<String, Object>();
		this.mShowInfo = showInfo;
		parameter.put("data", new Gson().toJson(dataMap, HashMap.class));
	}

	/**
	 * Returns the installed versionCode, or 1 when the package lookup fails.
	 */
	public int getVersionCode(Context context) {
		int versionCode = 1;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Looks the package up by a fixed name rather than context.getPackageName(), and falls back to
	 * "1.0" when that package is not found.
	 */
	String getVersionName(Context context) {
		String versionName = "1.0";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.solderio.parent", 0);
			versionName = packageInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	@Override
	public void handleMessage(Message msg) {
		// Only FLAG_CHECK_CLIENT_VER is handled, and doResult acts only on arg1 1 with a non-null obj.
		switch (msg.what) {
		case ServerHelper.FLAG_CHECK_CLIENT_VER:
			doResult(msg);
			break;
		}

	}

	private void doResult(Message msg) {
		if (null == msg.obj) {
			return;
		} else {
			@SuppressWarnings("rawtypes")
			SingleResult retInfo = (SingleResult) msg.obj;
			switch (msg.arg1) {
			case 1:
				update(retInfo.getMessage());
				break;
			}
		}
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("rawtypes")
	private void update(String json) {
		HashMap map = GsonUtil.json2Obj(json, HashMap.class);
		if (null == map)
			return;
		// Numbers may arrive as doubles, so they pass through Double and are truncated: an err of
		// 0.0 becomes 0 and a ver of 12.0 becomes 12. A missing key yields -1, and any err other
		// than 0 ends the method with nothing shown.
		int err = null == map.get("err") ? -1 : (int) Double.parseDouble(map.get("err").toString());
		if (err == 0) {
			int version = null == map.get("ver") ? -1 : (int) Double.parseDouble(map.get("ver").toString());
			int versionCode = getVersionCode(context);
			// Example: with 12 installed, a server ver of 12 returns here and a ver of 13 falls
			// through to the dialog. A missing ver (-1) also falls through, so the dialog is
			// shown.
			if ((versionCode >= version) && (version != -1)) {
				if (mShowInfo) {
					Toast.makeText(BaseApplication.getInstance().getApplicationContext(), "当前不需要进行升级",
							Toast.LENGTH_SHORT).show();
				}
				return;
			}
			// The system alert window type lets the dialog appear even when context is not an
			// activity, provided the overlay permission is held.
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT);
			alertDialog.setTitle("外勤千里眼有新版了!");
			String lineSeparator = System.getProperty("line.separator");
			String messageString = "外勤千里眼有新版可以下载，是否现在更新？";
			messageString += lineSeparator + "版本号:" + version;
			alertDialog.setMessage(messageString);
			alertDialog.setNegativeButton("下次更新", null);
			alertDialog.setPositiveButton("更新", new OnPositiveClick());
			AlertDialog dialog = alertDialog.create();
			dialog.setCanceledOnTouchOutside(false);
			Window window = dialog.getWindow();
			window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			dialog.show();
		}
	}

	private class OnPositiveClick implements android.content.DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// A new task is created on each click because an AsyncTask can execute only once.
			// isShowing is reset so that this download may end in installation.
			updateAsyncTask = new UpdateAsyncTask();
			isShowing = true;
			mProgressDialog = new ProgressDialog(context,AlertDialog.THEME_HOLO_LIGHT);
			mProgressDialog.setMessage("下载进度");
			mProgressDialog.setMax(100);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			Window w = mProgressDialog.getWindow();
			w.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			mProgressDialog.setButton("取消", new CancleDownload());
			// A back-press cancel, allowed by setCancelable(true), takes this path. It does the
			// same work as CancleDownload, so either way the task is cancelled and isShowing is
			// cleared.
			mProgressDialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if(updateAsyncTask!=null){
						updateAsyncTask.cancel(true);
						updateAsyncTask=null;
					}
					isShowing=false;
					if (null != dialog)
						dialog.dismiss();
				}
			});
			// Fetched here because onPostExecute posts the finished notification through it.
			mNotificationManager = (NotificationManager) (context.getSystemService(android.content.Context.NOTIFICATION_SERVICE));
			updateAsyncTask.execute();
		}

	}


	private class CancleDownload implements android.content.DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(updateAsyncTask!=null){
				updateAsyncTask.cancel(true);
				updateAsyncTask=null;
			}
			if(null!=dialog)
				dialog.dismiss();
			isShowing=false;
		}

	}

	//下载任务
	UpdateAsyncTask updateAsyncTask;
	/**
	 * Becomes false once the user cancels the progress dialog. onPostExecute notifies and installs
	 * only while it is true.
	 */
	private boolean isShowing=true;
	private class UpdateAsyncTask extends AsyncTask<Void, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(!mProgressDialog.isShowing())mProgressDialog.show();
			Log.e("UpdateClientService", "onPreExecute!");
		}

		@Override
		protected String doInBackground(Void... arg0) {
			FileOutputStream fos = null;
			InputStream is = null;
			try {
				Log.e("UpdateClientService", "doInBackground!");
				// Any status other than 200 skips the body and ends in the null return after the
				// finally block.
				String downPath = ServerHelper.ACTION_UPDATE_CLIENT;
				HttpGet httpRequest = new HttpGet(downPath);
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = httpResponse.getEntity();
					is = entity.getContent();
					File file = new File(context.getCacheDir(), "b_p.apk");
					// An old copy is removed so the new download starts from an empty file.
					if (file.exists() && file.isFile()) {
						file.delete();
					}
					file.createNewFile();
					fos = new FileOutputStream(file);
					byte[] buf = new byte[1024];
					int temp = -1;
					long length = entity.getContentLength();
					long loadLength = 0;
					int numberTemp = 0;
					int number = 0;
					while (-1 != (temp = is.read(buf))) {
						fos.write(buf, 0, temp);
						loadLength += temp;
						// The percent is bytes read divided by content length, times 100,
						// truncated; for example, 512000 of 2048000 bytes gives 25. Progress is
						// published only when that whole number changes, so there is at most about
						// one call per percent.
						numberTemp = (int) (((float) loadLength / length) * 100);
						if (numberTemp != number) {
							number = numberTemp;
							publishProgress(number);
						}
					}
					fos.flush();
					// The file is kept only if it names this app's package and carries the
					// installed copy's signatures. Otherwise it is deleted, and null ends the
					// task.
					if (!isSignedLikeInstalledApp(file)) {
						file.delete();
						return null;
					}
					String mExportPath = file.getAbsolutePath();
					// The cache directory is private to the app, so the file is made
					// world-readable for the package installer, which runs under another user.
					String command = "chmod 644 " + mExportPath;
					Runtime runtime = Runtime.getRuntime();
					runtime.exec(command);
					return "success";
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} finally {
				// Runs on every path, including the null returns, so both streams are closed even
				// after a failed read.
				try {
					if (is != null) {
						is.close();
					}
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null result only dismisses the progress dialog; no notification or installer
			// follows.
			if(mProgressDialog.isShowing())mProgressDialog.dismiss();
			Log.e("UpdateClientService", "onPostExecute onPostExecute!");
			if (result != null) {
				// A notification left from an earlier run is reused with its custom view cleared;
				// otherwise a new auto-cancel one is made.
				if (null != mNotification) {
					mNotification.contentView = null;
				} else {
					mNotification = new Notification();
					mNotification.flags = Notification.FLAG_AUTO_CANCEL;
				}
				if(isShowing){//如果提示框没有被取消
					mNotification.tickerText = context.getString(R.string.app_download_finish);
					mNotification.flags = Notification.FLAG_AUTO_CANCEL;
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					File f = new File(context.getCacheDir(), "b_p.apk");
					Uri uri = Uri.fromFile(f);
					intent.setDataAndType(uri, "application/vnd.android.package-archive");
					// Request code 1 with FLAG_UPDATE_CURRENT replaces any earlier matching
					// pending intent, so tapping the notification opens the installer on b_p.apk.
					PendingIntent contentIntent = PendingIntent.getActivity(context, 1, intent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					mNotification.setLatestEventInfo(context, context.getString(R.string.app_download_finished),
							context.getString(R.string.tip_install_app), contentIntent);
					// The installer opens at once, and the notification under id 1 stays as a way
					// back to it. mNotification is then cleared for the next run.
					installApk();
					mNotificationManager.notify(1, mNotification);
					mNotification = null;
				}
			}
		}
	};

	/**
	 * Returns false when the archive can't be parsed, has no signatures or names another package.
	 * Otherwise Arrays.equals requires the same signatures, in the same order, as the installed
	 * package.
	 */
	private boolean isSignedLikeInstalledApp(File apk) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Opens the system installer on the downloaded b_p.apk. FLAG_ACTIVITY_NEW_TASK is required
	 * because context may not be an activity.
	 */
	private void installApk() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		File f = new File(context.getCacheDir(), "b_p.apk");
		Uri uri = Uri.fromFile(f);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
