package cn.rongcloud.rce.lib.model;

/**
 * Stand-in for the enterprise SDK's company entry. Two entries with the same id are equal, so a
 * company can key a map.
 */
public class CompanyInfo {
    private String id;
    private String name;
    private CompanyType companyType;
    /** The company this one is a sub-company of, or null for a top company. */
    private String parentId;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public CompanyType getCompanyType() {
        return companyType;
    }

    public String getParentId() {
        return parentId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompanyInfo && id.equals(((CompanyInfo) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
