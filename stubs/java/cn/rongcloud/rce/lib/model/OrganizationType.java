package cn.rongcloud.rce.lib.model;

/**
 * Stand-in for the enterprise SDK's organization node type: a company or a department.
 */
public enum OrganizationType {
    NORMAL_COMPANY,
    DEPARTMENT
}
