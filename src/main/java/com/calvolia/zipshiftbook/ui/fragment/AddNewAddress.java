/*
 * Shows a form for adding a new address-book contact or, when the arguments carry an existing
 * contact, for editing or deleting that contact. getArgs sets the contact, and the rest of the
 * fragment branches on isEditScreen. The view fields bound in loadView are used by the listener,
 * visibility and data hooks. The shared fields isCorp, categoryList and selectedCategory link the
 * type chips, the category popup and the request that is sent. Submit validates the form and posts
 * an add or update request, delete posts a delete request, and a successful result reloads the
 * previous screen.
 */
package com.calvolia.zipshiftbook.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.sorting.FNListSort;
import com.android.foundation.ui.adapter.PatternTextWatcher;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNCellNumberField;
import com.android.foundation.ui.component.FNChoiceN;
import com.android.foundation.ui.component.FNDropDown;
import com.android.foundation.ui.component.FNEditText;
import com.android.foundation.ui.component.FNSelectionPopup;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.model.FNUIEntity;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUtil;
import com.calvolia.foundation.ui.base.HWFragment;
import com.calvolia.zipshiftbook.activities.R;
import com.calvolia.zipshiftbook.bean.BNEAddressBookData;
import com.calvolia.zipshiftbook.entity.EOContact;
import com.calvolia.zipshiftbook.entity.EOContactCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * Add new contact details, from this screen
 */

public class AddNewAddress extends HWFragment {
    /**
     * Pattern given to the watcher on the contact-name field; its character class excludes slash,
     * colon, asterisk, dollar, question mark, angle brackets, pipe and double quote.
     */
    private static final String SPECIAL_CHAR_REGEX = "[^\\/:*$?<>|/\"]*$";
    /**
     * Company names may hold letters, digits, ampersand, dot, underscore, slash, at sign,
     * asterisk, plus, whitespace and hyphen.
     */
    private static final String CORP_NAME_REGEX = "^[a-zA-Z0-9\\&._/@*+\\s-]*$";
    /**
     * Null on the add screen; set only when the arguments contain "existingContact", and
     * isEditScreen tests exactly this.
     */
    private EOContact contact;
    private BNEAddressBookData addressBookData;
    /**
     * Cached popup entries; null means categoryList() rebuilds them from addressBookData on its
     * next call.
     */
    private List<FNUIEntity> categoryList;
    /**
     * Must be non-null for isValid to pass; its primaryKey is sent as eoLkContCategory.
     */
    private EOContactCategory selectedCategory;
    private FNEditText email, companyName;
    private FNCellNumberField phoneNumber;
    private FNButton addContacts, cancelButton;
    private FNEditText address, notes, name;
    private FNDropDown selectCategory;
    private FNChoiceN corporate, sites;
    /**
     * Contact type picked on the add screen, starting as corporate; isCorp() also requires the
     * owner flag.
     */
    private boolean isCorp = true;
    private TableRow contactTypeRow;
    private LinearLayout contactTypeLayout,contactTypeViewLayout;
    private FNTextView contactTypeView;

    @Override
    protected void getArgs() {
        // addressBookData is dereferenced just below whenever an existing contact is passed, so it
        // must be present in that case.
        addressBookData = (BNEAddressBookData) getParcelable("addressBookData");
        if (getArguments().containsKey("existingContact")) {
            contact = (EOContact) getParcelable("existingContact");
            // Resolves the contact's category key to a category object so the popup can show it
            // checked and submit works without a new pick.
            selectedCategory = addressBookData.getCategoriesOnPK(contact.eoLkContCategory);
        }
    }

    public boolean isEditScreen() {
        return contact != null;
    }

    /**
     * Call only in edit mode, since it dereferences contact; site contacts are editable by anyone,
     * corporate ones only by owners.
     */
    public boolean canEditContact() {
        return !contact.isCorp() || canEditCorpLavel();
    }

    @Override
    protected void loadView() {
        corporate = findViewById(R.id.corporate);
        sites = findViewById(R.id.sites);
        notes = findViewById(R.id.etNotes);
        companyName = findViewById(R.id.etCompanyName);
        name = findViewById(R.id.etContactName);
        email = findViewById(R.id.etEmail);
        phoneNumber = findViewById(R.id.etPhoneNumber);
        address = findViewById(R.id.etAddress);
        selectCategory = findViewById(R.id.selectCategory);
        addContacts = findViewById(R.id.submitButton);
        cancelButton = findViewById(R.id.cancelButton);
        contactTypeRow = findViewById(R.id.contactTypeRow);
        contactTypeLayout = findViewById(R.id.contactTypeLayout);
        contactTypeViewLayout = findViewById(R.id.contactTypeViewLayout);
        contactTypeView = findViewById(R.id.contactTypeView);
    }

