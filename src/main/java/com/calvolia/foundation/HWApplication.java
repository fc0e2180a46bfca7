package com.calvolia.foundation;

import com.android.foundation.FNApplication;
import com.calvolia.foundation.entity.EOCurrentUser;
import com.calvolia.foundation.entity.EOLoginResponse;
import com.calvolia.foundation.entity.EOSelectedObject;
import com.calvolia.foundation.entity.EOSharedDevice;

/**
 * The company layer's application: the login answer, the selected organisation and site, the
 * wizard and the shared device.
 */
public abstract class HWApplication extends FNApplication {

    private EOLoginResponse loginResponse;
    private EOSharedDevice sharedDevice;

    @Override
    public EOCurrentUser getLoggedInUser() {
        return (EOCurrentUser) super.getLoggedInUser();
    }

    public EOLoginResponse getLoginResponse() {
        return loginResponse;
    }

    public void setLoginResponse(EOLoginResponse loginResponse) {
        this.loginResponse = loginResponse;
    }

    /**
     * The organisation, site and wizard step the user works in.
     */
    public EOSelectedObject selectedObject() {
        EOCurrentUser user = getLoggedInUser();
        if (user != null && user.selectedObjectHash != null) {
            return user.selectedObjectHash;
        }
        return loginResponse != null ? loginResponse.selectedObjectHash : null;
    }

    public EOSharedDevice sharedDevice() {
        return sharedDevice;
    }

    public void setSharedDevice(EOSharedDevice sharedDevice) {
        this.sharedDevice = sharedDevice;
    }

    /**
     * The last wizard step of the organisation's global set-up.
     */
    public int maxGlbWIndex() {
        return 1;
    }

    /**
     * The last wizard step of this app's set-up for the organisation.
     */
    public int maxCustAppWIndex() {
        return maxGlbWIndex();
    }

    public boolean isCustAppWizardOptional() {
        return false;
    }

    public boolean isDeviceSharingEnable() {
        return false;
    }

    public boolean enablePinBasedLogin() {
        return false;
    }

    public boolean isSettingPageEnable() {
        return false;
    }

    public boolean isZipSchedules() {
        return eoAppMainPk() == HWConstants.ZIPSCH_PK;
    }
}
