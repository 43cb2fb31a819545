package io.rongcloud.moment.lib.executor;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main thread.
 */
public class UiThreadExecutor {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Posts the task to the main looper, so it runs after the current main-thread work even when
     * called from the main thread.
     */
    public static void runTask(Runnable task) {
        HANDLER.post(task);
    }
}
