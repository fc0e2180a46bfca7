/*
 * Holds the signed-in user's session state (role flags, the user's sites and selected site,
 * access-detail switches, cloud storage tokens and display formats) and turns it into yes/no
 * answers about which screens and features to show. Site lookups go through a map keyed by
 * primaryKey that is built on first use and dropped by setSitesForCustApp. Access details are
 * mapped by id in the same lazy way. Many checks read the running application's app key through
 * hwApplication(), so the same user can get different answers in different apps. Roles resolve to
 * an FNEnum whose rank from employeeAccessLevel lets canAccess compare this user with another
 * employee.
 */
package com.calvolia.foundation.entity;

import android.util.LongSparseArray;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.FNTransient;
import com.android.foundation.entity.EOAppVCDetail;
import com.android.foundation.entity.FNUser;
import com.android.foundation.util.FNDateUtil;
import com.android.foundation.util.FNEnum;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNTimeUtil;
import com.android.foundation.util.FNUtil;
import com.calvolia.foundation.HWApplication;
import com.calvolia.foundation.HWConstants;
import com.calvolia.foundation.bean.BNEAccessDetail;
import com.calvolia.foundation.cloud.CloudConfig;
import com.calvolia.foundation.cloud.CloudConfigDetail;
import com.calvolia.foundation.cloud.CloudEnums;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

public class EOCurrentUser extends FNUser {

    public EOAppVCDetail eoAppVcDetail;
    public EOSelectedObject selectedObjectHash;
    public int ttlItemsInCart;
    public ArrayList<BNEAccessDetail> accessDetailArray;
    /**
     * Built from accessDetailArray keyed by "id" on the first single-id accessDetail call; once
     * built it is kept, and nothing here rebuilds it when accessDetailArray changes.
     */
    @FNTransient
    private HashMap<String, BNEAccessDetail> accessDetailHashMap;
    public Boolean allowShowSiteSch;
    public boolean useStandAloneClock;
    public boolean isChklistExists;
    public boolean isNewChklistExists;



    public boolean isZipSnExist;
    public boolean isZipFctExist;
    public boolean isZipSchExist;
    public boolean isZipTKxists;
    public boolean isZipClockExists;
    public boolean isFirstApp;
    public long eoEmpMainPK;
    public boolean isOrdOnBoardDone;
    public boolean isInvOnBoardDone;
    public boolean isEmpIdMand;
    public boolean enableMobilePunch;
    public long nonArchiveFilesCount;
    public long archiveFilesCount;
    public String cloudAdaptor;

    public String cloudStorageAccessToken;

    /**
     * The default interval of 60 gives availIntervalIndex 4. The wizards start as completed, and
     * both lists start non-null so siteCount and isAddedAsEmployee can read them before any data
     * arrives.
     */
    public EOCurrentUser() {
        minAvailInterval = 60;
        timeoutSeconds = 60;
        isCustWizardCompleted = true;
        isAppWizardCompleted = true;
        isSiteAppWizardCompleted = true;
        accessDetailArray = new ArrayList<>();
        sitesForCustApp = new ArrayList<>();
    }

    /**
     * Null means stale: the next getSitesForCustAppMap call rebuilds it from sitesForCustApp.
     */
    @FNTransient
    private LongSparseArray<EOSiteMain> sitesForCustAppMap;

    public String cloudTempAccessToken;
    public String refreshToken;

    public CloudConfig socialConfig;


    public String intgDateTimeFormat, intgDateFormat;

    public boolean isRegionalManager;

    public boolean isPPay;
    public boolean enablePunchReason;
    public int closePunIfEmpClockExceedsXMins;

    public String hdrDateFormat,timeFormat;
    public boolean isWstImgMand;
    public boolean isChkHccapEmpPinLogin;

    public boolean isSignupWizardCompleted;

    public boolean allowGeoLocPunch;

    public int pinLength;

    public int tizenRefreshCounter;

    public boolean isPinEnable() {
        // PIN entry is needed when the standalone clock is usable or when the user has either
        // checklist app or the isZipSnExist app.
        return isUseStandAloneClock() || isChklistExists || isNewChklistExists || isZipSnExist;
    }

    public boolean isUseStandAloneClock() {
        // The user's clock setting counts only when the clock app also exists, so
        // useStandAloneClock alone is not enough.
        return useStandAloneClock && isZipClockExists;
    }

    public boolean isZipSchExist() {
        // The schedule app flag counts only while the running app's key is 1, 2 or 22.
        return isZipSchExist && (hwApplication().eoAppMainPk() == 2 || hwApplication().eoAppMainPk() == 1|| hwApplication().eoAppMainPk() == 22);
    }

