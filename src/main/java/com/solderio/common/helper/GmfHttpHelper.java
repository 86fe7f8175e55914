/*
 * Sends GET and POST requests through one shared xUtils HttpUtils client, with responses delivered
 * as strings to the caller's RequestCallBack. The first construction, whether direct or through
 * getInstance, creates the static client. After that, each request method rebuilds RequestParams
 * from its arguments, resets the cache expiry to 10 seconds and hands the request to send, which
 * delivers the result asynchronously. The request methods are synchronized on the instance, so
 * calls through one instance build their parameters one at a time.
 */
package com.solderio.common.helper;

import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * xutils 的get post 请求 返回类型为String
 */
public class GmfHttpHelper<T> {

	/**
	 * Static, so all instances share one client; the constructor creates it only while it is still
	 * null.
	 */
	public static HttpUtils httpUtils;
	
	private static GmfHttpHelper singleton = null;  
    public static GmfHttpHelper getInstance() {  
        if (singleton == null) {  
            singleton = new GmfHttpHelper();
        }  
        return singleton;  
    }  
    
	public GmfHttpHelper(){
		if(httpUtils == null){
			httpUtils = new HttpUtils();
			httpUtils.configCurrentHttpCacheExpiry(10 * 1000);
		}
	}
	
	/**
	 * File values become body parameters, and every other non-null value becomes a query-string
	 * parameter through toString. Null values are dropped, and a null or empty key becomes "". For
	 * example, {"id": 5, "note": null} yields only the query parameter id=5.
	 */
	public synchronized void get(String url, Map<String,Object> params,RequestCallBack<String> callback){
		
		RequestParams reqParams = new RequestParams();
		Set<Entry<String,Object>> paramsSet = params.entrySet();
		Iterator<Entry<String,Object>> iter = paramsSet.iterator();
		while(iter.hasNext()){
			Entry<String,Object> entry = iter.next();
			final String key = entry.getKey();
			final Object value = entry.getValue();
			if(value instanceof File){
				final File file = (File)value;
				reqParams.addBodyParameter(TextUtils.isEmpty(key)?"":key, file);
				continue;
			}
			if(value != null){
				final String obj = value.toString();
				reqParams.addQueryStringParameter(TextUtils.isEmpty(key)?"":key, obj);
			}
		}
		httpUtils.configCurrentHttpCacheExpiry(10 * 1000);
		httpUtils.send(HttpMethod.GET, url, reqParams, callback);
	}
	
	/**
	 * Every entry becomes a body parameter, with a null key or value sent as an empty string.
	 * Unlike get, no entry is dropped, and a File value is sent as its toString text.
	 */
	public synchronized void post(String url, Map params,RequestCallBack<String> callback){
		RequestParams reqParams = new RequestParams();
		Set<Entry<String,Object>> paramsSet = params.entrySet();
		Iterator<Entry<String,Object>> iter = paramsSet.iterator();
		while(iter.hasNext()){
			Entry<String,Object> entry = iter.next();
			Object obj_key = entry.getKey();
			Object obj_val = entry.getValue();
			reqParams.addBodyParameter(obj_key==null?"":obj_key.toString(), obj_val==null?"":obj_val.toString());
		}
		httpUtils.configCurrentHttpCacheExpiry(10 * 1000);
		httpUtils.send(HttpMethod.POST, url, reqParams, callback);
	}
	
	public synchronized void post(String url,String key,String value, RequestCallBack<String> callback){
		RequestParams reqParams = new RequestParams();
		reqParams.addBodyParameter(key, value);
		httpUtils.configCurrentHttpCacheExpiry(10 * 1000);
		httpUtils.send(HttpMethod.POST, url, reqParams, callback);
	}
	
}
