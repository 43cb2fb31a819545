package cn.altalor.rce.kit.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen of a test, started as the launcher opens it; a test that opens another one
 * closes it first (TestRceApp closes what is left open after the test).
 */
public class MainScreen {
    public final MainActivity activity;
    private final ActivityController<MainActivity> controller;

    public MainScreen(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        TestSupport.waitFor(() -> true);
    }

    public <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    public void click(int id) {
        view(id).performClick();
        TestSupport.waitFor(() -> true);
    }

    /** The count shown on a tab, or null when it shows none. */
    public String badge(int tabId) {
        TextView text = view(tabId).findViewById(R.id.rce_tab_remind_text);
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
    }

    public boolean dot(int tabId) {
        return view(tabId).findViewById(R.id.rce_tab_remind_dot).getVisibility() == View.VISIBLE;
    }

    /** Checks that the next screen this one started is of that class and returns its intent. */
    public Intent started(Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    public void close() {
        activity.finish();
        controller.pause().stop().destroy();
    }
}
