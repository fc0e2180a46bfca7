/*
 * Exercises the main screen once a login has reached it: the header subtitle and site switching,
 * the dashboard tiles and page menu, changing organisation, log-out, and silent login on restart.
 * It also covers shared-device PIN login with its idle log-out, the chat header's selection mode,
 * the rate-app store link and a language switch carried in a server answer. The tests act through
 * the harness and the header's popup menu, then assert on views, on the application object's
 * selected site, user and device, and on the requests the fake server recorded.
 */
package com.calvolia.zipshiftbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.calvolia.zipchitchatlib.ui.fragment.ZChatHeaderFragment;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.foundation.FNApplicationHelper;
import com.calvolia.foundation.HWApplication;
import com.calvolia.foundation.R;
import com.calvolia.foundation.ui.activities.HWCustomerActivity;
import com.calvolia.foundation.ui.activities.HWLoginActivity;
import com.calvolia.foundation.ui.activities.HWMainActivity;
import com.calvolia.zipshiftbook.ui.fragment.AddressBookFragment;
import com.calvolia.zipshiftbook.ui.fragment.LogsFragment;
import com.calvolia.zipshiftbook.ui.fragment.RequestFragment;
import com.android.foundation.factory.FNMenuFactory;
import com.android.foundation.ui.model.FNMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * The main screen: reaching it, its header and its menu's actions.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppHarness {

    /**
     * Reads the header subtitle, which the tests use to tell which site or organisation is
     * currently selected.
     */
    private String subTitle() {
        return ((TextView) view(com.android.foundation.R.id.headerSubTitle)).getText().toString();
    }

    /**
     * Opens the header's site filter and fires the popup's item listener for every entry whose
     * title equals the given text. If no title matches, nothing is picked and only settle() runs.
     */
    private void pickSite(String site) {
        click(com.android.foundation.R.id.headerFilter);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            if (site.contentEquals(popup.getMenu().getItem(i).getTitle())) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
            }
        }
        settle();
    }

    @Test
    public void loginOpensTheMainScreenAndLogOutReturnsToTheLoginPage() {
        login();
        assertTrue(screen() instanceof HWMainActivity);
        assertEquals("Harbor Diner Downtown", subTitle());
        // Reaching the main screen makes exactly one server-time request.
        assertEquals(1, server.state.requests("RIBClockBean_serverTime").size());
        openMenu("MENU_LOGOUT");
        assertTrue(screen() instanceof HWLoginActivity);
        assertEquals(1, server.state.requests("RIBLoginBean_logoutUserMob").size());
        // Log-out sends one logoutUserMob request and clears the saved login info. Without the
        // latter, the next start would log in again by itself.
        assertNull(FNApplicationHelper.application().savedLoginInfo());
    }

    @Test
    public void theDashboardShowsItsTilesUpcomingEventsAndUnreadCountAndOpensThePages() {
        // Builds a site event for tomorrow at site 11, using the first stored event category. It
        // is the only upcoming event, which is why the dashboard must show a count of 1.
        com.google.gson.JsonObject event = new com.google.gson.JsonObject();
        event.addProperty("eventName", "Health inspection");
        event.addProperty("eventType", "Site");
        event.addProperty("site", 11);
        event.addProperty("startDate", new com.android.foundation.FNDate().offSetDay(1).toServerFormat());
        event.addProperty("color", "#1E88E5");
        event.add("eoAltaEventCategory", server.state.list("eventCategories").get(0));
        server.state.add("events", event);
        login();
        assertTrue(((HWMainActivity) screen()).getPageFragment() instanceof RequestFragment);
        String page = texts(view(com.android.foundation.R.id.dataContainer));
        assertTrue(page.contains("1 " + string(com.calvolia.zipshiftbook.activities.R.string.upcomingEvent)));
        assertTrue(page.contains("Health inspection"));
        assertTrue(page.contains(string(com.calvolia.zipshiftbook.activities.R.string.MENU_ADDRESSBOOK)));
        // The unread badge shows 2, a count that comes from the fake server's seeded data.
        assertEquals("2", ((TextView) view(com.android.foundation.R.id.notificationBadge)).getText().toString());

        click(com.calvolia.zipshiftbook.activities.R.id.tile2);
        assertTrue(((HWMainActivity) screen()).findFragmentById(com.android.foundation.R.id.dataContainer) instanceof LogsFragment);
        // Going back returns to the dashboard so that the next tile can be clicked.
        back();
        click(com.calvolia.zipshiftbook.activities.R.id.tile4);
        assertTrue(((HWMainActivity) screen()).findFragmentById(com.android.foundation.R.id.dataContainer) instanceof AddressBookFragment);
        // Every menu entry marked as a page must open. The entry is recorded as the last clicked
        // menu, and its fragment must be attached.
        for (FNMenuItem item : FNMenuFactory.factory().menuItems()) {
            if (item.isPage()) {
                openMenu(item.getId());
                assertEquals(item.getId(), ((HWMainActivity) screen()).application().lastClickedMenu.getId());
                assertTrue(((HWMainActivity) screen()).getPageFragment().isAdded());
            }
        }
    }

    @Test
    public void aSecondStartLogsInBySelf() {
        login();
        launch();
        assertTrue(screen() instanceof HWMainActivity);
        // The second start sends its own loginViaMob request, two in all, with no typing, and
        // returns to the same site.
        assertEquals(2, server.state.requests("AjaxBean_loginViaMob").size());
        assertEquals("Harbor Diner Downtown", subTitle());
    }

    @Test
    public void theHeaderSwitchesSiteAfterTheServerApprovesIt() {
        login();
        pickSite("Harbor Diner Uptown");
        // The switch first asks the server to validate the site, sending 12 as headerID. Only
        // after that answer do the subtitle and the application's selected site change to 12.
        assertEquals(12, server.state.requests("EOSiteMain_checkValidityForApp").get(0).number("headerID"));
        assertEquals("Harbor Diner Uptown", subTitle());
        assertEquals(12L, (long) ((HWApplication) app).selectedObject().ssPK);
    }

    @Test
    public void aSiteWhoseSetUpIsNotDoneStopsAUserWhoCannotConfigure() {
        // This user cannot configure sites, so picking a site whose set-up is unfinished must be
        // refused.
        login("lee.chan@harbordiner.test", "Floor#7788", null);
        pickSite("Harbor Diner Airport");
        assertTrue(dialogText().contains(string(R.string.site_reg_not_complete)));
        click(com.android.foundation.R.id.okButton);
        // After the refusal the header still shows the original site.
        assertEquals("Harbor Diner Downtown", subTitle());
    }

    @Test
    public void changingOrganisationLoadsTheChosenOnesData() {
        login();
        openMenu("MENU_CHANGE_ORG");
        assertTrue(screen() instanceof HWCustomerActivity);
        clickText("Lakeside Cafe");
        assertTrue(screen() instanceof HWMainActivity);
        assertEquals("Lakeside Cafe", subTitle());
        // The second getDataForCustomer request asks for organisation 2 by scPK.
        assertEquals(2, server.state.requests("RIBLoginBean_getDataForCustomer").get(1).number("scPK"));
        // Only one main screen is alive afterwards, so the old one was closed rather than left
        // under the new one.
        assertEquals(1, liveScreens(HWMainActivity.class));
    }

    @Test
    public void aSharedDeviceLetsEmployeesLogInWithTheirPinAtEachStartAndLogsThemOutWhenIdle() {
        login();
        openMenu("MENU_SHARED_DEVICE");
        assertTrue(dialogText().contains(string(R.string.shared_device_unique_pin_enable)));
        click(com.android.foundation.R.id.okButton);
        assertTrue(screen() instanceof HWLoginActivity);
        // Turning on shared-device mode logs out and ties the device to site 11, the owner's
        // current site.
        assertEquals(11L, (long) ((HWApplication) app).sharedDevice().ssPK);
        type(R.id.pinField, "9999");
        click(R.id.pinLoginButton);
        // A wrong PIN is refused with the server's own message, and the page stays open.
        assertTrue(dialogText().contains("The PIN is not valid for this site."));
        click(com.android.foundation.R.id.okButton);
        type(R.id.pinField, "2468");
        click(R.id.pinLoginButton);
        assertTrue(screen() instanceof HWMainActivity);
        assertEquals("sam.ortiz@harbordiner.test", ((HWApplication) app).getLoggedInUser().emailID);
        // A PIN login shows no profile entry in the menu.
        assertNull(screen().getWindow().getDecorView().findViewWithTag("MENU_PROFILE"));
        launch();
        // On the next start no dialog appears and the PIN field shows at once, so the mode
        // survives a restart.
        assertNull(dialog());
        assertEquals(View.VISIBLE, view(R.id.pinLoginContainer).getVisibility());
        type(R.id.pinField, "2468");
        click(R.id.pinLoginButton);
        // After 301 idle seconds the user is logged out. The idle limit is therefore no more than
        // that.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(301));
        settle();
        assertTrue(screen() instanceof HWLoginActivity);
    }

    @Test
    public void aUserWithoutAHomeSitePicksTheSharedDevicesSite() {
        login("lee.chan@harbordiner.test", "Floor#7788", null);
        openMenu("MENU_SHARED_DEVICE");
        click(com.android.foundation.R.id.okButton);
        // A user with no home site is asked to choose one. Choosing the site with pk 13 makes it
        // the shared device's site.
        clickText("Harbor Diner Airport");
        assertTrue(screen() instanceof HWLoginActivity);
        assertEquals(13L, (long) ((HWApplication) app).sharedDevice().ssPK);
        assertEquals(View.VISIBLE, view(R.id.pinLoginContainer).getVisibility());
    }

    @Test
    public void theChatHeaderShowsTheSelectedCountAndHandsOnItsActions() {
        login();
        List<String> actions = new ArrayList<>();
        ZChatHeaderFragment header = new ZChatHeaderFragment();
        // A dynamic proxy stands in for the listener. Any call on it records the method name,
        // which lets the test check which actions the header passes on.
        header.setHeaderActionListener((ZChatHeaderFragment.ZCHeaderActionListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ZChatHeaderFragment.ZCHeaderActionListener.class}, (proxy, method, args) -> actions.add(method.getName())));
        ((HWMainActivity) screen()).getSupportFragmentManager().beginTransaction()
                .replace(com.android.foundation.R.id.headerFragment, header).commitNow();
        // setViewVisibility(2) switches to selection mode. The count shows 2 and the title is
        // hidden.
        header.setViewVisibility(2);
        assertEquals("2", ((TextView) view(com.calvolia.zipchitchatlib.R.id.msgcount)).getText().toString());
        assertEquals(View.GONE, header.title.getVisibility());
        click(com.calvolia.zipchitchatlib.R.id.replayMsg);
        click(com.calvolia.zipchitchatlib.R.id.deleteView);
        // The reply view maps to replayMsg and the delete view maps to onDeleteMsg, in the order
        // they were clicked.
        assertEquals(Arrays.asList("replayMsg", "onDeleteMsg"), actions);
        // A count of 0 brings the title back and hides the selection actions.
        header.setViewVisibility(0);
        assertEquals(View.VISIBLE, header.title.getVisibility());
        assertEquals(View.GONE, view(com.calvolia.zipchitchatlib.R.id.msgacontionear).getVisibility());
    }

    @Test
    public void rateAppOpensTheStorePage() {
        login();
        openMenu("MENU_RATE_APP");
        // Takes the most recent external intent, which must be a VIEW of the store's details page
        // for this package.
        Intent store = externalIntents.get(externalIntents.size() - 1);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("details?id=" + app.getPackageName()));
    }

    @Test
    public void anAnswerCarryingALanguageSwitchesTheApp() {
        // The default Locale is JVM-wide. It is saved here and restored in finally so that the
        // Spanish setting cannot leak into later tests.
        java.util.Locale before = java.util.Locale.getDefault();
        try {
            server.state.first("users", user -> user.get("primaryKey").getAsLong() == 101).addProperty("langID", "es");
            login();
            openMenu("MENU_LOGS");
            // Opening a logs note makes a request whose answer carries the user's langID, and that
            // answer switches both the app locale and the logged-in user's language.
            click(com.calvolia.zipshiftbook.activities.R.id.notesDetail);
            assertEquals("es", java.util.Locale.getDefault().getLanguage());
            assertEquals("es", ((HWApplication) app).getLoggedInUser().langId);
        } finally {
            java.util.Locale.setDefault(before);
        }
    }
}
