/*
 * Single holder of one OkHttpClient, created on first use, that sends asynchronous GET requests
 * and hands each result to the OkHttp callback it is given.
 */
package cn.altalor.rce.kit.share.linktask;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpClient {
    private static HttpClient mInstance;
    private OkHttpClient mClient;

    public static HttpClient getInstance() {
        if (mInstance == null) {
            mInstance = new HttpClient();
        }
        return mInstance;
    }

    private HttpClient() {
        mClient = new OkHttpClient();
    }

    public void get(String url, okhttp3.Callback cb) {
        Request request = new Request.Builder().url(url).build();
        // Returns at once, and the response or error reaches cb later.
        mClient.newCall(request).enqueue(cb);
    }
}
