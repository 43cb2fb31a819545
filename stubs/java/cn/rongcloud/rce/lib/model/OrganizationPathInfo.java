package cn.rongcloud.rce.lib.model;

/**
 * Stand-in for the enterprise SDK's organization path node: one company or department on the way
 * from the top company down to a member's department.
 */
public class OrganizationPathInfo {
    private final String id;
    private final String name;
    private final OrganizationType type;

    public OrganizationPathInfo(String id, String name, OrganizationType type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public OrganizationType getType() {
        return type;
    }
}
