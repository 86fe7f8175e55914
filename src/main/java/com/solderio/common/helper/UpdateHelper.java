/*
 * Checks the server for a newer app build and, if the user agrees, downloads, verifies and
 * installs it. checkUpdate posts to the update endpoint on a worker thread and sends the parsed
 * reply to this Handler. handleMessage then runs update on the Handler's Looper thread, comparing
 * the server version with the installed versionCode and showing a dialog. Accepting starts
 * UpdateAsyncTask, which writes the APK to the cache directory and keeps it only when its
 * signatures match the installed app; it then opens the installer and posts a notification. The
 * instance keeps context, dialogs, the task and isShowing across these steps, so checkUpdate must
 * run before any dialog callback uses context.
 */
package com.solderio.common.helper;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.solderio.common.application.BaseApplication;
import com.solderio.common.model.template.SingleResult;
import com.solderio.common.util.GsonUtil;
import com.gm.baby.lib.R;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 检查升级
 * 
 */
public class UpdateHelper extends Handler {

	/**
	 * Copied from checkUpdate; when true, an up-to-date result is announced with a toast instead
	 * of passing silently.
	 */
	private boolean mShowInfo;
	private ProgressDialog mProgressDialog;
	/**
	 * Set by checkUpdate and used later for dialogs, package lookups, the cache directory and the
	 * installer intent.
	 */
	private Context context;
	private NotificationManager mNotificationManager;
	/**
	 * Created lazily in onPostExecute and cleared after it is posted, so each finished download
	 * builds a new one.
	 */
	private Notification mNotification;

	/**
	 * 是否还显示进度
	 */
	private boolean isShowing = true;

	/**
	 * If the reply does not parse to a SingleResult, no message is sent and the check ends without
	 * any feedback.
	 */
	public void checkUpdate( Context context, boolean blShowInfo) {

		this.context = context;
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		HashMap<String, String> paramsDataMap = new HashMap<String, String>();

		mShowInfo = blShowInfo;

		// Gson writes the empty map as {}; paramsMap only serves to hand that string to the worker
		// thread.
		paramsMap.put("data", new Gson().toJson(paramsDataMap, HashMap.class));
		final String json = paramsMap.get("data");
		new Thread(new Runnable() {
			@Override
			public void run() {
				String retStr = ServerBaseHelper.post(ServerBaseHelper.ACTION_UPDATE_CLIENT, json);
				SingleResult result = GsonUtil.json2Obj(retStr, SingleResult.class);
				if (result != null) {
					result.setRetMsg(retStr);
					// arg1 carries result.flag so doResult can choose a case, and retMsg keeps the
					// raw reply. handleMessage runs on the thread whose Looper this Handler was
					// created with, which must be a UI thread for update to show dialogs.
					sendMessage(obtainMessage(ServerBaseHelper.FLAG_CHECK_CLIENT_VER, result.flag, 0, result));
				}
			}
		}).start();
	}

