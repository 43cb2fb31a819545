package cn.rongcloud.rce.lib.model;

import java.util.List;

/**
 * Stand-in for the enterprise SDK's organization membership: a user's place in one organization,
 * given as the path from the top company down to the organization the user belongs to.
 */
public class OrganizationMemberInfo {
    private final List<OrganizationPathInfo> path;

    public OrganizationMemberInfo(List<OrganizationPathInfo> path) {
        this.path = path;
    }

    public List<OrganizationPathInfo> getPath() {
        return path;
    }
}
