/*
 * Fetches a web page for a link preview and reports the outcome through Callback. start parses the
 * URL, then sends an asynchronous GET with this task as the OkHttp callback. onFailure and
 * onResponse turn network errors, unsuccessful statuses and the parsed page into calls on the
 * Callback methods. The parsed URL is kept so that ParseUtils can use it along with the page body.
 */
package cn.altalor.rce.kit.share.linktask;

import android.content.Context;

import cn.altalor.rce.kit.share.model.Link;
import cn.altalor.rce.kit.share.utils.ParseUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class LinkPreviewTask implements okhttp3.Callback {
    private String mUrl;
    private URL mParsedUrl;
    private Callback mCallback;

    public LinkPreviewTask(Context context, String url, Callback callback) {
        mUrl = url;
        mCallback = callback;
    }

    public void start() {
        try {
            // Parsing first means a malformed string reaches onMalformedUrl without any request
            // being sent.
            mParsedUrl = new URL(mUrl);
            HttpClient.getInstance().get(mUrl, this);
        } catch (MalformedURLException e) {
            mCallback.onMalformedUrl();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        mCallback.onFailed();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (!response.isSuccessful()) {
            // The unsuccessful response is closed here because its body is never read.
            response.close();
            mCallback.onFailed();
        } else {
            ResponseBody body = response.body();

            if (body != null) {
                try {
                    // body.string() reads the whole page into memory, and mParsedUrl was already
                    // set in start before the request went out.
                    Link link = ParseUtils.getLinkData(mParsedUrl, body.string());
                    mCallback.onSuccess(link);
                } catch (IOException e) {
                    // an unreadable body reports a failure
                    mCallback.onFailed();
                }
            }
        }
    }
}
