/*
 * Stand-in for xUtils 2.x (com.lidroid.xutils), written for this project: only the members the
 * app calls. send() runs the request on a background thread over HttpURLConnection (the query
 * parameters in the URL; a POST's body parameters as a form, or multipart when a file is among
 * them, while a GET has no body) and
 * hands the outcome to the callback on the main thread. GET replies are kept for the configured
 * time.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpUtils {
    private static final Map<String, Object[]> cache = new HashMap<String, Object[]>();
    private long cacheExpiry = 60 * 1000;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void configCurrentHttpCacheExpiry(long expiry) {
        cacheExpiry = expiry;
    }

    /**
     * Returns nothing and starts a new thread for each call, unlike xUtils 2.x, whose send runs
     * the request on a shared thread pool and returns an HttpHandler through which the request can
     * be cancelled.
     */
    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final ResponseInfo<String> info = execute(method, url, params);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(info);
                        }
                    });
                } catch (final HttpException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e, e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    private ResponseInfo<String> execute(HttpRequest.HttpMethod method, String url, RequestParams params) throws HttpException {
        boolean multipart = false;
        StringBuilder form = new StringBuilder();
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.getQueryParams().entrySet()) {
                query.append(query.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            for (Map.Entry<String, Object> e : params.getBodyParams().entrySet()) {
                if (e.getValue() instanceof File) {
                    multipart = true;
                    continue;
                }
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
            String target = query.length() > 0 ? url + (url.contains("?") ? "&" : "?") + query : url;
            if (method == HttpRequest.HttpMethod.GET) {
                synchronized (cache) {
                    Object[] hit = cache.get(target);
                    if (hit != null && System.currentTimeMillis() < (Long) hit[0]) {
                        return new ResponseInfo<String>(200, (String) hit[1]);
                    }
                }
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
            // The request gets 10-second connect and read timeouts and is tried only once, whereas
            // xUtils 2.x defaults to 15 seconds and retries a failed request through its retry
            // handler.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (method == HttpRequest.HttpMethod.POST) {
                conn.setDoOutput(true);
                if (multipart) {
                    writeMultipart(conn, params);
                } else {
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    conn.getOutputStream().write(form.toString().getBytes("UTF-8"));
                }
            }
            int code = conn.getResponseCode();
            if (code >= 300) {
                throw new HttpException(code, conn.getResponseMessage(), null);
            }
            String body = new String(readAll(conn.getInputStream()), "UTF-8");
            if (method == HttpRequest.HttpMethod.GET) {
                synchronized (cache) {
                    cache.put(target, new Object[]{System.currentTimeMillis() + cacheExpiry, body});
                }
            }
            return new ResponseInfo<String>(code, body);
        } catch (IOException e) {
            throw new HttpException(0, e.getMessage(), e);
        }
    }

    private static void writeMultipart(HttpURLConnection conn, RequestParams params) throws IOException {
        String boundary = "----xutils" + System.currentTimeMillis();
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
        for (Map.Entry<String, Object> e : params.getBodyParams().entrySet()) {
            out.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
            if (e.getValue() instanceof File) {
                File file = (File) e.getValue();
                out.write(("Content-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\"" + file.getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                InputStream in = new FileInputStream(file);
                out.write(readAll(in));
            } else {
                out.write(("Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
                        + e.getValue()).getBytes("UTF-8"));
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.flush();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
