/*
 * Shows the address book as a searchable list of contacts fetched from the
 * RIBRedBookBean_addressBook action, with a button for adding a contact. loadView inflates the
 * filter header and starts the request when no data is held yet. onServerCommunicationComplete
 * stores and initialises the BNEAddressBookData, and contactArray then filters its contacts by the
 * selected type enum and contact category. The filter icon opens a FilterPageFragment whose
 * onFinished callback writes both selections back and rebuilds the list. Tapping a row or the add
 * button opens AddNewAddress, and a row's call icon requests permission 508 before dialing the
 * number kept in selectedPhoneNumber.
 */
package com.calvolia.zipshiftbook.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.android.foundation.R;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.fragment.FilterPageFragment;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.ui.model.FNUIEntity;
import com.android.foundation.ui.model.FNUIEntityHeader;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;
import com.calvolia.foundation.ui.base.HWFragment;
import com.calvolia.foundation.util.HWEnums;
import com.calvolia.foundation.util.HWUtil;
import com.calvolia.zipshiftbook.bean.BNEAddressBookData;
import com.calvolia.zipshiftbook.entity.EOContact;
import com.calvolia.zipshiftbook.entity.EOContactCategory;

import java.util.ArrayList;
import java.util.List;

public class AddressBookFragment extends HWFragment {

    /**
     * Null until the server responds; contactArray, loadFooter and addUpdateAddress each branch on
     * that.
     */
    private BNEAddressBookData addressBookData;
    private FNButton addNewAddress;
    private FNImageView filter;
    private List<FNUIEntity> typeList;
    /**
     * Type filter, starting at ALL so that with no category chosen the filter icon stays grey.
     */
    private HWEnums selectedCatEnum = HWEnums.ALL;
    /**
     * Null until a category is picked in the popup; an entry with primaryKey 0 counts as no
     * category when the icon colour is chosen.
     */
    private EOContactCategory selectedEoContactCategory;
    /**
     * Holds the number between doCall and permissionGranted, because the permission result arrives
     * in a separate callback.
     */
    private String selectedPhoneNumber;

    @Override
    protected int fragmentLayout() {
        return com.calvolia.zipchitchatlib.R.layout.fnlistview_layout;
    }

    @Override
    protected void loadView() {
        //inflate the filter header into the extra component area
        LinearLayout extraComp = (LinearLayout) findViewById(R.id.extraComp);
        extraComp.setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(getHostActivity());
        // With attachToRoot true, inflate returns extraComp itself, so the lookup below searches
        // the whole extra area.
        View filterHeaderView = inflater.inflate(R.layout.filter_header, extraComp,
                true);
        filter = (FNImageView) filterHeaderView.findViewById(com.calvolia.foundation.R.id.filter);
        filter.setImageResource(R.drawable.filter_grey);


        // Skips the request when data is already held, so recreating the view reuses the loaded
        // book.
        if (addressBookData == null && getTargetFragment() != null) {
            makeServerCommunication(true);
        }
        loadFooter();
    }

    @Override
    protected void setClickListeners() {
        filter.setOnClickListener(this);
        // addNewAddress is assigned in loadFooter, which loadView calls, so loadView must have run
        // before this line.
        addNewAddress.setOnClickListener(this);
    }

    @Override
    protected void dataToView() {

        loadAltaListView(com.calvolia.zipshiftbook.activities.R.layout.address_row ,contactArray());
        loadFooter();
    }

    private void loadFooter() {
        // The footer stays hidden until data arrives, so the add button cannot be reached before
        // then; addUpdateAddress still guards against null.
        findViewById(com.calvolia.zipchitchatlib.R.id.footerLayout).setVisibility(addressBookData == null ? View.GONE : View.VISIBLE);
        findViewById(com.calvolia.zipshiftbook.activities.R.id.cancelButton).setVisibility(View.GONE);
        // The shared footer's submit button is reused as the Add button, and its cancel button is
        // hidden.
        addNewAddress = (FNButton) findViewById(com.calvolia.zipshiftbook.activities.R.id.submitButton);
        // The filter is offered only when the book holds at least one contact.
        filter.setVisibility(addressBookData != null && addressBookData.contactArray.size() > 0 ? View.VISIBLE : View.GONE);

        // Green marks an active filter: type PERSONAL-style values other than ALL, or a category
        // with primaryKey 3, turn it green, while ALL with category key 0 leaves it grey.
        if(selectedCatEnum != HWEnums.ALL || (!isEmpty(selectedEoContactCategory) && selectedEoContactCategory.primaryKey > 0)) {
            filter.setImageResource(com.calvolia.zipchitchatlib.R.drawable.filter_green);
        } else {
            filter.setImageResource(R.drawable.filter_grey);
        }


        addNewAddress.setText(R.string.add);

    }

