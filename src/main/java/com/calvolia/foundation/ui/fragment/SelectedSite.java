package com.calvolia.foundation.ui.fragment;

/**
 * A site assignment of an employee as the employee page sends it: inserted (by site), or updated
 * or deleted (by the assignment's key).
 */
class SelectedSite {

    public long eoSiteMain;
    public long primaryKey;
    public boolean isHomeSite;
    public String pinNumber;
    public String terminationReason;

    SelectedSite(long eoSiteMain, boolean isHomeSite, Object pinNumber) {
        this.eoSiteMain = eoSiteMain;
        this.isHomeSite = isHomeSite;
        this.pinNumber = pinNumber != null ? pinNumber.toString() : null;
    }

    SelectedSite(long eoSiteMain, long primaryKey, Object pinNumber) {
        this(eoSiteMain, false, pinNumber);
        this.primaryKey = primaryKey;
    }
}
