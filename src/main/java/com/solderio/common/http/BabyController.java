package com.solderio.common.http;

import com.google.gson.Gson;
import com.solderio.common.application.BaseApplication;
import com.solderio.common.helper.ServerBaseHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Blocking calls to the server, made from a task's background thread. The map goes as JSON in
 * the form field "data" (ServerBaseHelper.post); the reply's body comes back, or "" on failure.
 */
public class BabyController {
    private static final BabyController instance = new BabyController();

    public static BabyController getInstance() {
        return instance;
    }

    /**
     * Sends the saved user's token and the app's role along, unless the map already holds them.
     */
    public String post(String url, Map params) {
        Map<Object, Object> data = new HashMap<Object, Object>(params);
        if (!data.containsKey("token")) {
            data.put("token", ServerBaseHelper.getUser().token);
        }
        if (!data.containsKey("role")) {
            data.put("role", BaseApplication.role);
        }
        return postExceptTokenAndRole(url, data);
    }

    /**
     * Sends the map as it is.
     */
    public String postExceptTokenAndRole(String url, Map params) {
        String body = ServerBaseHelper.post(url, new Gson().toJson(params));
        return body == null ? "" : body;
    }
}