    private ArrayList<Object> contactArray() {
        resetListViewSearch();
        // Both selections go to filterContactArray; with no data an empty list is returned so the
        // adapter still gets a valid list.
        return addressBookData != null ? addressBookData.filterContactArray(selectedEoContactCategory, selectedCatEnum) : new ArrayList<>();
    }

    @Override
    public <T> void loadAltaListView(int rowRes, ArrayList<T> data) {
        super.loadAltaListView(rowRes, data, true, false, false);
    }

    @Override
    protected void setAccessibility() {

    }

    @Override
    public FNHttpRequest getRequest() {
        FNHttpRequest request = FNHttpUtil.initPostRequest("RIBRedBookBean_addressBook", new FNView(
                "PAGE_LOAD", "PAGE_LOAD"), application().actionURLs(
                "RIBRedBookBean_addressBook"));
        request.setResultEntityType(BNEAddressBookData.class);
        return request;
    }

    @Override
    public void onServerCommunicationComplete(FNHttpResponse response) {
        addressBookData = (BNEAddressBookData)response.resultObject();
        if(addressBookData != null ) {
            // init runs before the first contactArray call so the filter works on prepared data.
            addressBookData.init();
        }
        setListViewAdapter(com.calvolia.zipshiftbook.activities.R.layout.address_row ,contactArray(), false);
        // dataToView then refreshes the footer visibility and the filter icon for the new data.
        dataToView();
    }

    @Override
    public void execute(View view) {

        int id = view.getId();
        if (id == com.calvolia.foundation.R.id.filter) {
            showCategoryPopup();
        } else if (id == com.calvolia.zipshiftbook.activities.R.id.submitButton) {
            addUpdateAddress(null);
        }
    }

    public void showCategoryPopup() {

        // Order matters: the type section is added first, so onFinished reads it at index 0 and
        // the category section at index 1.
        ArrayList<FilterPageFragment.FilterCategory> filterCategories = new ArrayList<FilterPageFragment.FilterCategory>();

        FilterPageFragment.FilterCategory typeCategory = new FilterPageFragment.FilterCategory();
        filterCategories.add(typeCategory);

        typeCategory.categoryName = "Type";
        typeCategory.isSingleSelection = true;
        for (FNUIEntity entity : typeList()) {
            // Each type entity carries its HWEnums in tag, and only the one matching the current
            // selection starts checked.
            entity.setChecked(((HWEnums)entity.tag) == selectedCatEnum);
            typeCategory.items.add(entity);
        }


        FilterPageFragment.FilterCategory categories = new FilterPageFragment.FilterCategory();
        // The category section is added only when categories exist; otherwise it is built but
        // never shown.
        if(addressBookData.cataegories.size() > 0) {
            filterCategories.add(categories);
        }
        categories.categoryName = "Category";
        categories.isSingleSelection = true;
        for (EOContactCategory eoContactCategory : addressBookData.cataegories) {
            FNUIEntity entity = new FNUIEntity();
            // With no category chosen yet, the entry whose primaryKey is 0 starts checked as the
            // default.
            if(selectedEoContactCategory == null) {
                entity.setChecked(eoContactCategory.primaryKey == 0);
            } else {
                entity.setChecked(eoContactCategory.primaryKey == selectedEoContactCategory.primaryKey);
            }
            entity.setDetail1(eoContactCategory.textDescription);
            entity.setPrimaryKey(eoContactCategory.primaryKey);
            // The tag keeps the EOContactCategory itself so onFinished can read the selection back
            // without a lookup.
            entity.tag = eoContactCategory;
            categories.items.add(entity);
        }

        FilterPageFragment filterPageFragment = new FilterPageFragment();
        filterPageFragment.setFinishedListener(new FilterPageFragment.FilterListener() {
            @Override
            public void onItemChanged(ArrayList<FilterPageFragment.FilterCategory> filterCategories, int position) {
            }

            @Override
            public void onFinished(ArrayList<FilterPageFragment.FilterCategory> filterCategories) {

                // When no type item is checked, the loop leaves selectedCatEnum unchanged.
                for (FNUIEntity typeEntity : filterCategories.get(0).items) {
                    if(typeEntity.isChecked()) {
                        selectedCatEnum = (HWEnums)typeEntity.tag;
                        break;
                    }
                }

                // the category section is only present when categories exist
                if (filterCategories.size() > 1) {
                    for (FNUIEntity eoCategory : filterCategories.get(1).items) {
                        if(eoCategory.isChecked()) {
                            selectedEoContactCategory = (EOContactCategory) eoCategory.tag;
                            break;
                        }
                    }
                }


                // Rebuilds the list from contactArray with the new type and category.
                setListViewAdapter(com.calvolia.zipshiftbook.activities.R.layout.address_row ,contactArray());
            }
        });

        Bundle bundle = new Bundle();
        bundle.putBoolean("isSingleSelection", true);
        bundle.putString("headerTxt", getString(com.calvolia.foundation.R.string.filter));
        bundle.putParcelableArrayList("filterDataList", filterCategories);
        filterPageFragment.setArguments(bundle);
        updateFragment(filterPageFragment, bundle);
    }

