package com.calvolia.zipshiftbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.calvolia.foundation.R;
import com.calvolia.foundation.ui.activities.HWLoginActivity;
import com.calvolia.foundation.ui.activities.HWMainActivity;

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

    private String otp(String loginID) {
        return server.state.first("otps", o -> loginID.equals(o.get("loginID").getAsString())).get("otp").getAsString();
    }

    /**
     * A view of the page shown over the login page.
     */
    private View page(int id) {
        return ((ViewGroup) view(R.id.pageContainer)).findViewById(id);
    }

    @Test
    public void aPhoneNumberLogsInWithTheCodeItWasSent() {
        launch();
        type(R.id.loginID, "2075550101");
        click(R.id.loginButton);
        page(R.id.loginButton).performClick();
        settle();
        assertEquals(string(R.string.valid_otp), ShadowToast.getTextOfLatestToast());
        String first = otp("2075550101");
        assertFalse(page(R.id.resendOtpContainer).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(page(R.id.resendOtpContainer).isEnabled());
        page(R.id.resendOtpContainer).performClick();
        settle();
        assertEquals(2, server.state.requests("AjaxBean_sendOTP").size());
        type(R.id.otp_field, otp("2075550101"));
        page(R.id.loginButton).performClick();
        settle();
        clickText("Harbor Diner Group");
        assertTrue(screen() instanceof HWMainActivity);
        assertEquals("2075550101", server.state.requests("AjaxBean_loginViaMob").get(0).string("phoneNumber"));
    }
}
