package io.rong.imkit.utils;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;

/**
 * Stand-in for the IM UI kit's date helpers: formats message times and decides when the chat shows
 * a time header.
 */
public class RongDateUtils {

    /**
     * Today's times show as hours and minutes, this year's as month and day, older ones with the
     * year.
     */
    public static String getConversationFormatDate(long time, Context context) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        String pattern;
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd HH:mm";
        } else if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
            pattern = "MM-dd HH:mm";
        } else {
            pattern = DateFormat.is24HourFormat(context) ? "HH:mm" : "h:mm a";
        }
        return DateFormat.format(pattern, then).toString();
    }

    /**
     * True when the two times (milliseconds) are more than interval seconds apart.
     */
    public static boolean isShowChatTime(long currentTime, long preTime, int interval) {
        return Math.abs(currentTime - preTime) > interval * 1000L;
    }
}
