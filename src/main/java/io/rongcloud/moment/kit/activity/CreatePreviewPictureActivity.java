package io.rongcloud.moment.kit.activity;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import cn.altalor.rce.kit.R;

/**
 * Preview of the pictures chosen for a new feed, where pictures can be removed. Extras:
 * "image_uri_all" and "current_index"; on leaving it answers with the pictures left in
 * "selected_images".
 */
public class CreatePreviewPictureActivity extends ScanPicturesActivity {
    private static final int MENU_DELETE = 1;

    @Override
    protected int getStartIndex() {
        return getIntent().getIntExtra("current_index", 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, R.string.rcm_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    /**
     * Delete removes the picture shown; removing the last one leaves the preview.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != MENU_DELETE) {
            return super.onOptionsItemSelected(item);
        }
        int position = pager.getCurrentItem();
        images.remove(position);
        pager.getAdapter().notifyItemRemoved(position);
        if (images.isEmpty()) {
            finish();
        } else {
            showPosition();
        }
        return true;
    }

    @Override
    public void finish() {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("selected_images", images));
        super.finish();
    }
}