    @Override
    protected void setClickListeners() {
        sites.setOnClickListener(this);
        corporate.setOnClickListener(this);
        selectCategory.setOnClickListener(this);

        companyName.addTextChangedListener(new PatternTextWatcher(CORP_NAME_REGEX));
        name.addTextChangedListener(new PatternTextWatcher(SPECIAL_CHAR_REGEX));

        // The submit and delete buttons get listeners only when the user may save, so a non-owner
        // viewing a corporate contact cannot trigger them.
        if (!isEditScreen() || canEditContact()) {
            addContacts.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
        }
    }

    @Override
    protected void setAccessibility() {
        // The footer holding those buttons is shown under the same condition.
        if (!isEditScreen() || canEditContact())
            findViewById(com.calvolia.zipchitchatlib.R.id.footerLayout).setVisibility(View.VISIBLE);

        // In edit mode the type chooser is replaced by a text label, filled from
        // contact.getContactType() in setTextFields.
        if (isEditScreen()) {
            contactTypeRow.setVisibility(View.GONE);
            contactTypeLayout.setVisibility(View.GONE);
            contactTypeViewLayout.setVisibility(View.VISIBLE);
            contactTypeView.setVisibility(View.VISIBLE);
        } else {
            contactTypeRow.setVisibility(View.VISIBLE);
            contactTypeLayout.setVisibility(View.VISIBLE);
            contactTypeViewLayout.setVisibility(View.GONE);
            contactTypeView.setVisibility(View.GONE);
        }
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.add_new_address;
    }

    @Override
    protected void dataToView() {
        corporate.setTitle(com.calvolia.zipchitchatlib.R.string.corporate);
        corporate.setIcon(com.android.foundation.R.string.icon_corp);
        corporate.setIconColor(com.calvolia.hwcloudlib.R.color.appTheamColor);
        corporate.setIconFontSize(com.calvolia.zipchitchatlib.R.dimen._20dp);
        // Corporate starts selected, which matches the initial value of isCorp.
        corporate.setSelected(true);

        sites.setTitle(com.calvolia.zipchitchatlib.R.string.site);
        sites.setIcon(com.android.foundation.R.string.icon_store);
        sites.setIconColor(com.calvolia.foundation.R.color.orange);
        sites.setIconFontSize(com.android.foundation.R.dimen._25dp);
        sites.setSelected(false);

        if (isEditScreen()) {
            addContacts.setText(R.string.updateContact);
            // In edit mode the second button becomes delete, which execute routes to deleteObject.
            cancelButton.setText(com.calvolia.foundation.R.string.delete);
        } else {
            addContacts.setText(com.android.foundation.R.string.add);
            cancelButton.setVisibility(View.GONE);
        }

        if (isEditScreen())
            setTextFields();
        else if (!canEditCorpLavel()) {
            sites.setSelected(true);
            setContactTypeReadOnly(false);
        }

        // A non-owner editing a corporate contact gets a fully read-only form.
        if (isEditScreen() && !canEditContact())
            setEditTextReadOnly();
    }

    private void setEditTextReadOnly() {
        // Empty address or notes sections are hidden rather than shown blank in the read-only
        // form.
        if (isEmptyStr(contact.address)) {
            findViewById(R.id.tvAddressContainer).setVisibility(View.GONE);
            findViewById(R.id.etAddressContainer).setVisibility(View.GONE);
        }
        if (isEmptyStr(contact.notes)) {
            findViewById(R.id.tvNotesContainer).setVisibility(View.GONE);
            findViewById(R.id.etNotesContainer).setVisibility(View.GONE);
        }
        setReadOnlyViews(companyName, name, email, phoneNumber, selectCategory, address, notes);
        // Clearing the listener stops the category popup from opening on the read-only form.
        selectCategory.setOnClickListener(null);
    }

