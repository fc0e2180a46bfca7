/*
 * Drives the address book screens through AppHarness against the server replacement. Each test
 * either seeds contacts in server.state or adds them through the form, then logs in and opens the
 * MENU_ADDRESSBOOK entry. It checks both the screen's text and what the server stored or was
 * asked. Every test that seeds contacts does so before calling login().
 */
package com.calvolia.zipshiftbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.calvolia.zipshiftbook.activities.R;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The address book: contacts by category, filter and search, adding, editing, deleting and
 * calling a contact.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressBookTest extends AppHarness {

    /**
     * The framework dialog's OK button, pressed to dismiss confirmations.
     */
    private static final int OK = com.android.foundation.R.id.okButton;


    private void contact(String name, String type, long category, String phone) {
        // Stores a contact row directly in the server's state, always with site 11 and customer 1.
        // The category is the eoLkContCategory key that the filter test separates contacts by.
        // JsonParser reads the single-quoted, unquoted-key text leniently.
        server.state.add("contacts", JsonParser.parseString(String.format("{name: '%s', corpName: 'Bay Services', contactType: '%s',"
                + " site: 11, customer: 1, eoLkContCategory: %d, phoneNo: '%s'}", name, type, category, phone)).getAsJsonObject());
    }

    private void addContact(boolean isSite, String name, String category) {
        // The first submitButton click opens the new-contact form. The second, after the fields
        // are filled, saves it.
        click(R.id.submitButton);
        if (isSite) {
            // Choosing sites makes the contact a Site contact. Left off, the first test shows it
            // stored as Corporate.
            click(R.id.sites);
        }
        type(R.id.etCompanyName, "Bay Services");
        type(R.id.etContactName, name);
        type(com.android.foundation.R.id.fnCellNumberText, "2075550188");
        click(R.id.selectCategory);
        pick(category);
        click(R.id.submitButton);
        // dialogText is null when no dialog shows, so a missing confirmation fails here with a
        // NullPointerException rather than a failed assertion.
        assertTrue(dialogText().contains("The contact was added."));
        click(OK);
    }

    @Test
    public void twoContactsAddedInDifferentCategoriesShowUnderTheirCategories() {
        login();
        openMenu("MENU_ADDRESSBOOK");
        addContact(true, "Lee Park", "Maintenance");
        addContact(false, "Ana Cruz", "Head Office");
        // Each category header comes first, followed by its contact and that contact's type, in
        // the order the assertion spells out.
        assertTrue(screenText().contains("Head Office\nAna Cruz\nCorporate\nMaintenance\nLee Park\nSite\n"));
        assertEquals("Corporate", server.state.first("contacts", c -> "Ana Cruz".equals(c.get("name").getAsString())).get("contactType").getAsString());
    }

    @Test
    public void theListIsFilteredByCategoryAndSearchedByName() {
        contact("Lee Park", "Site", 402, "207-555-0188");
        contact("Ana Cruz", "Corporate", 403, "207-555-0199");
        contact("Kim Soto", "Site", 401, "207-555-0177");
        login();
        openMenu("MENU_ADDRESSBOOK");
        click(com.android.foundation.R.id.headerSearch);
        type(com.android.foundation.R.id.headerSearchField, "lee");
        settle();
        assertTrue(screenText().contains("Lee Park"));
        assertFalse(screenText().contains("Ana Cruz"));
        assertFalse(screenText().contains("Kim Soto"));

        click(com.android.foundation.R.id.headerSearch);
        click(R.id.filter);
        clickRow("Site");
        ((ListView) view(com.android.foundation.R.id.listView)).setSelection(8);
        settle();
        clickRow("Suppliers");
        click(com.android.foundation.R.id.done);
        // While a category filter is on, the filter icon is the filter_green drawable, read back
        // through the shadow's resource id.
        assertEquals(com.calvolia.zipchitchatlib.R.drawable.filter_green, shadowOf(this.<ImageView>view(R.id.filter).getDrawable()).getCreatedFromResId());
        // Only the contact seeded with category 401 remains, under the Suppliers header.
        assertTrue(screenText().contains("Suppliers\nKim Soto\n"));
        assertFalse(screenText().contains("Lee Park"));
        assertFalse(screenText().contains("Ana Cruz"));
    }

    @Test
    public void aContactIsEditedAndDeleted() {
        contact("Lee Park", "Site", 402, "207-555-0188");
        login();
        openMenu("MENU_ADDRESSBOOK");
        clickRow("Lee Park");
        type(R.id.etContactName, "Lee Parker");
        click(R.id.submitButton);
        assertTrue(dialogText().contains(string(R.string.contactUpdated)));
        click(OK);
        assertTrue(screenText().contains("Lee Parker"));

        clickRow("Lee Parker");
        // On the edit form, cancelButton deletes the contact and OK confirms it. The server then
        // holds no contacts and has seen exactly one EOSiteContact_deleteObject request.
        click(R.id.cancelButton);
        click(OK);
        assertFalse(screenText().contains("Lee Parker"));
        assertEquals(0, server.state.list("contacts").size());
        assertEquals(1, server.state.requests("EOSiteContact_deleteObject").size());
    }

    @Test
    public void theCallButtonDialsTheContactsNumber() {
        contact("Lee Park", "Site", 402, "207-555-0188");
        login();
        openMenu("MENU_ADDRESSBOOK");
        // CALL_PHONE is granted before the click. performClick on callLayout does not settle, so
        // the started intent is read here before settle() could move it into externalIntents.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        row("Lee Park").findViewById(R.id.callLayout).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dashes of the seeded number are gone from the tel: URI.
        assertEquals("tel:2075550188", call.getData().toString());
    }

    /**
     * Submits, then fills the field; the message the submit showed.
     */
    private String submit(int field, String value) {
        click(R.id.submitButton);

        // The toast is read before typing, so it is the one this submit showed. The field is then
        // fixed so the next check can run.
        String message = ShadowToast.getTextOfLatestToast();
        type(field, value);
        return message;
    }

    @Test
    public void eachCheckOfANewContactShowsInTurn() {
        contact("Lee Park", "Site", 402, "207-555-0188");
        login();
        openMenu("MENU_ADDRESSBOOK");
        click(R.id.submitButton);
        assertEquals(string(R.string.enterCompnayName), submit(R.id.etCompanyName, "Bay Services"));
        assertEquals(string(R.string.enterContactName), submit(R.id.etContactName, "Ana Cruz"));
        // An address with nothing after the @ is refused as invalid.
        type(R.id.etEmail, "ana@");
        assertEquals(string(R.string.enterValidMail), submit(R.id.etEmail, "ana@bay.test"));
        // A 20-digit number is refused with phone_num_less_digit; the 10-digit one passes.
        type(com.android.foundation.R.id.fnCellNumberText, "20755501991234567890");
        assertEquals(string(R.string.phone_num_less_digit), submit(com.android.foundation.R.id.fnCellNumberText, "2075550199"));
        click(R.id.submitButton);
        assertEquals(string(R.string.select_Category), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.state.requests("RIBRedBookBean_addContact").size());
    }
}
