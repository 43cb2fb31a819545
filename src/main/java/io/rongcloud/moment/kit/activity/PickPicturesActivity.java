package io.rongcloud.moment.kit.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Lets the user pick pictures with the system's picker and answers with their URIs as strings in
 * the "key_select_images" extra, at most EXTRA_MAX_COUNT of them. It shows nothing itself.
 */
public class PickPicturesActivity extends Activity {
    public static final String EXTRA_MAX_COUNT = "max_count";
    public static final String EXTRA_SELECT_IMAGES = "key_select_images";
    private static final int REQUEST_CODE_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                    .setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(intent, REQUEST_CODE_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int maxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, 9);
        ArrayList<String> images = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount() && images.size() < maxCount; i++) {
                images.add(clipData.getItemAt(i).getUri().toString());
            }
        } else if (data.getData() != null) {
            images.add(data.getData().toString());
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_SELECT_IMAGES, images));
        finish();
    }
}
