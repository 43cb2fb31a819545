package cn.rongcloud.rce.lib.model;

/**
 * Stand-in for the enterprise SDK's user type: a directory entry is a staff member or a visitor.
 */
public enum UserType {
    STAFF,
    VISITOR
}
