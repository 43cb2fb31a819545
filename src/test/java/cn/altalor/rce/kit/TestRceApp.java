package cn.altalor.rce.kit;

import android.app.Activity;
import android.app.Instrumentation;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitor;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The application Robolectric starts in the tests in place of RceApp (it looks for the "Test"
 * name first). Before each test it points the app at the stand-in server of the test's sandbox,
 * ahead of any part of the app that reads the address; after each test it closes the screens
 * the test left open, so none of them hears the events of a later test.
 */
public class TestRceApp extends RceApp implements TestLifecycleApplication {
    @Override
    public void onCreate() {
        TestSupport.server();
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        for (Activity activity : in(Stage.RESUMED)) {
            instrumentation.callActivityOnPause(activity);
        }
        for (Activity activity : in(Stage.STARTED, Stage.RESTARTED, Stage.PAUSED)) {
            instrumentation.callActivityOnStop(activity);
        }
        for (Activity activity : in(Stage.CREATED, Stage.STOPPED)) {
            activity.finish();
            instrumentation.callActivityOnDestroy(activity);
        }
    }

    private static List<Activity> in(Stage... stages) {
        ActivityLifecycleMonitor monitor = ActivityLifecycleMonitorRegistry.getInstance();
        List<Activity> activities = new ArrayList<>();
        for (Stage stage : stages) {
            activities.addAll(monitor.getActivitiesInStage(stage));
        }
        return activities;
    }
}
