/*
 * Covers the login paths beyond a plain password. These are a one-time code sent to a phone, a
 * code-based password reset, and the server's routeUrl forcing a password change or second-level
 * auth. They also include the subscribe and upgrade prompts raised after login, and a repeated
 * login when the session has ended. Most tests change the fake server's state first, then log in
 * through the harness, and judge the result by the screen reached, the dialog or toast shown, and
 * the requests the server logged.
 */
package com.calvolia.zipshiftbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.calvolia.foundation.R;
import com.calvolia.foundation.bean.BNELoginCredentials;
import com.calvolia.foundation.ui.activities.HWIpAuthActivity;
import com.calvolia.foundation.ui.activities.HWLoginActivity;
import com.calvolia.foundation.ui.activities.HWMainActivity;
import com.calvolia.foundation.ui.activities.HWResetPwdActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Logging in with a one-time code, a forgotten password, a forced password change, second-level
 * auth, the subscribe and upgrade prompts and a silent second login.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginVariantsTest extends AppHarness {


    @Test
    public void aPhoneNumberLogsInWithTheCodeItWasSent() {
        launch();
        type(R.id.loginID, "2075550101");
        click(R.id.loginButton);
        // The first press sends the phone number and asks for a code. This second press comes with
        // the code field still empty, so it must be refused locally with the valid_otp toast.
        page(R.id.loginButton).performClick();
        settle();
        assertEquals(string(R.string.valid_otp), ShadowToast.getTextOfLatestToast());
        String first = otp("2075550101");
        // Right after a code is sent, the resend control is disabled. Advancing the main looper
        // clock by 31 seconds must enable it, so the cool-down is no longer than that.
        assertFalse(page(R.id.resendOtpContainer).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(page(R.id.resendOtpContainer).isEnabled());
        page(R.id.resendOtpContainer).performClick();
        settle();
        // There are two sendOTP requests: one for the first code and one for the resend.
        assertEquals(2, server.state.requests("AjaxBean_sendOTP").size());
        type(R.id.otp_field, otp("2075550101"));
        // A code the profile sent to verify a phone or e-mail is kept beside it, with no loginID.
        server.state.add("otps", new JsonObject());
        page(R.id.loginButton).performClick();
        settle();
        // The owner belongs to more than one organisation, so the code login also ends at the
        // picker before the main screen.
        clickText("Harbor Diner Group");
        assertTrue(screen() instanceof HWMainActivity);
        // The first loginViaMob request carried the phone number typed at the start, in the
        // phoneNumber field.
        assertEquals("2075550101", server.state.requests("AjaxBean_loginViaMob").get(0).string("phoneNumber"));
    }

    @Test
    public void aForgottenPasswordIsResetWithACodeAndThenLogsIn() {
        launch();
        type(R.id.loginID, OWNER_EMAIL);
        click(R.id.forgotPassword);
        // Picks a six-digit code that is sure to differ from the one actually issued, whichever it
        // is, so the server must reject it.
        type(R.id.otp_field, "000000".equals(otp(OWNER_EMAIL)) ? "111111" : "000000");
        page(R.id.loginButton).performClick();
        settle();
        assertTrue(dialogText().contains("The code is not valid."));
        click(com.android.foundation.R.id.okButton);
        type(R.id.otp_field, otp(OWNER_EMAIL));
        page(R.id.loginButton).performClick();
        settle();
        // Pressing done with both fields empty must fail on the new password first. The next
        // presses then test the confirmation field and a mismatch, in that order.
        click(R.id.done);
        assertEquals(string(R.string.new_password_error), ShadowToast.getTextOfLatestToast());
        type(R.id.newPassword, "Tide#7788");
        click(R.id.done);
        assertEquals(string(R.string.confirm_password_error), ShadowToast.getTextOfLatestToast());
        type(R.id.confirmPassword, "Tide#7789");
        click(R.id.done);
        assertEquals(string(R.string.password_does_not_match_error), ShadowToast.getTextOfLatestToast());
        type(R.id.confirmPassword, "Tide#7788");
        click(R.id.done);
        click(com.android.foundation.R.id.okButton);
        // After the reset is confirmed, the app returns to the login page rather than logging in,
        // so the new password is proven by a separate login.
        assertEquals(View.VISIBLE, view(R.id.loginPage).getVisibility());
        login(OWNER_EMAIL, "Tide#7788", "Harbor Diner Group");
        assertTrue(screen() instanceof HWMainActivity);
    }

    @Test
    public void aForcedChangeSetsTheNewPasswordAndLogsOut() {
        // Setting routeUrl on user 101 makes the server steer this login to the reset screen. That
        // is why no organisation name is passed to login().
        server.state.byPk("users", 101).addProperty("routeUrl", "changePassword");
        login(OWNER_EMAIL, OWNER_PASSWORD, null);
        assertTrue(screen() instanceof HWResetPwdActivity);
        type(R.id.newPassword, "Tide#7788");
        type(R.id.confirmPassword, "Tide#7788");
        click(R.id.submitButton);
        assertTrue(dialogText().contains(string(R.string.password_changed)));
        click(com.android.foundation.R.id.okButton);
        // After the change the user is logged out and must log in again with the new password.
        assertTrue(screen() instanceof HWLoginActivity);
        login(OWNER_EMAIL, "Tide#7788", "Harbor Diner Group");
        assertTrue(screen() instanceof HWMainActivity);
    }

    @Test
    public void secondLevelAuthStopsAtItsScreenAndGoesBackToLogin() {
        server.state.byPk("users", 101).addProperty("routeUrl", "secondLevelAuth");
        login(OWNER_EMAIL, OWNER_PASSWORD, null);
        assertTrue(screen() instanceof HWIpAuthActivity);
        // The second-level auth screen receives the login credentials as a parcelable intent
        // extra, and the test checks it carries the e-mail that was used.
        BNELoginCredentials credentials = screen().getIntent().getParcelableExtra("loginCredentials");
        assertEquals(OWNER_EMAIL, credentials.loginID);
        click(R.id.submitButton);
        assertTrue(screen() instanceof HWLoginActivity);
        // No getDataForCustomer request is made, so leaving that screen loads no organisation
        // data.
        assertEquals(0, server.state.requests("RIBLoginBean_getDataForCustomer").size());
    }

    @Test
    public void anUnsubscribedOrganisationSubscribesWhenTheOwnerAgrees() {
        server.state.byPk("customers", 1).addProperty("isAppSubscribed", false);
        login();
        // The prompt names the app using its label from the application info.
        assertTrue(dialogText().contains(string(R.string.app_not_subscribed, app.getString(app.getApplicationInfo().labelRes))));
        click(com.android.foundation.R.id.okButton);
        assertTrue(screen() instanceof HWMainActivity);
        // The second getDataForCustomer request, the one sent after the owner agrees, carries the
        // subscribeApp flag. The server then marks organisation 1 as subscribed.
        assertTrue(server.state.requests("RIBLoginBean_getDataForCustomer").get(1).flag("subscribeApp"));
        assertTrue(server.state.byPk("customers", 1).get("isAppSubscribed").getAsBoolean());
    }

    @Test
    public void decliningToSubscribeReturnsToTheLoginPage() {
        server.state.byPk("customers", 1).addProperty("isAppSubscribed", false);
        login("sam.ortiz@harbordiner.test", "Shift#4455", null);
        click(com.android.foundation.R.id.cancelButton);
        assertTrue(screen() instanceof HWLoginActivity);
        // After cancel the organisation stays unsubscribed, so declining sends nothing that
        // changes it.
        assertFalse(server.state.byPk("customers", 1).get("isAppSubscribed").getAsBoolean());
    }

    @Test
    public void anOlderVersionMaySkipTheUpgradeUnlessItMayNoLongerRun() {
        // With latest 5.0 and minimum 4.0, the expected optional prompt means the installed
        // version must be at least 4.0 and below 5.0.
        server.state.object("appVersion").addProperty("latest", "5.0");
        server.state.object("appVersion").addProperty("minimum", "4.0");
        login();
        assertTrue(dialogText().contains(string(R.string.app_update_available)));
        click(com.android.foundation.R.id.cancelButton);
        assertTrue(screen() instanceof HWMainActivity);

        // Raising the minimum to 5.0 makes the same version too old to run. The prompt then hides
        // its cancel button and only offers the store.
        server.state.object("appVersion").addProperty("minimum", "5.0");
        openMenu("MENU_LOGOUT");
        login(OWNER_EMAIL, OWNER_PASSWORD, "Harbor Diner Group");
        assertTrue(dialogText().contains(string(R.string.app_update_required)));
        assertEquals(View.GONE, view(com.android.foundation.R.id.cancelButton).getVisibility());
        click(com.android.foundation.R.id.okButton);
        // The first intent sent outside the app is a VIEW of the store page whose data ends with
        // this package's name. The main screen is not reached.
        Intent store = externalIntents.get(0);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith(app.getPackageName()));
        assertFalse(screen() instanceof HWMainActivity);
    }

    @Test
    public void anEndedSessionLogsInAgainSilentlyAndRepeatsTheRequest() {
        login();
        // Once the server drops every session, the next request, here log-out, has to trigger a
        // new login before it can succeed.
        server.state.expireSessions();
        openMenu("MENU_LOGOUT");
        // There are two loginViaMob requests: the original login and the silent one made for the
        // repeated request.
        assertEquals(2, server.state.requests("AjaxBean_loginViaMob").size());
        // The server logs only the repeated log-out, which the new session reached.
        assertEquals(1, server.state.requests("RIBLoginBean_logoutUserMob").size());
        // The logged log-out carried a session, the one created by the silent login.
        assertTrue(server.state.requests("RIBLoginBean_logoutUserMob").get(0).session() != null);
        assertTrue(screen() instanceof HWLoginActivity);
    }
}
