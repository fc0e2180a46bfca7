/*
 * Carries a login result: the signed-in user or one user per customer, the current selection, and
 * service endpoints and keys. The per-customer methods pick a user by customer key and fall back
 * to the single custUser when the array is empty. Routing methods read routeUrl to tell a
 * second-level authentication step or a password change step apart.
 */
package com.calvolia.foundation.entity;

import com.google.gson.annotations.SerializedName;
import com.calvolia.foundation.HWObject;

import java.util.ArrayList;

public class EOLoginResponse extends HWObject {

    public EOCustUser custUser;
    public EOSelectedObject selectedObjectHash;
    public ArrayList<EOCustUser> custUserArray = new ArrayList<>();
    public long siteAppID;
    public String HWUniqueID;
    public boolean isRegisteredAtSSO;
    public boolean isIDPEnabled;
    public String authCode;
    /**
     * Deserialized from the instanceUrl field; redirectUrl() prefers the selected customer's own
     * login map value over it.
     */
    @SerializedName("instanceUrl")
    public String redirectUrl;
    public String loggerEndTime;
    public String expMgmtAPIKey;
    public String expMgmtUrl;
    public String remoteLoggerApiKey;
    public String remoteLoggerUrl;
    public String alertDashboardApiKey;
    public String alertDashboardUrl;
    public String routeUrl;
    private int charCountForPlaceSearch;

    public String getRouteUrl() {
        return routeUrl == null ? "" : routeUrl;
    }

    public EOCustUser custUserForCustomer(Long scPK) {
        // With no per-customer users or no key, the single custUser is returned; otherwise a key
        // with no matching customer returns null.
        if (isEmpty(custUserArray) || scPK == null)
            return custUser;

        for (EOCustUser eoCustUser : custUserArray)
            if (eoCustUser.eoCustomer().primaryKey == scPK)
                return eoCustUser;

        return null;
    }

    public String orgName() {
        EOCustUser custUser = custUserForCustomer(hwApplication().selectedObject().scPK);

        return custUser != null ? custUser.eoCustomer().getOrgName() : null;
    }

    public String redirectUrl() {
        EOSelectedObject selectedObject = hwApplication().selectedObject();
        Long scPK = selectedObject != null ? selectedObject.scPK : null;
        EOCustUser custUser = scPK != null ? custUserForCustomer(scPK) : null;

        return custUser != null && custUser.loginMap != null ? custUser.loginMap.redirectUrl : redirectUrl;
    }

    public String emailID() {
        return !isEmpty(custUserArray) ? custUserArray.get(0).emailID : null;
    }

    public EOAltaUser eoAltaUser(Long scPK) {
        EOCustUser custUser = eoCustUser(scPK);

        return custUser != null ? custUser.eoAltaUser() : null;
    }

    public EOCustUser eoCustUser(Long scPK) {
        // With exactly one user that user is returned without checking the key; a key of 0 or null
        // also picks the first user.
        return isEmpty(custUserArray) ?
                custUser :
                custUserArray.size() > 1 && scPK != null && scPK > 0 ?
                        custUserForCustomer(scPK) :
                        custUserArray.get(0);
    }

    public boolean isSecondLevelAuthEnabled() {
        return isNonEmptyStr(getRouteUrl()) && getRouteUrl().equalsIgnoreCase("secondLevelAuth");
    }

    public int charCountForPlaceSearch() {
        // Zero or negative counts fall back to the application default.
        return charCountForPlaceSearch <= 0 ? application().defaultCharCountForPlaceSearch() : charCountForPlaceSearch;
    }

    public boolean isResetPasswordPage() {
        return isNonEmptyStr(getRouteUrl()) && getRouteUrl().equalsIgnoreCase("changePassword");
    }
}
