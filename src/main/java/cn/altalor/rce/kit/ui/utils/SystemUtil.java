package cn.altalor.rce.kit.ui.utils;

import android.content.Context;

/**
 * Unit conversion against the screen density.
 */
public class SystemUtil {

    private SystemUtil() {
    }

    /**
     * Pixels to density-independent pixels, rounded: 30 px at density 3 gives 10.
     */
    public static int px2dp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