	public int getVersionCode(Context context) {
		// Falls back to 1 if the app's own package can't be found, which makes any server version
		// above 1 look newer.
		int versionCode = 1;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	String getVersionName(Context context) {
		String versionName = "1.0";
		try {
			// Queries a fixed package name rather than the running package, returning "1.0" when
			// that package is not installed.
			versionName = context.getPackageManager().getPackageInfo("com.solderio.parent", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {

		case ServerBaseHelper.FLAG_CHECK_CLIENT_VER:
			doResult(msg);
			break;
		default:
			break;
		}
	}

	private void doResult(Message msg) {
		if (null != msg.obj) {
			SingleResult result = (SingleResult) msg.obj;
			switch (msg.arg1) {

			// Only flag 1 leads to update; any other flag is ignored silently.
			case 1:
				update(result.getMessage());
				break;

			default:
				break;
			}
		}
	}

	UpdateAsyncTask updateAsyncTask;

	@SuppressLint("NewApi")
	private void update(String retMsg) {

		// Gson maps JSON numbers in an untyped map to Double, hence the parseDouble followed by an
		// int cast: an err of 0 arrives as 0.0 and becomes 0.
		HashMap dataMap = GsonUtil.json2Obj(retMsg, HashMap.class);
		if (dataMap == null) {
			return;
		}
		int err = dataMap.get("err") == null ? -1 : (int) Double.parseDouble(dataMap.get("err").toString());
		// A missing err becomes -1, so only an explicit zero lets the check continue.
		if (err != 0) {
			return;
		}
		int ver = dataMap.get("ver") == null ? -1 : (int) Double.parseDouble(dataMap.get("ver").toString());
		int versionCode = getVersionCode(context);
		// With installed version 5, a ver of 5 or 4 counts as up to date and a ver of 6 shows the
		// dialog. A missing ver gives -1, which skips this branch and shows the dialog with
		// version -1.
		if (versionCode >= ver && ver != -1) {
			if (mShowInfo) {
				Toast.makeText(BaseApplication.getInstance().getApplicationContext(), "当前不需要进行升级", Toast.LENGTH_SHORT).show();
			}
		} else {

			AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
			builder.setTitle("外勤千里眼有新版了!");
			String separator = System.getProperty("line.separator");
			String versionName = "外勤千里眼有新版可以下载，是否现在更新？";
			versionName += separator + "版本号:" + ver;

			builder.setMessage(versionName);
			builder.setNegativeButton("下次更新", null);
			builder.setPositiveButton("更新", new OnPositiveClick());
			AlertDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(false);
			// Typing the window as a system alert lets it show from a non-Activity context; this
			// needs the permission to draw over other apps.
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			dialog.show();
		}

	}

	/**
	 * Returns true only when the archive has signatures and its whole signature array equals the
	 * installed app's, in the same order. An unparsable archive or a failed lookup gives false.
	 */
	private boolean isSignedLikeThisApp(File apk) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Opens the package installer on the same cache file that doInBackground writes and makes
	 * readable with chmod.
	 */
	private void installApk() {
		Intent installIntent = new Intent();
		installIntent.setAction(Intent.ACTION_VIEW);
		installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(context.getCacheDir(), "b_p.apk"));
		installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
		context.startActivity(installIntent);
	}

	private class OnPositiveClick implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The task, progress dialog and notification manager are set before execute, because
			// onPreExecute shows mProgressDialog and onPostExecute uses mNotificationManager.
			updateAsyncTask = new UpdateAsyncTask();
			mProgressDialog = new ProgressDialog(context, AlertDialog.THEME_HOLO_LIGHT);
			mProgressDialog.setMessage("下载进度");
			mProgressDialog.setMax(100);
			mProgressDialog.setCancelable(true); // 可点击取消
			mProgressDialog.setIndeterminate(false); // 设置ProgressDialog 的进度条是否不明确
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); // 设置水平进度条
			mProgressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			mProgressDialog.setButton("取消", new CancleDownload());
			// Cancelling with the back key does the same as the cancel button: it interrupts the
			// task, forgets it and clears isShowing, which onPostExecute checks before installing.
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (updateAsyncTask != null) {
						updateAsyncTask.cancel(true);
						updateAsyncTask = null;
					}
					isShowing = false;
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});
			mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			updateAsyncTask.execute();
		}
	}

	private class CancleDownload implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (updateAsyncTask != null) {
				updateAsyncTask.cancel(true);
				updateAsyncTask = null;
			}
			if (dialog != null) {
				dialog.dismiss();
			}
			isShowing = false;
		}
	}

	private class UpdateAsyncTask extends AsyncTask<Void, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// mProgressDialog is assigned in OnPositiveClick just before execute, so it is
			// non-null here.
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
			Log.e("UpdateClientService", "onPreExecute!");
		}

		@Override
		protected String doInBackground(Void... params) {
			Log.e("UpdateClientService", "doInBackground!");
			// The APK is fetched by GET from the same URL used for the version check.
			String downPath = ServerBaseHelper.ACTION_UPDATE_CLIENT;
			HttpGet get = new HttpGet(downPath);
			HttpClient client = new DefaultHttpClient();
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				HttpResponse response = client.execute(get);
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity httpEntity = response.getEntity();
					is = httpEntity.getContent();
					File file = new File(context.getCacheDir(), "b_p.apk");
					// Any earlier download is deleted first, so the new file starts empty.
					if (file.exists() && file.isFile()) {
						file.delete();
					}
					file.createNewFile();
					// 创建一个可以读写的文件的法，
					fos = new FileOutputStream(file);
					// 当数据没有读取完毕，就继续读取,并且写入到文件当中去
					byte[] buffer = new byte[1024];
					int temp = 0;
					long total = httpEntity.getContentLength();
					long progress = 0;
					int progressTemp = 0;
					int lastProgress = 0;
					while (-1 != (temp = is.read(buffer))) {
						fos.write(buffer, 0, temp);
						progress = progress + temp;
						// Percent is bytes read so far divided by the content length: with a total
						// of 2,048,000 and 1,024,000 bytes read, 0.5 * 100 gives 50.
						progressTemp = (int) (((float) progress / (float) total) * 100);
						// Progress is published only when the whole percent changes, so there is
						// at most one update per percent rather than one per 1 KB chunk.
						if (progressTemp != lastProgress) {
							lastProgress = progressTemp;
							publishProgress(progressTemp);
						}
					}
					fos.flush();
					// A file whose signatures don't match the installed app is deleted and the
					// task returns null, so nothing is installed.
					if (!isSignedLikeThisApp(file)) {
						file.delete();
						return null;
					}
					// 让安装程序能读取缓存目录中的安装包
					String command = "chmod 644 " + file.getAbsolutePath();
					Runtime runtime = Runtime.getRuntime();
					runtime.exec(command);
					// "success" is the only non-null result; non-200 replies and I/O errors all
					// end in null.
					return "success";
				}
				return null;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Both streams are closed whatever the outcome; a failure while closing is only
				// logged.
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
			// The progress dialog is dismissed on both success and failure.
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			Log.e("UpdateClientService", "onPostExecute onPostExecute!");
			if (null != result) {
				// A reused notification has its contentView cleared; a newly created one
				// auto-cancels when tapped.
				if (mNotification != null) {
					//消除通知栏
					mNotification.contentView = null;
				} else {
					mNotification = new Notification();
					mNotification.flags = Notification.FLAG_AUTO_CANCEL;
				}

				// isShowing is false after a cancel, which skips both the install and the
				// notification.
				if (isShowing) {
					mNotification.tickerText = context.getString(R.string.app_download_finish);
					mNotification.flags = Notification.FLAG_AUTO_CANCEL;
					Intent installIntent = new Intent();
					installIntent.setAction(Intent.ACTION_VIEW);
					installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Uri uri = Uri.fromFile(new File(context.getCacheDir(), "b_p.apk"));
					installIntent.setDataAndType(uri,
							"application/vnd.android.package-archive");
					PendingIntent pendingIntent =
							PendingIntent.getActivity(context, 1,installIntent,PendingIntent.FLAG_UPDATE_CURRENT);
					mNotification.setLatestEventInfo(context, context.getString(R.string.app_download_finished),
								context.getString(R.string.tip_install_app),pendingIntent);
					// The installer opens at once, and the notification with id 1 lets the user
					// reopen it later; posting again with id 1 replaces the earlier notification.
					installApk();
					mNotificationManager.notify(1, mNotification);
					mNotification = null;
				}
			}
		}
	}

}
