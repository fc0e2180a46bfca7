/*
 * Sets up the shift book app when it starts: after the base application's own setup it installs
 * the app's response messages and registers the side menu's entries. It also reports the app's
 * main key, HWConstants.ZIPSHIFTBOOK_PK, to the framework through eoAppMainPk.
 */
package com.calvolia.zipshiftbook.activities;

import com.android.foundation.factory.FNMenuFactory;
import com.android.foundation.factory.FNResponseUtilFactory;
import com.android.foundation.ui.activities.FNMainActivity;
import com.android.foundation.ui.model.FNMenuItem;
import com.calvolia.foundation.HWApplication;
import com.calvolia.foundation.HWConstants;
import com.calvolia.foundation.entity.EOMetaData;
import com.calvolia.foundation.ui.activities.HWMainActivity;
import com.calvolia.foundation.ui.fragment.PendingEmployeeFragment;
import com.calvolia.foundation.ui.fragment.ProfileFragment;
import com.calvolia.zipshiftbook.helper.ZSBResponseUtil;
import com.calvolia.zipshiftbook.ui.fragment.AddressBookFragment;
import com.calvolia.zipshiftbook.ui.fragment.EmpJournalFragment;
import com.calvolia.zipshiftbook.ui.fragment.EventsFragment;
import com.calvolia.zipshiftbook.ui.fragment.LogsFragment;
import com.calvolia.zipshiftbook.ui.fragment.RequestFragment;

import java.util.Arrays;

/**
 * The shift book's application: the company framework set up for this app.
 */
public class ZSBApplication extends HWApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs only after super.onCreate, so ZSBResponseUtil becomes the factory's util once the
        // base setup is complete.
        FNResponseUtilFactory.setUtil(new ZSBResponseUtil());
        // Each entry pairs an id with a title string and either a fragment class to open or an
        // action on the main activity. The tests find entries by these ids as view tags. The
        // change-organisation, shared-device and rate-app actions cast the activity to
        // HWMainActivity, so they work only when the menu is hosted by one. Switching site reuses
        // the header's filter button action.
        FNMenuFactory.factory().setMenuItems(Arrays.asList(
                new FNMenuItem("MENU_HOME", R.string.RES_MENU_HOME, RequestFragment.class),
                new FNMenuItem("MENU_LOGS", R.string.logs, LogsFragment.class),
                new FNMenuItem("MENU_EVENT", R.string.MENU_EVENT, EventsFragment.class),
                new FNMenuItem("MENU_JOURNAL", R.string.staff_journal, EmpJournalFragment.class),
                new FNMenuItem("MENU_ADDRESSBOOK", R.string.MENU_ADDRESSBOOK, AddressBookFragment.class),
                new FNMenuItem("MENU_PROFILE", R.string.menu_profile, ProfileFragment.class),
                new FNMenuItem("MENU_EMPLOYEES", R.string.menu_employees, EOMetaData::openAddEmployee),
                new FNMenuItem("MENU_PENDING_EMPLOYEES", R.string.menu_pending_employees, PendingEmployeeFragment.class),
                new FNMenuItem("MENU_SWITCH_SITE", R.string.switch_site,
                        activity -> activity.headerFragment().filterButtonAction(activity.headerFragment().filterButton)),
                new FNMenuItem("MENU_CHANGE_ORG", R.string.change_organisation, activity -> ((HWMainActivity) activity).changeOrg()),
                new FNMenuItem("MENU_SHARED_DEVICE", R.string.shared_device, activity -> ((HWMainActivity) activity).sharedDevice()),
                new FNMenuItem("MENU_RATE_APP", R.string.rate_app, activity -> ((HWMainActivity) activity).rateAppOnStore()),
                new FNMenuItem("MENU_LOGOUT", R.string.log_out, FNMainActivity::logout)));
    }

    @Override
    public int eoAppMainPk() {
        // The cast narrows the constant to int, which keeps its value only while it fits in an
        // int.
        return (int) HWConstants.ZIPSHIFTBOOK_PK;
    }
}
