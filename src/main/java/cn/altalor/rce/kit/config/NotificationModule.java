/*
 * Calls an optional badge library entirely through reflection, so this code compiles and runs
 * without it. Each method loads the class by name and looks up a public method by exact parameter
 * types. It then creates a fresh instance with the no-argument constructor and invokes the method
 * on it. The three boolean methods return false whenever any step throws.
 */
package cn.altalor.rce.kit.config;

import android.content.Context;

import java.lang.reflect.Method;

public class NotificationModule {

    private static final String TAG = "NotificationMoudle";

    private static final String ShortcutBadgerClass = "io.rong.notification.shortcutbadger.ShortcutBadger";

    public static boolean initBadger(Context context) {
        try {
            Class shortcutClass = Class.forName(ShortcutBadgerClass);
            Method initBadgerMethod = shortcutClass.getMethod("initBadger", new Class[]{Context.class});
            // The result is unboxed from a Boolean; a null return would throw here and be caught,
            // giving false.
            return (boolean)initBadgerMethod.invoke(shortcutClass.newInstance(), new Object[]{context});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean applyCount(Context context, int badgeCount) {
        try {
            Class shortcutClass = Class.forName(ShortcutBadgerClass);
            // int.class matches only a primitive int parameter; badgeCount is autoboxed for invoke
            // and unboxed by reflection.
            Method applyCountMethod = shortcutClass.getMethod("applyCount", new Class[]{Context.class, int.class});
            return (boolean)applyCountMethod.invoke(shortcutClass.newInstance(), new Object[]{context, badgeCount});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean removeCount(Context context) {
        try {
            Class shortcutClass = Class.forName(ShortcutBadgerClass);
            Method removeCountMethod = shortcutClass.getMethod("removeCount", new Class[]{Context.class});
            return (boolean)removeCountMethod.invoke(shortcutClass.newInstance(), new Object[]{context});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Void-returning counterpart; failures are printed and otherwise ignored.
     */
    public static void applyPushCount(Context context) {
        try {
            Class shortcutClass = Class.forName(ShortcutBadgerClass);
            Method applyPushCountMethod = shortcutClass.getMethod("applyPushCount", new Class[]{Context.class});
            applyPushCountMethod.invoke(shortcutClass.newInstance(), new Object[]{context});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