    private void showCategories() {
        FNSelectionPopup categorySelectionPopup = new FNSelectionPopup(getLifecycleActivity(), categoryList(), true) {
            @Override
            public void onDismiss(List<FNUIEntity> selectedItems, List<FNUIEntity> halfSelectedList, List<FNUIEntity> unselectedItems) {
                // The popup's unselected items become the cache, so the next categoryList() call
                // returns that list instead of rebuilding.
                categoryList = unselectedItems;
                setCategory(selectedItems);
            }
        };
        categorySelectionPopup.setHeaderTitle(FNStringUtil.getStringForID(R.string.select_Category));
        categorySelectionPopup.show();
    }

    private void setCategory(List<FNUIEntity> selectedItems) {
        // An empty selection keeps the previous category; with several selected, only the first is
        // used.
        if (selectedItems.size() == 0) return;
        selectedCategory = (EOContactCategory) selectedItems.get(0).tag;
        selectCategory.setSelectedObject(selectedCategory, selectedCategory.textDescription);
    }

    public boolean isCorp() {
        // Example: a non-owner with isCorp still true gets false, so site categories and
        // isCorp=false are used.
        return canEditCorpLavel() && isCorp;
    }

    private List<FNUIEntity> categoryList() {
        // Built once for the current type; setContactTypeButton nulls the cache so a type switch
        // loads that type's categories.
        if (categoryList == null) {
            categoryList = new ArrayList<>();
            List<EOContactCategory> categoryList = addressBookData.getContactCategory(isCorp());
            for (EOContactCategory category : categoryList) {
                // Categories with primary key 0 are left out of the popup.
                if (category.primaryKey == 0) continue;

                FNUIEntity uiEntity = new FNUIEntity();
                uiEntity.setPrimaryKey(category.primaryKey);
                uiEntity.setDetail1(category.textDescription);
                // Pre-checks the entry matching the current category so the popup opens with it
                // selected.
                if (selectedCategory != null && selectedCategory.primaryKey == category.primaryKey)
                    uiEntity.setChecked(true);
                uiEntity.tag = category;
                this.categoryList.add(uiEntity);
            }
        }
        // Sorted by the description field on every call, including when the cached list is
        // returned.
        FNListSort.sort(categoryList, "detail1");
        return categoryList;
    }

    @Override
    public void execute(View view) {
        switch (view.getId()) {
            case R.id.corporate:
                setContactTypeButton(true);
                break;
            case R.id.sites:
                setContactTypeButton(false);
                break;
            case R.id.selectCategory:
                showCategories();
                break;
            case R.id.submitButton:
                addUpdateAddress(view);
                break;
            case R.id.cancelButton:
                deleteObject(view);
                break;
        }
    }

    @Override
    public boolean isConfirmationAction(View view) {
        // Only the delete button is reported as needing confirmation.
        return view.getId() == R.id.cancelButton;
    }

    private void deleteObject(View view) {
        // Delete applies only to an existing contact.
        if (!isEditScreen()) return;
        // The endpoint depends on the contact's type; the same action string looks up the URL and
        // is matched again in onHttpSuccess.
        String action = contact.isCorp() ? "EOCustConceptContact_deleteObject" : "EOSiteContact_deleteObject";
        FNHttpRequest request = FNHttpUtil.initPostRequest(action, new FNView(view), application().actionURLs(action));
        // The contact key goes in the query as headerID, and the whole object map goes in the
        // body.
        request.addToQueryParamHash("headerID", contact.primaryKey);
        request.addRequest("objectHash", contact.objectMap());
        FNHttpUtil.doRequest(this, request);
    }

    @Override
    public void onHttpSuccess(IHTTPReq req, FNHttpResponse response) {
        // A successful delete returns to the previous screen. Add and update results are handled
        // in onHttpMsgDlgDismiss instead, and anything else goes to the superclass.
        switch (req.actionId()) {
            case "EOSiteContact_deleteObject":
            case "EOCustConceptContact_deleteObject":
                reloadBackScreen();
                break;
            default:
                super.onHttpSuccess(req, response);
                break;
        }
    }

    private boolean isValid() {
        // Checks run in order, and the first failure shows its message and stops. Email is
        // optional but must be valid if entered, and the phone check is left to the field itself.
        if (isEmptyView(companyName)) {
            showErrorIndicator(R.string.enterCompnayName);
            return false;
        } else if (isEmptyView(name)) {
            showErrorIndicator(R.string.enterContactName);
            return false;
        } else if (!isEmptyView(email) && !FNUtil.isValidEmail(getTextFromView(email))) {
            showErrorIndicator(com.android.foundation.R.string.enterValidMail);
            return false;
        } else if (!phoneNumber.isValidPhoneNumber()) {
            showErrorIndicator(com.calvolia.hwcloudlib.R.string.phone_num_less_digit);
            return false;
        } else if (selectedCategory == null) {
            // With no category chosen, the message depends on whether addressBookData.contactArray
            // is empty.
            if (isEmpty(addressBookData.contactArray))
                showErrorIndicator(com.calvolia.zipchitchatlib.R.string.addCategory);
            else
                showErrorIndicator(R.string.select_Category);
            return false;
        }
        return true;
    }

