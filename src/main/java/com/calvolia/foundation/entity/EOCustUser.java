/*
 * Holds a user's membership in one customer as read from JSON: role flags, contact and
 * verification details, logo and privacy choices. The SerializedName annotations map prefixed JSON
 * keys onto the verified flags. Paired fields such as customer/eoCustomer and altaUser/eoAltaUser
 * are read through accessors that prefer the eo-prefixed one. Its role and app-access checks
 * follow the same rules as the current user's, while empTypePostion labels the signed-in user
 * rather than this record.
 */
package com.calvolia.foundation.entity;

import com.android.foundation.util.FNStringUtil;
import com.google.gson.annotations.SerializedName;
import com.calvolia.foundation.HWEntityObject;
import com.calvolia.foundation.R;
import com.calvolia.foundation.util.HWUtil;

import java.util.HashMap;
import java.util.Map;

public class EOCustUser extends HWEntityObject {
    public EOCustomer customer;
    public EOCustomer eoCustomer;
    public String custRoleForUser;
    public String emailID;

    public String firstName;
    public String lastName;
    public boolean isOwnerOrAdmin;
    public boolean isOwner;
    public boolean isAdmin;
    public boolean isSupervisor;
    public boolean isBillingAdmin;
    public boolean isCrew;
    public String phoneNumber;
    public boolean enableSmsFlag;
    @SerializedName("eoAltaMobUser_isMobVerified")
    public boolean isMobVerified;
    public boolean enableEmailFlag;
    @SerializedName("eoAltaUser_isEmailVerified")
    public boolean isEmailVerified;
    public String objUrl;
    public String objLogoUrl;
    public long objLogoDetail;
    public boolean isManager;
    public boolean subscribeApp;
    public String title;

    public EOAppInstance loginMap;
    public String HWUniqueID;

    public String getTitle() {
        // A stored title wins; otherwise the first and last names are formatted together.
        return isNonEmptyStr(title) ? title : HWUtil.formatName(firstName, lastName);
    }

    public boolean showContactInfo;
    public boolean allowToViewSchedule;

    public Map<String, Object> privacySettingMap() {
        Map<String, Object> data = new HashMap<>();
        // Logo fields are sent only when a logo detail key is set (above 0). The other keys are
        // always put, even when their values are null.
        if (objLogoDetail > 0) {
            data.put("objLogoDetail", objLogoDetail);
            data.put("objLogoUrl", objLogoUrl);
        }
        data.put("showContactInfo", showContactInfo);
        data.put("allowToViewSchedule", allowToViewSchedule);
        data.put("phoneNumber", phoneNumber);
        data.put("primaryKey", primaryKey);
        data.put("emailID", emailID);
        return data;
    }

    public EOCustomer eoCustomer() {
        return eoCustomer == null ? customer : eoCustomer;
    }

    public EOAltaUser altaUser;
    public EOAltaUser eoAltaUser;

    public EOAltaUser eoAltaUser() {
        return eoAltaUser == null ? altaUser : eoAltaUser;
    }

    public String gethwUniqueID() {
        // This record's own id comes first, then the one on loginMap, and null when neither has
        // one.
        return isNonEmptyStr(HWUniqueID) ? HWUniqueID : loginMap != null ? loginMap.HWUniqueID : null;
    }

    public void setHWUniqueID(String HWUniqueID) {
        this.HWUniqueID = HWUniqueID;
    }

    public boolean isManager() {
        // Either flag makes the user count as a manager.
        return isManager || isOwnerOrAdmin;
    }

    public void setManager(boolean manager) {
        isManager = manager;
    }

    public boolean isCrew() {
        // Crew means no role flag at all, billing admin included. It reads the raw isManager
        // field, not isManager().
        return !isOwner && !isManager && !isSupervisor && !isAdmin && !isBillingAdmin;
    }

    public boolean canAccesApp() {

        final long appMainPk = hwApplication().eoAppMainPk();

        boolean flag;
        // App keys 15 and 19 turn away crew and supervisors. Calling equalsIgnoreCase on the
        // constant keeps the named-account check from failing when emailID is null.
        if (appMainPk == 15 || appMainPk == 19) {
            flag = !(isCrew() || isSupervisor);

        } else if (appMainPk == 51 && "qa.lead@company.example".equalsIgnoreCase(emailID)) {
            flag = true;
        } else if (appMainPk == 1 || appMainPk == 2 || appMainPk == 3 || appMainPk == 11 || appMainPk == 26 || appMainPk == 27 || appMainPk == 18 || appMainPk == 13 || appMainPk == 14 || appMainPk == 5|| appMainPk == 22) {
            flag = true;
        } else if (isCrew()) {
            flag = false;

        } else {

            flag = true;
        }

        return flag;
    }

    public String empTypePostion() {

        // The label comes from the signed-in user, not from this record. Admins, regional managers
        // and owners share one label ahead of the manager, supervisor and crew labels.
        EOCurrentUser empObj = currentUser();
        return empObj.isAdmin || empObj.isRegionalManager || empObj.isOwner ? FNStringUtil.getStringForID(R.string.account_admin) : empObj.isManager ? FNStringUtil.getStringForID(R.string.manager_type) : empObj.isSupervisor ? FNStringUtil.getStringForID(R.string.supervisor_type) : FNStringUtil.getStringForID(R.string.crew_type);
    }
}
