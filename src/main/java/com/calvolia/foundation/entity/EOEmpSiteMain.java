package com.calvolia.foundation.entity;

import com.calvolia.foundation.HWEntityObject;

/**
 * An employee's assignment to a site.
 */
public class EOEmpSiteMain extends HWEntityObject {

    public long eoSiteMain;
    public String siteName;
    public boolean isActive;
    public boolean isHomeSite;
    public String pinNumber;
    public EOEmpMain eoEmpMain;

    /**
     * Whether the given PIN differs from this assignment's.
     */
    public boolean isPinChanged(Object pin) {
        String newPin = pin != null ? pin.toString() : null;
        return isEmptyStr(pinNumber) ? isNonEmptyStr(newPin) : !pinNumber.equals(newPin);
    }

    /**
     * A search text matches as it matches the employee.
     */
    @Override
    public boolean equals(Object text) {
        return eoEmpMain != null ? eoEmpMain.equals(text) : super.equals(text);
    }
}