    private void setTextFields() {
        name.setText(contact.name);
        email.setText(contact.emailID);
        companyName.setText(contact.corpName);
        notes.setText(contact.notes);
        contactTypeView.setText(contact.getContactType());
        phoneNumber.setValue(contact.phoneNo);
        address.setText(contact.address);
        // The drop-down shows the contact's stored category description, while selectedCategory
        // was already resolved in getArgs.
        selectCategory.setSelectedObject(contact, contact.eoLkContCategory_textDescription);
        // The type cannot change in edit mode. isCorp is synced to the contact so that category
        // loading uses the contact's own type.
        sites.setEnabled(false);
        corporate.setEnabled(false);
        setContactTypeReadOnly(contact.isCorp());
        isCorp = contact.isCorp();
    }

    private void setContactTypeButton(boolean isCorporate) {
        // Switching type clears the chosen category and the cache, so a category of the other type
        // cannot be submitted and the popup reloads for the new type.
        isCorp = isCorporate;
        sites.setSelected(!isCorporate);
        corporate.setSelected(isCorporate);
        categoryList = null;
        selectedCategory = null;
        selectCategory.resetDropDown();
    }

    /**
     * Only the chip for the given type stays visible.
     */
    private void setContactTypeReadOnly(boolean isCorporate) {
        sites.setVisibility(isCorporate ? View.GONE : View.VISIBLE);
        corporate.setVisibility(isCorporate ? View.VISIBLE : View.GONE);
        sites.setReadOnly(!isCorporate);
        corporate.setReadOnly(isCorporate);
    }

    private void addUpdateAddress(View view) {
        // Validation guarantees selectedCategory is non-null before its key is read below.
        if (!isValid()) return;

        FNHttpRequest request;
        // Updates go to a type-specific endpoint keyed by headerID. Adds use a single endpoint and
        // pass the type as isCorp.
        if (isEditScreen()) {
            String action = contact.isCorp() ? "EOCustConceptContact_updateObject" : "EOSiteContact_updateObject";
            request = FNHttpUtil.initPostRequest(action, new FNView(view), application().actionURLs(action));
            request.addToQueryParamHash("headerID", contact.primaryKey);
        } else {
            request = FNHttpUtil.initPostRequest("RIBRedBookBean_addContact", new FNView(view), application().actionURLs("RIBRedBookBean_addContact"));
            request.addToObjectHash("isCorp", isCorp());
        }

        // Text fields are sent as entered; the phone number comes from the field's getValue rather
        // than its raw text.
        request.addToObjectHash("name", getTextFromView(name));
        request.addToObjectHash("emailID", getTextFromView(email));
        request.addToObjectHash("corpName", getTextFromView(companyName));
        request.addToObjectHash("address", getTextFromView(address));
        request.addToObjectHash("corpName", getTextFromView(companyName));
        request.addToObjectHash("phoneNo", phoneNumber.getValue());
        request.addToObjectHash("notes", getTextFromView(notes));
        request.addToObjectHash("eoLkContCategory", selectedCategory.primaryKey);

        FNHttpUtil.doRequest(this, request);
    }

    @Override
    public void onHttpMsgDlgDismiss(IHTTPReq req, FNHttpResponse response) {
        // Only a successful add or update reloads the previous screen; errors and other actions
        // are left to the superclass.
        if (!response.isError()) {
            switch (req.actionId()) {
                case "EOCustConceptContact_updateObject":
                case "EOSiteContact_updateObject":
                case "RIBRedBookBean_addContact":
                    reloadBackScreen();
                    break;
                default:
                    super.onHttpMsgDlgDismiss(req, response);
                    break;
            }
        } else {
            super.onHttpMsgDlgDismiss(req, response);
        }
    }

    /**
     * Corporate-level rights come solely from the current user's owner flag.
     */
    private boolean canEditCorpLavel() {
        return currentUser().isOwner;
    }
}
