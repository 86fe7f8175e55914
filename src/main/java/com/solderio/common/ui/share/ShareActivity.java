/*
 * Share screen with two buttons. The WeChat button sends a message text, plus an image when
 * imgPath names an existing file, straight to WeChat's share screen through an explicit
 * ACTION_SEND intent. The SMS button opens an SMS composer with the same text, or an MMS with the
 * image when imgPath is set. imgPath and path come from the launching intent and are read once in
 * initView, and path is appended to every message body. A WeChat SDK client, whose app id depends
 * on BaseApplication.role, also takes incoming intents and shows the SDK's requests and response
 * codes as toasts.
 */
package com.solderio.common.ui.share;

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

import com.solderio.common.helper.ServerBaseHelper;
import com.solderio.common.application.BaseApplication;
import com.solderio.common.task.CommonTask;
import com.solderio.common.ui.BaseActivity;
import com.gm.baby.lib.R;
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

@SuppressWarnings("deprecation")
public class ShareActivity extends BaseActivity implements View.OnClickListener,IWXAPIEventHandler{

	private IWXAPI api;
	protected CommonTask commonTask;
	/**
	 * Local path of the image to share. It can become null, because initView overwrites this
	 * default with the extra even when the extra is missing.
	 */
	protected String imgPath = "";
	/**
	 * Suffix for every share body. initView turns a missing or empty extra into "".
	 */
	protected String path = "";
	private String msgText = "童迹的分享!";
	private static final String SDCARD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Edge length in pixels of the square WeChat thumbnail. Any image is scaled to 150 by 150,
	 * whatever its aspect ratio.
	 */
	private static final int THUMB_SIZE = 150;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.atv_share);
		String appId = "YOUR_WECHAT_APP_ID";
		// Role "1" selects the second app id; any other role, including null, keeps the first.
		if ("1".equals(BaseApplication.role)) {
			appId = "YOUR_WECHAT_APP_ID_2";
		}
		api = WXAPIFactory.createWXAPI(this, appId);
        // Passes the launching intent to the SDK, which calls onReq or onResp on this activity
        // when the intent carries a WeChat message.
        api.handleIntent(getIntent(), this);
		initView();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent calls see the new one. initView is
		// not run again, so imgPath and path keep their first values.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	private void initView() {
		
		imgPath = getIntent().getStringExtra("imgPath");
		path = getIntent().getStringExtra("path");
		path = TextUtils.isEmpty(path) ? "" : path;
		findViewById(R.id.weChat).setOnClickListener(this);
		findViewById(R.id.sms).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if(vId == R.id.weChat) {
			weChat();
		} else if(vId == R.id.sms) {
			sms();
		}
	}
	
	/**分享短信*/
	private void sms() {
		sendSMS(ServerBaseHelper.BASE_IP + "/manager/login.htm");
	}
	
	/**通过判断包名，识别是否安装某个应用*/
	public boolean isAvilible(Context context, String packageName){
		final PackageManager packageManager = context.getPackageManager();//获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
		for(int i = 0; i < pinfo.size(); i++){
			if(pinfo.get(i).packageName.equalsIgnoreCase(packageName)){
				return true;
			}
		}
		return false;
	}

	private void sendSMS(String webUrl){
		String msgText = "我正在使用童迹,觉得真不错,推荐给你哦~ " + path;
		// Any non-empty imgPath goes the MMS way, even if no file exists there. Otherwise the SMS
		// composer opens with the body prefilled through "sms_body", using request code 1002.
		if(!TextUtils.isEmpty(imgPath)) {
			sendMMS(webUrl);
		} else {
			Uri smsToUri = Uri.parse("smsto:");
			Intent intent = new Intent(Intent.ACTION_VIEW,smsToUri);
			intent.putExtra("sms_body", msgText);
			intent.setType("vnd.android-dir/mms-sms");
			startActivityForResult(intent, 1002);
		}
	}
	
	/**发送彩信*/
	private void sendMMS(String webUrl) {
		try {
			String mmsBody = "我正在使用童迹,觉得真不错,推荐给你哦~ " + path;
			Intent sendMSGIntent = new Intent(Intent.ACTION_SEND); 
	        sendMSGIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
	        sendMSGIntent.putExtra("sms_body", mmsBody);   
	        sendMSGIntent.putExtra("compose_mode", false); // 表示彩信直接发送，而不是进入编辑面板   
	        sendMSGIntent.putExtra("exit_on_sent", true);   
			sendMSGIntent.setType("image/jpeg");//设置分享图片
			sendMSGIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imgPath)));
	        sendMSGIntent.setClassName("com.android.mms", "com.android.mms.ui.ComposeMessageActivity");

	        // resolveActivity is checked first so that a device without the stock compose screen
	        // takes the package-only intent below instead of throwing.
	        if(sendMSGIntent.resolveActivity(getPackageManager()) != null) {
				startActivity(sendMSGIntent); 
	        } else {
    			Intent intent = new Intent(Intent.ACTION_SEND); 
    	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
    	        intent.putExtra("sms_body", mmsBody);   
    	        intent.putExtra("compose_mode", false); // 表示彩信直接发送，而不是进入编辑面板   
    	        intent.putExtra("exit_on_sent", true);   
    			intent.setType("image/jpeg");//设置分享图片
    			intent.setPackage("com.android.mms"); //设置要打开的包名
    			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imgPath)));
    			startActivity(intent); 
    			// Reported after the package-only intent starts, so analytics record which devices
    			// lack the compose screen.
    			MobclickAgent.reportError(getApplicationContext(), getClass().getName() + "-不存在-com.android.mms.ui.ComposeMessageActivity");
	        }
		} catch(ActivityNotFoundException e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
			String mmsBody = "我正在使用童迹,觉得真不错,推荐给你哦~ " + path;
			try {
    			Intent intent = new Intent(Intent.ACTION_SEND); 
    	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
    	        intent.putExtra("sms_body", mmsBody);   
    	        intent.putExtra("compose_mode", false); // 表示彩信直接发送，而不是进入编辑面板   
    	        intent.putExtra("exit_on_sent", true);   
    			intent.setType("image/jpeg");//设置分享图片
    			intent.setPackage("com.android.mms"); //设置要打开的包名
    			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imgPath)));
	        	startActivity(intent);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**分享微信*/
	private void weChat() {
		String body = "我正在使用童迹,觉得真不错,推荐给你哦~ " + path;
		//联系人是根据包名、Activity名判断的。如ComponentName cn = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
		shareMsg("分享到...", body, imgPath, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
	}
	
	/**
	 * Builds one ACTION_SEND intent, text only when imgPath is null or empty. A non-empty
	 * packageName must be installed, or a toast asks the user to install WeChat and nothing
	 * starts. An empty packageName opens the system chooser instead of a fixed component.
	 */
	private void shareMsg(String msgTitle, String msgText, String imgPath, String packageName, String activityName) {  
		if(!TextUtils.isEmpty(packageName) && !isAvilible(context, packageName)) {
			Toast.makeText(context, "请先安装微信", Toast.LENGTH_SHORT).show();
			return;
		}
	    Intent intent = new Intent(Intent.ACTION_SEND);  
	    if (imgPath == null || imgPath.equals("")) {  
	        intent.setType("text/plain"); // 纯文本  
	    } else {  
	        Bitmap bitmap = BitmapFactory.decodeFile(imgPath);  
	        String inserted = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null,null);
	        // When insertImage returns null, the raw file URI is attached instead.
	        Uri uriToImage = inserted == null ? Uri.fromFile(new File(imgPath)) : Uri.parse(inserted);
	        File f = new File(imgPath);  
	        boolean isFileExist = (f != null && f.exists() && f.isFile());  
	        // If the path is not an existing file, no type or stream is set, and only the subject
	        // and text go out.
	        if (isFileExist) {  
	            intent.setType("image/*");  
	            intent.putExtra(Intent.EXTRA_STREAM, uriToImage);  
	        }  
	    }  
	    intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);  
	    intent.putExtra(Intent.EXTRA_TEXT, msgText);  
	    // setFlags replaces any flags set earlier on this intent.
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	    if (TextUtils.isEmpty(packageName)) {  
	        context.startActivity(Intent.createChooser(intent, msgTitle));
	    } else {  
	        intent.setComponent(new ComponentName(packageName, activityName));  
	        context.startActivity(intent);  
	    }         
	} 
	
	@Override
	protected void refresh(String... params) {
		
	}
	
	/**
	 * Sends an image message through the WeChat SDK with scene 0. A missing file only shows a
	 * toast with the path. Otherwise the image path and a 150 by 150 thumbnail are sent.
	 */
	private void shareWX(String msgTitle, String msgText, String imgPath) {
		File file = new File(imgPath);
		if(!file.exists()) {
			String tip = "分享的图片不存在";
			Toast.makeText(this, tip + " path = " + imgPath, Toast.LENGTH_LONG).show();
		} else {
			WXImageObject imgObj = new WXImageObject();
			imgObj.setImagePath(imgPath);
			
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgObj;
			msg.title = msgTitle;
			msg.description = msgText;
			
			Bitmap bmp = BitmapFactory.decodeFile(imgPath);
			// If decodeFile returns null for a file it cannot decode, createScaledBitmap throws
			// here.
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
			// The full bitmap is recycled right after scaling, so only the thumbnail may be used
			// from here on.
			bmp.recycle();
			msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("img");
			req.message = msg;
			req.scene = 0;
			api.sendReq(req);
		}
	}
	
	private String buildTransaction(final String type) {
	     // Adds the current time in milliseconds to the type, so "img" at 1234 ms gives "img1234",
	     // and a null type gives just "1234". Two requests made in the same millisecond get the
	     // same tag.
	     return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	@Override
	public void onReq(BaseReq req) {
		// The toast text is fixed and shows nothing from req.
		Toast.makeText(this, "openid = ", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onResp(BaseResp resp) {
		// Shows the raw numeric errCode from the SDK response without interpreting it.
		Toast.makeText(this, String.valueOf(resp.errCode), Toast.LENGTH_LONG).show();
	}

}
