/*
 * Wraps Gson conversions so that exceptions raised during conversion do not reach the caller. A
 * failed parse prints a stack trace and yields null, and a failed serialization yields an empty
 * string. Each call builds a fresh Gson.
 */
package com.solderio.common.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonUtil {

	@SuppressWarnings("unchecked")
	public static <T> T json2Obj(String strJson, Class<T> cls) {
		Object obj = null;

		try {
			Gson gson = new Gson();
			obj = gson.fromJson(strJson, cls);

		} catch (Exception e) {
			e.printStackTrace();
			obj = null;
		}
		return (T) obj;

	}

	/**
	 * Takes a Type instead of a Class so that a generic target, such as a list of some element
	 * type, keeps its type argument.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T json2Obj(String strJson, Type typeOfT) {
		Object obj = null;

		try {
			Gson gson = new Gson();
			obj = gson.fromJson(strJson, typeOfT);

		} catch (Exception e) {
			e.printStackTrace();
			obj = null;
		}
		return (T) obj;

	}

	public static String obj2Json(Object object, @SuppressWarnings("rawtypes") Class T) {

		String strJson = "";

		try {
			Gson gson = new Gson();
			strJson = gson.toJson(object, T);
		} catch (Exception e) {
			e.printStackTrace();
			strJson = "";
		}

		return strJson;

	}

	public static String obj2Json(Object object, Type typeOfSrc) {

		String strJson = "";

		try {
			Gson gson = new Gson();
			strJson = gson.toJson(object, typeOfSrc);
		} catch (Exception e) {
			e.printStackTrace();
			strJson = "";
		}
		return strJson;

	}

}
