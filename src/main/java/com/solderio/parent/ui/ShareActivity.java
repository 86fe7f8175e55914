/*
 * Offers sharing the app through WeChat or a text message. onCreate creates a WeChat API object
 * and hands it the launch intent. onNewIntent does the same for intents that arrive when WeChat
 * returns, and the SDK answers through onReq and onResp. weChat goes through shareWX, which sends
 * an image message with a 150-pixel thumbnail to a WeChat chat. sms builds a recommendation text
 * and opens the SMS composer, or, when imgPath is non-empty, an MMS with that image through
 * sendMMS and its fallbacks. shareMsg and isAvilible form a generic ACTION_SEND path that nothing
 * in this class calls.
 */
package com.solderio.parent.ui;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.solderio.parent.helper.ServerHelper;
import com.solderio.common.task.CommonTask;
import com.solderio.common.ui.BaseActivity;
import com.solderio.parent.R;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.platformtools.Util;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

public class ShareActivity extends BaseActivity implements View.OnClickListener,
		IWXAPIEventHandler {

	/**
	 * Width and height in pixels of the WeChat thumbnail. The image is scaled to a 150×150 square
	 * without keeping its aspect ratio.
	 */
	private static final int THUMB_SIZE = 150;
	protected CommonTask commonTask;
	/**
	 * Nothing in this class assigns imgPath or path. While imgPath is empty, sendSMS takes the
	 * plain SMS branch and the message text ends with an empty path.
	 */
	protected String imgPath = "";
	protected String path = "";
	private String msgText = "童迹的分享!";

	// 获取当前sd卡
	private static final String SDCARD_ROOT = Environment
			.getExternalStorageDirectory().getAbsolutePath();

	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.atv_share);
		// 替换为应用申请到的appID
		String APP_ID="YOUR_WECHAT_APP_ID";
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, APP_ID);
		// 从当前应用唤起微信时，会打开一个等待界面，等待微信终端返回结果。当微信处理结束后会重新唤起第三方应用，因此第三方应用需要重写onNewIntent方法。
		api.handleIntent(getIntent(), this);
		initView();
		// super.onCreate runs only after the layout, the click listeners and the WeChat API are in
		// place.
		super.onCreate(savedInstanceState);
	}

	/**
	 * 从微信返回到应用时，应用中需要做的操作
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the intent makes later getIntent calls return the one WeChat sent back.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	private void initView() {
		findViewById(R.id.weChat).setOnClickListener(this);
		findViewById(R.id.sms).setOnClickListener(this);
	}

	@Override
	public void onClick(final View v) {
		int vId = v.getId();

		if (vId == R.id.weChat) {
			weChat();

		} else if (vId == R.id.sms) {
			sms();

		}
	}

	private void sms() {
		String webUrl = ServerHelper.BASE_IP + "/manager/login.htm";
		sendSMS(webUrl);

	}

	/**
	 * 判断是否存在（安装）某一程序
	 * 
	 * @param context
	 * @param packageName
	 * @return
	 */
	public boolean isAvilible(final Context context,
			final String packageName) {
		// Scans every installed package and compares names case-insensitively.
		// getInstalledPackages(0) requests no extra package details.
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		final List<PackageInfo> pinfo = packageManager
				.getInstalledPackages(0);// 获取所有已安装程序的包信息
		for (int i = 0; i < pinfo.size(); i++) {
			if (pinfo.get(i).packageName.equalsIgnoreCase(packageName))
				return true;
		}
		return false;
	}

	private void sendSMS(String webUrl) {
		String smsBody = "我正在使用童迹,觉得真不错,推荐给你哦~ " + path;

		// A non-empty imgPath switches to the MMS path, which attaches the image.
		if (!TextUtils.isEmpty(imgPath)) {
			sendMMS(webUrl);
			return;
		}

		// smsto: with no number opens the composer with the recipient left blank.
		Uri smsToUri = Uri.parse("smsto:");// 联系人地址

		Intent intent = new Intent(Intent.ACTION_VIEW,
				smsToUri);

		intent.putExtra("sms_body", smsBody);// 短信内容

		intent.setType("vnd.android-dir/mms-sms");

		startActivityForResult(intent, 1002);

	}

	private void sendMMS(String webUrl) {

		try {
			String smsBody = "我正在使用童迹,觉得真不错,推荐给你哦~ " + path;

			Intent sendMSGIntent = new Intent(Intent.ACTION_SEND);

			// The share screen is started in a new task.
			sendMSGIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			/*
			 * 内容部分
			 */
			sendMSGIntent.putExtra("sms_body", smsBody);

			sendMSGIntent.putExtra("compose_mode", false);

			/*
			 * mode设置
			 */

			sendMSGIntent.putExtra("exit_on_sent", true);

			/*
			 * 附件设置
			 */

			sendMSGIntent.setType("image/jpeg");

			// The file at imgPath is attached as a file Uri with type image/jpeg.
			sendMSGIntent.putExtra(Intent.EXTRA_STREAM,
					Uri.fromFile(new File(imgPath)));

			/*
			 * 指定发送短信的类
			 */

			sendMSGIntent
					.setClassName("com.android.mms",
							"com.android.mms.ui.ComposeMessageActivity");

			/*
			 * 判断短信应用是否存在
			 */
			if (sendMSGIntent.resolveActivity(getPackageManager()) != null) {
				startActivity(sendMSGIntent);

			} else {
				// 用户可能禁用了信息应用程序或删除.回到默认值并重试...
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("sms_body", smsBody);
				intent.putExtra("compose_mode", false);
				/*
				 * mode设置
				 */

				intent.putExtra("exit_on_sent", true);

				/*
				 * 附件设置
				 */

				intent.setType("image/jpeg");
				intent.setPackage("com.android.mms");
				intent.putExtra(Intent.EXTRA_STREAM,
						Uri.fromFile(new File(imgPath)));

				startActivity(sendMSGIntent);

				// Logs to analytics that the composer class could not be resolved.
				MobclickAgent.reportError(getApplicationContext(),
						getClass().getName() + "-不存在-com.android.mms.ui.ComposeMessageActivity");
			}

		} catch (ActivityNotFoundException e) {
			// Reached when startActivity finds no matching activity. The retry names only the
			// com.android.mms package and leaves the choice of activity to the system.
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);

			// 有些Android版本，没有类：com.android.mms.ui.ComposeMessageActivity;用下面这种方法
			String smsBody = "我正在使用童迹,觉得真不错,推荐给你哦~ " + path;

			try {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("sms_body", smsBody);
				intent.putExtra("compose_mode", false);

				/*
				 * mode设置
				 */

				intent.putExtra("exit_on_sent", true);

				/*
				 * 附件设置
				 */

				intent.setType("image/jpeg");
				/*
				 * 通过Package去获取短信应用的包
				 */

				intent.setPackage("com.android.mms");
				intent.putExtra(Intent.EXTRA_STREAM,
						Uri.fromFile(new File(imgPath)));
				startActivity(intent);
			} catch (Exception e2) {
				e.printStackTrace();
			}
		}
	}

	private void weChat() {
		// The body is the recommendation text followed by path.
		String msgTxt = "我正在使用童迹,觉得真不错,推荐给你哦~ " + path;
		String msgTitle = "分享到...";
		shareWX(msgTitle, msgTxt, imgPath);

	}

	private void shareMsg(String msgTitle, String msgText, String imgPath,
			String packageName, String activityName) {

		// A given package that is not installed stops the share with a toast asking the user to
		// install WeChat. An empty package name skips this check.
		if (!TextUtils.isEmpty(packageName)
				&& !isAvilible(context, packageName)) {
			Toast.makeText(context, "请先安装微信", Toast.LENGTH_SHORT).show();
			return;
		}

		Intent intent = new Intent(Intent.ACTION_SEND);

		// Without an image the share is plain text. Otherwise the file is decoded, inserted into
		// the MediaStore image collection, and attached by that Uri only if the file exists as a
		// regular file.
		if (imgPath == null || imgPath.equals("")) {
			intent.setType("text/plain"); // 纯文本
		} else {
			File f = new File(imgPath);

			Bitmap b = BitmapFactory.decodeFile(imgPath);

			Uri u = Uri.parse(MediaStore.Images.Media.insertImage(
					getContentResolver(), b, null, null));

			if (f != null && f.exists() && f.isFile()) {
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_STREAM, u);
			}
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);

		intent.putExtra(Intent.EXTRA_TEXT, msgText);

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// A package name sends the intent straight to that component, which needs activityName.
		// Otherwise a chooser titled msgTitle lists every app that accepts ACTION_SEND.
		if (!TextUtils.isEmpty(packageName)) {
			ComponentName cop = new ComponentName(packageName, activityName);
			intent.setComponent(cop);

			context.startActivity(intent);
		} else {
			context.startActivity(Intent.createChooser(intent, msgTitle));
		}
	}

	@Override
	protected void refresh(String... param) {

	}

	private void shareWX(String msgTitle, String msgText, String imgPath) {
		// The image is read from this fixed path. If the file is missing, a long toast shows the
		// path and nothing is sent.
		String shareImgFiles = "/screenshot/1441193429198.jpg";

		File file = new File(shareImgFiles);
		if (!file.exists()) {
			String tip = "分享的图片不存在";
			Toast.makeText(this, tip + " path = " + shareImgFiles,
					Toast.LENGTH_LONG).show();
			return;

		}

		WXImageObject imgObj = new WXImageObject();
		imgObj.setImagePath(shareImgFiles);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;

		msg.title = msgTitle;
		msg.description = msgText;

		// The full image is decoded, scaled with filtering to the thumbnail size, and the original
		// is recycled right after scaling, since only the thumbnail is kept.
		Bitmap bmp = BitmapFactory.decodeFile(shareImgFiles);
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
				THUMB_SIZE, true);
		bmp.recycle();
		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction id is "img" plus the current time in milliseconds, so requests sent in
		// different milliseconds get different ids.
		req.transaction = buildTransaction("img");
		req.message = msg;
		// 分享到微信会话
		req.scene = 0;
		api.sendReq(req);
	}

	private String buildTransaction(final String type) {
		// A null type yields just the millisecond timestamp.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	@Override
	public void onReq(BaseReq req) {
		// 微信发送请求到第三方应用时，会回调到该方法
		Toast.makeText(this, "openid = " ,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onResp(BaseResp resp) {
		// 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
		int result = 0;
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			break;
		default:
			break;
		}

		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
	}

}
