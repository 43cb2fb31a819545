/*
 * Detects and creates an optional task by looking up its class by name at run time, so callers
 * work whether or not that class is packaged.
 */
package cn.altalor.rce.kit.config;

import cn.rongcloud.rce.lib.ITask;

import java.lang.reflect.Constructor;

public class ContactCardModule {
    private static final String ContactCardTask = "cn.rongcloud.rce.ContactCardTask";

    /**
     * Class.forName throws when the class is absent, so the catch, not the null check, is what
     * returns false.
     */
    public static boolean isMounted() {
        try {
            Class taskClass = Class.forName(ContactCardTask);
            if (taskClass != null) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Needs a public no-argument constructor; any failure, including a class that is not an ITask,
     * returns null.
     */
    public static ITask getTask() {
        try {
            Class cls = Class.forName(ContactCardTask);
            Constructor constructor = cls.getConstructor();
            return (ITask) constructor.newInstance();
        } catch (Exception e) {
            return null;
        }
    }
}
