/*
 * Drives the form for adding, editing or deleting one calendar event, either corporate or for a
 * single site. Arguments give an optional existing event, the bean that supplies categories and an
 * optional chosen day. These fill the start date, end date, recurrence, frequency and category
 * fields, which the widgets then show. Category and frequency popups, the corp and site choice,
 * the recurring switch and date picker results all update those same fields. Submit validates them
 * and posts a create or update action chosen by event state, delete posts the event's key, and a
 * successful response reloads the previous screen.
 */
package com.calvolia.zipshiftbook.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.android.foundation.FNDate;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNChoiceN;
import com.android.foundation.ui.component.FNDateTimePicker;
import com.android.foundation.ui.component.FNDropDown;
import com.android.foundation.ui.component.FNEditText;
import com.android.foundation.ui.component.FNSelectionPopup;
import com.android.foundation.ui.component.FNTextSwitch;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.model.FNUIEntity;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.calvolia.foundation.ui.base.HWFragment;
import com.calvolia.zipshiftbook.activities.R;
import com.calvolia.zipshiftbook.bean.BNEEvent;
import com.calvolia.zipshiftbook.entity.EOAltaEventCategory;
import com.calvolia.zipshiftbook.entity.EODay;
import com.calvolia.zipshiftbook.entity.EOEvent;
import com.calvolia.zipshiftbook.helper.ZSBEnums;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Keeps the form's picks in fields rather than reading them back from widgets, so validation and
 * the request use those fields.
 */
public class AddEventFragment extends HWFragment {

	private FNDateTimePicker fnDateTimePicker;
	private FNChoiceN corpChoice, siteChoice;
	private FNTextSwitch recurringSwitch = null;
	private FNDropDown selectCategory, recurringTypeSpinner;
	private FNEditText eventNameBox;
	private FNButton submitButton, cancelButton;

	private EOEvent eoEvent;
	private LinearLayout eventTypeViewLayout, eventTypeLayout;
	private FNTextView eventTypeView;

	private EOAltaEventCategory selectedCategory;
	private String selectedType;
	private List<FNUIEntity> categories;
	private FNDate selectedStartDate, selectedEndDate;
	private boolean isRecurring, isCorp;
	private List<FNUIEntity> types;
	private TableRow eventTypeRow;
	private BNEEvent bneEvent;
	/**
	 * On each toggle the dates and frequency are reset: an edited event gets its stored dates
	 * back, while a new event's end date collapses onto its start. Clearing types makes the
	 * frequency popup rebuild with the new default ticked.
	 */
	private final FNTextSwitch.OnSwitchChangeListener onSwitchChangeListener = new FNTextSwitch.OnSwitchChangeListener() {
		@Override
		public void onCheckedChanged(boolean isChecked) {
			isRecurring = isChecked;
			if (eoEvent != null) {
				selectedEndDate = eoEvent.fnEndDate();
				selectedStartDate = eoEvent.fnStartDate();
				selectedType = eoEvent.isRecurring ? eoEvent.frequency : "daily";
			} else {
				selectedEndDate = selectedStartDate;
				selectedType = "daily";

			}
			types = null;
			setFrequencyType();
			setDateView();
		}
	};

	/**
	 * A chosen day seeds both start and end, but an existing event's own dates then override it.
	 */
	@Override
	protected void getArgs() {
		eoEvent = getParcelable("eoEvent");
		bneEvent = getParcelable("bneEvent");
		if (getArguments().containsKey("selectedDate")) {
			selectedStartDate = selectedEndDate = ((EODay) getParcelable("selectedDate")).fnBusiDate();
		}
		if (eoEvent != null) {
			selectedStartDate = eoEvent.fnStartDate();
			selectedEndDate = eoEvent.fnEndDate();
			isRecurring = eoEvent.isRecurring;
			isCorp = eoEvent.isCorp();
			selectedType = eoEvent.frequency;
			selectedCategory = eoEvent.eoAltaEventCategory;
		}
		// Final corp rule: an edited event keeps its own kind, while a new event is corporate only
		// when the current user is an owner.
		isCorp = eoEvent != null ? eoEvent.isCorp() : currentUser().isOwner;
	}

