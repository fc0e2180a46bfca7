/*
 * Signs up a new business owner and walks the set-up wizard, then checks that an employee's
 * request to join an unknown manager is refused. The nested Contacts provider serves a fake phone
 * contact book: one contact row, plus an e-mail cursor per lookup that it records in EMAILS so the
 * test can check that every cursor was closed. signUp fills and submits the sign-up form. The
 * owner test then verifies by OTP, sets a password, picks the business and the start of week, adds
 * employees by hand and from contacts, and finally logs out and in again.
 */
package com.calvolia.zipshiftbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvolia.foundation.R;
import com.calvolia.foundation.ui.activities.HWLoginActivity;
import com.calvolia.foundation.ui.activities.HWMainActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import replacement.State;

/**
 * A business owner's sign-up and set-up wizard with its quick-added employees, and an employee's
 * request to join.
 */
@RunWith(RobolectricTestRunner.class)
public class SignupWizardTest extends AppHarness {

    /**
     * The phone's contacts: one person with an e-mail address.
     */
    public static class Contacts extends ContentProvider {
        /**
         * Every e-mail cursor handed out is added here so the test can assert that all of them
         * were closed. The list is static and is not cleared here, so it grows with each e-mail
         * query in the run.
         */
        static final List<Cursor> EMAILS = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The contacts-list query returns one row: _ID 7, the name, no photo and lookup key
            // "ravi".
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.Contacts.PHOTO_URI, ContactsContract.Contacts.LOOKUP_KEY});
                cursor.addRow(new Object[]{7, "Ravi Patel", null, "ravi"});
                return cursor;
            }
            // Any other URI is treated as the e-mail query, with the lookup key taken from the
            // first selection argument. Only the key "ravi" gets an address; any other key gets an
            // empty cursor.
            MatrixCursor emails = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Email.DATA});
            EMAILS.add(emails);
            if ("ravi".equals(args[0])) {
                emails.addRow(new Object[]{"ravi.patel@bluegull.test"});
            }
            return emails;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded, so Android lets queries reach it.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }



    /**
     * Starts the app and submits the sign-up form with a fixed phone number. The owner test passes
     * an empty managerEmail, and the employee test passes the address of the manager asked to
     * join.
     */
    private void signUp(String name, String email, String managerEmail) {
        launch();
        click(R.id.signUp);
        type(R.id.signupName, name);
        type(R.id.signupEmail, email);
        type(R.id.fnCellNumberText, "2075550142");
        type(R.id.managerEmail, managerEmail);
        click(R.id.signupButton);
    }

    @Test
    public void anOwnerSignsUpSetsUpTheBusinessAndItsEmployeesAndLogsInAgain() {
        // The fake provider is registered under the real contacts authority and the read
        // permission is granted, so the wizard's from-contacts list reads Contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        signUp("Mara Quinn", "mara@bluegull.test", "");
        click(R.id.changeOtpVia);
        // Asking for the OTP by another route sends a second signupOTP request. Index 1 is that
        // second request, which still carries the signed-up phone number.
        assertEquals("2075550142", server.state.requests("RIBLoginBean_signupOTP").get(1).string("phoneNumber"));
        type(R.id.otp_field, otp("2075550142"));
        page(R.id.loginButton).performClick();
        settle();
        type(R.id.newPassword, "Gull#2026");
        type(R.id.confirmPassword, "Gull#2026");
        click(R.id.done);
        assertTrue(screen() instanceof HWMainActivity);
        assertNotEquals(View.VISIBLE, view(com.android.foundation.R.id.headerMenu).getVisibility());
        assertEquals(View.GONE, view(com.android.foundation.R.id.headerFilter).getVisibility());

        // Next with no business chosen is refused.
        click(R.id.next_button);
        assertEquals(string(R.string.please_select_valid_business_name), ShadowToast.getTextOfLatestToast());
        AutoCompleteTextView store = view(R.id.storeSelectionView);
        // A first pick from the "Pier" results is replaced by typing again. The "Blue" search must
        // then offer exactly two suggestions, and the first one is Blue Gull Bakery.
        store.setText("Pier");
        settle();
        // The suggestion is clicked through the adapter's row view rather than the dropdown, so no
        // popup layout is needed.
        store.getAdapter().getView(0, null, (ViewGroup) store.getParent()).performClick();
        settle();
        store.setText("Blue");
        settle();
        assertEquals(2, store.getAdapter().getCount());
        store.getAdapter().getView(0, null, (ViewGroup) store.getParent()).performClick();
        settle();
        assertEquals("Blue Gull Bakery", store.getText().toString());
        click(R.id.next_button);
        assertEquals(string(R.string.error_start_of_week), ShadowToast.getTextOfLatestToast());
        click(R.id.startOfWeekDropDown);
        shadowOf((ListView) view(com.android.foundation.R.id.fnSelectionList)).performItemClick(1);
        click(com.android.foundation.R.id.okButton);
        click(R.id.next_button);
        // The site is found by its title in the server's data. State.text gives null for zipCode
        // here, so the site was saved without a zip.
        JsonObject site = server.state.first("sites", s -> "Blue Gull Bakery".equals(s.get("title").getAsString()));
        assertEquals("(GMT-05:00) America/New_York", site.get("fullTimeZone").getAsString());
        assertEquals(null, State.text(site, "zipCode"));
        assertEquals(1, server.state.requests("RIBWizardBean_updateCustomerAndAddSite").get(0).object
                .getAsJsonObject("eoCustomer").get("lbrStartOfDay").getAsInt());

        // An address without a top-level domain is refused before the empty name is reported, so
        // the checks run e-mail first.
        type(R.id.empEmail, "lena@bluegull");
        click(R.id.next_button);
        assertEquals(string(R.string.enterValidMail), ShadowToast.getTextOfLatestToast());
        type(R.id.empEmail, "lena.ford@bluegull.test");
        click(R.id.next_button);
        assertEquals(string(R.string.fullname_cant_blank), ShadowToast.getTextOfLatestToast());
        type(R.id.empName, "Lena Ford");
        // Lena Ford is typed by hand and Ravi Patel is ticked from contacts before a single Next,
        // so both are added in one step.
        click(R.id.fromContacts);
        RecyclerView contacts = view(R.id.contactList);
        // The RecyclerView is measured and laid out by hand so that its first row exists to click.
        contacts.measure(0, 0);
        contacts.layout(0, 0, 1000, 1000);
        contacts.getChildAt(0).findViewById(R.id.person_select).performClick();
        click(R.id.next_button);
        // Employees are matched to the new site through the first entry of their
        // eoEmpSiteMainArray.
        List<JsonObject> employees = server.state.find("employees",
                e -> e.getAsJsonArray("eoEmpSiteMainArray").get(0).getAsJsonObject().get("eoSiteMain").getAsLong() == site.get("primaryKey").getAsLong());
        assertEquals(2, employees.size());
        assertEquals(null, dialog());
        // The second employee is the contact, whose address came from the e-mail query with lookup
        // key "ravi".
        assertEquals("ravi.patel@bluegull.test", employees.get(1).get("emailID").getAsString());
        // Each e-mail cursor the provider handed out must have been closed by the app.
        assertTrue(Contacts.EMAILS.stream().allMatch(Cursor::isClosed));
        assertEquals(3, site.get("wIndex").getAsInt());

        // After logging out, the new password logs the owner back in, and the main screen's
        // subtitle names the business set up in the wizard.
        openMenu("MENU_LOGOUT");
        login("mara@bluegull.test", "Gull#2026", null);
        assertTrue(screen() instanceof HWMainActivity);
        assertEquals("Blue Gull Bakery", ((HWMainActivity) screen()).subTitle());
    }

    @Test
    public void anEmployeeAsksAnUnknownManagerToJoinAndIsTold() {
        // A manager address with no account ends in a dialog. The form stays filled with that
        // address, and no join request is stored.
        signUp("Theo Park", "theo@bluegull.test", "nobody@bluegull.test");
        assertTrue(dialogText().contains("manager's e-mail address"));
        click(com.android.foundation.R.id.okButton);
        assertTrue(screen() instanceof HWLoginActivity);
        assertEquals("nobody@bluegull.test", texts(view(R.id.managerEmail)).trim());
        assertEquals(0, server.state.list("joinRequests").size());
    }
}
