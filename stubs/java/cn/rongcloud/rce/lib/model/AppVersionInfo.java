package cn.rongcloud.rce.lib.model;

import java.io.Serializable;

/**
 * Stand-in for the enterprise SDK's app version record: the newest published version, whether
 * updating is forced (1) or optional (0), and where to download it.
 */
public class AppVersionInfo implements Serializable {
    private String versionName;
    private int versionCode;
    private int forceUpgrade;
    private String downloadUrl;

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public int getForceUpgrade() {
        return forceUpgrade;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