	/**
	 * Recurring events show the end date, falling back to the start when no end is set yet; single
	 * events show only the start date and hide the frequency row.
	 */
	public void setDateView() {
		if (isRecurring) {
			fnDateTimePicker.showEndDate();
			fnDateTimePicker.setStartDate(selectedStartDate);
			fnDateTimePicker.setEndDate(selectedEndDate == null ? selectedStartDate : selectedEndDate);
			findViewById(R.id.recurringLayout).setVisibility(View.VISIBLE);
		} else {
			fnDateTimePicker.hideEndDate();
			fnDateTimePicker.setStartDate(selectedStartDate);
			findViewById(R.id.recurringLayout).setVisibility(View.GONE);

		}
	}

	/**
	 * Pushes the fields chosen in getArgs into the widgets.
	 */
	private void setDefaultValue() {
		if (eoEvent != null) {
			eventNameBox.setText(eoEvent.eventName);
		}
		corpChoice.setSelected(isCorp);
		siteChoice.setSelected(!isCorp);
		// The listener is detached while the switch is set, because firing it here would overwrite
		// the loaded dates and frequency with defaults.
		recurringSwitch.setOnSwitchChangeListener(null, false);
		recurringSwitch.setChecked(isRecurring);
		recurringSwitch.setOnSwitchChangeListener(onSwitchChangeListener, false);
		setFrequencyType();
		if (selectedCategory != null) {
			selectCategory.setSelectedObject(selectedCategory, selectedCategory.textDescription);
		}
		// Runs after dataToView sets the Update and Delete labels, so a new event ends up with an
		// Add button and no delete button.
		if (eoEvent == null) {
			cancelButton.setVisibility(View.GONE);
			submitButton.setText(com.android.foundation.R.string.add);
		}

	}

	/**
	 * Only a corporate event opened by a non-owner is locked; owners and site events stay
	 * editable.
	 */
	private void readOnlyValues() {
		if (eoEvent != null) {
			if (eoEvent.isCorp()) {
				if (!currentUser().isOwner) {
					eventNameBox.setEnabled(false);
					eventNameBox.setBackgroundResource(0);
					recurringSwitch.setClickable(false);
					fnDateTimePicker.setIsReadOnly(true);
				}
			}

		}

	}

	/**
	 * Binds every widget field; later methods rely on these fields being set.
	 */
	@Override
	protected void loadView() {
		fnDateTimePicker = (FNDateTimePicker) findViewById(R.id.fnDateTimePicker);
		corpChoice = (FNChoiceN) findViewById(com.calvolia.zipchitchatlib.R.id.corpChoice);
		siteChoice = (FNChoiceN) findViewById(com.calvolia.zipchitchatlib.R.id.siteChoice);
		recurringSwitch = (FNTextSwitch) findViewById(R.id.recurringSwitch);
		selectCategory = (FNDropDown) findViewById(R.id.selectCategory);
		recurringTypeSpinner = (FNDropDown) findViewById(R.id.recurringTypeSpinner);
		eventNameBox = (FNEditText) findViewById(R.id.eventNameBox);
		submitButton = (FNButton) findViewById(R.id.submitButton);
		cancelButton = (FNButton) findViewById(R.id.cancelButton);
		eventTypeViewLayout = (LinearLayout) findViewById(R.id.eventTypeViewLayout);
		eventTypeView = (FNTextView) findViewById(R.id.eventTypeView);
		eventTypeRow = (TableRow) findViewById(R.id.eventTypeRow);
		eventTypeLayout = (LinearLayout) findViewById(R.id.eventTypeLayout);
		// New ids let execute tell the two choices apart through R.id.corpSelected and
		// R.id.siteSelected.
		corpChoice.setId(R.id.corpSelected);
		siteChoice.setId(R.id.siteSelected);
	}

