/*
 * Loads an optional extension module and its plugin class by name at run time. getInstance builds
 * the module through a Context constructor, and getPluginClass returns the plugin Class object or
 * null. isEnabled needs both the remote-control feature flag and the presence of the module class.
 */
package cn.altalor.rce.kit.config;

import android.content.Context;

import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.log.RceLog;

import io.rong.imkit.IExtensionModule;

import java.lang.reflect.Constructor;

public class RemoteControlModule {
    private static final String TAG = RemoteControlModule.class.getSimpleName();
    private static final String moduleClass = "io.rong.wrapper.RemoteControlExtensionModule";
    private static final String pluginClass = "io.rong.plugin.RemoteControlPlugin";

    /**
     * Requires a public constructor taking exactly one Context; any failure is logged and yields
     * null.
     */
    public static IExtensionModule getInstance(Context context) {
        IExtensionModule extensionModule;
        try {
            Class cls = Class.forName(moduleClass);
            Constructor constructor = cls.getConstructor(Context.class);
            extensionModule = (IExtensionModule) constructor.newInstance(context);
        } catch (Exception e) {
            RceLog.e(TAG, "No module: " + e.getMessage());
            return null;
        }
        return extensionModule;
    }

    public static boolean isMounted() {
        try {
            Class taskClass = Class.forName(moduleClass);
            if (taskClass != null) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the Class object without instantiating it; callers get null when the class is
     * absent.
     */
    public static Class getPluginClass(){
        try {
            return Class.forName(pluginClass);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isEnabled() {
        return FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_REMOTE_CONTROL)
                && isMounted();
    }

}
