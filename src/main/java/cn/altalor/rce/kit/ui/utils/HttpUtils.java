/*
 * Sends HTTP requests to a single server through one shared OkHttpClient held by a lazily created
 * singleton. The base address comes from the system property rce.server. The get, put, post and
 * delete variants each build a Request and hand it to requestAsync. Most variants attach the
 * cached cookie as a Cookie header, the TopicApi variants send a caller-supplied token in the
 * authorization header instead, and getNoHeader sends neither. Every request made through
 * requestAsync passes AuthInterceptor, which posts ReLoginEvent when no cookie is cached but lets
 * the request continue. requestAsync reads the body on an OkHttp thread, picks how to parse it
 * from the callback's declared type argument, and checks the business code. It then hands the
 * outcome to handleSuccess or handleError, which post it to the main thread.
 */
package cn.altalor.rce.kit.ui.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.model.internal.GsonBaseInfo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import io.rong.common.RLog;
import io.rong.eventbus.EventBus;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpUtils {
    private static final String TAG = HttpUtils.class.getSimpleName();
    /**
     * Header name used only by the TopicApi variants, which carry a caller-supplied token instead
     * of the cookie.
     */
    private static final String AUTH_KEY = "authorization";

    /**
     * Content type of every PUT and POST body built here, including the empty body sent when no
     * JSON is given.
     */
    private static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");

    /**
     * Bound to the main looper so that every DataCallBack method runs on the UI thread, never on
     * OkHttp's worker thread.
     */
    private Handler mHandler;
    private Gson mGson;
    /**
     * Read once, when the class is initialised, so setting rce.server afterwards has no effect.
     * Every method joins this prefix to its url argument by plain string concatenation, so the url
     * argument needs its own leading slash.
     */
    public static final String baseUrl = System.getProperty("rce.server", "https://server.example:31443");

    private OkHttpClient mClient;

    /**
     * Created on the first getInstance call and reused afterwards; the client, handler and Gson
     * live as long as it does.
     */
    private static HttpUtils mInstance;

    private HttpUtils() {
        initOkHttp();
        mHandler = new Handler(Looper.getMainLooper());
        mGson = new GsonBuilder().create();
    }

    /**
     * Synchronized so that two threads calling this at the same time cannot build two clients.
     */
    public static synchronized HttpUtils getInstance() {
        if (mInstance == null) {
            mInstance = new HttpUtils();
        }
        return mInstance;
    }

    private void initOkHttp() {
        //日志拦截器（不输出请求头与内容，避免 Cookie 与 token 进入日志）
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> Log.e(TAG, "message==" + message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        // Each timeout is 30 * 1000 = 30000 ms, that is 30 seconds for connecting, reading and
        // writing separately. The logging interceptor is added before AuthInterceptor, so it runs
        // first on each request.
        mClient = new OkHttpClient()
                .newBuilder()
                .readTimeout(30 * 1000l, TimeUnit.MILLISECONDS)
                .connectTimeout(30 * 1000l, TimeUnit.MILLISECONDS)
                .writeTimeout(30 * 1000l, TimeUnit.MILLISECONDS)

                .addInterceptor(loggingInterceptor)
                //检查登录状态
                .addInterceptor(new AuthInterceptor())

                //https 证书与主机名校验
                .sslSocketFactory(SSLSocketClient.getSSLSocketFactory())
                .hostnameVerifier(SSLSocketClient.getHostnameVerifier())
                .build();

    }


    /**
     * Runs on an OkHttp thread for every call made through mClient, including getNoHeader and the
     * TopicApi variants, which send no cookie.
     */
    public class AuthInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // Logs only whether a cookie is present, never its value.
            RLog.e(TAG, "AuthInterceptor  ===" + (TextUtils.isEmpty(CacheTask.getInstance().getCookie()) ? "empty" : "set"));

            // Posting ReLoginEvent does not stop the request: proceed below still sends it,
            // possibly without a usable cookie.
            if (TextUtils.isEmpty(CacheTask.getInstance().getCookie())) {
                //等于空，重新登录
                EventBus.getDefault().post(new ReLoginEvent());
            }

            return chain.proceed(request);
        }

    }

    /**
     * 回调接口
     *
     * @param <T>
     */
    public interface DataCallBack<T> {
        /**
         * 错误时回调
         *
         * @param code
         * @param message
         */
        void onError(int code, String message);

        /**
         * 成功时回调
         *
         * @param result
         */
        void onSuccess(T result);

    }

    /**
     * get 方法
     *
     * @param url
     * @param callBack
     * @param <T>
     */
    public <T> void get(String url, DataCallBack<T> callBack) {
        get(url, null, callBack);
    }

    /**
     * get 方法
     *
     * @param url
     * @param params
     * @param callBack
     * @param <T>
     */
    public <T> void get(String url, Map<String, String> params, DataCallBack<T> callBack) {
        Request.Builder builder = new Request.Builder();
        // HttpUrl.parse returns null when baseUrl + url is not a valid http or https URL, and
        // newBuilder then throws NullPointerException on the caller's thread before any request is
        // queued.
        HttpUrl.Builder httpBuilder = HttpUrl.parse(baseUrl + url).newBuilder();
        if (params != null) {
            // Each entry becomes one query parameter, percent-encoded by addQueryParameter, in the
            // map's iteration order.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // null 和 "" 请注意传参不存在
                httpBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        // When no cookie is cached, the header is still sent, with an empty value, rather than
        // being left out.
        builder.url(httpBuilder.build()).get().header("Cookie",TextUtils.isEmpty(CacheTask.getInstance().getCookie())?"":CacheTask.getInstance().getCookie());

        requestAsync(builder.build(), callBack);
    }

    /**
     * get 方法
     *
     * @param url
     * @param params
     * @param callBack 不需要头部认证
     * @param <T>
     */
    public <T> void getNoHeader(String url, Map<String, String> params, DataCallBack<T> callBack) {
        Request.Builder builder = new Request.Builder();
        HttpUrl.Builder httpBuilder = HttpUrl.parse(baseUrl + url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // null 和 "" 请注意传参不存在
                httpBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        // Same as get but with no Cookie header.
        builder.url(httpBuilder.build()).get();

        requestAsync(builder.build(), callBack);
    }

    /**
     * get 方法
     *
     * @param url
     * @param token 认证头
     * @param params
     * @param callBack
     * @param <T>
     */
    public <T> void getTopicApi(String url, String token, Map<String, String> params, DataCallBack<T> callBack) {
        Request.Builder builder = new Request.Builder();
        HttpUrl.Builder httpBuilder = HttpUrl.parse(baseUrl + url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // null 和 "" 请注意传参不存在
                httpBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        // header() replaces any earlier authorization value, and the token is sent exactly as
        // given.
        builder.url(httpBuilder.build()).get().header(AUTH_KEY, token);

        requestAsync(builder.build(), callBack);
    }

    /**
     * @param url
     * @param callBack
     * @param <T>
     */
    public <T> void put(String url, DataCallBack<T> callBack) {
        // Sends an empty body with the JSON content type.
        put(url, "", callBack);
    }

    public <T> void put(String url, Map<String, Object> params, DataCallBack<T> callBack) {
        // Gson turns the map into an object, for example {name=x} becomes {"name":"x"}.
        String json = params == null ? null : mGson.toJson(params);
        put(url, json, callBack);
    }

    public <T> void put(String url, String json, DataCallBack<T> callBack) {
        // Built from the url string directly rather than through HttpUrl, so any query string must
        // already be encoded in url. Request.Builder.url throws IllegalArgumentException on an
        // invalid address.
        Request request = new Request.Builder()
                .url(baseUrl + url)
                .header("Cookie",TextUtils.isEmpty(CacheTask.getInstance().getCookie())?"":CacheTask.getInstance().getCookie())
                .put(RequestBody.create(JSON, json))
                .build();
        requestAsync(request, callBack);
    }

    /**
     * @param url
     * @param callBack
     * @param <T>
     */
    public <T> void post(String url, DataCallBack<T> callBack) {
        // Sends an empty body with the JSON content type.
        post(url, "", callBack);
    }

    public <T> void post(String url, Map<String, Object> params, DataCallBack<T> callBack) {
        String json = params == null ? null : mGson.toJson(params);
        post(url, json, callBack);
    }

    public <T> void post(String url, String json, DataCallBack<T> callBack) {
        Request request = new Request.Builder()
                .url(baseUrl + url)
                .header("Cookie",TextUtils.isEmpty(CacheTask.getInstance().getCookie())?"":CacheTask.getInstance().getCookie())
                .post(RequestBody.create(JSON, json))
                .build();
        requestAsync(request, callBack);
    }

    public <T> void postTopicApi(String url, String token, String json, DataCallBack<T> callBack) {
        // No Cookie header here; the caller-supplied token is the only credential sent.
        Request request = new Request.Builder()
                .url(baseUrl + url)

                .header(AUTH_KEY, token)
                .post(RequestBody.create(JSON, json))
                .build();
        requestAsync(request, callBack);
    }

    /**
     * delete 方法
     *
     * @param url
     * @param callBack
     * @param <T>
     */
    public <T> void delete(String url, DataCallBack<T> callBack) {
        delete(url, null, callBack);
    }

    /**
     * delete 方法
     *
     * @param url
     * @param params
     * @param callBack
     * @param <T>
     */
    public <T> void delete(String url, Map<String, String> params, DataCallBack<T> callBack) {
        Request.Builder builder = new Request.Builder();
        // Builds the query the same way as get and sends a DELETE with no body.
        HttpUrl.Builder httpBuilder = HttpUrl.parse(baseUrl + url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // null 和 "" 请注意传参不存在
                httpBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        builder.url(httpBuilder.build()).delete().header("Cookie",TextUtils.isEmpty(CacheTask.getInstance().getCookie())?"":CacheTask.getInstance().getCookie());
        requestAsync(builder.build(), callBack);
    }

    /**
     * delete 方法
     *
     * @param url
     * @param token 认证头
     * @param params
     * @param callBack
     * @param <T>
     */
    public <T> void deleteTopicApi(String url, String token, Map<String, String> params, DataCallBack<T> callBack) {
        Request.Builder builder = new Request.Builder();
        HttpUrl.Builder httpBuilder = HttpUrl.parse(baseUrl + url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // null 和 "" 请注意传参不存在
                httpBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        // Same shape as getTopicApi but with the DELETE method.
        builder.url(httpBuilder.build()).delete().header(AUTH_KEY, token);
        requestAsync(builder.build(), callBack);
    }

    /**
     * 异步请求
     *
     * @param request
     * @param callBack
     * @param <T>
     */
    public <T> void requestAsync(Request request, final DataCallBack<T> callBack) {
        // With a null callback the request is not sent at all, not sent and ignored.
        if (callBack == null) return;
        // enqueue returns at once; the two methods below run later on an OkHttp dispatcher thread.
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Any transport failure, such as a timeout or refused connection, is reported as
                // code -1.
                handleError(callBack, -1, "网络异常");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body into memory and closes it, so the body cannot be
                // read a second time.
                String json = response.body().string();
                // For a non-2xx status the body is expected to hold a code and a message. If the
                // body is empty, fromJson returns null and getCode throws; that exception, or bad
                // JSON, is caught below and reported as -1.
                if (!response.isSuccessful()) {
                    try {
                        GsonBaseInfo baseInfo = mGson.fromJson(json, GsonBaseInfo.class);
                        handleError(callBack, baseInfo.getCode(), baseInfo.getMsg());
                    } catch (Exception e) {
                        handleError(callBack, -1, "数据异常");
                    }
                } else {
                    // 按回调声明的泛型类型解析返回数据
                    Type type = ((ParameterizedType) callBack.getClass().getGenericInterfaces()[0])
                            .getActualTypeArguments()[0];
                    // The type read above is the first type argument of the first interface the
                    // callback's class implements. For MyService's anonymous
                    // DataCallBack<TokenBean> it is TokenBean, which selects the second branch
                    // below.
                    try {

                        // A GsonBaseInfo callback receives the whole envelope, and only code 10000
                        // counts as success.
                        if (type instanceof Class && type.equals(GsonBaseInfo.class)) {
                            GsonBaseInfo baseInfo = mGson.fromJson(json, GsonBaseInfo.class);
                            if (baseInfo.getCode() == 10000) {
                                handleSuccess(callBack, baseInfo);
                            } else {
                                handleError(callBack, baseInfo.getCode(), baseInfo.getMsg());
                            }
                        } else if (type instanceof Class && type.equals(TokenBean.class)) {
                            // A TokenBean callback receives the whole bean on code 10000; any
                            // other code is reported with the fixed text instead of a server
                            // message.
                            TokenBean tokenBean = mGson.fromJson(json, TokenBean.class);
                            if (tokenBean.getCode() == 10000) {
                                handleSuccess(callBack, tokenBean);
                            } else {
                                handleError(callBack, tokenBean.getCode(), "数据异常");
                            }

                        } else {

                            // ResultType asks Gson for GsonResult parameterised by the callback's
                            // type. For example, a callback typed PermissonBean.ResultBean gets
                            // its result field parsed as that class, and only that field reaches
                            // onSuccess.
                            GsonResult<T> result = mGson.fromJson(json, new ResultType(type));
                            // This branch accepts 10000 or 20000 as success, while the two
                            // branches above accept only 10000.
                            if (result.getCode() == 10000 || result.getCode() == 20000) {
                                // Serialises the parsed result back to JSON just to log it, on
                                // every success.
                                RLog.e(TAG,"baseInfo=="+mGson.toJson(result.getResult()));
                                handleSuccess(callBack, result.getResult());
                            } else {
                                handleError(callBack, result.getCode(), result.getMsg());
                                RLog.e(TAG, "The error code is " + result.getCode());
                                RLog.e(TAG, "The error msg is " + result.getMsg());
                            }
                        }

                    } catch (JsonSyntaxException | NullPointerException e) {
                        // An empty body parses to null, which the code check above dereferences.
                        handleError(callBack, -1, "数据异常");
                    }
                }
            }
        });

    }

    private <T> void handleError(final DataCallBack<T> callBack, final int code, final String message) {
        // The callback runs after onResponse has returned, on the main thread.
        mHandler.post(() -> callBack.onError(code, message));
    }

    /**
     * The cast to T is unchecked; it holds because each parse branch above produces the type the
     * callback declared.
     */
    private <T> void handleSuccess(final DataCallBack<T> callBack, final Object result) {
        mHandler.post(() -> callBack.onSuccess((T) result));
    }

    /**
     * A minimal ParameterizedType that tells Gson to parse GsonResult with exactly one type
     * argument, the one given to the constructor.
     */
    private static class ResultType implements ParameterizedType {
        private final Type type;

        public ResultType(Type type) {
            this.type = type;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{type};
        }

        @Override
        public Type getOwnerType() {
            // Null owner means GsonResult is treated as a top-level class.
            return null;
        }

        @Override
        public Type getRawType() {
            return GsonResult.class;
        }
    }
}
