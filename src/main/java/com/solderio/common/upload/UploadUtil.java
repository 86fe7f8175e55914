/*
 * Uploads local files one at a time to a URL as multipart forms, then joins the attachment ids
 * from successful replies into one comma-separated string. The array and list overloads run the
 * same loop. Each non-empty path leads to one HttpClientUtil.submitForm call, and each reply is
 * decoded into a map with GsonUtil.
 */
package com.solderio.common.upload;

import android.text.TextUtils;

import com.solderio.common.util.GsonUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class UploadUtil {
	/**
	 * 数组
	 */
	public static String upload(String url, String[] localPaths) {
		StringBuffer pathSB = new StringBuffer();
		HttpClientUtil chu = new HttpClientUtil();
		// One form object is built before the loop and reused for every path. A file field is
		// added to that same instance before each submit.
		HttpClientUtil.MultipartForm mf = chu.new MultipartForm();
		for (String localPath : localPaths) {
			if (!TextUtils.isEmpty(localPath)) {
				// 添加文件上传表单字段
				mf.addFileField("file", new File(localPath));
				mf.setAction(url);
				String data = HttpClientUtil.submitForm(mf);
				HashMap<String, Object> map = GsonUtil.json2Obj(data, HashMap.class);
				// If a reply does not decode into a map, the whole call returns an empty string
				// and drops any ids gathered for earlier files.
				if (null == map) {
					return "";
				}
				int resultFlag = (map.get("flag") == null) ? -1 : Integer.parseInt(map.get("flag").toString());
				if (resultFlag == 1) {
					String path = (map.get("attachmentId") == null) ? "" : map.get("attachmentId").toString();
					if (!TextUtils.isEmpty(path)) {
						pathSB.append(path).append(",");
					}
				}
			}
		}
		String result = pathSB.toString();
		// Example: ids "a" and "b" build "a,b,", which is trimmed to "a,b". If no id was accepted,
		// the result is an empty string.
		if (result.endsWith(",")) {
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	/**
	 * 集合
	 */
	public static String upload(String url, List<String> localPaths) {
		StringBuffer pathSB = new StringBuffer();
		HttpClientUtil chu = new HttpClientUtil();
		HttpClientUtil.MultipartForm mf = chu.new MultipartForm();
		for (String localPath : localPaths) {
			if (!TextUtils.isEmpty(localPath)) {
				// 添加文件上传表单字段
				mf.addFileField("file", new File(localPath));
				mf.setAction(url);
				String data = HttpClientUtil.submitForm(mf);
				HashMap<String, Object> map = GsonUtil.json2Obj(data, HashMap.class);
				if (null == map) {
					return "";
				}
				int resultFlag = (map.get("flag") == null) ? -1 : Integer.parseInt(map.get("flag").toString());
				if (resultFlag == 1) {
					String path = (map.get("attachmentId") == null) ? "" : map.get("attachmentId").toString();
					if (!TextUtils.isEmpty(path)) {
						pathSB.append(path).append(",");
					}
				}
			}
		}
		String result = pathSB.toString();
		if (result.endsWith(",")) {
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}

}
