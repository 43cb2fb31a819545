/*
 * Holds a weak reference to the activity that last resumed, updated by the lifecycle callbacks of
 * the application that init registers it with. One shared instance serves the whole process and is
 * read through getCurrentActivity. Resume always replaces the reference. Pause clears it only when
 * the paused activity is still the one held. All other callbacks do nothing.
 */
package cn.altalor.rce.kit;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Tracks the activity in front. init registers once with each application; later calls with the
 * same application do nothing.
 */
public class ActivityLifecycleManager implements Application.ActivityLifecycleCallbacks {

    private static final ActivityLifecycleManager INSTANCE = new ActivityLifecycleManager();

    private Application registered;
    /**
     * Weak, so holding it never keeps a finished activity in memory. It starts empty, so get
     * returns null before the first resume.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    private ActivityLifecycleManager() {
    }

    public static ActivityLifecycleManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        Application application = (Application) context.getApplicationContext();
        if (registered == application) {
            return;
        }
        application.registerActivityLifecycleCallbacks(this);
        registered = application;
    }

    /**
     * The activity last resumed, or null once it has paused and no other has resumed.
     */
    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Identity check for the case where the next resume comes before the old pause. With A
        // resumed and then B resumed, A's later pause finds B held and leaves it in place.
        if (currentActivity.get() == activity) {
            currentActivity.clear();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
