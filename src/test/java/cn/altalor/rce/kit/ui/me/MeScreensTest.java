/*
 * Robolectric tests for three screens reached from the personal tab: the QR-code card, the
 * release-note page and the report form. Each test opens its screen, either through a click or
 * directly from an intent, and then polls with TestSupport.waitFor until asynchronous work has
 * changed the views. The QR test also changes the signed-in user's portrait through CacheTask and
 * UserTask. It checks that the logo in the middle of the code is first the generated avatar and
 * then the uploaded picture. It holds the server's monitor so that a screen is built while no
 * answer can arrive.
 */
package cn.altalor.rce.kit.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;

import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.TestSupport;
import cn.altalor.rce.kit.qrcode.qrcodemanager.QRCodeManager;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.internal.HistoryVersionInfo;
import io.rongcloud.moment.lib.RongMomentClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeScreensTest {

    @Before
    public void setUp() {
        // Runs before every test; the QR test later synchronizes on the object this returns, so it
        // must be the same server each time.
        TestSupport.server();
    }

    /**
     * Throws ClassCastException if the id is not a TextView and NullPointerException if the
     * activity has no such view.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void meTabOpensMyQrCodeWithAvatarLogo() throws IOException {
        TestSupport.login("alice");
        // A bare FragmentActivity hosts MeFragment, added with commitNow so that requireView works
        // on the next line.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MeFragment me = new MeFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, me).commitNow();
        me.requireView().findViewById(R.id.liv_qrcode).performClick();
        // The click only records an intent on the host's shadow; building the QR activity from
        // that intent hands it whatever extras MeFragment put there.
        Activity qr = Robolectric.buildActivity(MyQrCodeActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ImageView code = qr.findViewById(R.id.iv_qrcode);
        // The code image is set asynchronously, so the test polls before reading the bitmap.
        TestSupport.waitFor(() -> code.getDrawable() != null);

        assertEquals("Alice Chen", text(qr, R.id.tv_name));
        assertEquals("Engineering Manager", text(qr, R.id.tv_duty_name));
        assertEquals("R&D", text(qr, R.id.depart_name));
        Bitmap image = ((BitmapDrawable) code.getDrawable()).getBitmap();
        // The bitmap must be generated at exactly the image view's layout width.
        assertEquals(code.getLayoutParams().width, image.getWidth());
        // Decoding yields a fixed prefix joined to the user id, so the code stays readable with
        // the logo over its centre.
        assertEquals("anXunApp:u_alice", QRCodeManager.decode(image));
        // The generated avatar (no portrait address) sits in the middle as the logo.
        int middle = image.getPixel(image.getWidth() / 2 - image.getWidth() / 12, image.getHeight() / 2);
        assertTrue(middle != Color.BLACK && middle != Color.WHITE);

        // A portrait on the server: the screen fills while it is on its way, then it is the logo.
        StaffInfo alice = CacheTask.getInstance().getMyStaffInfo();
        // A 60x60 solid red PNG lets the centre of the final logo be compared exactly with
        // Color.RED.
        Bitmap red = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        alice.setPortraitUrl(RongMomentClient.getInstance().uploadFile("me.png", "image/png", png.toByteArray()));
        UserTask.getInstance().updateCurrentUserInfo(alice);
        ImageView logo;
        synchronized (TestSupport.server()) { // it answers one call at a time: none in this block
            Activity remote = Robolectric.buildActivity(MyQrCodeActivity.class).setup().get();
            // The name shows while every request is held, so it comes from local data and not from
            // a server answer.
            TestSupport.waitFor(() -> "Alice Chen".equals(text(remote, R.id.tv_name)));
            logo = remote.findViewById(R.id.iv_qrcode);
        }
        // The portrait is cleared before the held screen's logo has arrived, yet red is expected
        // below, so that screen keeps the portrait address it read when it was created.
        alice.setPortraitUrl("");
        UserTask.getInstance().updateCurrentUserInfo(alice);
        TestSupport.waitFor(() -> logo.getDrawable() != null);
        image = ((BitmapDrawable) logo.getDrawable()).getBitmap();
        // Pure red in the centre shows the downloaded portrait, not the generated avatar, became
        // the logo.
        assertEquals(Color.RED, image.getPixel(image.getWidth() / 2, image.getHeight() / 2));
    }

    @Test
    public void releaseNoteShowsVersionDateAndNote() {
        // Gson's fromJson(String) reads leniently, which accepts the unquoted keys and
        // single-quoted values below.
        Gson gson = new Gson();
        long now = System.currentTimeMillis();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReleaseNoteActivity.class);
        // Checks that the manifest declares the activity; building it from an explicit intent
        // would not show this.
        assertNotNull(intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        Activity note = Robolectric.buildActivity(ReleaseNoteActivity.class, new Intent(intent).putExtra("updateInfo", gson.fromJson(
                "{versionName: '2.1.0', createDt: " + now + ", releaseNote: 'Topic search'}", HistoryVersionInfo.AndroidBean.class))).setup().get();
        assertEquals(note.getString(R.string.rce_update_introduction, "2.1.0"), text(note, R.id.introduction_version_title));
        // A date in the current year is shown as month and day only.
        assertEquals(new SimpleDateFormat("MM/dd").format(now), text(note, R.id.introduction_version_time));
        assertEquals("Topic search", text(note, R.id.introduction_release_note));

        note = Robolectric.buildActivity(ReleaseNoteActivity.class, new Intent(intent).putExtra("updateInfo", gson.fromJson(
                "{versionName: '1.0', createDt: 1560600000000}", HistoryVersionInfo.AndroidBean.class))).setup().get();
        // With an older createDt the year is added, in the yyyy/MM/dd form, and a missing
        // releaseNote does not stop the screen.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(1560600000000L), text(note, R.id.introduction_version_time));

        // Without the extra the layout's texts stay.
        note = Robolectric.buildActivity(ReleaseNoteActivity.class, intent).setup().get();
        assertEquals("", text(note, R.id.introduction_version_title));
    }

    @Test
    public void reportRefusesEmptyTextThenSends() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class);
        assertNotNull(intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        Activity report = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        EditText content = report.findViewById(R.id.edit_report_content);
        // An empty report only shows the toast; the progress dialog must not open.
        report.findViewById(R.id.btn_report).performClick();
        assertEquals("举报内容不能为空！", ShadowToast.getTextOfLatestToast());
        // Accepts either no dialog at all or one left from earlier that is not showing.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        content.setText("Spam in the sales group");
        report.findViewById(R.id.btn_report).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Advances the main looper two seconds so the delayed dismissal and the success toast run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A successful report clears the input.
        assertEquals("", content.getText().toString());
        assertEquals("举报成功！", ShadowToast.getTextOfLatestToast());
    }
}
