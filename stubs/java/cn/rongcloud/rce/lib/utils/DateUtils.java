package cn.rongcloud.rce.lib.utils;

import java.util.Calendar;

/**
 * Stand-in for the enterprise SDK's date helpers.
 */
public class DateUtils {

    /**
     * True when the time (millis) falls in the current calendar year of the default time zone.
     */
    public static boolean isCurrentYear(long time) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        return then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
    }
}
