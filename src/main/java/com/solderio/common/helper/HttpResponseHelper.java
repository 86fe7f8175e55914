/*
 * Turns the string body of an xUtils response into a typed object through GsonUtil, returning null
 * without parsing when the body is null or empty; the Type overload lets callers name generic
 * targets such as parameterized lists.
 */
package com.solderio.common.helper;

import android.text.TextUtils;

import com.solderio.common.util.GsonUtil;
import com.lidroid.xutils.http.ResponseInfo;

import java.lang.reflect.Type;

public class HttpResponseHelper {
	
	public static <T> T getResult(ResponseInfo<String> responseInfo,Class<T> clazz){
		final String strJson = responseInfo.result;
		if(TextUtils.isEmpty(strJson)) return null;
		return GsonUtil.json2Obj(strJson,clazz);
	}
	
	public static <T> T getResult(ResponseInfo<String> responseInfo,Type type){
		final String strJson = responseInfo.result;
		if(TextUtils.isEmpty(strJson)) return null;
		return GsonUtil.json2Obj(strJson,type);
	}

}
