/*
 * Static helpers the moment screens call for a short toast, a connectivity check and hiding the
 * soft keyboard; none keeps state between calls.
 */
package io.rongcloud.moment.kit.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Toast;

import cn.altalor.rce.kit.ui.utils.Utils;

/**
 * Small system helpers of the moment screens.
 */
public class SystemUtils {

    public static void showMomentToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Connected only when an active network exists and reports itself connected; with no
        // active network at all the answer is false.
        return info != null && info.isConnected();
    }

    /**
     * Hides the soft keyboard the view's window shows.
     */
    public static void hideSoftKeyboard(Context context, View view) {
        Utils.closeKeyBoard(context, view);
    }
}
