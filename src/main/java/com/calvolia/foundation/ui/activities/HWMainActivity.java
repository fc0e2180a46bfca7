/*
 * Main screen activity that adds app-specific behaviour to the base main activity. It shows a
 * setup wizard instead of side navigation while the app is not configured. It switches the
 * selected site only after the server confirms the site is valid for this app, and it restarts the
 * clock from server time on resume. It also keeps one shared-device row, keyed "shared_device", in
 * a local content store; querying, inserting, updating or deleting that row then leads to a logout
 * or to stopping the timeout scheduler. The login response is written to the instance-state bundle
 * and read back into the application when the application has none in memory.
 */
package com.calvolia.foundation.ui.activities;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.FNGson;
import com.android.foundation.entity.FNView;
import com.android.foundation.factory.FNMenuFactory;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.ui.activities.FNMainActivity;
import com.android.foundation.ui.base.FNFragment;
import com.android.foundation.ui.component.FNAlertDialog;
import com.android.foundation.ui.model.FNMenuItem;
import com.android.foundation.ui.helper.FNClockTask;
import com.android.foundation.util.FNNetworkUtil;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNTimeUtil;
import com.calvolia.foundation.HWApplication;
import com.calvolia.foundation.HWConstants;
import com.calvolia.foundation.R;
import com.calvolia.foundation.entity.EOCurrentUser;
import com.calvolia.foundation.entity.EOLoginResponse;
import com.calvolia.foundation.entity.EOSelectedObject;
import com.calvolia.foundation.entity.EOSharedDevice;
import com.calvolia.foundation.entity.EOSiteMain;
import com.calvolia.foundation.provider.HWAsynQueryTask;
import com.calvolia.foundation.provider.HWQueryEnum;
import com.calvolia.foundation.provider.HWQueryRequest;
import com.calvolia.foundation.ui.fragment.HWHeaderFragment;
import com.calvolia.foundation.ui.fragment.SiteSearchFragment;
import com.calvolia.foundation.ui.fragment.wizard.HWWizardFragment;
import com.calvolia.foundation.util.HWUtil;

import java.util.Map;

public class HWMainActivity extends FNMainActivity {

    @Override
    protected void getSavedInstance(Bundle bundle) {
        super.getSavedInstance(bundle);
        // The login response is restored only when the application no longer holds one. The
        // "loginREsponse" key must match the one written in onSaveInstanceState.
        if(hwApplication().getLoginResponse() == null) {
            EOLoginResponse loginResponse = bundle.getParcelable("loginREsponse");
            hwApplication().setLoginResponse(loginResponse);
        }
    }

    @Override
    protected void logoutRequest() {
        super.logoutRequest();
        HWUtil.doLogout(this);
    }

    @Override
    protected void startWizard(Bundle bundle) {
        // A null bundle is replaced so the flags below can always be set.
        if(bundle == null)
            bundle = new Bundle();
        bundle.putBoolean("showMenuButton",false);
        // The filter is shown only when the activity was not launched with the isStartWizard extra
        // set to true.
        bundle.putBoolean("showFilter", !isMainWizard());
        updateFragment(new HWWizardFragment(), bundle);
    }

    @Override
    protected boolean showWizard() {
        // The wizard is shown exactly while the app is not configured; showSideNavigation and
        // onMainActivityResume both rely on this answer.
        return !application().isAppConfigured();
    }


    private boolean isMainWizard() {
        return getIntent().getBooleanExtra("isStartWizard",false);
    }

    private boolean isSiteWizard() {
        return getIntent().getBooleanExtra("isSiteWizard",false);
    }

    @Override
    protected boolean showSideNavigation() {
        return !showWizard();
    }

    /**
     * Returns false only for the MENU_PROFILE item when a user is logged in and
     * hideProfileForPINLogin is true. Every other item is shown, and the profile item is also
     * shown when no user is logged in.
     */
    @Override
    protected boolean showMenuItem(FNMenuItem item) {
        // A login by PIN on a shared device has no profile to show.
        return !("MENU_PROFILE".equals(item.getId()) && currentUser() != null && currentUser().hideProfileForPINLogin());
    }

    @Override
    public void execute(View view) {
    }

    @Override
    public void navigateToSettings() {

    }

    /**
     * Resets the menu factory, clears the logged-in user and stores 0 as the scPk before starting
     * HWCustomerActivity, so no user or organisation key from the old organisation remains.
     */
    public void changeOrg() {
        FNMenuFactory.factory().reset();
        application().setLoggedInUser(null);
        hwApplication().putScPk(0L);
        application().startActivity(HWCustomerActivity.class, true);
    }