    public int noOfSites;

    public boolean showMultiJobCode;
    public boolean enableRestBrk;

    public EOCustFormat defaultFormat;
    public int unreadMsg;
    public int numOfUnReadMsgs;
    public long timeoutSeconds;

    public boolean enableIncrPayForPosition, enableIncrPayForJobCode;
    public boolean enableFicaTax;
    public boolean enableOfflineInv;
    public boolean useMInvTotal;
    public long activeEmpCountForSelectedSite;

    public void setSitesForCustApp(ArrayList<EOSiteMain> siteMains) {
        // Dropping the cached map makes the next lookup see the new list; assign sites through
        // this method rather than the field so the map stays in step.
        sitesForCustAppMap = null;
        this.sitesForCustApp = siteMains;
    }

    public ArrayList<EOSiteMain> sitesForCustApp;

    private boolean isCloverIntgEnabled;

    public int siteCount() {
        return !isEmpty(sitesForCustApp) ? sitesForCustApp.size() : 0;
    }

    public LongSparseArray<EOSiteMain> getSitesForCustAppMap() {
        if (sitesForCustAppMap == null) {
            // Keyed by each site's primaryKey, so eoSiteMainForPk runs in map time rather than
            // scanning the list.
            sitesForCustAppMap = FNObjectUtil.arrayToLongSparseArray(sitesForCustApp, "primaryKey");
        }
        return sitesForCustAppMap;
    }

    public EOSiteMain eoSiteMainForPk(Long pk) {
        // Returns null for a null key, an empty site map, or a key that is not among the user's
        // sites.
        return pk != null && !isEmpty(getSitesForCustAppMap()) ? getSitesForCustAppMap().get(pk) : null;

    }

    public EOSiteMain selectedSite() {
        // Returns null when nothing is selected or when ssPK names a site the user no longer has.
        return selectedObjectHash != null ? eoSiteMainForPk(selectedObjectHash.ssPK) : null;
    }

    public boolean isSameUser(String email, long empPk) {
        if (isNonEmptyStr(emailID) && isNonEmptyStr(email)) {
            return emailID.equalsIgnoreCase(email);
        } else {
            return eoEmpMainPK == empPk;
        }
    }

    public boolean isSameUser(EOEmpMain empMain) {
        return empMain != null ? isSameUser(empMain.emailID, empMain.primaryKey) : false;
    }

    public boolean isSingleOrg() {
        EOLoginResponse loginResponse = hwApplication().getLoginResponse();
        // True when the login response lists zero or one customer-user entries; false when there
        // is no login response.
        return loginResponse != null ? loginResponse.custUserArray.size() <= 1 : false;
    }

    public String unreadMsgCountString() {
        // Keeps a badge short: 0 gives an empty string, 42 gives "42", 150 gives "99+".
        if (unreadMsg == 0) {
            return "";
        } else if (unreadMsg > 99) {
            return "99+";
        } else {
            return String.valueOf(unreadMsg);
        }
    }

