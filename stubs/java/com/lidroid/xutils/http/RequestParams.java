/*
 * Stand-in for xUtils 2.x (com.lidroid.xutils), written for this project: the query parameters
 * of a request, and its body parameters, text or files.
 */
package com.lidroid.xutils.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
    final Map<String, Object> bodyParams = new LinkedHashMap<String, Object>();
    final Map<String, String> queryParams = new LinkedHashMap<String, String>();

    public void addQueryStringParameter(String name, String value) {
        queryParams.put(name, value);
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.put(name, value);
    }

    public void addBodyParameter(String name, java.io.File file) {
        bodyParams.put(name, file);
    }

    public Map<String, Object> getBodyParams() {
        return bodyParams;
    }

    public Map<String, String> getQueryParams() {
        return queryParams;
    }
}
