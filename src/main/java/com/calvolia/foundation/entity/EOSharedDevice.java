/*
 * Describes a shared device's site and app; PIN login is enabled only when both the application
 * setting and this device's flag allow it.
 */
package com.calvolia.foundation.entity;

import com.calvolia.foundation.HWObject;

public class EOSharedDevice extends HWObject {

    public String appUrl;
    public String siteName;
    public boolean isChkHccapEmpPinLogin;
    public Long scPK;
    public Long ssPK;
    public Long saPK;

    public boolean enablePinBasedLogin() {
        return hwApplication().enablePinBasedLogin() && isChkHccapEmpPinLogin;
    }
}