	/**
	 * The switch listener is attached here, so it is active before setDefaultValue detaches and
	 * reattaches it.
	 */
	@Override
	protected void setClickListeners() {
		recurringSwitch.setOnSwitchChangeListener(onSwitchChangeListener, false);
		submitButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		// Category and frequency popups stay closed for a corporate event shown to a non-owner.
		if (!isReadOnlyScreen()) {
			recurringTypeSpinner.setOnClickListener(this);
			selectCategory.setOnClickListener(this);
		}
		// A new event lets the user pick corp or site, except that non-owners are forced to site.
		// An existing event is locked to its own kind.
		if (eoEvent == null) {
			siteChoice.setOnClickListener(this);
			corpChoice.setOnClickListener(this);
			if (!currentUser().isOwner) {
				corpChoice.setVisibility(View.GONE);
				siteChoice.setSelected(true);
				siteChoice.setReadOnly(true);
			}
		} else {
			if (eoEvent.isCorp()) {
				siteChoice.setVisibility(View.GONE);
				corpChoice.setSelected(true);
				corpChoice.setReadOnly(true);
				// Non-owners viewing a corporate event lose the whole wheel layout.
				if (!currentUser().isOwner) {
					findViewById(R.id.wheelLayout).setVisibility(View.GONE);
				}
			} else {
				corpChoice.setVisibility(View.GONE);
				siteChoice.setSelected(true);
				siteChoice.setReadOnly(true);
				siteChoice.setSelectionType(true);
			}
		}

	}

	/**
	 * An edit shows the stored event type as text; a new event shows the type selection row.
	 */
	@Override
	protected void setAccessibility() {
		boolean isUpdate = eoEvent != null;
		eventTypeViewLayout.setVisibility(isUpdate ? View.VISIBLE : View.GONE);
		eventTypeLayout.setVisibility(isUpdate ? View.GONE : View.VISIBLE);
		eventTypeRow.setVisibility(isUpdate ? View.GONE : View.VISIBLE);
	}

	/**
	 * Sets labels and icons first, then applies defaults, dates and read-only locks in that order,
	 * so the later steps can replace the generic labels.
	 */
	@Override
	protected void dataToView() {

		siteChoice.setIcon(com.android.foundation.R.string.icon_store);
		corpChoice.setIcon(com.android.foundation.R.string.icon_corp);
		submitButton.setText(R.string.update);
		cancelButton.setText(com.calvolia.foundation.R.string.delete);
		corpChoice.setTitle(com.calvolia.zipchitchatlib.R.string.corporate);
		siteChoice.setTitle(com.calvolia.zipchitchatlib.R.string.site);
		corpChoice.setIconColor(FNUIUtil.getColor(com.calvolia.hwcloudlib.R.color.appTheamColor));
		corpChoice.setIconFontSize(com.calvolia.zipchitchatlib.R.dimen._20dp);
		siteChoice.setIconColor(FNUIUtil.getColor(com.calvolia.foundation.R.color.orange));
		siteChoice.setIconFontSize(com.android.foundation.R.dimen._25dp);
		fnDateTimePicker.setFragment(this);
		setDefaultValue();
		setDateView();
		readOnlyValues();
		if (eoEvent != null) {
			eventTypeView.setText(eoEvent.eventType);
		}
	}

	/**
	 * Routes every click registered with this fragment by the view's id.
	 */
	@Override
	public void execute(View view) {
		int resourceID = view.getId();
		if (resourceID == R.id.selectCategory) {
			showCategory();
		} else if (resourceID == R.id.recurringTypeSpinner) {
			openRecurringType();
		} else if (resourceID == R.id.submitButton || resourceID == R.id.cancelButton) {
			saveChanges(view);
		} else if (resourceID == R.id.corpSelected) {
			changeSelection(true);
		} else if (resourceID == R.id.siteSelected) {
			changeSelection(false);

		}
	}