    //This method should be use in checking user canAccess for App.
    public boolean canAccesApp() {

        // Checked in order. App key 15 turns away crew and supervisors, one named account is let
        // into app 51, and the listed app keys admit everyone. In any other app, only crew are
        // refused.
        final long appMainPk = hwApplication().eoAppMainPk();

        boolean flag;
        if (appMainPk == 15) {
            flag = !isCrewOrSupervisor();
        } else if (appMainPk == 51 && emailID.equalsIgnoreCase("qa.lead@company.example")) {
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

    public boolean noZipSchApp() {
        return !isZipSchExist();
    }

    public boolean isCrewAndNoZipSchApp() {
        return noZipSchApp() || isCrew();
    }

    public boolean noEmpMain() {
        return (selectedSite() == null || !selectedSite().isSelectedUserEmpExist);
    }

    public boolean hideRequestPage() {
        return noEmpMain() && !isOwner;
    }

    public boolean isCloudConnected() {
        // Counts as connected only when both a storage token and an adaptor id are set.
        return isNonEmptyStr(cloudStorageAccessToken) && isNonEmptyStr(cloudAdaptor);
    }

    /*
        SOCIAL ADAPTORS
     */
    public String getCloudTempAccessToken() {
        return cloudTempAccessToken;
    }

    public void setCloudTempAccessToken(String token) {
        this.cloudTempAccessToken = token;
    }

    public void setCloudTokens(String tmpToken, String refreshToken) {
        // The temporary token is stored as both the temporary and the storage token, so
        // isCloudConnected turns true once cloudAdaptor is also set.
        cloudTempAccessToken = tmpToken;
        cloudStorageAccessToken = tmpToken;
        this.refreshToken = refreshToken;
    }

    /**
     * Return CloudConfigDetail for current cloud adaptor
     */
    public CloudConfigDetail cloudConfig() {
        // Without an adaptor or a loaded social config there is nothing to pick from. Adaptor ids
        // outside the three known providers also give null.
        if (isEmptyStr(cloudAdaptor) || socialConfig == null) {
            return null;
        }
        switch (CloudEnums.fromID(cloudAdaptor)) {
            case DROPBOX:
                return socialConfig.dropbox;
            case GOOGLE_DRIVE:
                return socialConfig.googleDrive;
            case AMAZON:
                return socialConfig.amazon;
            default:
                return null;
        }


    }

    public boolean hideSiteSch() {
        return isCrewAndNoZipSchApp();
    }

    public boolean hideMySch() {
        // My schedule is hidden when the schedule app is missing or the user has no employee
        // record at the selected site.
        return (noZipSchApp() || noEmpMain());
    }

    // Employee role management

    public EOSiteLbrLaws eoSiteLbrLaws(Long siteMainPk) {
        // A null key means the selected site. Otherwise the site is looked up among the user's
        // sites, giving null when it is not one of them.
        if (siteMainPk == null) {
            // Return selected site labor laws
            return selectedSite().laborLaws;
        } else {
            final EOSiteMain site = eoSiteMainForPk(siteMainPk);
            return site != null ? site.laborLaws : null;
        }
    }

    // Returns the first disabled access detail among the given ids
    public BNEAccessDetail accessDetail(ArrayList<String> access_ids) {

        // Ids without a detail are skipped. The first detail that exists but is disabled is
        // returned, and null means none of the ids is blocked.
        for (String access_id : access_ids) {
            final BNEAccessDetail detail = accessDetail(access_id);
            if (detail != null && !detail.isEnable) {
                return detail;
            }
        }
        return null;
    }

    public BNEAccessDetail accessDetail(String access_id) {
        if (accessDetailHashMap == null) {
            accessDetailHashMap = FNObjectUtil.arrayToKeyValue(accessDetailArray, "id");
        }
        return accessDetailHashMap.get(access_id);
    }

    public FNEnum empType() {
        // Precedence runs admin or regional manager, then owner, then manager, then supervisor,
        // and crew for everyone else. isManager() also counts owners, but owners are caught one
        // step earlier.
        return (isAdmin || isRegionalManager) ? FNEnum.ADMIN : isOwner ? FNEnum.OWNER : isManager() ? FNEnum.MANAGER : isSupervisor ? FNEnum.SUPERVISOR : FNEnum.CREW;
    }

    public int employeeAccessLevel(FNEnum empType) {
        // higher number means lower access level
        switch (empType) {
            case OWNER:
                return 1;
            case ADMIN:
                return 2;
            case MANAGER:
                return 3;
            case SUPERVISOR:
                return 4;
            case CREW:
                return 5;
            default:
                return 6;

        }
    }

    // Check type and this type access
    public boolean canAccess(EOEmpMain employee) {
        //Check employee role level and current employee Role Level
        return employee == null || employeeAccessLevel(empType()) <= employeeAccessLevel(employee.empType());
    }

    /********** Site Roles */
    @Override
    public boolean isManager() {
        // Owners are treated as managers everywhere isManager() is used.
        return super.isManager() || isOwner;
    }

    @Override
    public boolean isCrew() {
        // An explicit isCrew value wins when set. Otherwise the user is crew only when no other
        // role flag is set.
        return isCrew != null ? isCrew.booleanValue() : !isOwner && !isManager() && !isSupervisor && !isAdmin && !isRegionalManager;
    }

    public boolean isCrewOrSupervisor() {
        return isCrew() || isSupervisor;
    }

    public boolean isNotCrewOrSupervisor() {
        return !isCrewOrSupervisor();
    }

    public boolean isNotCrew() {
        return !isCrew();
    }

    public String userDateFormat() {
        // When a custom format exists its dateFormat is used as it is. Unlike userTimeFormat, it
        // is not checked for being non-empty.
        return !isEmpty(defaultFormat) ? defaultFormat.dateFormat : intgDateFormat;
    }

    public String userTimeFormat() {
        return !isEmpty(defaultFormat) && isNonEmptyStr(defaultFormat.timeFormat) ? defaultFormat.timeFormat : timeFormat;
    }

    public String userDateTimeFormat() {
        return userDateFormat() + " " + userTimeFormat();
    }

    public boolean isMillitaryTimeFormat() {
        String frmt = userTimeFormat();
        // A format ending in neither 'a' nor 'p' counts as 24-hour: "HH:mm" gives true, "hh:mm a"
        // gives false, and an empty format gives false.
        return isNonEmptyStr(frmt) ? !frmt.endsWith("a") && !frmt.endsWith("p") : false;
    }

    /* PhoneFormating */
    @Override
    public String countryCode() {
        return defaultFormat != null ? defaultFormat.getCode() : "US";
    }

    @Override
    public String phoneNumberFormat() {
        //Default Phone Format is US (XXX-XXX-XXXX)
        return defaultFormat != null && isNonEmptyStr(defaultFormat.phoneFormat) ? defaultFormat.phoneFormat : "XXX-XXX-XXXX";
    }

    @Override
    public int phoneNumberMaxLength() {
        //Default is 18
        return 18;
    }

    @Override
    public int phoneNumberMinLength() {
        //Default is 0
        return 0;
    }

    @Override
    public boolean isValidPhoneNumber(String phoneNumber) {
        // Separators are stripped before counting. An empty number passes, and with the limits 0
        // and 18, a number of 19 digits fails.
        final String phone = FNUtil.stripSeparators(phoneNumber);
        return isEmptyStr(phone) || phone.length() >= phoneNumberMinLength() && phone.length() <= phoneNumberMaxLength();
    }

    private HWApplication hwApplication() {
        return FNApplicationHelper.application(HWApplication.class);
    }

    public boolean hidePunchScreen() {
        return noEmpMain() || !enableMobilePunch;

    }

    public boolean isAddedAsEmployee() {

        for (EOSiteMain eoSiteMain : sitesForCustApp) {
            if (eoSiteMain.isSelectedUserEmpExist) {
                return true;
            }
        }
        return false;
    }

    public int minAvailInterval;

    public int availIntervalIndex() {
        // Integer division into 15-minute steps: 60 gives 4, 45 gives 3, and 50 is cut down to 3.
        return minAvailInterval/15;
    }

    public EOSiteMain homeSite() {
        // A single-site user with no home site gets that site stored in homeSitePk. The assignment
        // persists on this object, not just for this call.
        if (homeSitePk == null && siteCount() == 1) {
            // a single-site user gets their only site as home site
            homeSitePk = sitesForCustApp.get(0).primaryKey;
        }
        return eoSiteMainForPk(homeSitePk);
    }


    // App Wizard
    public boolean isCustWizardCompleted;
    public boolean isAppWizardCompleted;
    public boolean isSiteAppWizardCompleted;

    public boolean canConfigureApp() {
        // Owners, admins and regional managers can always configure. Managers can only once the
        // customer app wizard is done or optional. Because of short-circuiting,
        // isCustAppWizardOptional, which may move the wizard index, runs only when the wizard is
        // not yet complete.
        return isOwner || isAdmin || isRegionalManager || ((isCustAppWizardCompleted() || isCustAppWizardOptional()) && isManager());
    }

    public boolean isGlobalWizardCompleted() {
        // Needs the completed flag and a wizard index past the application's last global step.
        return isCustWizardCompleted && selectedObjectHash.getwIndex() > hwApplication().maxGlbWIndex();
    }

    public boolean isCustAppWizardCompleted() {
        return isAppWizardCompleted && selectedObjectHash.getwIndex() > hwApplication().maxCustAppWIndex();
    }

    public boolean isCustAppWizardOptional(){
        // Optional only while the index sits after the global steps and within the customer app
        // steps. For example, with maxGlbWIndex 2 and maxCustAppWIndex 5, an index of 4 qualifies.
        boolean empid_optional=selectedObjectHash.getwIndex()>hwApplication().maxGlbWIndex() && selectedObjectHash.getwIndex()<=hwApplication().maxCustAppWIndex();
        if(empid_optional&& hwApplication().isCustAppWizardOptional()){
            // Jumps past the last customer app step, so later completion checks treat those steps
            // as done. In the example above, the index becomes 6.
            selectedObjectHash.setwIndex(hwApplication().maxCustAppWIndex()+1);
            return true;
        }
        return false;
    }



    public boolean isAllLevelWizardCompleted(){

        return selectedSite().isAllLevelWizardCompleted();
    }

    public String timeZoneString() {
        // Crew in a schedules app use their home site's zone; everyone else uses the selected
        // site's.
        EOSiteMain site = isCrew() && hwApplication().isZipSchedules() ? homeSite() : selectedSite();
        return site != null ? site.fullTimeZone : null;
    }

    public TimeZone timeZone() {
        EOSiteMain site = isCrew() && hwApplication().isZipSchedules() ? homeSite() : selectedSite();
        return site != null ? site.storeTimezone() : null;
    }

    // check for user is enter in first edition App
    public boolean isPrimaryEdition() {
        return selectedSite().getAppMain().isPrimaryEdition();
    }


    public boolean hideSiteScheduleToCrew() {
        // For crew, a missing allowShowSiteSch counts the same as false.
        return isCrew() && (isEmpty(allowShowSiteSch) || !allowShowSiteSch);
    }

    public boolean isSingleSite() {
        // Zero or one sites both count as single.
        return siteCount() < 2;
    }

    public boolean hideInventoryMenu() {
        return (isPrimaryEdition() || isCrew());
    }

    public boolean enableBiometric() {
        // Reads as (useStandAloneClock && a site is selected) ? flag : false. It uses the raw
        // field, so unlike isUseStandAloneClock it does not require the clock app.
        return useStandAloneClock && !isEmpty(selectedSite()) ? selectedSite().useBiometrics : false;
    }

    public boolean enableFaceRecognization() {
        return useStandAloneClock && !isEmpty(selectedSite()) ? selectedSite().useFaceID : false;
    }

    public boolean enablePinAuth() {
        return useStandAloneClock && !isEmpty(selectedSite()) ? selectedSite().usePin : false;    }

    // Overridden

    @Override
    public String currentSiteName() {
        return selectedSite().title;
    }

    @Override
    public String currenyCode() {
        // Falls back to the parent's code when there is no custom format or currency. A stored
        // currency is passed through FNUtil.unicodeToString before it is returned.
        if (isEmpty(defaultFormat) || isEmpty(defaultFormat.currencyFormat)) {
            return super.currenyCode();
        }else
            return FNUtil.unicodeToString(defaultFormat.currencyFormat);

    }

    @Override
    public Long currentSitePK() {
        return selectedSite().primaryKey;
    }


    public void resetDateTimeFormatter() {
        // The date and time utilities are reset together so that both are rebuilt on their next
        // use.
        FNDateUtil.reset();
        FNTimeUtil.reset();

    }

    public boolean isSettingPageEnable() {
        return hwApplication().isSettingPageEnable();
    }

    public boolean isCloverEnabled() {
        return isCloverIntgEnabled;
    }


    public boolean hideEmpWizardPage() {
        return isCloverEnabled();
    }

    public boolean hideEmpCloverWizardPage() {
        return !isCloverEnabled();
    }

    public boolean hideProfileForPINLogin(){
        EOSharedDevice sharedDevice = hwApplication().sharedDevice();
        // The profile is hidden only on a registered shared device that has PIN-based login turned
        // on.
        return sharedDevice != null && sharedDevice.enablePinBasedLogin();
    }

    public boolean hideSiteOption(){
        return false;
    }


    public boolean isOldChecklistHACCP() {
        // True only inside the older checklist or HACCP apps, by comparing the running app key
        // with their constants.
        return hwApplication().eoAppMainPk() == HWConstants.ZIPCHECKLIST_PK || hwApplication().eoAppMainPk() == HWConstants.ZIPHACCP;
    }

    public boolean isCrewOrOldChecklist() {
        return isCrew() || isOldChecklistHACCP();
    }

    public boolean isCrewAndOldChecklist() {
        return isCrew() && isOldChecklistHACCP();
    }

    public boolean isNotCrewAndOldChecklist() {
        return !isCrew() && isOldChecklistHACCP();
    }

    public boolean isNewChecklistHACCP() {
        // The same kind of app-key check as isOldChecklistHACCP, for the newer checklist and HACCP
        // apps.
        return hwApplication().eoAppMainPk() == HWConstants.ZIP_CHECKLIST_NEW_PK || hwApplication().eoAppMainPk() == HWConstants.ZIP_HACCP_NEW_PK;
    }

    public boolean isCrewOrNewChecklist() {
        return isCrew() || isNewChecklistHACCP();
    }


    public boolean isRemovePrivacyText() {
        // The privacy text stays only when the schedule app applies and the user is an employee at
        // one or more sites.
        return !isZipSchExist() || !isAddedAsEmployee();
    }

    public boolean isSharedDevice(){
        // Needs both device sharing turned on in the application and a shared device on record.
        return hwApplication().isDeviceSharingEnable() && hwApplication().sharedDevice() != null;
    }
}
