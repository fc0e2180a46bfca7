/*
 * Default methods give any implementing screen or service the same accessors. Each call looks up
 * the application again, so the interface itself holds no state.
 */
package com.calvolia.foundation.util;

import com.android.foundation.FNApplication;
import com.android.foundation.FNApplicationHelper;
import com.calvolia.foundation.HWApplication;
import com.calvolia.foundation.entity.EOCurrentUser;
import com.calvolia.foundation.entity.EOLoginResponse;
import com.calvolia.foundation.entity.EOSelectedObject;
import com.calvolia.foundation.entity.EOSiteMain;

/**
 * Reach from the company's screens and services to the application and what it holds.
 */
public interface IHWApplicationHelper {

    default FNApplication application() {
        return FNApplicationHelper.application();
    }

    default HWApplication hwApplication() {
        return FNApplicationHelper.application(HWApplication.class);
    }

    default EOCurrentUser currentUser() {
        return hwApplication().getLoggedInUser();
    }

    default EOSelectedObject selectedObject() {
        return hwApplication().selectedObject();
    }

    default EOSiteMain selectedSite() {
        // Null when no user is logged in, instead of failing.
        return currentUser() != null ? currentUser().selectedSite() : null;
    }

    default EOLoginResponse loginResponse() {
        return hwApplication().getLoginResponse();
    }
}