    /**
     * The cast holds only while the running application is an HWApplication.
     */
    public HWApplication hwApplication() {
        return (HWApplication) application();
    }

    public EOCurrentUser currentUser() {
        return FNApplicationHelper.application(HWApplication.class).getLoggedInUser();
    }

    public EOSelectedObject selectedObject() {
        return FNApplicationHelper.application(HWApplication.class).selectedObject();
    }

    /**
     * Needs a logged-in user, because a null currentUser() throws here.
     */
    public EOSiteMain selectedSite() {
        return currentUser().selectedSite();
    }

    /**
     * Posts the new site's key and the app key to the validity action. The callback then refuses
     * the switch, reloads all app data, or lets the data fragment change site in place.
     */
    public void changeSite(EOSiteMain siteMain) {
        FNHttpRequest request = FNHttpUtil.initPostRequest("EOSiteMain_checkValidityForApp",new FNView("changeSite",getClass().getSimpleName()),application().actionURLs("EOSiteMain_checkValidityForApp"));
        request.addToQueryParamHash("headerID", siteMain.primaryKey);
        request.addToObjectHash("appPk", application().eoAppMainPk());
        request.setResultEntityType(Map.class);
        // The category counts as changed when the edition levels differ. For employee-based apps
        // it also counts as changed when isSelectedUserEmpExist differs between the current site
        // and the new one.
        FNHttpUtil.doRequest((req, response)->{
            // if Not Same Category
            boolean isAppCategoryChange = !(selectedSite().getAppMain().getAppEditionLevel().equals(siteMain.getAppMain().getAppEditionLevel()) && (!application().isEmployeeBased() || selectedSite().isSelectedUserEmpExist == siteMain.isSelectedUserEmpExist));

            HWApplication hwApplication = FNApplicationHelper.application(HWApplication.class);

            Map map = (Map) response.resultObject();
            long activeEmpCount = FNObjectUtil.longValue(map.get("activeEmpCount"));
            int wizardIndex = FNObjectUtil.intValue(map.get("wIndex"));

            // startWizard is true when the server's wizard index exceeds the highest index the
            // mobile app handles. For example, wIndex 5 with maxMobAppWizIndex 3 gives true, and 3
            // with 3 gives false.
            final boolean startWizard = wizardIndex > hwApplication.maxMobAppWizIndex();
            // When the index is within range, the switch goes ahead only if signup is allowed and
            // the user can configure the app. Otherwise an alert is shown and nothing stored is
            // changed.
            if(!startWizard && !(application().allowSignup() && currentUser().canConfigureApp())) {
                FNAlertDialog alertDialog = new FNAlertDialog(this,false,true);
                alertDialog.show(R.string.site_reg_not_complete);
                return;
            }
            // Stored site and menu data are cleared only once the switch goes ahead.
            application().removeStoredSiteData();
            application().removeStoredMenuData();
            // The server's active employee count is kept on the user for the newly selected site.
            currentUser().activeEmpCountForSelectedSite = activeEmpCount;
            // a full reload is needed unless only the site changed within the same configured app
            isAppCategoryChange = (isAppCategoryChange || !startWizard || getIntent().getBooleanExtra("isSiteWizard", false));
            // The isSiteWizard extra was read just above and is now overwritten for the next call.
            // Example: category unchanged, startWizard true, old extra false gives
            // isAppCategoryChange false, so the in-place branch runs and the extra becomes false.
            getIntent().putExtra("isSiteWizard", !startWizard);

            hwApplication.setWizardIndex(wizardIndex);
            // The new site key is recorded before branching, so it is set on both the reload path
            // and the in-place path.
            selectedObject().ssPK = siteMain.primaryKey;
            if (isAppCategoryChange) {
                reloadAppData(false);
            } else
                ((FNFragment) findFragmentById(R.id.dataContainer)).changeSite(siteMain.primaryKey);

            headerFragment().updateSubTitle();



        }, request);
    }

    /**
     * Server time is refetched on each resume unless the wizard is showing.
     */
    @Override
    protected void onMainActivityResume() {
        super.onMainActivityResume();
        if (showWizard())
            return;
        refetchServerTime();
    }