    private List<FNUIEntity> typeList() {

        // Built once from HWUtil.siteCorpList and then reused, so checked flags set on these
        // entities persist between popups.
        if(typeList == null) {
            typeList = HWUtil.siteCorpList();
        }
        return typeList;
    }

    private void addUpdateAddress(EOContact eoContact) {

        // Nothing to add to or edit without loaded data.
        if(addressBookData == null)  return;

        boolean isEdit = eoContact != null;
        // Read-only applies only when editing a corporate contact as a non-owner; for example, an
        // owner opening a corporate contact gets the edit header instead.
        boolean isViewOnly = isEdit && eoContact.isCorp() && !(currentUser().isOwner);

        Bundle bundle = new Bundle();
        AddNewAddress newAddress = new AddNewAddress();

        // View-only wins over edit, and add is chosen only when no contact is passed in.
        String headerText = (isViewOnly ? getResources().getString(com.calvolia.zipshiftbook.activities.R.string.view_contact) : isEdit ? getResources().getString(com.calvolia.zipshiftbook.activities.R.string.edit_contact) : getResources().getString(com.calvolia.zipshiftbook.activities.R.string.addContact));
        bundle.putString("headerTxt", headerText);
        bundle.putParcelable("addressBookData", addressBookData);
        // existingContact is put only when editing, so the add path passes just the header and the
        // book.
        if(isEdit) bundle.putParcelable("existingContact", eoContact);

        updateFragment(newAddress, bundle);
    }

    @Override
    public void createHeader(View view, Object item) {
        // Headers and contacts share the address_row layout; each rendering shows its own section
        // and hides the other.
        view.findViewById(com.calvolia.zipshiftbook.activities.R.id.addressBookHeaderLayout).setVisibility(View.VISIBLE);
        view.findViewById(com.calvolia.zipshiftbook.activities.R.id.addressBookrowLayout).setVisibility(View.GONE);

        FNUIEntityHeader header = (FNUIEntityHeader)item;
        ((FNTextView)view.findViewById(com.calvolia.foundation.R.id.headerTitle)).setText(header.getDetail1());
    }

    @Override
    public void createRow(View view, Object item) {
    view.findViewById(com.calvolia.zipshiftbook.activities.R.id.addressBookHeaderLayout).setVisibility(View.GONE);
    view.findViewById(com.calvolia.zipshiftbook.activities.R.id.addressBookrowLayout).setVisibility(View.VISIBLE);
    final EOContact contact = (EOContact)item;
    FNImageView callButton = (FNImageView)view.findViewById(com.calvolia.foundation.R.id.callLayout);

    ((FNTextView)view.findViewById(com.calvolia.zipshiftbook.activities.R.id.company)).setText(contact.name);
    ((FNTextView)view.findViewById(com.calvolia.zipshiftbook.activities.R.id.compType)).setText(contact.contactType);
    // INVISIBLE rather than GONE keeps the icon's space, so rows without a number still line up.
    callButton.setVisibility(isNonEmptyStr(contact.phoneNo) ? View.VISIBLE : View.INVISIBLE);


    callButton.setOnClickListener(new FNOnClickListener() {
        @Override
        public void execute(View view) {

            // PHONE_TYPE_NONE means the device has no phone radio, so a dialog is shown instead of
            // placing a call.
            boolean isCallNotAvailable = ((TelephonyManager) getHostActivity().getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;
            if (isCallNotAvailable) {
               FNUIUtil.showDialog(getLifecycleActivity(), FNStringUtil.getStringForID(com.calvolia.hwcloudlib.R.string.callNotAvailable));

            } else {
                doCall(contact.phoneNo);
            }

        }
    });

        // Tapping a row opens the contact in AddNewAddress, as view-only or editable depending on
        // addUpdateAddress.
        view.setOnClickListener(new FNOnClickListener() {
            @Override
            public void execute(View view) {

                addUpdateAddress(contact);
            }
        });
    }

    private void doCall(String phoneNo) {
        // The number must be stored before requesting permission, since permissionGranted dials
        // whatever is stored.
        selectedPhoneNumber = phoneNo;
        getHostActivity().requestPermission(508);
    }

    @Override
    public void permissionGranted(int requestCode) {

        // Only request code 508, the one doCall uses, triggers a call.
        if(requestCode == 508) {
            FNUtil.doCall(getContext(), selectedPhoneNumber);
        }

    }

    @Override
    public boolean isSearchEnable() {
        return true;
    }
}
