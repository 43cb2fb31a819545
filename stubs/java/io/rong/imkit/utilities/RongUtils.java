package io.rong.imkit.utilities;

import android.content.res.Resources;

/**
 * Stand-in for the IM UI kit's screen helpers: converts dp to pixels and reads the screen size
 * from the system display metrics.
 */
public class RongUtils {

    public static int dip2px(float dip) {
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
