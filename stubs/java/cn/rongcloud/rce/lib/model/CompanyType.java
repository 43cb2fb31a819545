package cn.rongcloud.rce.lib.model;

/**
 * Stand-in for the enterprise SDK's company type: an INDEPENDENT sub-company shows its departments
 * without the sub-company's name.
 */
public enum CompanyType {
    NORMAL,
    INDEPENDENT
}
