/*
 * Loads the signed-in user's StaffInfo from the server and shows its name and large portrait. Only
 * then is the save button wired, so save always works on fetched data. A tap on the portrait
 * starts the picture picker, limited to one image; its result sets portraitUrl and previews it.
 * save writes the edited fields into that same StaffInfo and hands it to
 * UserTask.updateCurrentUserInfo without waiting for an answer. It then returns the typed name and
 * the picked address to the caller.
 */
package cn.altalor.rce.kit.ui.me;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.ui.BaseActivity;
import cn.altalor.rce.kit.ui.utils.Const;

import io.rong.imkit.widget.AsyncImageView;
import io.rongcloud.moment.kit.activity.PickPicturesActivity;

import java.util.List;

/**
 * Profile editor of a staff member, opened from the "me" tab: the signed-in user's name, and a
 * portrait picked with the picture picker (a tap on it). Save stores both in the user's entry on
 * the enterprise server and answers RESULT_OK with Const.NAME (the name as typed) and
 * Const.PORTRAIT (the picked picture's address, or none). An emptied name keeps the old one.
 */
public class SetMyStaffProfileActivity extends BaseActivity {
    /**
     * Request code that ties onActivityResult to the picker started by the portrait tap.
     */
    private static final int REQUEST_PICK_PORTRAIT = 1;

    private EditText nameEditText;
    private AsyncImageView portraitImageView;
    /**
     * Null until a picture is picked; save changes the portrait only when it is set.
     */
    private String portraitUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_set_my_profile);
        nameEditText = findViewById(R.id.rce_profile_name);
        portraitImageView = findViewById(R.id.rce_profile_portrait);
        portraitImageView.setOnClickListener(v -> startActivityForResult(new Intent(this, PickPicturesActivity.class)
                .putExtra(PickPicturesActivity.EXTRA_MAX_COUNT, 1), REQUEST_PICK_PORTRAIT));
        UserTask.getInstance().getStaffInfoFromServer(CacheTask.getInstance().getUserId(), new SimpleResultCallback<StaffInfo>() {
            @Override
            public void onSuccessOnUiThread(StaffInfo staffInfo) {
                nameEditText.setText(staffInfo.getName());
                portraitImageView.setAvatar(staffInfo.getPortraitBigUrl(), R.drawable.rc_default_portrait);
                findViewById(R.id.rce_profile_save).setOnClickListener(v -> save(staffInfo));
            }
        });
    }

    private void save(StaffInfo staffInfo) {
        String name = nameEditText.getText().toString();
        // An empty name leaves the fetched name in the stored entry, yet the result still carries
        // the empty text.
        if (!TextUtils.isEmpty(name)) {
            staffInfo.setName(name);
        }
        if (portraitUrl != null) {
            staffInfo.setPortraitUrl(portraitUrl);
            // The picked address serves as both the small and the large portrait.
            staffInfo.setPortraitBigUrl(portraitUrl);
        }
        UserTask.getInstance().updateCurrentUserInfo(staffInfo);
        setResult(RESULT_OK, new Intent().putExtra(Const.NAME, name).putExtra(Const.PORTRAIT, portraitUrl));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_PORTRAIT && resultCode == RESULT_OK) {
            List<String> images = data.getStringArrayListExtra(PickPicturesActivity.EXTRA_SELECT_IMAGES);
            // The picker was limited to one image, so only the first entry is used; an empty list
            // keeps the earlier choice.
            if (!images.isEmpty()) {
                portraitUrl = images.get(0);
                portraitImageView.setAvatar(Uri.parse(portraitUrl));
            }
        }
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(R.string.rce_staff_profile_title);
    }
}
