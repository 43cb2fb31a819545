package cn.altalor.rce.kit.ui.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting for profile pages and moment time labels.
 */
public class DateUtils {

    private DateUtils() {
    }

    /**
     * Formats epoch milliseconds with the pattern in the default time zone, e.g. "yyyy.MM.dd".
     */
    public static String formatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
