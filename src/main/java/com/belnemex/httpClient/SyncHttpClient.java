/*
 * Runs blocking HTTP GET and POST requests with HttpURLConnection. It returns the body as UTF-8
 * text, or null on any exception or non-2xx status. Each request sends cookies from mCookieManager
 * and stores the cookies from the response, so after setCookieStore a login session is kept in
 * SharedPreferences. execute is synchronized, so one client runs one request at a time, and
 * mResponseCode always belongs to the last request to finish.
 */
package com.belnemex.httpClient;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 同步http客户端: get/post在调用线程上执行, 返回响应内容, 失败时返回null.
 */
public class SyncHttpClient {

    private static final String TAG = "SyncHttpClient";

    /**
     * The default manager keeps cookies in memory only. ACCEPT_ALL stores cookies from any host.
     */
    private CookieManager mCookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
    /**
     * The timeout is in milliseconds and applies to both connecting and reading.
     */
    private int mTimeout = 10 * 1000;
    private int mResponseCode;

    public void setCookieStore(PersistentCookieStore cookieStore) {
        // A new manager replaces the old one, so cookies held only in the previous in-memory store
        // are lost.
        mCookieManager = new CookieManager(cookieStore, CookiePolicy.ACCEPT_ALL);
    }

    public void setTimeout(int timeout) {
        mTimeout = timeout;
    }

    /** 最近一次请求的http状态码, 连接失败时为0 */
    public int getResponseCode() {
        return mResponseCode;
    }

    public String get(String url) {
        return get(url, null);
    }

    public String get(String url, RequestParams params) {
        // GET never sends a body: fields go into the URL after "&" if it already has a query, else
        // after "?". For example, "a?x=1" with "y=2" becomes "a?x=1&y=2". Files are ignored.
        String query = params == null ? "" : params.toQueryString();
        if (query.length() > 0) {
            url += (url.contains("?") ? "&" : "?") + query;
        }
        return execute(url, "GET", null);
    }

    public String post(String url) {
        return post(url, null);
    }

    public String post(String url, RequestParams params) {
        // A POST always sends a body, even an empty one, so the Content-Type header is always set.
        return execute(url, "POST", params == null ? new RequestParams() : params);
    }

    private synchronized String execute(String url, String method, RequestParams params) {
        // Resetting first means any failure before a status arrives leaves the code at 0.
        mResponseCode = 0;
        HttpURLConnection connection = null;
        try {
            // A malformed address throws here and is caught below, so the call returns null.
            URI uri = new URI(url);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(mTimeout);
            connection.setReadTimeout(mTimeout);
            // Only the final response's headers reach the cookie manager.
            connection.setInstanceFollowRedirects(true);
            // The manager returns the matching cookies as header lists, which are copied onto the
            // request.
            Map<String, List<String>> cookies = mCookieManager.get(uri, Collections.<String, List<String>>emptyMap());
            for (Map.Entry<String, List<String>> entry : cookies.entrySet()) {
                for (String value : entry.getValue()) {
                    connection.addRequestProperty(entry.getKey(), value);
                }
            }
            if (params != null) {
                connection.setDoOutput(true);
                OutputStream out;
                if (params.hasFiles()) {
                    // The boundary is built from the current time, so it changes with each
                    // multipart request.
                    String boundary = "----belnemex" + System.currentTimeMillis();
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    out = connection.getOutputStream();
                    params.writeMultipart(out, boundary);
                } else {
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    out = connection.getOutputStream();
                    out.write(params.toQueryString().getBytes("UTF-8"));
                }
                out.close();
            }
            // Reading the status sends the request and waits for the response.
            mResponseCode = connection.getResponseCode();
            // Cookies are stored before the status is checked, so even error responses update the
            // cookie store.
            mCookieManager.put(uri, connection.getHeaderFields());
            if (mResponseCode < 200 || mResponseCode >= 300) {
                return null;
            }
            // readAll closes the stream when it finishes.
            return readAll(connection.getInputStream());
        } catch (Exception e) {
            Log.e(TAG, method + " " + url + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                // Disconnecting in finally frees the connection on every path, including errors.
                connection.disconnect();
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // The body is always decoded as UTF-8, whatever charset the response declares.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
