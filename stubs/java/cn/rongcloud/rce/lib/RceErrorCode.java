package cn.rongcloud.rce.lib;

/**
 * Stand-in for the enterprise SDK's error codes: the failures the in-memory directory reports.
 */
public enum RceErrorCode {
    /** No account with that name in the directory. */
    ACCOUNT_NOT_FOUND,
    /** The password does not match the account's. */
    PASSWORD_WRONG,
    /** The user, group or other entry asked for does not exist. */
    NOT_FOUND,
    /** The directory data (with its feature configuration) could not be read. */
    CONFIG_UNAVAILABLE,
    /** The IM client refused the operation. */
    IM_ERROR
}
