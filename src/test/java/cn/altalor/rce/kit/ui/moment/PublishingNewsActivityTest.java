/*
 * Robolectric tests for composing a moment: choosing, previewing, reordering and deleting
 * pictures, adding a topic and a tag, sending, and leaving with a draft. Statically imported
 * helpers sign in, open screens, click rows and count them. The preview helper passes state
 * between PublishingNewsActivity and CreatePreviewPictureActivity by feeding the preview's result
 * intent back to the composer. The fields activity and pictures must both be set before preview is
 * called.
 */
package cn.altalor.rce.kit.ui.moment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.TestSupport;
import io.rongcloud.moment.kit.activity.CreatePreviewPictureActivity;

import static cn.altalor.rce.kit.TestSupport.waitFor;
import static cn.altalor.rce.kit.ui.moment.Topics.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishingNewsActivityTest {
    /**
     * Shared between the publishing test and preview(), which reads both.
     */
    private PublishingNewsActivity activity;
    private RecyclerView pictures;

    /**
     * Message of the latest alert dialog; fails if no alert has been shown.
     */
    private String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Taps picture i and then Delete on the preview's bar, or only looks when delete is false; returns what the preview got. */
    private List<String> preview(int i, boolean delete) {
        click(pictures, i, R.id.item_image);
        // The tap starts the preview for a result; this same intent is later passed as the request
        // when the result is delivered.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Copied before the preview runs, so the returned list shows what the preview was given.
        List<String> shown = new ArrayList<>(intent.getStringArrayListExtra("image_uri_all"));
        CreatePreviewPictureActivity preview = Robolectric.buildActivity(CreatePreviewPictureActivity.class, intent).setup().get();
        if (delete) {
            ArrayList<View> bar = new ArrayList<>();
            // The delete action is found by its visible text anywhere in the preview window, and
            // the first match is clicked.
            preview.getWindow().getDecorView().findViewsWithText(bar, preview.getString(R.string.rcm_delete), View.FIND_VIEWS_WITH_TEXT);
            bar.get(0).performClick();
        }
        preview.finish();
        // The preview's result intent is delivered to the composer as if the preview had returned,
        // which is how a deletion there reaches the grid.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        return shown;
    }

    @Test
    public void publishesPicturesTopicAndTagAfterTheUploads() throws Exception {
        String tag = TestSupport.server().addTag("Pets");
        signIn("alice");
        activity = open(PublishingNewsActivity.class);
        pictures = activity.findViewById(R.id.recycler_review_pictures);
        View send = activity.findViewById(R.id.tv_custom_nav_option);
        EditText content = activity.findViewById(R.id.content_edit_text);
        content.setText("x");
        // Send is enabled only while the content is not empty.
        assertTrue(send.isEnabled());
        content.setText("");
        assertFalse(send.isEnabled());

        // without the permissions the add tile asks for them; refused, it points to the settings
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        click(pictures, 0, R.id.item_image);
        // The add tile must ask with request code 104, the code answered on the next line.
        assertEquals(104, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Camera refused while both storage permissions are granted; the single refusal is enough
        // for the settings prompt.
        activity.onRequestPermissionsResult(104, permissions, new int[]{-1, 0, 0});
        assertTrue(message().startsWith(activity.getString(R.string.rc_moment_grant_permissions)));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        click(pictures, 0, R.id.item_image);
        // Item 1 of the source chooser starts an activity for a result, and its intent is the
        // request answered with the selected files.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        ArrayList<String> files = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            File file = File.createTempFile("pic" + i, ".png");
            // Each PNG is a different width, 2 to 5 px, so the four files differ.
            ImageIO.write(new BufferedImage(2 + i, 2, BufferedImage.TYPE_INT_RGB), "png", file);
            files.add(Uri.fromFile(file).toString());
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("key_select_images", files));
        // Four pictures plus the add tile make five rows.
        rows(pictures, 5);

        // removed in the preview, moved by drag (not onto the add tile), dragged onto the delete area
        assertEquals(files, preview(3, true));
        // Decoration 1 of the list is the ItemTouchHelper that handles dragging.
        ItemTouchHelper drag = (ItemTouchHelper) rows(pictures, 4).getItemDecorationAt(1);
        View bin = activity.findViewById(R.id.rl_delete);
        // Row 3 is now the add tile: dragging it must keep the delete area hidden, while dragging
        // a picture shows it.
        drag.startDrag(pictures.findViewHolderForAdapterPosition(3));
        assertEquals(View.GONE, bin.getVisibility());
        drag.startDrag(pictures.findViewHolderForAdapterPosition(0));
        assertEquals(View.VISIBLE, bin.getVisibility());
        // Lifting the finger ends the drag started above.
        pictures.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // A move onto position 3, the add tile, is refused; a move to position 2 is accepted.
        assertFalse(activity.onItemMove(pictures.findViewHolderForAdapterPosition(0), pictures.findViewHolderForAdapterPosition(3)));
        assertTrue(activity.onItemMove(pictures.findViewHolderForAdapterPosition(0), pictures.findViewHolderForAdapterPosition(2)));
        // After moving 0 to 2 the order is files 1, 2, 0, so the preview's first two uris equal
        // files.subList(1, 3).
        assertEquals(files.subList(1, 3), preview(0, false).subList(0, 2));
        // Dropping the picture at position 2 on the delete area leaves two pictures and the tile,
        // three rows.
        activity.onChildDeleted(pictures.findViewHolderForAdapterPosition(2));
        rows(pictures, 3);

        activity.findViewById(R.id.tv_topic).performClick();
        // The topic editor is a popup window, reached through the application's shadow.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.edit_text)).setText("cats");
        popup.findViewById(R.id.tv_popup_ok).performClick();
        activity.findViewById(R.id.tv_label).performClick();
        // The position of the Pets tag in the tag search result is clicked at the same position in
        // the dialog's list.
        int position = rows("/topic/api/tag/search", "pageSize", 20).indexOf(row("tagUid", tag, "tagName", "Pets"));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.recycler_tags), position, R.id.container);
        content.setText("my cats");
        send.performClick();
        // The screen finishes asynchronously after sending, so the test polls.
        waitFor(activity::isFinishing);
        // The moment is read back by its tag: two pictures remain after the deletions, and the
        // topic typed in the popup is attached.
        Map<?, ?> moment = (Map<?, ?>) rows("/topic/api/moment/queryMoments", "tagUid", tag).get(0);
        assertEquals("my cats", moment.get("content"));
        assertEquals(2, ((List<?>) moment.get("imgUrls")).size());
        assertEquals("cats", ((Map<?, ?>) ((List<?>) moment.get("topicList")).get(0)).get("topicName"));
    }

    @Test
    public void leavingWithChangesAsksToDiscard() throws Exception {
        signIn("alice");
        activity = open(PublishingNewsActivity.class);
        // With nothing typed, back leaves at once.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        activity = open(PublishingNewsActivity.class);
        ((EditText) activity.findViewById(R.id.content_edit_text)).setText("draft");
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.rc_moment_discard_changes), message());
        // Confirming the discard finishes the screen asynchronously.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
    }
}