	/**
	 * The category list depends on isCorp, so the cached list and the current category are cleared
	 * to force a rebuild for the new kind.
	 */
	private void changeSelection(final boolean isCorp) {
		categories = null;
		siteChoice.setSelected(!isCorp);
		corpChoice.setSelected(isCorp);
		this.isCorp = isCorp;
		selectCategory.resetDropDown();
		selectedCategory = null;
	}

	/**
	 * When the popup closes, its third list replaces the cached categories and the first selected
	 * entry becomes the category.
	 */
	public void showCategory() {
		FNSelectionPopup categoryPopup = new FNSelectionPopup(getLifecycleActivity(), getCategories(), true) {
			@Override
			public void onDismiss(List<FNUIEntity> selectedCategories, List<FNUIEntity> addedCategories,
					List<FNUIEntity> removedCategories) {
				categories = removedCategories;
				setCategory(selectedCategories);
			}
		};
		categoryPopup.setCiruler(false);
		categoryPopup.setHeaderTitle(FNStringUtil.getStringForID(R.string.eventCategory));
		categoryPopup.show();
	}

	/**
	 * Built lazily from the bean for the current corp or site kind. An entry is ticked when its
	 * primary key matches the current category, and its tag carries the category object for
	 * setCategory.
	 */
	public List<FNUIEntity> getCategories() {
		if (categories == null) {
			categories = new ArrayList<FNUIEntity>();
			List<EOAltaEventCategory> list = bneEvent.getEventCategory(isCorp);
			for (EOAltaEventCategory category : list) {
				FNUIEntity entity = new FNUIEntity();
				entity.setPrimaryKey(category.primaryKey);
				entity.setDetail1(category.textDescription);
				entity.setDetail2(String.valueOf(category.eventIcon()));
				if (selectedCategory != null && selectedCategory.primaryKey == category.primaryKey) {
					entity.setChecked(true);
				}
				entity.tag = category;
				categories.add(entity);

			}
		}
		return categories;
	}

	/**
	 * An empty selection keeps the previous category; with several selected, only the first is
	 * used.
	 */
	private void setCategory(final List<FNUIEntity> selectedCategories) {
		if (selectedCategories .size() == 0) {
			return;
		}
		selectedCategory = (EOAltaEventCategory) selectedCategories.get(0).tag;
		selectCategory.setSelectedObject(selectedCategory, selectedCategory.textDescription);

	}

	/**
	 * Same rule as setCategory: an empty pick changes nothing, and the first entry's raw type
	 * string becomes the frequency.
	 */
	private void setType(final List<FNUIEntity> selectedTypes) {
		if (selectedTypes.size() == 0) {
			return;
		}
		selectedType = (String) selectedTypes.get(0).tag;
		setFrequencyType();
	}

	/**
	 * Closing works like the category popup: the third list becomes the cached types and the first
	 * pick sets the frequency.
	 */
	private void openRecurringType() {
		FNSelectionPopup typePopup = new FNSelectionPopup(getLifecycleActivity(), getTypes(), true) {

			@Override
			public void onDismiss(List<FNUIEntity> selectedCategories, List<FNUIEntity> addedCategories,
					List<FNUIEntity> removedCategories) {
				types = removedCategories;
				setType(selectedCategories);
			}
		};
		typePopup.setHeaderTitle(FNStringUtil.getStringForID(R.string.selectPattern));
		typePopup.show();
	}

	/**
	 * Options come from the recurringType string array. Each raw value is kept as the tag and
	 * looked up as a string name for its label. It is ticked when it matches selectedType with
	 * case ignored, so "Daily" matches "daily".
	 */
	private List<FNUIEntity> getTypes() {
		if (types == null) {
			types = new ArrayList<FNUIEntity>();
			String[] typesArray = getResources().getStringArray(R.array.recurringType);
			for (String type : typesArray) {
				FNUIEntity entity = new FNUIEntity();
				entity.setDetail1(FNStringUtil.getStringForName(type));
				if (selectedType != null && selectedType.equalsIgnoreCase(type)) {
					entity.setChecked(true);
				}
				entity.tag = type;
				types.add(entity);
			}
		}
		return types;
	}

