package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Stand-in for the crash-report service: instead of uploading, it appends each uncaught exception
 * of the reporting process (app id, time, thread, stack trace) to crash-reports.txt in the app's
 * files directory, then lets the previous handler run.
 */
public class CrashReport {
    private static final String TAG = "CrashReport";
    private static boolean sInstalled;

    public static class UserStrategy {
        private boolean uploadProcess = true;

        public UserStrategy(Context context) {
        }

        /**
         * Whether this process reports crashes (only the main process, usually).
         */
        public void setUploadProcess(boolean uploadProcess) {
            this.uploadProcess = uploadProcess;
        }
    }

    public static synchronized void initCrashReport(Context context, final String appId, final boolean debug,
                                                    UserStrategy strategy) {
        if (sInstalled || !strategy.uploadProcess) {
            return;
        }
        sInstalled = true;
        final File file = new File(context.getFilesDir(), "crash-reports.txt");
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                try (PrintWriter out = new PrintWriter(new FileWriter(file, true))) {
                    out.println(appId + " " + new Date() + " thread " + thread.getName());
                    error.printStackTrace(out);
                } catch (IOException e) {
                    Log.e(TAG, "cannot write crash report", e);
                }
                if (debug) {
                    Log.e(TAG, "crash recorded in " + file, error);
                }
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            }
        });
    }
}
