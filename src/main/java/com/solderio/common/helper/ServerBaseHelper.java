/*
 * Holds the server endpoint URLs, a blocking form POST, and the cached current User. Every
 * endpoint is BASE_IP plus a path, so the system property read at class load retargets them all
 * together. saveUser and getUser share the static user field and a Base64-encoded JSON copy kept
 * in the "base64" preferences file. getUser falls back to that copy when the cached user has no
 * token. post runs its network I/O on the calling thread, which is why UpdateHelper calls it from
 * a worker thread.
 */
package com.solderio.common.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.solderio.common.application.BaseApplication;
import com.solderio.common.model.User;
import com.solderio.common.util.GsonUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class ServerBaseHelper {

	/**
	 * 软件升级
	 */
	public static final int FLAG_CHECK_CLIENT_VER = 22;
	/**
	 * base ip: the system property "baby.server" when it is set (a test server), else the
	 * app's server.
	 */
	public static final String BASE_IP = System.getProperty("baby.server", "http://203.0.113.10");
	/**
	 * 检查升级地址
	 */
	public static final String ACTION_UPDATE_CLIENT = BASE_IP;

	/**
	 * Like every ACTION_ constant, this is fixed from BASE_IP when the class loads, so setting the
	 * property afterwards changes nothing.
	 */
	public static final String ACTION_RESET = BASE_IP + "/user/resetPassword.json";

	/**
	 * 查询未读的消息通知
	 */
	public static final String ACTION_QUERY_NOTICES = BASE_IP + "/user/queryNotices.json";
	/**
	 * 已读原因通知
	 */
	public static final String ACTION_READ_NOTICES = BASE_IP + "/user/readNotice.json";
	/**
	 * 点赞
	 */
	public static final String ACTION_PARISE_NOTICES = BASE_IP + "/user/pariseNotice.json";
	public static final String ACTION_ACCESSACTIVITY = BASE_IP + "/user/accessActivity.json";
	/**
	 * 与我相关的消息通知
	 */
	public static final String ACTION_QUERY_NOTICES_ME = BASE_IP + "/user/queryNoticeMe.json";
	/**
	 * 通过classid获取老师信息
	 */
	public static final String ACTION_QUERY_TEACHERINFO_BY_CLASSID =BASE_IP + "/school/queryTeacherInfoByClassId.json";
	/**
	 * 查询文章详情
	 */
	public static final String ACTION_DOC_DETAIL_BY_ID = BASE_IP + "/doc/docDetailById.htm";
	/**
	 * 查询全部文档
	 */
	public static final String ACTION_DOC_QUERY_ALL_DOCUMENT = BASE_IP + "/doc/queryAllDocument.json";
	/**
	 * 查询全部Banner列表
	 */
	public static final String ACTION_BANNER_QUERY_BANNERS = BASE_IP + "/banner/queryBanners.json";
	/**
	 * 保存图片
	 */
	public static final String ACTION_ALBUM_SAVE_ALBUM_PIC = BASE_IP + "/album/saveAlbumPic.json";
	/**
	 * 创建相册
	 */
	public static final String ACTION_ALBUM_CREATE_ALBUM = BASE_IP + "/album/createAlbum.json";
	/**
	 * 登出
	 */
	public static final String ACTION_LOGOUT = BASE_IP + "/user/logout.json";
	/**
	 * 编辑相册
	 */
	public static final String ACTION_ALBUM_UPDATE = BASE_IP + "/album/updateAlbum.json";
	/**
	 * 编辑图片
	 */
	public static final String ACTION_ALBUM_UPDATE_ALBUM_PIC = BASE_IP + "/album/updateAlbumPic.json";
	/**
	 * 删除相册
	 */
	public static final String ACTION_ALBUM_DELETE_ALBLUM_BY_ID = BASE_IP + "/album/deleteAlbumByAlbumId.json";
	/**
	 * 删除图片
	 */
	public static final String ACTION_ALBUM_DELETE_ALBUMPIC_BY_PIC_ID = BASE_IP + "/album/deleteAlbumPicByAlbumPicId.json";
	/**
	 * 查询主页信息
	 */
	public static final String ACTION_QUERY_MAIN_INFO = BASE_IP + "/main/queryMainInfo.json";
	/**
	 * 添加收藏
	 */
	public static final String ACTION_FAVORITE_ADD_FAVORITE = BASE_IP + "/favorite/addFavorite.json";
	/**
	 * 删除收藏
	 */
	public static final String ACTION_FAVORITE_DELETE_FAVORITE_BY_ID = BASE_IP + "/favorite/deleteFavoriteByIds.json";
	/**
	 * 查找收藏
	 */
	public static final String ACTION_FAVORITE_QUERY_FAVORITE_BY_TYPE = BASE_IP + "/favorite/queryFavoriteByType.json";
	/**
	 * 活动转发
	 */
	public static final String ACTION_ACTIVITY_FORWARD = BASE_IP + "/user/activityForward.json";
	/**
	 * 下载文件
	 */
	public static final String ACTION_DOWNLOAD_FILE = BASE_IP + "/user/downloadFile.json";

	/**
	 * Process-wide cache written by saveUser and filled lazily by getUser; getUser returns it
	 * directly only when its token is non-empty.
	 */
	public static User user;

	/**
	 * post 请求。
	 */
	public static String post(String servletUrl, String json) {
		// Stays empty unless the server answers 200 with a body, so callers get "" for HTTP
		// errors, timeouts and thrown exceptions alike.
		String responseStr = "";
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setUseExpectContinue(params, true);
		// 设置连接超时和 Socket 超时
		ConnManagerParams.setTimeout(params, 10 * 1000);
		// Waiting for a pooled connection, connecting and reading each time out after 10 seconds,
		// which bounds how long each phase can block the caller.
		HttpConnectionParams.setConnectionTimeout(params,10 * 1000);
		HttpConnectionParams.setSoTimeout(params,10 * 1000);
		HttpClient httpClient = new DefaultHttpClient(params);
		try {
			List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
			// The JSON travels as a single form field named data, URL-encoded as UTF-8 below.
			NameValuePair nameValuePair = new BasicNameValuePair("data", json);
			nameValuePairList.add(nameValuePair);
			HttpPost httpPost = new HttpPost(servletUrl);
			try {
				HttpEntity requestEntity = new UrlEncodedFormEntity(nameValuePairList, "UTF-8");
				httpPost.setEntity(requestEntity);
			} catch (Exception e) {
				// If encoding fails, the exception is only logged and the request is still
				// executed without a body.
				e.printStackTrace();
			}
			HttpResponse response = httpClient.execute(httpPost);
			int statusCode = response.getStatusLine().getStatusCode();
			HttpEntity resEntity = response.getEntity();
			if (HttpStatus.SC_OK == statusCode && null != resEntity) {
				responseStr = EntityUtils.toString(resEntity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each call builds its own DefaultHttpClient, and this shuts it down in every outcome,
			// so nothing is reused between calls.
			httpClient.getConnectionManager().shutdown();
		}
		return responseStr;
	}

	public static void saveUser(User u) {
		// Gives synchronized a non-null monitor when no user is cached yet.
		if (user == null) {
			user = new User();
		}
		synchronized (user) {
			ServerBaseHelper.user = u;
			String json = new Gson().toJson(u);
			SharedPreferences mSharedPreferences = BaseApplication.getInstance().getSharedPreferences("base64",
					Context.MODE_PRIVATE);
			// Base64 with DEFAULT flags inserts line breaks into the encoded text; getUser decodes
			// with the same flags to reverse these steps.
			String personBase64 = new String(Base64.encode(json.getBytes(), Base64.DEFAULT));
			SharedPreferences.Editor editor = mSharedPreferences.edit(); // 获取编辑器
			editor.putString("BABY_PERSON", personBase64);
			// commit writes synchronously, so the stored copy is on disk before saveUser returns.
			editor.commit();
		}
	}

	public static User getUser() {
		// A cached user without a token is not returned; the stored copy is reloaded from
		// preferences instead.
		if (ServerBaseHelper.user != null && !TextUtils.isEmpty(ServerBaseHelper.user.token)) {
			return ServerBaseHelper.user;
		}
		try {
			SharedPreferences mSharedPreferences = BaseApplication.getInstance().getSharedPreferences("base64",
					Context.MODE_PRIVATE);
			String personBase64 = mSharedPreferences.getString("BABY_PERSON", "");
			byte[] input = Base64.decode(personBase64, Base64.DEFAULT);
			String retStr = new String(input);
			ServerBaseHelper.user = GsonUtil.json2Obj(retStr, User.class);
			// A parse that yields null still leaves a fresh User cached and returned, so callers
			// always get a non-null object on this path.
			if (ServerBaseHelper.user == null) {
				ServerBaseHelper.user = new User();
			}
			return ServerBaseHelper.user;
		} catch (Exception e) {
			// Any exception while reading or decoding returns a new User without caching it, so
			// the next call tries the stored copy again.
			e.printStackTrace();
		}
		return new User();
	}
}
