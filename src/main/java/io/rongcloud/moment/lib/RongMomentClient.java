/*
 * A single shared client that sends moment requests over OkHttp with the current user's
 * credentials as headers and keeps one database helper per signed-in user. init has to run first
 * so the headers and the database are set. Asynchronous calls go through enqueue, which parses the
 * JSON wrapper with Gson and hands success or failure to the callback on the main thread, while
 * uploadFile blocks its caller. init and the database read are synchronized because the state is
 * shared across threads.
 */
package io.rongcloud.moment.lib;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import cn.altalor.rce.kit.ui.utils.GsonResult;
import cn.altalor.rce.kit.ui.utils.HttpUtils;

import io.rongcloud.moment.lib.db.DbHelper;
import io.rongcloud.moment.lib.executor.UiThreadExecutor;
import io.rongcloud.moment.lib.model.repo.FeedNewRepo;
import io.rongcloud.moment.lib.model.repo.UnreadCountRepo;
import io.rongcloud.moment.lib.net.callback.MomentUICallback;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Client of the moment service. It talks HTTP to the app's server (the address HttpUtils uses)
 * and keeps the signed-in user's moment database.
 * Every answer is a GsonResult; a code other than 10000 is a failure.
 */
public class RongMomentClient {
    private static final String BASE_URL = HttpUtils.baseUrl;
    private static final int CODE_SUCCESS = 10000;

    /**
     * An eagerly created singleton; every caller shares its HTTP client, Gson instance and
     * credentials.
     */
    private static final RongMomentClient INSTANCE = new RongMomentClient();

    private final OkHttpClient httpClient = new OkHttpClient();
    private final Gson gson = new Gson();
    private String appKey;
    private String cookie;
    private String userId;
    private DbHelper dbHelper;

    public static RongMomentClient getInstance() {
        return INSTANCE;
    }

    /**
     * Sets the credentials sent with every request and opens the user's own database. A new user
     * closes the previous user's database.
     */
    public synchronized void init(Context context, String appKey, String cookie, String userId) {
        this.appKey = appKey;
        this.cookie = cookie;
        // The helper is rebuilt only on the first call or for a different user; a repeated init
        // with the same id just refreshes the key and cookie.
        if (dbHelper == null || !userId.equals(this.userId)) {
            if (dbHelper != null) {
                dbHelper.close();
            }
            // The application context is passed so the helper does not hold on to the calling
            // activity.
            dbHelper = new DbHelper(context.getApplicationContext(), userId);
        }
        this.userId = userId;
    }

    /**
     * The newest stored feed's id, or null when none is stored or no user has signed in yet.
     */
    public synchronized String getLastFeedIdFromDb() {
        if (dbHelper == null) {
            return null;
        }
        String feedId = null;
        // Sorts by create time descending and limits the result to one row, so the first row is
        // the newest feed.
        Cursor cursor = dbHelper.getReadableDatabase().query(DbHelper.FeedEntry.TABLE_NAME,
                new String[]{DbHelper.FeedEntry.COLUMN_NAME_FEED_ID}, null, null, null, null,
                DbHelper.FeedEntry.COLUMN_NAME_CREATE_TIME + " DESC", "1");
        if (cursor.moveToFirst()) {
            feedId = cursor.getString(0);
        }
        cursor.close();
        return feedId;
    }

    /**
     * Asks whether feeds newer than feedId exist; with a null feedId, whether any feed exists.
     */
    public void getFeedNew(String feedId, MomentUICallback<FeedNewRepo> callback) {
        // The builder encodes the feed id as a query parameter.
        HttpUrl.Builder url = HttpUrl.get(BASE_URL + "/moment/api/feed/new").newBuilder();
        if (feedId != null) {
            url.addQueryParameter("feed_id", feedId);
        }
        enqueue(newRequest(url.build()).get().build(), FeedNewRepo.class, callback);
    }

    public void getUnreadCount(MomentUICallback<UnreadCountRepo> callback) {
        enqueue(newRequest(HttpUrl.get(BASE_URL + "/moment/api/unread/count")).get().build(),
                UnreadCountRepo.class, callback);
    }

    /**
     * Uploads one file on the calling thread and returns the URL the service stores it under.
     */
    public String uploadFile(String fileName, String mimeType, byte[] content) throws IOException {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", fileName, RequestBody.create(MediaType.parse(mimeType), content))
                .build();
        Request request = newRequest(HttpUrl.get(BASE_URL + "/moment/api/file/upload")).post(body).build();
        // try-with-resources closes the response even when the answer is refused and an exception
        // is thrown.
        try (Response response = httpClient.newCall(request).execute()) {
            GsonResult<UploadRepo> answer = parse(response.body().string(), UploadRepo.class);
            // A missing wrapper, a non-success code or a missing result all become an IOException
            // carrying the code and message.
            if (answer == null || answer.getCode() != CODE_SUCCESS || answer.getResult() == null) {
                throw new IOException("upload refused: " + (answer == null ? "no answer" : answer.getCode() + " " + answer.getMsg()));
            }
            return answer.getResult().url;
        }
    }

    private Request.Builder newRequest(HttpUrl url) {
        // String.valueOf turns a value that init has not set yet into the text null instead of
        // passing null to header.
        return new Request.Builder().url(url)
                .header("rcm-appkey", String.valueOf(appKey))
                .header("rcm-userid", String.valueOf(userId))
                .header("rcm-cookie", String.valueOf(cookie));
    }

    private <T> void enqueue(Request request, Class<T> resultClass, MomentUICallback<T> callback) {
        // OkHttp runs these callbacks on its own thread, so every outcome is reposted to the main
        // thread through UiThreadExecutor.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                UiThreadExecutor.runTask(() -> callback.onErrorOnUiThread(-1, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                GsonResult<T> answer;
                try {
                    answer = parse(response.body().string(), resultClass);
                } catch (RuntimeException e) {
                    answer = null;
                }
                if (answer != null && answer.getCode() == CODE_SUCCESS && answer.getResult() != null) {
                    T result = answer.getResult();
                    UiThreadExecutor.runTask(() -> callback.onSuccessOnUiThread(result));
                } else {
                    // Code -1 marks an unreadable answer, the same code onFailure sends for
                    // transport failures.
                    int code = answer == null ? -1 : answer.getCode();
                    String msg = answer == null ? "unreadable answer" : answer.getMsg();
                    UiThreadExecutor.runTask(() -> callback.onErrorOnUiThread(code, msg));
                }
            }
        });
    }

    private <T> GsonResult<T> parse(String json, Class<T> resultClass) {
        // Builds the runtime type GsonResult<resultClass> so Gson fills the result field with the
        // requested class; Class<T> alone would lose the type parameter.
        Type type = TypeToken.getParameterized(GsonResult.class, resultClass).getType();
        return gson.fromJson(json, type);
    }

    /**
     * Only the url field of the upload answer's result is read.
     */
    private static class UploadRepo {
        String url;
    }
}
