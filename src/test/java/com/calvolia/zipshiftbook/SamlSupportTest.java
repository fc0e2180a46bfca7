/*
 * Drives the login screens through four flows against the test server, then checks the screen left
 * in front and the requests the server recorded. The company (SAML) login and the support staff
 * login both reach the web login screen. There signInOnTheWebPage acts as the browser: it fetches
 * the URL the WebView last loaded, copies the response cookie into CookieManager and fires
 * onPageFinished, which moves the app on. Each test starts with launch or login. The shared
 * server.state holds both the seeded data the tests edit and the requests they read back.
 */
package com.calvolia.zipshiftbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;

import com.android.foundation.entity.EONotification;
import com.calvolia.foundation.HWApplication;
import com.android.foundation.ui.activities.FNSAMLActivity;
import com.android.foundation.ui.activities.FNSplashScreen;
import com.calvolia.foundation.R;
import com.calvolia.foundation.ui.activities.HWLoginActivity;
import com.calvolia.foundation.ui.activities.HWMainActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The web (SAML) login, a support staff login, a support request and opening the app from a
 * notification.
 */
@RunWith(RobolectricTestRunner.class)
public class SamlSupportTest extends AppHarness {


    /**
     * Plays the browser of the web login: loads the page the screen asked for, keeps its cookie
     * and tells the screen the page has finished.
     */
    private void signInOnTheWebPage() throws Exception {
        // The web login screen's content view is taken to hold the WebView as its first child, so
        // any other view in that slot makes this cast fail.
        WebView web = (WebView) ((ViewGroup) screen().findViewById(android.R.id.content)).getChildAt(0);
        // Robolectric's shadow only records loadUrl calls and loads nothing, so the page is
        // fetched here by hand from the URL the screen asked for.
        String url = shadowOf(web).getLastLoadedUrl();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // A non-200 answer fails the test here, before the screen is left waiting for a cookie
        // that never arrives.
        assertEquals(200, connection.getResponseCode());
        // The Set-Cookie header is stored under the same URL, so code that reads the cookie for
        // this page from CookieManager finds it.
        CookieManager.getInstance().setCookie(url, connection.getHeaderField("Set-Cookie"));
        // Robolectric never calls the WebViewClient itself, so the callback is invoked directly
        // with the URL that was loaded.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        settle();
    }

    @Test
    public void theCompanyLoginOpensTheMainScreenAfterTheWebLogin() throws Exception {
        // Adds a SAML environment beside the ones already seeded. Its idpUser is not OWNER_EMAIL,
        // which is the user checked at the end, so picking this entry must not decide who logs in.
        server.state.list("environments").add(JsonParser.parseString("{environmentID: 'Quay SSO', id: 'quay-sso', isAuthRequired: true,"
                + " isSAMLEnabled: true, isDirectUrl: false, idpUser: 'sam.ortiz@harbordiner.test'}"));
        launch();
        click(R.id.samlLogin);
        // A company name that matches no environment is refused with the invalid-selection dialog,
        // and the flow stays on the login page.
        type(R.id.samlLoginInputView, "Nowhere");
        page(R.id.loginButton).performClick();
        assertTrue(dialogText().contains(string(R.string.invalid_saml_selection)));
        click(com.android.foundation.R.id.okButton);
        // Quay SSO is picked from the list, then the text is changed to the other company's.
        AutoCompleteTextView input = view(R.id.samlLoginInputView);
        input.setText("Quay");
        settle();
        input.showDropDown();
        // mPopup is the AutoCompleteTextView's private ListPopupWindow, read by reflection because
        // there is no public getter for it.
        ListPopupWindow suggestions = ReflectionHelpers.getField(input, "mPopup");
        // The list is laid out by hand so that performItemClick has a child at position 0 to
        // click.
        suggestions.getListView().layout(0, 0, 1000, 1000);
        suggestions.performItemClick(0);
        assertEquals("Quay SSO", input.getText().toString());
        // Overwriting the picked "Quay SSO" with the other company's name checks that the text in
        // the field, not the earlier list pick, is what the login button submits.
        type(R.id.samlLoginInputView, "harbor sso");
        page(R.id.loginButton).performClick();
        settle();
        assertTrue(screen() instanceof FNSAMLActivity);
        signInOnTheWebPage();
        assertTrue(screen() instanceof HWMainActivity);
        assertEquals(OWNER_EMAIL, ((HWApplication) app).getLoggedInUser().emailID);
        assertEquals(1, server.state.requests("RIBLoginBean_getDataForCustomer").get(0).number("scPK"));
    }

