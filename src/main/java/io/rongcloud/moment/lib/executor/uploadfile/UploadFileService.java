/*
 * Reads each picture URI fully into memory through the content resolver, uploads it synchronously
 * with the shared moment client, and collects the returned URLs in order. The first read or upload
 * failure reports one error code and stops. Only a complete pass calls uploadImageCallback. The
 * URI list is copied at construction.
 */
package io.rongcloud.moment.lib.executor.uploadfile;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import io.rong.common.RLog;
import io.rongcloud.moment.lib.RongMomentClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads pictures one after another to the moment service; run it on a worker thread. The
 * "ADD" entry of the publishing screen's list is not a picture and is skipped.
 */
public class UploadFileService implements Runnable {
    private static final String TAG = "UploadFileService";
    private static final String ITEM_ADD = "ADD";

    private final Context context;
    private final List<String> uris;
    private final UploadImageListener listener;

    public UploadFileService(Context context, List<String> uris, UploadImageListener listener) {
        this.context = context;
        this.uris = new ArrayList<>(uris);
        this.listener = listener;
    }

    @Override
    public void run() {
        ContentResolver resolver = context.getContentResolver();
        List<String> urls = new ArrayList<>();
        for (String item : uris) {
            // The add-button placeholder is skipped, so the list [ADD, a, b] uploads two files.
            if (ITEM_ADD.equals(item)) {
                continue;
            }
            Uri uri = Uri.parse(item);
            byte[] content;
            try {
                content = read(resolver, uri);
            } catch (IOException | SecurityException e) {
                RLog.e(TAG, "cannot read " + item + ": " + e);
                listener.onError(UploadImageListener.ERROR_PICTURE_NOT_EXIST);
                return;
            }
            // When the resolver has no type for the URI, a generic binary type is sent instead.
            String type = resolver.getType(uri);
            try {
                urls.add(RongMomentClient.getInstance().uploadFile(uri.getLastPathSegment(),
                        type == null ? "application/octet-stream" : type, content));
            } catch (IOException | RuntimeException e) {
                RLog.e(TAG, "upload of " + item + " failed: " + e);
                listener.onError(UploadImageListener.ERROR_UPLOAD_FAILED);
                return;
            }
        }
        listener.uploadImageCallback(urls);
    }

    private static byte[] read(ContentResolver resolver, Uri uri) throws IOException {
        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            throw new IOException("no stream");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // read on a non-empty buffer returns at least one byte or -1, so the loop ends at end
            // of stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed in finally even when a read fails.
            in.close();
        }
    }
}
