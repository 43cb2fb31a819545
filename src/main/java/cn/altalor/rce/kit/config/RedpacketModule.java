/*
 * Bridges to an optional wallet client and its chat extension by name. startWalletActivity calls a
 * static method through reflection, and isMounted tests whether the client class loads.
 * unregisterAccordingToConfig removes the matching extension module when the REDPACKET feature
 * flag is off. The two public message-type strings are shared constants.
 */
package cn.altalor.rce.kit.config;

import android.app.Activity;

import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.log.RceLog;

import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;

import java.lang.reflect.Method;
import java.util.List;

public class RedpacketModule {
    private static final String TAG = "RedpacketModule";
    private static final String jrmfClient = "com.jrmf360.rylib.JrmfClient";

    public static String jrmfMessage = "RCJrmf:RpMsg";
    public static String jrmfOpenMessage = "RCJrmf:RpOpendMsg";

    public static void startWalletActivity(Activity activity) {
        try {
            Class cls = Class.forName(jrmfClient);
            Method method = cls.getMethod("intentWallet", Activity.class);
            // Passing the Class object as the receiver works because invoke ignores the receiver
            // for static methods; errors are only logged.
            method.invoke(cls, activity);
        } catch (Exception e) {
            RceLog.e(TAG, "No module: " + e.getMessage());
        }
    }

    public static boolean isMounted() {
        try {
            Class jrmfClientClass = Class.forName(jrmfClient);
            if (jrmfClientClass != null) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public static void unregisterAccordingToConfig() {
        IExtensionModule extensionModule = null;
        List<IExtensionModule> extensionModuleList = RongExtensionManager.getInstance().getExtensionModules();
        if (extensionModuleList != null) {
            // Matches by simple class name, so no compile-time dependency on the module is needed;
            // if several match, the last one wins.
            for (IExtensionModule module : extensionModuleList) {
                if (module.getClass().getSimpleName().equals("JrmfExtensionModule")) {
                    extensionModule = module;
                }
            }

            // With the flag on, nothing is removed; with it off, the found module is passed to
            // unregister, or null when none matched.
            if (!FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_REDPACKET)) {
                RongExtensionManager.getInstance().unregisterExtensionModule(extensionModule);
            }
        }
    }
}
