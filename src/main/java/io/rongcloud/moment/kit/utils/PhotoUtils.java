package io.rongcloud.moment.kit.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import cn.altalor.rce.kit.R;

import io.rongcloud.moment.kit.activity.PickPicturesActivity;

import java.io.File;

/**
 * Offers taking a photo or picking pictures for the activity. Results come to the activity's
 * onActivityResult: request code 0 for the camera (the photo is at getTakePhotoUri()), 1 for
 * the picker (the URIs are in the "key_select_images" extra).
 */
public class PhotoUtils {
    public static final int REQUEST_CODE_TAKE_PHOTO = 0;
    public static final int REQUEST_CODE_PICK_PICTURES = 1;

    private final Activity activity;
    private int maxCount = 9;
    private Uri takePhotoUri;

    public PhotoUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * How many pictures the picker may return.
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    /**
     * The file URI of the last photo asked from the camera.
     */
    public Uri getTakePhotoUri() {
        return takePhotoUri;
    }

    public void showGetMediaDialog() {
        String[] items = {activity.getString(R.string.rcm_take_photo), activity.getString(R.string.rcm_pick_pictures)};
        new AlertDialog.Builder(activity)
                .setItems(items, (dialog, which) -> {
                    if (which == 0) {
                        takePhoto();
                    } else {
                        activity.startActivityForResult(new Intent(activity, PickPicturesActivity.class)
                                .putExtra(PickPicturesActivity.EXTRA_MAX_COUNT, maxCount), REQUEST_CODE_PICK_PICTURES);
                    }
                })
                .show();
    }

    /**
     * The camera writes into a new file in the app's pictures folder, reached through the
     * module's file provider.
     */
    private void takePhoto() {
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "IMG_" + System.currentTimeMillis() + ".jpg");
        takePhotoUri = Uri.fromFile(file);
        Uri output = FileProvider.getUriForFile(activity, activity.getPackageName() + ".rcm.fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, output)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
    }
}
