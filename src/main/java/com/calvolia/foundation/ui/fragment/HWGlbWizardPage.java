/*
 * Lets the user pick their business through a place search, choose the first day of the week, and
 * submit both as customer and site data. getRequest loads the country list, and
 * onServerCommunicationComplete indexes it by code. Typing in storeSelectionView runs
 * searchTxtWatcher, which asks GooglePlaceService for matches; onPlaceSearchResult shows them as
 * rows built by createRow. Tapping a row resolves the place, and checkPlaceAvailability turns it
 * into an EOGlkCountry stored as the view's tag. That tag is the shared state: isErrorOnPage
 * checks it, requestQuery reads it to build the request, and clearing or editing the text drops
 * it.
 */
package com.calvolia.foundation.ui.fragment;

import android.location.Address;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;

import com.android.foundation.FNAppConfigLoadTask;
import com.android.foundation.bean.BNELookup;
import com.android.foundation.entity.FNView;
import com.android.foundation.factory.FNUserFactory;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.ui.adapter.FNListAdapter;
import com.android.foundation.ui.component.FNAutocompleteTextView;
import com.android.foundation.ui.component.FNDropDownG;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.ui.model.FNUIEntity;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.AddressComponents;
import com.google.android.libraries.places.api.model.Place;
import com.google.gson.reflect.TypeToken;
import com.calvolia.foundation.GooglePlaceService;
import com.calvolia.foundation.R;
import com.calvolia.foundation.entity.EOCurrentUser;
import com.calvolia.foundation.entity.EOGlkCountry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HWGlbWizardPage extends HWWizardPage implements GooglePlaceService.IGooglePlaceCallback {

    private FNDropDownG weekDropDown;
    private FNTextView infoView1, infoView2;
    private View infoLayout;
    private FNAutocompleteTextView storeSelectionView;
    private FNFontViewField clear;
    private FNTextView userNameView;

    private BNELookup bneLookup;
    /**
     * Filled by onServerCommunicationComplete. Until then it is empty, so checkPlaceAvailability
     * finds no entry and falls back to a fresh EOGlkCountry.
     */
    private HashMap<String, EOGlkCountry> countriesMapByCode = new HashMap<>();

    @Override
    public boolean isErrorOnPage() {
        // The tag is set only by checkPlaceAvailability, so typed text that was never resolved to
        // a place fails here. The text watcher also drops the tag once the text no longer equals
        // the picked store's name.
        if (isEmpty(storeSelectionView.getTag())) {
            showErrorIndicator(R.string.please_select_valid_business_name);
            return true;
        }
        if(weekDropDown.getSelectedItem() == null){
            showErrorIndicator(R.string.error_start_of_week);
            return true;
        }
        return false;
    }

    @Override
    public FNHttpRequest requestQuery(View clickedView) {
        // With no place picked this tag is null and the dereferences below would fail;
        // isErrorOnPage reports an error in exactly that case.
        EOGlkCountry store = (EOGlkCountry) storeSelectionView.getTag();

        FNHttpRequest httpRequest = FNHttpUtil.initPostRequest("RIBWizardBean_updateCustomerAndAddSite", new FNView(clickedView), application().actionURLs("RIBWizardBean_updateCustomerAndAddSite"));
        httpRequest.setResultEntityType(FNUserFactory.factory().userClass());


        // Starts from the store's format fields (keys joined by "~") and adds the organization
        // name built from the user's title, e.g. title "X" gives "X's Organization".
        Map<String, Object> mapEoCustomer = store.objectMapForKeys("dateFormat~shortFormat~timeFormat~tempFormat");
        mapEoCustomer.put("orgName", hwApplication().getLoggedInUser().getTitle() + "'s Organization");
        // The index of the chosen day in the daynames array, from weekStartOffset.
        mapEoCustomer.put("lbrStartOfDay", weekStartOffset());

        // The same place values feed both maps below: the customer gets the country-level address,
        // the site gets the name, coordinates, timezone and place id.
        mapEoCustomer.put("country", store.code);
        mapEoCustomer.put("city", store.city);
        mapEoCustomer.put("zipCode", store.zipCode);
        mapEoCustomer.put("addressLine1", store.storeAddress);
        mapEoCustomer.put("ctryName", store.name);
        mapEoCustomer.put("state", store.state);

        Map<String, Object> mapSiteMain = new HashMap<>();
        mapSiteMain.put("textDescription", store.storeName);
        mapSiteMain.put("zipCode", store.zipCode);
        mapSiteMain.put("timezone", store.defaultTimezone);
        mapSiteMain.put("city", store.city);
        mapSiteMain.put("siteLatitude", store.storeLatitude);
        mapSiteMain.put("siteLongitude", store.storeLongitude);
        mapSiteMain.put("addressLine1", store.storeAddress);
        mapSiteMain.put("state", store.state);
        mapSiteMain.put("geoAddrees", store.storeAddress);
        mapSiteMain.put("geoPlaceId", store.placeID);


        httpRequest.addToObjectHash("eoCustomer", mapEoCustomer);
        httpRequest.addToObjectHash("eoSiteMain", mapSiteMain);
        httpRequest.addToObjectHash("wIndex", 1);
        return httpRequest;
    }

    @Override
    public FNHttpRequest getRequest() {
        FNHttpRequest httpRequest = FNHttpUtil.initPostRequest("RIBWizardBean_getGlbCountries", new FNView("PAGE_LOAD", "PAGE_LOAD"), application().actionURLs("RIBWizardBean_getGlbCountries"));
        // A TypeToken keeps the list's element type, so the response is parsed as EOGlkCountry
        // objects, which onServerCommunicationComplete casts to.
        httpRequest.setResultEntityType(new TypeToken<ArrayList<EOGlkCountry>>() {
        }.getType());
        return httpRequest;
    }

    private int weekStartOffset(){
        // Each item's tag is its position from fnuiEntityArrayList, e.g. the third day name gives
        // 2; with nothing selected the result is 0.
        return weekDropDown.getSelectedItem() != null ? (int) weekDropDown.getSelectedItem().tag : 0;
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.wizard_global;
    }

    @Override
    protected void loadView() {
        weekDropDown = (FNDropDownG) findViewById(R.id.startOfWeekDropDown);
        infoView1 = (FNTextView) findViewById(R.id.infoTextView1);
        infoView2 = (FNTextView) findViewById(R.id.infoTextView2);
        infoLayout = findViewById(R.id.infoLayout);
        storeSelectionView = (FNAutocompleteTextView) findViewById(R.id.storeSelectionView);
        clear = (FNFontViewField) findViewById(R.id.clear);
        userNameView = (FNTextView) findViewById(R.id.userName);
    }

    @Override
    protected void setClickListeners() {
        weekDropDown.setOnClickListener(this);
        clear.setOnClickListener(this);
        // The same threshold is checked by the text watcher before it starts a search.
        storeSelectionView.setThreshold(loginResponse().charCountForPlaceSearch());
        storeSelectionView.addTextChangedListener(searchTxtWatcher);
        // The Done action only hides the keyboard; returning false leaves the view's own handling
        // in place.
        storeSelectionView.setOnEditorActionListener((view, i, keyEvent) -> {
            if (isDoneOnEnter(keyEvent, i))
                FNUIUtil.hideSoftKeyboard(getHostActivity());
            return false;
        });
    }

    @Override
    protected void setAccessibility() {
        // The panel appears when at least one info text is non-empty, and each text view is shown
        // only for its own non-empty text, parsed as HTML.
        if (menuComp != null && (isNonEmptyStr(menuComp.getInfoText1()) || isNonEmptyStr(menuComp.getInfoText2()))) {
            infoLayout.setVisibility(View.VISIBLE);
            if (isNonEmptyStr(menuComp.getInfoText1())) {
                infoView1.setVisibility(View.VISIBLE);
                infoView1.setText(FNUIUtil.fromHtml(menuComp.getInfoText1()));
            }
            if (isNonEmptyStr(menuComp.getInfoText2())) {
                infoView2.setVisibility(View.VISIBLE);
                infoView2.setText(FNUIUtil.fromHtml(menuComp.getInfoText2()));
            }
        }
    }

    @Override
    protected void dataToView() {
        FNUIUtil.setBackgroundRect(findViewById(R.id.storeSelectionContainer), android.R.color.white, getDimension(R.dimen._10dp));
        // The lookup loads asynchronously; an empty result leaves bneLookup unchanged, and init
        // runs on each loaded lookup before it is kept.
        new FNAppConfigLoadTask<BNELookup>(lookup -> {
            if (isEmpty(lookup)) return;
            bneLookup = lookup;
            bneLookup.init();
        }, true, false).loadAppLookup();

        weekDropDown.setItems((ArrayList<FNUIEntity>) fnuiEntityArrayList());
        // Greets the current user by title, or uses the generic user string when there is none.
        userNameView.setText(FNStringUtil.getStringForID(R.string.hi_user, !isEmpty(currentUser()) ? currentUser().getTitle() : getString(R.string.user)));
    }

    @Override
    public void onServerCommunicationComplete(FNHttpResponse response) {
        List<EOGlkCountry> countries = (List<EOGlkCountry>) response.resultObject();
        // Replaces the whole map, keyed by each country's "code" field; checkPlaceAvailability
        // also looks up the "others" key here.
        countriesMapByCode = FNObjectUtil.arrayToKeyValue(countries, "code");
    }

    @Override
    public void execute(View sender) {
        if (sender.getId() == R.id.clear) {
            // Clearing the text also runs the text watcher; clearing the tag makes isErrorOnPage
            // fail until a new place is picked.
            storeSelectionView.setText(null);
            storeSelectionView.setTag(null);
            FNUIUtil.showKeyBoard(getLifecycleActivity(), storeSelectionView);
        }
    }

    /**
     * One entry per day name, in array order, with the index as tag so weekStartOffset can read it
     * back.
     */
    private List<FNUIEntity> fnuiEntityArrayList(){
        ArrayList<FNUIEntity> items = new ArrayList<>();
        String[] days = getResources().getStringArray(R.array.daynames);
        for (int i=0; i<days.length; i++){
            FNUIEntity item = new FNUIEntity();
            item.setDetail1(days[i]);
            item.tag = i;
            items.add(item);
        }
        return items;
    }

    @Override
    public void onAjaxComplete(FNHttpResponse response, View sender) {
        // A skip response carries nothing to store. Any other response is taken as the updated
        // user, given the local week offset, and saved as the logged-in user.
        if (sender.getId() == R.id.skip_button) return;
        EOCurrentUser user = (EOCurrentUser) response.resultObject();
        user.weekStartOffset = weekStartOffset();
        hwApplication().setLoggedInUser(user, false);
    }

    @Override
    public void onPlaceSearchResult(ArrayList<GooglePlaceService.GooglePlacesResult> items) {
        // Rows are built by createRow through this page. The list is closed when there are no
        // results, or when the text still equals the picked store's name, so a chosen place does
        // not reopen it.
        storeSelectionView.setAdapter(new FNListAdapter(getHostActivity(), items, this, R.layout.site_search_item));
        EOGlkCountry store = (EOGlkCountry) storeSelectionView.getTag();
        if (isEmpty(items) || (store != null && getTextFromView(storeSelectionView).equalsIgnoreCase(store.storeName))) {
            storeSelectionView.dismissDropDown();
        } else {
            storeSelectionView.showDropDown();
        }
    }

    private final TextWatcher searchTxtWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {

            // Keeps the cursor at the end of the text while typing.
            storeSelectionView.setSelection(isNonEmptyStr(s.toString()) ? s.length() : 0);
            EOGlkCountry selectedItem = (EOGlkCountry) storeSelectionView.getTag();
            if (selectedItem != null && getTextFromView(storeSelectionView).equalsIgnoreCase(selectedItem.storeName)) {
                // Text still matches the selected place; keep the selection
            } else {
                // Any edit away from the picked name drops the selection. The clear icon shows
                // while text remains, and a search runs only once the length reaches the
                // threshold.
                storeSelectionView.setTag(null);
                clear.setVisibility(count > 0 || isNonEmptyStr(s.toString()) ? View.VISIBLE : View.GONE);
                if (s.length() >= storeSelectionView.getThreshold()) {
                    GooglePlaceService.service().filter(s, HWGlbWizardPage.this);
                }
            }
        }
    };

    /**
     * Builds the site for a resolved place. Address components are mapped into an Address, the
     * country entry is matched by code, a copy of it is overlaid with the place's values, and the
     * result becomes the view's tag.
     */
    public void checkPlaceAvailability(Place place) {
        if (isEmpty(place)) return;
        Address sAddress = new Address(Locale.US);
        AddressComponents addressComponents = place.getAddressComponents();
        if (addressComponents != null) {
            List<AddressComponent> addressComponentsList = addressComponents.asList();

            for (AddressComponent component : addressComponentsList) {
                List<String> arrayList = component.getTypes();

                // Only the first type of each component is looked at; components of other types
                // are ignored. A locality fills both locality and sub-locality.
                switch (arrayList.get(0)) {
                    case "locality":
                        sAddress.setLocality(component.getName());
                        sAddress.setSubLocality(component.getName());
                        Log.d("AddressComponent", component.getName());
                        break;
                    case "administrative_area_level_1":
                        sAddress.setAdminArea(component.getName());
                        Log.d("AddressComponent", component.getName());
                        break;
                    case "country":
                        sAddress.setCountryName(component.getName());
                        sAddress.setCountryCode(component.getShortName());
                        Log.d("AddressComponent", component.getName());
                        break;
                    case "postal_code":
                        sAddress.setPostalCode(component.getName());
                        Log.d("AddressComponent", component.getName());
                        break;
                }
            }
        }
        EOGlkCountry store = null;
        String countryCode = sAddress.getCountryCode();
        if(isNonEmptyStr(countryCode)){
            // The lookup uses the short country code; a code missing from the map falls back to
            // the "others" entry.
            store = countriesMapByCode.get(countryCode);
            if (store == null) {
                store = countriesMapByCode.get("others");
            }
        }
        // Reached when the place has no country code, or when the map holds neither the code nor
        // "others".
        // The map's entry is copied, so a later pick in the same country keeps no values from
        // this one.
        try {
            store = store == null ? new EOGlkCountry() : (EOGlkCountry) store.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        // Fields are overwritten only when the place supplies a value.
        if (isNonEmpty(sAddress.getPostalCode())) {
            store.zipCode = sAddress.getPostalCode();
        }
        if (isNonEmpty(sAddress.getLocality())) {
            store.city = sAddress.getLocality();
        }
        if (isNonEmpty(sAddress.getAdminArea())) {
            store.state = sAddress.getAdminArea();
        }
        if (isNonEmpty(sAddress.getCountryName())) {
            store.country = sAddress.getCountryName();
        }
        // The timezone is looked up by state name; a blank result keeps the country's default.
        if (isNonEmpty(sAddress.getAdminArea())) {
            String timeZone = store.getStateTimeZone(sAddress.getAdminArea());
            store.defaultTimezone = !isNonEmptyStr(timeZone) ? store.defaultTimezone : timeZone;
            store.country = sAddress.getCountryName();
        }
        // Coordinates are set only when the place has them, otherwise the copied values stay.
        LatLng latLng = place.getLatLng();
        if (latLng != null) {
            store.storeLatitude = latLng.latitude;
            store.storeLongitude = latLng.longitude;
        }
        if (isNonEmpty(place.getName())) {
            store.storeName = place.getName();
        }
        if (isNonEmpty(place.getAddress())) {
            store.storeAddress = place.getAddress();
        }
        if (isNonEmpty(place.getId())) {
            store.placeID = place.getId();
        }

        storeSelectionView.setTag(store);
        // createRow sets the text to the place name just before this call, so the two usually
        // match and the list closes.
        if (getTextFromView(storeSelectionView).equalsIgnoreCase(store.storeName)) {
            storeSelectionView.dismissDropDown();
        }
    }

    @Override
    public void createRow(View view, Object model, int position) {
        GooglePlaceService.GooglePlacesResult result = (GooglePlaceService.GooglePlacesResult) model;
        FNTextView storeName = view.findViewById(R.id.storeName);
        FNTextView storeAddress = view.findViewById(R.id.storeAddress);
        View rowDivider = view.findViewById(R.id.rowDivider);

        // Name and address come from the search result's two address parts; the divider is shown
        // only on the row marked as last.
        storeName.setText(result.primaryAddress);
        storeAddress.setText(result.secondaryAddress);
        rowDivider.setVisibility(result.isLastItem ? View.VISIBLE : View.GONE);

        view.setOnClickListener((FNOnClickListener) click -> {
            FNUIUtil.hideSoftKeyboard(getHostActivity());

            // The lookup is asynchronous. The tag and adapter are cleared before setText, and
            // setText runs the watcher, which may start a new search. Its results arrive after
            // checkPlaceAvailability has set the tag, so onPlaceSearchResult finds the text equal
            // to the store name and keeps the list closed.
            GooglePlaceService.service().findPlace(result.placeId, task -> {
                Place place = task.getResult().getPlace();
                storeSelectionView.setTag(null);
                storeSelectionView.setAdapter(null);
                storeSelectionView.setText(place.getName());
                checkPlaceAvailability(place);
            });
        });
    }

    @Override
    public boolean setWizardIndexOnNext() {
        return false;
    }

    @Override
    public boolean showBack() {
        return false;
    }

    @Override
    public boolean showSkip() {
        return false;
    }
}