	/**
	 * Checks run in order and only the first failure is reported; with an empty name and no
	 * category, only the name message appears. End date and frequency are required only for
	 * recurring events.
	 */
	private boolean isValid() {
		boolean isValid = true;
		if (isEmptyStr(getTextFromView(eventNameBox))) {
			showErrorIndicator(R.string.eventNameMsg);
			isValid = false;
		} else if (selectedCategory == null) {
			showErrorIndicator(R.string.select_Category);
			isValid = false;
		} else if (selectedStartDate == null) {
			if (isRecurring) {
				showErrorIndicator(R.string.selectStartDateMsg);
			} else {
				showErrorIndicator(R.string.selectDateMsg);
			}
			isValid = false;
		} else if (isRecurring && selectedEndDate == null) {
			showErrorIndicator(R.string.selectEndDateMsg);
			isValid = false;
		} else if (isRecurring && selectedType == null) {
			showErrorIndicator(R.string.selectFrequencyType);
			isValid = false;
		}
		return isValid;
	}

	/**
	 * Returns true only for the delete button.
	 */
	@Override
	public boolean isConfirmationAction(final View v) {
		return v.getId() == R.id.cancelButton;
	}

	public void saveChanges(View view) {
		final int resourceID = view.getId();
		if (resourceID == R.id.submitButton) {
			saveRequest(view);
		} else if (resourceID == R.id.cancelButton) {
			deleteRequest(view);
		}
	}

	/**
	 * Picks the action: no event means create; otherwise corporate and site events use their own
	 * update actions. Validation runs first, so the dates and category used below are non-null.
	 */
	private void saveRequest(View view) {
		if (!isValid()) {
			return;
		}
		String actionName;
		if (eoEvent == null) {
			actionName = "RIBRedBookBean_createEvent";
		} else if (eoEvent.isCorp()) {
			actionName = "EOCustConceptEvent_updateObject";
		} else {
			actionName = "EOSiteEvent_updateObject";
		}
		FNHttpRequest request = FNHttpUtil.initPostRequest(actionName, new FNView(view),
				application().actionURLs(actionName));
		// headerID is sent only on update, identifying the stored event.
		if (eoEvent != null) {
			request.addToQueryParamHash("headerID", eoEvent.primaryKey);
		}
		request.addToObjectHash("eventName", getTextFromView(eventNameBox));
		request.addToObjectHash("isRecurring", recurringSwitch.isChecked());
		request.addToObjectHash("startDate", selectedStartDate.toServerFormat());
		request.addToObjectHash("eoAltaEventCategory", selectedCategory.primaryKey);
		request.addToObjectHash("color", selectedCategory.color);
		// The isCorp flag is sent only on create. The owner key is the concept's sccPK for
		// corporate events and the site's primary key otherwise.
		if(isCorp){
			if(eoEvent==null){
				request.addToObjectHash("isCorp", true);
			}
			request.addToObjectHash("eoCustConcept", selectedObject().sccPK);
		}else{
			request.addToObjectHash("eoSiteMain", selectedSite().primaryKey);
		}
		
		// A single event sends its start date as enddate and an empty frequency. A recurring one
		// lowercases the type with Locale.US, so "Weekly" becomes "weekly" on any device locale.
		if (recurringSwitch.isChecked()) {
			request.addToObjectHash("enddate", selectedEndDate.toServerFormat());
			request.addToObjectHash("frequency", selectedType.toLowerCase(Locale.US));
		} else {
			request.addToObjectHash("enddate", selectedStartDate.toServerFormat());
			request.addToObjectHash("frequency", "");
		}
		request.setResultEntityType(EOEvent.class);
		// Nothing happens on success itself; the previous screen is reloaded once the response
		// dialog is dismissed, and never after an error.
		FNHttpUtil.doRequest(new IHttpCallback() {
			@Override
			public void onHttpSuccess(IHTTPReq httpReq, FNHttpResponse httpResponse) {

			}

			@Override
			public void onHttpMsgDlgDismiss(IHTTPReq httpReq, FNHttpResponse httpResponse) {
				if (httpResponse.isError()) {
					return;
				}
				reloadBackScreen();

			}
		}, request);
	}