    /**
     * The default timezone is reset first. The server time is then requested only with a logged-in
     * user, the application flag enabled and a network available. The request runs in the
     * background with every error and info message suppressed, and its "result" key holds the
     * ServerTime.
     */
    public void refetchServerTime() {
        FNTimeUtil.setDefaultTimezone(null);
        if (currentUser() != null && application().refetchServerTimeOnMainActivityResume() && FNNetworkUtil.isNetworkAvailable()) {
            FNHttpRequest request = FNHttpUtil.initPostRequest("RIBClockBean_serverTime",new FNView("refetchServerTime",getClass().getSimpleName()),application().actionURLs("RIBClockBean_serverTime"));
            request.setShowError(false);
            request.setShowInfo(false);
            request.setShowInternetError(false);
            request.setResultEntityType(ServerTime.class);
            request.setResultKey("result");
            FNHttpUtil.doBackgroundRequest((req, response)->{
                ServerTime serverTime = (ServerTime) response.resultObject();
                // A null result leaves the running clock untouched.
                if (serverTime == null)
                    return;
                // The clock is stopped before it is restarted from serverTime.data, so the old
                // clock and the new one never run together.
                FNClockTask.getInstance().stopClock();
                FNClockTask.getInstance().startClock(serverTime.data);
            }, request);
        }
    }

    @Override
    public void doFilter(Object o) {
        // Any filter selection is treated as a site; another object type fails the cast.
        changeSite((EOSiteMain) o);
    }

    @Override
    protected FNFragment headerFragmentInstance() {
        // Uses the header the last clicked menu supplies, or HWHeaderFragment when there is no
        // menu or it supplies none.
        return application().lastClickedMenu != null && application().lastClickedMenu.headerFragmentInstance() != null ? application().lastClickedMenu.headerFragmentInstance() : new HWHeaderFragment();
    }

    public void sharedDevice() {
        HWApplication application = FNApplicationHelper.application(HWApplication.class);
        if (!application.isDeviceSharingEnable())
            return;
        // Passing false means the user is asked to confirm rather than being logged out directly.
        checkSharedDevice(false);
    }

    protected void checkSharedDevice(final boolean isTimeout) {
        final HWApplication application = FNApplicationHelper.application(HWApplication.class);
        if (!application.isDeviceSharingEnable())
            return;
        // Queries the shared-device row. response.success is taken to mean that a shared-device
        // record exists.
        HWAsynQueryTask.start(new HWQueryRequest(HWQueryEnum.DB_QUERY, application.sharedDeviceContentUris(), "key = ?", HWConstants.SELECTION_ARG_SHAREDDEVICE), EOSharedDevice.class, !isTimeout, (response) -> {
            final boolean isSharedDevice = response.success;
            // Outside a timeout, a confirmation dialog offers to enable sharing when there is no
            // record and to disable it when there is one.
            if (!isTimeout) {
                new FNAlertDialog(HWMainActivity.this, true, false) {

                    @Override
                    public void onConfirmation() {
                        EOSiteMain siteMain = currentUser().homeSite();
                        // Enabling needs a home site. Without one, the site search fragment opens
                        // with the user's sites instead of writing a record.
                        if (siteMain == null && !isSharedDevice) {
                            Bundle bundle = new Bundle();
                            bundle.putString("headerTxt", FNStringUtil.getStringForID(R.string.selectSite));
                            bundle.putParcelableArrayList("siteArray", currentUser().sitesForCustApp);
                            bundle.putBoolean("isSharedDevice", true);
                            updateFragment(new SiteSearchFragment(), bundle);
                            return;
                        }
                        // Passes the inverse of the current state: an existing record is deleted,
                        // and a missing one is inserted with the home site. Disabling is followed
                        // by a logout.
                        setSharedDevice(!isSharedDevice, siteMain);
                        if (isSharedDevice)
                            logoutRequest();
                    }
                }.show(FNStringUtil.getStringForID(!isSharedDevice ? R.string.shared_device_unique_pin_enable : R.string.disable_shared_device_msg));
            } else {
                // On a timeout, an existing record logs the user out; otherwise the timeout
                // scheduler is stopped.
                if (isSharedDevice)
                    logoutRequest();
                else
                    shutdownTimeoutScheduler();
            }
        });
    }