    @Test
    public void supportStaffLogInThroughTheCustomersProviderAndAreNotRemembered() throws Exception {
        // With user 101 marked IDP-enabled, the support login below goes to the web login screen
        // instead of ending at the password check.
        server.state.byPk("users", 101).addProperty("isIDPEnabled", true);
        launch();
        type(R.id.loginID, "help@calvolia.test");
        type(R.id.loginPassword, "Help#2026");
        click(R.id.supportLogin);
        // A bare name is refused as a support ID, because the field takes the customer's e-mail
        // address.
        type(R.id.supportID, "dana.reyes");
        click(R.id.loginButton);
        assertEquals(string(R.string.enterValidMail), ShadowToast.getTextOfLatestToast());
        type(R.id.supportID, OWNER_EMAIL);
        click(R.id.loginButton);
        assertTrue(screen() instanceof FNSAMLActivity);
        signInOnTheWebPage();
        // After the web login the organisations are listed, and picking one by its shown name
        // opens the main screen.
        clickText("Harbor Diner Group");
        assertTrue(screen() instanceof HWMainActivity);
        // Both the support login and the IDP login requests carry the customer's e-mail typed as
        // the support ID, not the help account's login ID.
        assertEquals(OWNER_EMAIL, server.state.requests("AjaxBean_loginAsSupport").get(0).string("emailID"));
        JsonObject details = server.state.requests("AjaxBean_idpLoginViaMob").get(0).object.getAsJsonObject("userDetails");
        assertEquals(OWNER_EMAIL, details.get("emailID").getAsString());
        // Nothing is remembered from a support session: the saved login info holds no e-mail
        // afterwards.
        assertNull(((HWMainActivity) screen()).application().savedLoginInfo().emailID);
    }

    @Test
    public void aSupportRequestIsCheckedSentAndReturnsToTheLoginPage() {
        launch();
        click(R.id.support);
        // An empty form is refused with the all-fields toast.
        click(R.id.submitButton);
        assertEquals(string(R.string.all_field), ShadowToast.getTextOfLatestToast());
        // This button is pressed before the form is filled, and the request stored at the end has
        // isNewUser false.
        click(R.id.already_have_accbtn_cont);
        type(R.id.name_edittext, "Rosa Diaz");
        type(R.id.emailid_edittext, "rosa.diaz");
        // Fields are checked one at a time. With a name and a bad address only the mail toast
        // shows, and once the address is valid the phone number is the next field reported
        // missing.
        click(R.id.submitButton);
        assertEquals(string(R.string.enterValidMail), ShadowToast.getTextOfLatestToast());
        type(R.id.emailid_edittext, "rosa.diaz@harbordiner.test");
        click(R.id.submitButton);
        assertEquals(string(R.string.enter_phoneno), ShadowToast.getTextOfLatestToast());
        type(R.id.fnCellNumberText, "2075550199");
        type(R.id.jobtitle_edittext, "Shift lead");
        type(R.id.descriptionView, "I cannot see the log book.");
        click(R.id.submitButton);
        // Confirming the thank-you dialog returns to the login screen, with the login page shown
        // again rather than the support form.
        assertTrue(dialogText().contains("Thank you"));
        click(com.android.foundation.R.id.okButton);
        assertTrue(screen() instanceof HWLoginActivity);
        assertEquals(View.VISIBLE, view(R.id.loginPage).getVisibility());
        // The request is the first supportRequests entry, and the phone digits are kept as the
        // typed string.
        JsonObject sent = server.state.list("supportRequests").get(0).getAsJsonObject();
        assertEquals("rosa.diaz@harbordiner.test", sent.get("emailID").getAsString());
        assertEquals("2075550199", sent.get("phoneNumber").getAsString());
        assertEquals(false, sent.get("isNewUser").getAsBoolean());
    }

    @Test
    public void aNotificationOpensTheMainScreenForItsOrganisation() {
        login();
        // Only customerPK is set on the notification, and the splash screen receives the
        // notification as the eoNotification extra.
        EONotification notification = new EONotification();
        notification.customerPK = 1;
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context, not from an activity.
        app.startActivity(new Intent(app, FNSplashScreen.class).putExtra("eoNotification", notification)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        settle();
        assertTrue(screen() instanceof HWMainActivity);
        // The selected organisation's scPK must equal the notification's customerPK of 1.
        assertEquals(1L, (long) ((HWApplication) app).selectedObject().scPK);
    }
}
