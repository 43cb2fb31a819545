package cn.rongcloud.rce.lib;

import cn.rongcloud.rce.lib.model.CompanyInfo;

/**
 * Stand-in for the enterprise SDK's company task: company entries from the directory.
 */
public class CompanyTask {
    private static final CompanyTask sInstance = new CompanyTask();

    public static CompanyTask getInstance() {
        return sInstance;
    }

    /**
     * The company (or sub-company) with this id, or null.
     */
    public CompanyInfo getCompanyInfoFromDb(String companyId) {
        return Directory.get().findCompany(companyId);
    }
}