	/**
	 * Uses eoEvent without a null check; the delete button is hidden for new events by
	 * setDefaultValue, so this path runs for existing events.
	 */
	private void deleteRequest(View view) {
		String actionName;
		if (eoEvent.isCorp()) {
			actionName = "EOCustConceptEvent_deleteObject";
		} else {
			actionName = "EOSiteEvent_deleteObject";
		}
		FNHttpRequest request = FNHttpUtil.initPostRequest(actionName, new FNView(view),
				application().actionURLs(actionName));
		request.addToQueryParamHash("headerID", eoEvent.primaryKey);
		request.setResultEntityType(EOEvent.class);
		FNHttpUtil.doRequest(new IHttpCallback() {
			@Override
			public void onHttpSuccess(IHTTPReq httpReq, FNHttpResponse httpResponse) {

			}

			@Override
			public void onHttpMsgDlgDismiss(IHTTPReq httpReq, FNHttpResponse httpResponse) {
				if (httpResponse.isError()) {
					return;
				}
				reloadBackScreen();

			}
		}, request);
	}

	/**
	 * The request code is not checked; the extra's key decides which date changed.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			if (data.getParcelableExtra("date") != null) {
				selectedStartDate = (FNDate) data.getParcelableExtra("date");
				// A start after the end drags the end forward: start 12th with end 10th makes both
				// the 12th.
				if (selectedEndDate != null && selectedStartDate.after(selectedEndDate)) {
					selectedEndDate = selectedStartDate;
				}
			} else if (data.getParcelableExtra("endDate") != null) {
				selectedEndDate = (FNDate) data.getParcelableExtra("endDate");
				// A single event keeps start and end equal, so a picked end date also becomes the
				// start.
				if (!isRecurring) {
					selectedStartDate = selectedEndDate;
					return;
				}
				// A recurring end before the start pulls the start back: end 5th with start 10th
				// makes both the 5th.
				if (selectedStartDate == null || !selectedStartDate.after(selectedEndDate)) {
					return;
				}
				selectedStartDate = selectedEndDate;

			}
		}
	}

	/**
	 * True only for an existing corporate event viewed by a non-owner.
	 */
	private boolean isReadOnlyScreen() {
		return eoEvent != null && eoEvent.isCorp() && !currentUser().isOwner;
	}

	/**
	 * An empty type leaves the dropdown unchanged.
	 */
	private void setFrequencyType() {
		if (isEmptyStr(selectedType)) {
			return;
		}
		final ZSBEnums frequencyType = ZSBEnums.fromID(selectedType);
		// An id the enum does not recognise still shows its raw string, with a null object.
		if (frequencyType == null) {
			recurringTypeSpinner.setSelectedObject(frequencyType, selectedType);
			return;
		}
		String timeDetail;
		switch (frequencyType) {
		case DAILY:
			timeDetail = FNStringUtil.getStringForID(R.string.daily);
			break;
		case MONTHLY:
			timeDetail = FNStringUtil.getStringForID(R.string.monthly);
			break;
		case YEARLY:
			timeDetail = FNStringUtil.getStringForID(R.string.yearly);
			break;
		case WEEKLY:
			timeDetail = FNStringUtil.getStringForID(R.string.weekly);
			break;
		// Enum values other than the four frequencies return without touching the dropdown.
		default:
			return;
		}
		recurringTypeSpinner.setSelectedObject(frequencyType, timeDetail);
	}

	@Override
	protected int fragmentLayout() {
		return R.layout.add_event_fragment;
	}

}
