/*
 * Drives the login page through the shared harness and checks where an e-mail and password login
 * ends up. It can reach the organisation picker, show a server error dialog, or be stopped by
 * field checks before any request is sent. Each test starts with launch() and then reads the
 * current screen, the latest toast or dialog, and the requests the fake server recorded.
 */
package com.calvolia.zipshiftbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvolia.foundation.R;
import com.calvolia.foundation.ui.activities.HWCustomerActivity;
import com.calvolia.foundation.ui.activities.HWLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Logging in with e-mail and password.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppHarness {

    @Test
    public void theOwnerOfTwoOrganisationsReachesThePicker() {
        launch();
        type(R.id.loginID, "dana.reyes@harbordiner.test");
        type(R.id.loginPassword, "Harbor#2026");
        click(R.id.loginButton);
        // An account with two organisations must stop at the picker rather than the main screen,
        // and the picker must list the second organisation by name.
        assertTrue(screen() instanceof HWCustomerActivity);
        assertTrue(texts(screen().getWindow().getDecorView()).contains("Lakeside Cafe"));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStaysOnTheLoginPage() {
        launch();
        type(R.id.loginID, "dana.reyes@harbordiner.test");
        type(R.id.loginPassword, "wrong");
        click(R.id.loginButton);
        // The dialog shows the server's own wording, so a rejected login surfaces the server's
        // message rather than a local string.
        assertTrue(dialogText().contains("The e-mail or password is incorrect."));
        click(com.android.foundation.R.id.okButton);
        assertTrue(screen() instanceof HWLoginActivity);
    }

    @Test
    public void emptyOrInvalidFieldsAreCheckedBeforeSending() {
        launch();
        click(R.id.loginButton);
        // The checks run in a fixed order: blank e-mail, then malformed e-mail, then missing
        // password. Each press shows only the first check that fails.
        assertEquals(string(R.string.email_id_cannot_be_blank), ShadowToast.getTextOfLatestToast());
        type(R.id.loginID, "dana.reyes");
        click(R.id.loginButton);
        assertEquals(string(R.string.enterValidMail), ShadowToast.getTextOfLatestToast());
        type(R.id.loginID, "dana.reyes@harbordiner.test");
        click(R.id.loginButton);
        assertEquals(string(R.string.enter_password), ShadowToast.getTextOfLatestToast());
        // No loginViaMob request is recorded, which proves all three refusals happened on the
        // device.
        assertEquals(0, server.state.requests("AjaxBean_loginViaMob").size());
    }
}
