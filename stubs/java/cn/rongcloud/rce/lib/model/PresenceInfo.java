package cn.rongcloud.rce.lib.model;

import java.util.List;

/**
 * Stand-in for the enterprise SDK's presence answer: one entry per client of the user, and how many
 * seconds the subscription stays valid.
 */
public class PresenceInfo {
    private final List<DatasEntity> datas;
    private final long duration;

    public PresenceInfo(List<DatasEntity> datas, long duration) {
        this.datas = datas;
        this.duration = duration;
    }

    public List<DatasEntity> getDatas() {
        return datas;
    }

    public long getDuration() {
        return duration;
    }

    public static class DatasEntity {
        private String title;
        private String value;
        private long updateDt;

        public DatasEntity(String title, String value, long updateDt) {
            this.title = title;
            this.value = value;
            this.updateDt = updateDt;
        }

        public String getTitle() {
            return title;
        }

        public String getValue() {
            return value;
        }

        public long getUpdateDt() {
            return updateDt;
        }
    }
}
