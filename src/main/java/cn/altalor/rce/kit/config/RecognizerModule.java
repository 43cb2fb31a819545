/*
 * Probes for and creates an optional task by class name at run time, so callers can check
 * isMounted before asking getTask for an instance.
 */
package cn.altalor.rce.kit.config;

import cn.rongcloud.rce.lib.ITask;

import java.lang.reflect.Constructor;

public class RecognizerModule {

    private static final String RecognizerTask = "cn.rongcloud.rce.RecognizerTask";

    /**
     * False comes from the caught exception when the class is absent.
     */
    public static boolean isMounted() {
        try {
            Class taskClass = Class.forName(RecognizerTask);
            if (taskClass != null) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns null on any failure: a missing class, no public no-argument constructor, or an
     * object that is not an ITask.
     */
    public static ITask getTask() {
        try {
            Class cls = Class.forName(RecognizerTask);
            Constructor constructor = cls.getConstructor();
            return (ITask) constructor.newInstance();
        } catch (Exception e) {
            return null;
        }
    }
}
