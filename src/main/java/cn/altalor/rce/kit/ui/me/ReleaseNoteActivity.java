/*
 * Shows one release note passed in the "updateInfo" serializable extra: a title built from the
 * version name, the creation date and the note text. Without the extra the views keep their layout
 * text.
 */
package cn.altalor.rce.kit.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.rce.lib.model.internal.HistoryVersionInfo;
import cn.rongcloud.rce.lib.utils.DateUtils;
import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.ui.BaseActivity;

import java.text.SimpleDateFormat;

public class ReleaseNoteActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activiy_update_introducton);
        TextView tVersion = findViewById(R.id.introduction_version_title);
        TextView tTime = findViewById(R.id.introduction_version_time);
        TextView tReleaseNote = findViewById(R.id.introduction_release_note);

        Intent intent = getIntent();
        HistoryVersionInfo.AndroidBean updateInfo = (HistoryVersionInfo.AndroidBean) intent.getSerializableExtra("updateInfo");
        if (updateInfo != null) {
            tVersion.setText(String.format(getString(R.string.rce_update_introduction), updateInfo.getVersionName()));
            SimpleDateFormat format = null;
            // Dates in the current year omit the year, e.g. "03/14", and earlier ones keep it,
            // e.g. "2019/03/14"; both use the device's default locale.
            if (DateUtils.isCurrentYear(updateInfo.getCreateDt())) {
                format =  new SimpleDateFormat("MM/dd");
            } else {
                format =  new SimpleDateFormat("yyyy/MM/dd");
            }
            tTime.setText(format.format(updateInfo.getCreateDt()));
            tReleaseNote.setText(updateInfo.getReleaseNote());
        }
    }

    /**
     * Unlike the other screens this does not call super before setting the title and hiding the
     * option.
     */
    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        actionBar.setOptionVisible(View.GONE);
        actionBar.setTitle(R.string.rce_update_introduction_txt);
    }
}
