package cn.altalor.rce.kit.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Small helpers shared by the screens: status bar, keyboard, intents and the app name.
 */
public class Utils {

    private Utils() {
    }

    /**
     * Shows the status bar (isShow true) or hides it with a full screen window.
     */
    public static void changeStatusBar(boolean isShow, Activity activity) {
        if (activity == null) return;
        if (isShow) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void setLightStatusBar(Activity activity) {
        StatusBarUtil.setLightMode(activity);
    }

    /**
     * Hides the soft keyboard that view's window has open.
     */
    public static void closeKeyBoard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && view != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Whether some installed app can handle the intent.
     */
    public static boolean checkIntent(Context context, Intent intent) {
        return context != null && intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static String getApplicationName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return context.getPackageManager().getApplicationLabel(info).toString();
    }
}