    /**
     * Enabling inserts the "shared_device" row, whose value is the JSON of an EOSharedDevice. It
     * is built from the login redirect URL, the selected scPK, the home site key and name, and the
     * PIN-login flag. homeSite must be non-null when isEnable is true; disabling deletes the row
     * by key.
     */
    public void setSharedDevice(boolean isEnable, EOSiteMain homeSite) {
        HWApplication application = FNApplicationHelper.application(HWApplication.class);
        final HWQueryRequest request = new HWQueryRequest(application.sharedDeviceContentUris());
        if (isEnable) {
            EOSharedDevice sharedDevice = new EOSharedDevice();
            sharedDevice.appUrl = application.getLoginResponse().redirectUrl();
            sharedDevice.scPK = application.selectedObject().scPK;
            sharedDevice.ssPK = homeSite.primaryKey;
            sharedDevice.siteName = homeSite.getTextDescription();
            sharedDevice.isChkHccapEmpPinLogin = currentUser().isChkHccapEmpPinLogin;
            ContentValues contentValues = new ContentValues();
            contentValues.put("value", FNGson.store().toJson(sharedDevice));
            contentValues.put("key", "shared_device");

            request.transactionType = HWQueryEnum.DB_INSERT;
            request.values = contentValues;
        } else {
            request.transactionType = HWQueryEnum.DB_DELETE;
            request.selection = "key = ?";
            request.selectionArgs = HWConstants.SELECTION_ARG_SHAREDDEVICE;
        }
        // A delete stops the timeout scheduler whether or not it succeeded. A successful insert
        // logs out, and a failed one shows an error. The drawer is refreshed in every case.
        HWAsynQueryTask.start(request, EOSharedDevice.class, (response) -> {
            switch (request.transactionType) {
                case DB_DELETE:
                    shutdownTimeoutScheduler();
                    break;
                case DB_INSERT:
                    if (response.success)
                        logoutRequest();
                    else {
                        new FNAlertDialog(HWMainActivity.this, false, true).show(R.string.device_sharing_error);
                    }
                    break;
            }
            //refresh Drawer
            notifySliderItemChange();
        });
    }

    /**
     * Writes the same record content as an insert, but with the given site id and name, as a
     * DB_UPDATE. Success logs out and failure shows the sharing error.
     */
    public void updateSharedDevice(final long siteID, final String siteName) {
        HWApplication application = FNApplicationHelper.application(HWApplication.class);
        final HWQueryRequest request = new HWQueryRequest(application.sharedDeviceContentUris());

        EOSharedDevice sharedDevice = new EOSharedDevice();
        sharedDevice.appUrl = application.getLoginResponse().redirectUrl();
        sharedDevice.scPK = application.selectedObject().scPK;
        sharedDevice.ssPK = siteID;
        sharedDevice.siteName = siteName;
        sharedDevice.isChkHccapEmpPinLogin = currentUser().isChkHccapEmpPinLogin;
        ContentValues contentValues = new ContentValues();
        contentValues.put("value", FNGson.store().toJson(sharedDevice));
        contentValues.put("key", "shared_device");

        request.transactionType = HWQueryEnum.DB_UPDATE;
        request.values = contentValues;
        HWAsynQueryTask.start(request, EOSharedDevice.class, (response) -> {
            switch (request.transactionType) {
                case DB_UPDATE:
                    if (response.success)
                        logoutRequest();
                    else {
                        new FNAlertDialog(HWMainActivity.this, false, true).show(R.string.device_sharing_error);
                    }
                    break;
                case DB_DELETE:
                    shutdownTimeoutScheduler();
                    break;
            }
        });
    }


    @Override
    protected long timeOutSeconds() {
        // Needs a logged-in user, because a null currentUser() throws here.
        return currentUser().timeoutSeconds;
    }

    @Override
    protected boolean isTimeoutDisabled() {
        // The timeout is enabled only with a logged-in user and either device sharing enabled or a
        // current page fragment that reports a timed-out screen. For example, with no user it is
        // always disabled.
        return currentUser() == null || !(FNApplicationHelper.application(HWApplication.class).isDeviceSharingEnable() || (getPageFragment() != null && getPageFragment().isTimedOutScreen()));
    }

    @Override
    protected void onScreenTimedOut() {
        super.onScreenTimedOut();
        HWApplication application = FNApplicationHelper.application(HWApplication.class);
        // A shared-device timeout takes precedence and lets checkSharedDevice decide on a logout.
        // Otherwise the page fragment handles the timeout only if it is a timed-out screen.
        if (application.isDeviceSharingEnable() && application.sharedDevice() != null) {
            checkSharedDevice(true);
        } else if (getPageFragment() != null && getPageFragment().isTimedOutScreen())
            getPageFragment().onScreenTimedOut();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The "loginREsponse" key must match the one read in getSavedInstance.
        outState.putParcelable("loginREsponse",hwApplication().getLoginResponse());
    }

    public void rateAppOnStore() {
        hwApplication().rateAppOnStore();
    }
}
