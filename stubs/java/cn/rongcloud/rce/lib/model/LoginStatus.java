package cn.rongcloud.rce.lib.model;

/**
 * Stand-in for the enterprise SDK's login status of one client of a user, with the time it last
 * changed (title, e.g. Login_Status_PC, is the caller's key for the client and is not kept).
 */
public class LoginStatus {
    public enum LOGIN_STATUS {
        online,
        offline;

        /**
         * Reads a presence value; anything other than "online" counts as offline.
         */
        public static LOGIN_STATUS fromString(String value) {
            return online.name().equalsIgnoreCase(value) ? online : offline;
        }
    }

    private final LOGIN_STATUS status;
    private final long updateDt;

    public LoginStatus(String title, LOGIN_STATUS status, long updateDt) {
        this.status = status;
        this.updateDt = updateDt;
    }

    public LOGIN_STATUS getStatus() {
        return status;
    }

    public long getUpdateDt() {
        return updateDt;
    }
}
