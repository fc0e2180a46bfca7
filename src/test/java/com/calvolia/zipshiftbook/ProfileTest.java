/*
 * Tests the owner's profile page end to end. This covers saving the phone and privacy switches,
 * refusing a phone number that is too long, uploading a picked photo, verifying the e-mail with a
 * sent code, and changing the password. Each test logs in, opens the profile from the menu, acts
 * on its views, and then checks the toast or dialog together with the fake server's stored
 * records. pickImage also serves other tests by feeding a picked file back to whatever screen
 * asked the gallery for it.
 */
package com.calvolia.zipshiftbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.foundation.ui.component.FNTextSwitch;
import com.calvolia.foundation.R;
import com.calvolia.foundation.ui.activities.HWLoginActivity;
import com.calvolia.foundation.ui.activities.HWMainActivity;
import com.google.gson.JsonObject;
import replacement.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.Base64;

/**
 * The user's own profile: phone and privacy, photo, e-mail verification, password.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppHarness {

    /**
     * Reads the owner's record, user 101, from the fake server so that tests can check what was
     * saved.
     */
    private JsonObject owner() {
        return server.state.byPk("users", 101);
    }

    /**
     * Sets the inner number text of the compound phone field directly, rather than going through
     * the harness's type().
     */
    private void typePhone(String phone) {
        ((TextView) view(R.id.contactNo).findViewById(com.android.foundation.R.id.fnCellNumberText)).setText(phone);
    }

    @Test
    public void phoneAndPrivacyAreSavedAndShownAgain() {
        login();
        openMenu("MENU_PROFILE");
        typePhone("2075550199");
        view(R.id.allowToViewContactInfo).findViewById(com.android.foundation.R.id.fnSwitch).performClick();
        click(R.id.submitButton);
        // The dialog text must be exactly the saved message and the OK label, each followed by a
        // newline, with nothing else.
        assertEquals(string(R.string.profileSaved) + "\n" + string(R.string.ok) + "\n", dialogText());
        click(com.android.foundation.R.id.okButton);

        openMenu("MENU_PROFILE");
        // The saved number is shown again formatted with dashes. Only the switch that was clicked
        // becomes checked.
        assertTrue(texts(view(R.id.contactNo)).contains("207-555-0199"));
        assertTrue(((FNTextSwitch) view(R.id.allowToViewContactInfo)).isChecked());
        assertFalse(((FNTextSwitch) view(R.id.allowToViewSch)).isChecked());
        assertTrue(State.flag(owner(), "showContactInfo"));
    }

    @Test
    public void aTooLongPhoneIsRefused() {
        login();
        openMenu("MENU_PROFILE");
        typePhone("2075550199123456789");
        click(R.id.submitButton);
        assertEquals(string(R.string.phone_num_less_digit), ShadowToast.getTextOfLatestToast());
        // No updateCustUser request is sent, so the length check runs on the device.
        assertEquals(0, server.state.requests("EOCustUser_updateCustUser").size());
    }

    @Test
    public void aPickedPhotoBecomesTheProfilePictureAndTheSlidersToo() {
        login();
        openMenu("MENU_PROFILE");
        click(R.id.profileImg);
        byte[] bytes = {1, 2, 3, 4};
        pickImage(this, bytes);
        assertTrue(dialogText().startsWith(string(R.string.image_added)));

        JsonObject image = server.state.list("images").get(0).getAsJsonObject();
        // The server stores the picked bytes Base64-encoded as the image detail. Its URL is then
        // set on the owner and as the slider picture's tag.
        assertEquals(Base64.getEncoder().encodeToString(bytes), State.text(image, "detail"));
        assertEquals(State.text(image, "url"), State.text(owner(), "objUrl"));
        assertEquals(State.text(image, "url"), view(com.android.foundation.R.id.sliderUserImage).getTag());

        click(R.id.profileImg);
        pickImage(this, new byte[]{9, 8});
        assertTrue(dialogText().startsWith(string(R.string.image_updated)));
        // The second pick replaces the stored image instead of adding one, so there is still one
        // entry.
        assertEquals(1, server.state.list("images").size());
    }

    /**
     * Hands the image to the gallery the app opened, as the user picks it.
     */
    static void pickImage(AppHarness harness, byte[] bytes) {
        // Robolectric's content resolver is told to serve the given bytes for this URI, so the app
        // reads them as the picked file.
        Uri picked = Uri.parse("file:///sdcard/Pictures/picked.png");
        shadowOf(harness.app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(bytes));
        // The current screen must already have started an activity for a result, and that request
        // must be ACTION_GET_CONTENT. Otherwise this step fails.
        Intent request = shadowOf(harness.screen()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        shadowOf(harness.screen()).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
        harness.settle();
    }

    @Test
    public void theEmailIsVerifiedWithTheCodeTheServerSent() {
        login();
        openMenu("MENU_PROFILE");
        click(R.id.emailVerifyButton);
        assertTrue(texts(view(R.id.verificationMsg)).contains(OWNER_EMAIL));
        // Two seconds in, resending is still blocked. After 30 more, 32 in all, it is allowed
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(view(R.id.resendOtpContainer).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        click(R.id.resendOtpContainer);
        // The resend stores a second code, giving two entries in all.
        assertEquals(2, server.state.list("otps").size());
        click(R.id.loginButton);
        assertEquals(string(R.string.valid_otp), ShadowToast.getTextOfLatestToast());
        // A code sure to differ from the one issued is used to test the rejection dialog.
        type(R.id.otp_field, "000000".equals(code()) ? "111111" : "000000");
        click(R.id.loginButton);
        assertTrue(dialogText().contains("The code is not valid."));
        click(com.android.foundation.R.id.okButton);

        type(R.id.otp_field, code());
        click(R.id.loginButton);
        assertEquals(View.GONE, view(R.id.emailVerifyButton).getVisibility());
        // After verification the verify button is hidden and the status shows the check icon.
        assertEquals(string(R.string.icon_check_circle), texts(view(R.id.emailVerificationStatus)).trim());
        assertTrue(State.flag(owner(), "isEmailVerified"));
    }

    private String code() {
        // Returns the second stored code, the one sent by the resend, which the test uses as the
        // valid code.
        return State.text(server.state.list("otps").get(1).getAsJsonObject(), "code");
    }

    @Test
    public void theNewPasswordLogsIn() {
        login();
        openMenu("MENU_PROFILE");
        click(R.id.changePasswordLayout);
        type(R.id.oldPassword, OWNER_PASSWORD);
        type(R.id.newPassword, "Pier#77");
        type(R.id.confirmPassword, "Pier#78");
        click(R.id.submitButton);
        // The old password is correct, so the mismatch between new and confirmation is what stops
        // this attempt.
        assertEquals(string(R.string.password_does_not_match_error), ShadowToast.getTextOfLatestToast());
        type(R.id.confirmPassword, "Pier#77");
        click(R.id.submitButton);
        assertTrue(dialogText().startsWith(string(R.string.password_changed)));
        click(com.android.foundation.R.id.okButton);
        assertTrue(screen() instanceof HWLoginActivity);

        // The server now holds the new password, and logging in with it reaches the main screen.
        assertEquals("Pier#77", State.text(owner(), "password"));
        login(OWNER_EMAIL, "Pier#77", "Harbor Diner Group");
        assertTrue(screen() instanceof HWMainActivity);
    }
}
