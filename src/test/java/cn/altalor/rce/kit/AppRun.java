/*
 * Drives the app end to end under Robolectric, the way a device would. It resolves the launcher
 * activity from the package manager, builds it, and follows each started-activity intent to the
 * next screen, filling in and submitting the login form only when the first screen hands off to
 * LoginActivity. Once MainActivity is up, it starts every service the app queued, idles the main
 * looper, then clicks each visible tab in turn. Every screen passes through save, which renders
 * the window's decor view into a 720×1280 bitmap and writes it as a numbered PNG, so the files
 * sort in the order they were shown.
 */
package cn.altalor.rce.kit;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.altalor.rce.kit.ui.MainActivity;
import cn.altalor.rce.kit.ui.login.LoginActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The run command (README): starts the app the way Android does, from the manifest's launcher
 * intent, with the stand-in server running, signs in with an account of the stand-in directory
 * and saves a PNG of each screen it shows under target/screens. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRun {
    /**
     * Output folder, which the rce.screens system property can override; save creates it on first
     * use.
     */
    private final File screens = new File(System.getProperty("rce.screens", "target/screens"));
    /**
     * Count of screens saved so far. save pre-increments it, so the first file is numbered 01.
     */
    private int shown;

    @Test
    public void run() throws Exception {
        // Makes sure the server is running and that rce.server points at it before any screen
        // loads data.
        TestSupport.server();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class name comes from the manifest's launcher entry, so the run follows whatever
        // activity the app declares instead of a fixed class.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        save(screen, "splash");

        // The intent the first screen started picks the route. The login branch runs only when
        // that intent names LoginActivity.
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next.getComponent().getClassName().equals(LoginActivity.class.getName())) {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
            ((EditText) login.findViewById(R.id.rce_login_account)).setText(System.getProperty("rce.account", "alice"));
            ((EditText) login.findViewById(R.id.rce_login_password)).setText(System.getProperty("rce.password", "alice123"));
            // Saved before the click, so the PNG shows the filled-in form.
            save(login, "login");
            login.findViewById(R.id.rce_login_button).performClick();
            // Sign-in completes asynchronously. waitFor idles the looper in rounds until the
            // activity finishes itself, and fails after 500 rounds.
            TestSupport.waitFor(login::isFinishing);
            // Replaces next with the intent the login screen started, which then feeds the
            // MainActivity build below.
            next = shadowOf(login).getNextStartedActivity();
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The host runs the services the screen starts (the token service).
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
            // create followed by startCommand with flags 0 and start id 1 plays a single first
            // start. Because the loop re-polls the queue, services started by these services run
            // too.
            Robolectric.buildService(type, service).create().startCommand(0, 1);
        }
        // Runs the work the services posted, so main is drawn with its results.
        shadowOf(Looper.getMainLooper()).idle();
        save(main, "main");
        // A tab is clicked only when it exists and is visible, so layouts that hide some tabs
        // still complete. This array order sets the file order.
        int[] tabs = {R.id.tiiv_message, R.id.tiiv_contact, R.id.tiiv_me, R.id.tiiv_chat};
        for (int tab : tabs) {
            View item = main.findViewById(tab);
            if (item != null && item.getVisibility() == View.VISIBLE) {
                main.onTabIndicatorItemClick(item);
                shadowOf(Looper.getMainLooper()).idle();
                // The file name uses the resource entry name, for example main-tiiv_me.
                save(main, "main-" + main.getResources().getResourceEntryName(tab));
            }
        }
        System.out.println("AppRun: " + shown + " screens saved in " + screens.getAbsolutePath());
    }

    /**
     * Renders off-screen. The decor view is forced to exactly 720 by 1280 pixels, which is the
     * 360×640 dp qualifier at xhdpi's factor of 2, instead of depending on any window size.
     */
    private void save(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        screens.mkdirs();
        // If shown is 2 before the call, the name login gives 03-login.png. The quality value of
        // 100 is ignored for PNG, which is lossless.
        try (FileOutputStream out = new FileOutputStream(new File(screens, String.format("%02d-%s.png", ++shown, name)))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
