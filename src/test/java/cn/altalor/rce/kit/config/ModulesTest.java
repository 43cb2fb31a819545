/*
 * Tests the bridges to optional modules. With nothing mounted, MomentModule, RedpacketModule and
 * SightModule answer with neutral defaults. The moment link reports true and opens a VIEW intent
 * with the rong scheme only once some activity resolves it. The redpacket extension module is
 * removed from the extension manager according to configuration. The sight helpers read a video
 * message's fields and copy its local file. The moment test signs in first, because the private
 * link carries the signed-in staff member's mobile number.
 */
package cn.altalor.rce.kit.config;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.altalor.rce.kit.TestSupport;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;
import io.rong.message.SightMessage;
import io.rong.message.TextMessage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ModulesTest {

    /** Named as the redpacket library's module, which the bridge finds by simple class name. */
    static class JrmfExtensionModule implements IExtensionModule {
        /**
         * Returns no plugins; the test only needs an instance whose simple class name matches.
         */
        @Override
        public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
            return Collections.emptyList();
        }
    }

    @Test
    public void absentModulesGiveTheirDefaults() {
        // Nothing is mounted in the test classpath, so each accessor is expected to return false,
        // null or 0.
        assertFalse(MomentModule.isMounted());
        assertNull(MomentModule.getTask());
        assertFalse(MomentModule.isEnabled());
        assertFalse(RedpacketModule.isMounted());
        assertFalse(SightModule.isMounted());
        assertNull(SightModule.getSightMessageItemProvider());
        // A plain text message, not a sight one, still gives a duration of 0 rather than an error.
        assertEquals(0, SightModule.getSightDuration(TextMessage.obtain("hi")));
    }

    @Test
    public void momentLinkReportsWhetherAnythingResolvesIt() {
        // Signs in so that CacheTask holds the staff record whose mobile number the private link
        // must carry.
        TestSupport.login("alice");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        // The callback appends each answer, so the list size counts completed calls and its
        // indexes follow call order.
        final List<Boolean> answers = new ArrayList<>();
        SimpleResultCallback<Boolean> callback = new SimpleResultCallback<Boolean>() {
            @Override
            public void onSuccessOnUiThread(Boolean resolved) {
                answers.add(resolved);
            }
        };
        // No activity handles the rong scheme yet, so the first answer is false.
        MomentModule.startPublicMomentActivity(view, callback);
        TestSupport.waitFor(() -> answers.size() == 1);
        assertFalse(answers.get(0));

        // Registering an activity with a VIEW/DEFAULT filter for the rong scheme makes the link
        // resolvable for the next calls.
        ComponentName moment = new ComponentName(view.getContext().getPackageName(), "cn.example.MomentScreen");
        shadowOf(view.getContext().getPackageManager()).addActivityIfNotPresent(moment);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("rong");
        shadowOf(view.getContext().getPackageManager()).addIntentFilterForActivity(moment, filter);
        MomentModule.startPrivateMomentActivity(view, "u_bob", callback);
        TestSupport.waitFor(() -> answers.size() == 2);
        assertTrue(answers.get(1));
        // The started intent's URI carries the path /moment/private, plus the target id and the
        // user's own mobile number as query parameters.
        Uri opened = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("/moment/private", opened.getPath());
        assertEquals("u_bob", opened.getQueryParameter("user_id"));
        assertEquals(CacheTask.getInstance().getMyStaffInfo().getMobile(), opened.getQueryParameter("user_mobile_phone_num"));
        MomentModule.startPublicMomentActivity(view, callback);
        TestSupport.waitFor(() -> answers.size() == 3);
        // The public link is restricted to the app's own package.
        assertEquals(view.getContext().getPackageName(), shadowOf(activity).getNextStartedActivity().getPackage());
    }

    @Test
    public void redpacketModuleIsUnregisteredWhileItsFeatureIsOff() {
        JrmfExtensionModule module = new JrmfExtensionModule();
        // Registered first so that unregisterAccordingToConfig has a module to remove; the test
        // configuration keeps the feature off.
        RongExtensionManager.getInstance().registerExtensionModule(module);
        RedpacketModule.unregisterAccordingToConfig();
        assertFalse(RongExtensionManager.getInstance().getExtensionModules().contains(module));
    }

    @Test
    public void sightHelpersReadTheMessageAndCopyItsVideo() throws Exception {
        // A three-byte temporary file is enough for the video to count as downloaded, since its
        // URI points at a local file.
        File video = File.createTempFile("clip", ".mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{1, 2, 3});
        }
        Uri thumb = Uri.parse("file:///tmp/thumb.jpg");
        // 12 is the duration passed to obtain, which is read back below.
        SightMessage sight = SightMessage.obtain(Uri.fromFile(video), thumb, 12);
        assertTrue(SightModule.isSightDownloaded(sight));
        assertEquals(12, SightModule.getSightDuration(sight));
        assertEquals(thumb, SightModule.getSightThumbUri(sight));

        File destination = Files.createTempDirectory("saved").toFile();
        // Built without setup, because copySightFile only needs it as a context.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        SightModule.copySightFile(sight, destination, activity);
        // Exactly one file must appear, and it must keep the .mp4 extension and the original
        // bytes.
        File[] copies = destination.listFiles();
        assertEquals(1, copies.length);
        assertTrue(copies[0].getName().endsWith(".mp4"));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(copies[0].toPath()));
    }
}
