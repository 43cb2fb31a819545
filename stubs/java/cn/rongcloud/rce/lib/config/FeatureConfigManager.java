package cn.rongcloud.rce.lib.config;

import cn.rongcloud.rce.lib.Directory;

import com.google.gson.Gson;

import java.util.Map;

/**
 * Stand-in for the enterprise SDK's feature configuration: the feature switches, IM app key,
 * robot ids and call rights from the "config" section of the directory data.
 */
public class FeatureConfigManager {
    private static FeatureConfigManager sInstance;

    public enum ConfigType {
        CONFIG_WORK,
        CONFIG_REDPACKET,
        CONFIG_PRIVACY,
        CONFIG_ORG_STRUCTURE,
        CONFIG_WATER_MARK_ENABLE,
        CONFIG_MOMENT,
        CONFIG_REMOTE_CONTROL
    }

    public static class RongIMInfo {
        private String appKey;

        public String getAppKey() {
            return appKey;
        }
    }

    private Map<String, Boolean> features;
    private RongIMInfo rongIMInfo;
    private String approvalRobotId;
    private String fileTransferRobotId;
    private boolean conferenceCallAsStaff;
    private boolean conferenceCallAsVisitor;

    public static synchronized FeatureConfigManager getInstance() {
        if (sInstance == null) {
            sInstance = new Gson().fromJson(Directory.get().getConfig(), FeatureConfigManager.class);
        }
        return sInstance;
    }

    /**
     * Whether the feature is switched on; a feature the configuration does not name is off.
     */
    public boolean getFeature(ConfigType type) {
        return Boolean.TRUE.equals(features.get(type.name()));
    }

    public RongIMInfo getRongIMInfo() {
        return rongIMInfo;
    }

    public String getApprovalRobotId() {
        return approvalRobotId;
    }

    public String getFileTransferRobotId() {
        return fileTransferRobotId;
    }

    public boolean conferenceCallEnableAsStaff() {
        return conferenceCallAsStaff;
    }

    public boolean conferenceCallEnableAsVisitor() {
        return conferenceCallAsVisitor;
    }
}
