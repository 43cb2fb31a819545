/*
 * Turns a post's millisecond timestamp into a label by comparing it with the current clock, using
 * relative wording for recent posts and absolute formats for older ones.
 */
package io.rongcloud.moment.kit.utils;

import android.content.Context;

import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.ui.utils.DateUtils;

import java.util.Calendar;

/**
 * Time labels of the moment screens.
 */
public class TimeUtils {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;

    /**
     * Under a minute ago: "just now"; under an hour: minutes ago; under a day: hours ago;
     * yesterday: "Yesterday HH:mm"; this year: "MM-dd HH:mm"; else "yyyy-MM-dd".
     */
    public static String getMomentTimeFormat(long time, Context context) {
        long now = System.currentTimeMillis();
        // Clamping to zero makes a timestamp in the future, such as one from a skewed clock, read
        // as just now.
        long diff = Math.max(0, now - time);
        if (diff < MINUTE) {
            return context.getString(R.string.rcm_time_just_now);
        }
        if (diff < HOUR) {
            // Integer division floors: 150 seconds gives 2 minutes, and 59 minutes 59 seconds
            // still gives 59.
            return context.getString(R.string.rcm_time_minutes_ago, diff / MINUTE);
        }
        if (diff < 24 * HOUR) {
            return context.getString(R.string.rcm_time_hours_ago, diff / HOUR);
        }
        // Calendar days are compared only past 24 hours, so a post 20 hours old from yesterday
        // evening still shows hours ago rather than Yesterday.
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar yesterday = Calendar.getInstance();
        yesterday.setTimeInMillis(now);
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (then.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
            return context.getString(R.string.rcm_time_yesterday, DateUtils.formatDate(time, "HH:mm"));
        }
        if (then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
            return DateUtils.formatDate(time, "MM-dd HH:mm");
        }
        return DateUtils.formatDate(time, "yyyy-MM-dd");
    }
}
