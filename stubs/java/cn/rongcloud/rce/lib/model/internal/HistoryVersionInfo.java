package cn.rongcloud.rce.lib.model.internal;

import java.io.Serializable;

/**
 * Stand-in for the enterprise SDK's version history; here its entry for one published version
 * of this app with its release note.
 */
public class HistoryVersionInfo {

    public static class AndroidBean implements Serializable {
        private String versionName;
        /** Publication time in millis. */
        private long createDt;
        private String releaseNote;

        public String getVersionName() {
            return versionName;
        }

        public long getCreateDt() {
            return createDt;
        }

        public String getReleaseNote() {
            return releaseNote;
        }
    }
}
