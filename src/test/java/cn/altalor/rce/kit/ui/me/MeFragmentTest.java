/*
 * Robolectric tests of the Me tab, opened inside MainActivity through MainScreen at TAB_ME_INDEX.
 * setUp signs alice in, keeps her cached StaffInfo in me, and waits until her name is shown.
 * tearDown writes that snapshot back, so a name or alias changed by one test is undone before the
 * next. changed makes modified staff entries. editorAnswers and edit drive the profile editor and
 * feed its result back into the main activity. topic and token call the test server's topic HTTP
 * API directly, to create the moments and replies that the reminder test counts.
 */
package cn.altalor.rce.kit.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.TestSupport;
import cn.altalor.rce.kit.ui.MainActivity;
import cn.altalor.rce.kit.ui.MainScreen;
import cn.altalor.rce.kit.ui.moment.TopicActivity;
import cn.altalor.rce.kit.ui.utils.Const;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.AppVersionInfo;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.StaffInfo;
import io.rong.eventbus.EventBus;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rongcloud.moment.kit.activity.PickPicturesActivity;
import io.rongcloud.moment.kit.event.MomentEvent;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static cn.altalor.rce.kit.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {
    /**
     * Reassigned by tests that close the screen and reopen it as another user.
     */
    private MainScreen screen;
    /**
     * A snapshot taken before any test changes the entry. Both the assertions and tearDown rely on
     * it.
     */
    private StaffInfo me;

    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.login("alice");
        me = CacheTask.getInstance().getMyStaffInfo();
        screen = new MainScreen(new Intent().putExtra(MainActivity.INITIAL_TAB_INDEX, MainActivity.TAB_ME_INDEX));
        // The tab fills in the user's name asynchronously after the screen opens.
        waitFor(() -> text(R.id.tv_user_name).equals(me.getName()));
    }

    @After
    public void tearDown() {
        // Restoring through updateCurrentUserInfo updates both the cache and the displayed name,
        // just as the test's own changes did.
        UserTask.getInstance().updateCurrentUserInfo(me);
    }

    private String text(int id) {
        return ((TextView) screen.view(id)).getText().toString();
    }

    /**
     * Copies a StaffInfo through a Gson JSON tree, overwriting one property by its serialized
     * name. For example, ("name", "Alice Wu") returns an equal entry with only the name replaced.
     * A key Gson does not map to a field has no effect on the result.
     */
    private static StaffInfo changed(StaffInfo info, String field, String value) {
        Gson gson = new Gson();
        JsonObject json = gson.toJsonTree(info).getAsJsonObject();
        json.addProperty(field, value);
        return gson.fromJson(json, StaffInfo.class);
    }

    @Test
    public void profileShowsTheStaffEntryAndFollowsItsChanges() {
        assertEquals("13800000001", text(R.id.tv_staff_no));
        assertEquals("Engineering Manager", text(R.id.tv_duty));
        // no portrait: an avatar drawn from the name
        assertTrue(((ImageView) screen.view(R.id.img_user_portrait)).getDrawable() instanceof BitmapDrawable);

        // The event carries another user's id, so the tab must ignore it. The displayed name is
        // checked to be unchanged.
        EventBus.getDefault().post(new Event.StaffInfoUpdateEvent(changed(changed(me, "name", "Alice Wu"), "userId", "u_bob")));
        waitFor(() -> true);
        assertEquals(me.getName(), text(R.id.tv_user_name));
        // The same change, with alice's own id, updates both the tab and the cached staff entry.
        EventBus.getDefault().post(new Event.StaffInfoUpdateEvent(changed(me, "name", "Alice Wu")));
        waitFor(() -> text(R.id.tv_user_name).equals("Alice Wu"));
        assertEquals("Alice Wu", CacheTask.getInstance().getMyStaffInfo().getName());

        // an alias wins over the name, here and in the chat screens
        UserTask.getInstance().updateCurrentUserInfo(changed(me, "alias", "Ally"));
        // Once an alias is set, the tab shows it in place of the name.
        waitFor(() -> text(R.id.tv_user_name).equals("Ally"));
        // The IM kit's user cache also receives the alias, so chat screens show it too.
        assertEquals("Ally", RongUserInfoManager.getInstance().getUserInfo("u_alice").getName());
    }

    /**
     * Clicks the profile row, checks that the editor was started, and hands a result back to the
     * main activity without running the editor.
     */
    private void editorAnswers(int resultCode, Intent data) {
        screen.click(R.id.ll_set_user_info);
        shadowOf(screen.activity).receiveResult(screen.started(SetMyStaffProfileActivity.class), resultCode, data);
    }

    @Test
    public void entriesOpenTheirScreensAndTheEditorAnswerIsShown() {
        // A cancelled editor leaves the shown name untouched.
        editorAnswers(Activity.RESULT_CANCELED, null);
        assertEquals(me.getName(), text(R.id.tv_user_name));
        editorAnswers(Activity.RESULT_OK, new Intent().putExtra(Const.NAME, "Alice C."));
        assertEquals("Alice C.", text(R.id.tv_user_name));
        editorAnswers(Activity.RESULT_OK, new Intent().putExtra(Const.PORTRAIT, "drawable://" + R.drawable.rc_default_portrait));
        ImageView portrait = screen.view(R.id.img_user_portrait);
        assertEquals(R.drawable.rc_default_portrait, shadowOf(portrait.getDrawable()).getCreatedFromResId());

        // Each click is followed by started(), which consumes that intent, so the next check sees
        // only the next start.
        screen.click(R.id.liv_me_setting);
        screen.started(SettingActivity.class);
        screen.click(R.id.liv_qrcode);
        screen.started(MyQrCodeActivity.class);
        screen.click(R.id.liv_topic);
        screen.started(TopicActivity.class);
        // the server publishes version 2.1.0, a plain upgrade: the about row and the me tab show a dot
        assertEquals(View.VISIBLE, screen.view(R.id.rce_about_red).getVisibility());
        assertTrue(screen.dot(R.id.tiiv_me));
        screen.click(R.id.rce_about_item);
        Intent about = screen.started(AboutActivity.class);
        // The About intent carries the download URL and version info of the newer release found by
        // the app.
        assertEquals("http://127.0.0.1/download/rce-2.1.0.apk", about.getStringExtra("app_download_url"));
        assertEquals("2.1.0", ((AppVersionInfo) about.getSerializableExtra("app_download_version_info")).getVersionName());
        Activity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        // The About screen shows the installed version, not the newer one offered.
        assertEquals("Version 2.0.0", ((TextView) aboutScreen.findViewById(R.id.rce_about_version)).getText().toString());
        // the red packet feature is off
        assertEquals(View.GONE, screen.view(R.id.liv_my_wallet).getVisibility());
        // signed out meanwhile (no staff entry cached): the editor still opens and its name shows
        AuthTask.getInstance().logout(null);
        // After the logout there is no cached staff entry, yet a result from the editor still
        // updates the shown name.
        editorAnswers(Activity.RESULT_OK, new Intent().putExtra(Const.NAME, "Alice D."));
        assertEquals("Alice D.", text(R.id.tv_user_name));
        // The screen is closed before signing in as another user, since that user's tab needs a
        // new MainScreen.
        screen.close();

        TestSupport.login("erin");
        screen = new MainScreen(new Intent().putExtra(MainActivity.INITIAL_TAB_INDEX, MainActivity.TAB_ME_INDEX));
        screen.click(R.id.ll_set_user_info);
        // erin's profile opens the visitor editor instead of the staff editor.
        screen.started(SetMyVisitorProfileActivity.class);
    }

    /** Edits the profile from the Me tab: types the name, picks the portrait (if given), saves. */
    private void edit(Class<? extends Activity> editorClass, String name, String portrait) {
        screen.click(R.id.ll_set_user_info);
        Intent intent = screen.started(editorClass);
        Activity editor = Robolectric.buildActivity(editorClass, intent).setup().get();
        EditText field = editor.findViewById(R.id.rce_profile_name);
        // The editor pre-fills the current name asynchronously. Typing before it arrives would be
        // overwritten.
        waitFor(() -> field.length() > 0);
        if (portrait != null) {
            // The portrait click starts the picture picker. A result listing the single chosen
            // path is fed back in its place.
            editor.findViewById(R.id.rce_profile_portrait).performClick();
            shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                    .putStringArrayListExtra(PickPicturesActivity.EXTRA_SELECT_IMAGES, new ArrayList<>(Arrays.asList(portrait))));
        }
        // The name is typed after the portrait is picked, so both are saved together by a single
        // click.
        field.setText(name);
        editor.findViewById(R.id.rce_profile_save).performClick();
        // Forwards the editor's own result code and intent to the main activity under the intent
        // that started the editor.
        shadowOf(screen.activity).receiveResult(intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        waitFor(() -> true);
    }

    @Test
    public void profileEditorSavesNameAndPortraitShownOnTheMeTab() {
        edit(SetMyStaffProfileActivity.class, "Alice Wu", "drawable://" + R.drawable.rcm_image_placeholder);
        assertEquals("Alice Wu", text(R.id.tv_user_name));
        assertEquals("Alice Wu", CacheTask.getInstance().getMyStaffInfo().getName());
        ImageView portrait = screen.view(R.id.img_user_portrait);
        assertEquals(R.drawable.rcm_image_placeholder, shadowOf(portrait.getDrawable()).getCreatedFromResId());

        // an emptied name is a harmless mistake: the old one stays
        screen.close();
        TestSupport.login("erin");
        screen = new MainScreen(new Intent().putExtra(MainActivity.INITIAL_TAB_INDEX, MainActivity.TAB_ME_INDEX));
        // erin saves an empty name with no portrait.
        edit(SetMyVisitorProfileActivity.class, "", null);
        assertEquals("Erin Gao", text(R.id.tv_user_name));
        assertEquals("Erin Gao", CacheTask.getInstance().getMyStaffInfo().getName());
    }

    /** One call of the topic API as the token's user; the answer's result. */
    private static JsonElement topic(String method, String path, String token, String json) throws IOException {
        // GET and DELETE calls pass a null body, while POST calls pass JSON, because OkHttp
        // rejects a body on GET and requires one on POST.
        Request.Builder request = new Request.Builder().url(TestSupport.server().url() + path)
                .method(method, json == null ? null : RequestBody.create(MediaType.parse("application/json"), json));
        // Only the auth call goes without a token.
        if (token != null) {
            request.header("authorization", token);
        }
        // try-with-resources closes the response once its body has been read.
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            JsonObject answer = JsonParser.parseString(response.body().string()).getAsJsonObject();
            // Any answer with a code other than 10000 fails the test here, so callers only ever
            // see a result.
            assertEquals(10000, answer.get("code").getAsInt());
            return answer.get("result");
        }
    }

    private static String token(String userId) throws IOException {
        // The auth call takes a cookie and a user id, and returns the authorization value used as
        // the header by later calls.
        String body = "{\"cookie\":\"c\",\"user_id\":\"" + userId + "\"}";
        return topic("POST", "/topic/api/user/auth", null, body).getAsJsonObject().get("authorization").getAsString();
    }

    @Test
    public void momentRemindersShowNewFeedsAndUnreadCountsInBands() throws IOException {
        String alice = token("u_alice");
        String bob = token("u_bob");
        // Clears alice's reminders, so the unread counts below start from zero.
        topic("DELETE", "/topic/api/message/removeAll", alice, null);
        String moment = topic("POST", "/topic/api/moment/publish", alice, "{\"content\":\"Release day\"}")
                .getAsJsonObject().get("momentsUid").getAsString();
        // There are two bands. After 2 replies the badge reads "2" and is 18dp wide. After 100
        // replies it reads the 99-plus string and is 24dp wide.
        int[] counts = {2, 100};
        String[] shown = {"2", screen.activity.getString(R.string.rce_message_unread_count_99)};
        int[] widths = {18, 24};
        // sent lives outside the loop, so the second round adds only 98 replies on top of the
        // first 2.
        int sent = 0;
        TextView remind = screen.view(R.id.tv_moment_remind);
        for (int i = 0; i < counts.length; i++) {
            for (; sent < counts[i]; sent++) {
                topic("POST", "/topic/api/reply/publish", bob, "{\"momentsUid\":\"" + moment + "\",\"content\":\"+1\"}");
            }
            // The event makes the tab fetch the unread count again. Without it, the badge would
            // not change.
            EventBus.getDefault().post(new MomentEvent.UnReadCountEvent());
            String expected = shown[i];
            // expected is copied into a local variable because the lambda needs an effectively
            // final value.
            waitFor(() -> remind.getVisibility() == View.VISIBLE && text(R.id.tv_moment_remind).equals(expected));
            // The layout width is in pixels, that is dp times density, with a tolerance of half a
            // pixel. For example, at density 1.5 the 24dp band is 36 px.
            assertEquals(widths[i] * screen.activity.getResources().getDisplayMetrics().density,
                    remind.getLayoutParams().width, 0.5);
        }
        // a moment by someone else is a new feed
        topic("POST", "/topic/api/moment/publish", bob, "{\"content\":\"Lunch?\"}");
        // A new moment by someone else shows the feed dot after this event.
        EventBus.getDefault().post(new MomentEvent.FeedHaveNewEvent());
        waitFor(() -> screen.view(R.id.view_moment_remind).getVisibility() == View.VISIBLE);
        TestSupport.settle();
        // Clearing the update hides the feed dot.
        EventBus.getDefault().post(new Event.ClearMomentUpdateEvent());
        waitFor(() -> screen.view(R.id.view_moment_remind).getVisibility() == View.GONE);
        // without the moment module the me tab keeps only the update dot
        assertTrue(screen.dot(R.id.tiiv_me));
    }
}
