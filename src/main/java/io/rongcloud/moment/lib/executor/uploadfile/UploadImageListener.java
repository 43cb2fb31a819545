package io.rongcloud.moment.lib.executor.uploadfile;

import java.util.List;

/**
 * Result of UploadFileService. Both methods are called on the uploading thread.
 */
public interface UploadImageListener {
    /**
     * A picture could not be read.
     */
    int ERROR_PICTURE_NOT_EXIST = 1;
    /**
     * The upload request failed or was refused.
     */
    int ERROR_UPLOAD_FAILED = 2;

    /**
     * The uploaded files' URLs, in the order of the pictures given.
     */
    void uploadImageCallback(List<String> urls);

    void onError(int errorCode);
}
