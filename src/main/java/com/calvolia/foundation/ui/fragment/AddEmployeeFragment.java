/*
 * Adds a new employee or edits an existing one. A parcelable eoEmpMain argument selects edit mode,
 * and its absence selects create mode. dataToView fills the form. Sites, positions and job codes
 * are chosen in HWPickerFragment, and onActivityResult compares the picker's answer with the
 * employee's stored records to fill per-kind inserted, updated and deleted hashtables. saveChanges
 * validates the form and posts one request that carries those tables. When the server answers that
 * a matching existing or inactive employee is already on record, a confirmation re-sends the same
 * form as an update of that record. Photo upload is a separate request chain that ends in linking
 * the image to the employee.
 */
package com.calvolia.foundation.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.android.foundation.entity.FNView;
import com.android.foundation.filepicker.FNFilePicker;
import com.android.foundation.filepicker.listener.FilePickerCallback;
import com.android.foundation.filepicker.model.MediaFile;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.sorting.FNListSort;
import com.android.foundation.ui.adapter.PatternTextWatcher;
import com.android.foundation.ui.component.FNAlertDialog;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNCellNumberFieldNew;
import com.android.foundation.ui.component.FNCurrencyField;
import com.android.foundation.ui.component.FNDropDown;
import com.android.foundation.ui.component.FNEditText;
import com.android.foundation.ui.component.FNHrsMinPicker;
import com.android.foundation.ui.component.FNSelectionPopup;
import com.android.foundation.ui.component.FNTextSwitch;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.ui.model.FNUIEntity;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNTimeUtil;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;
import com.calvolia.foundation.R;
import com.calvolia.foundation.bean.BNEAccessDetail;
import com.calvolia.foundation.bean.BNEExistingEmp;
import com.calvolia.foundation.entity.EOCustJobTitle;
import com.calvolia.foundation.entity.EOEmpJobCode;
import com.calvolia.foundation.entity.EOEmpMain;
import com.calvolia.foundation.entity.EOEmpPosition;
import com.calvolia.foundation.entity.EOEmpSiteMain;
import com.calvolia.foundation.entity.EOImgDetail;
import com.calvolia.foundation.entity.EOLkJobPosition;
import com.calvolia.foundation.entity.EOMetaData;
import com.calvolia.foundation.entity.EOSiteLbrLaws;
import com.calvolia.foundation.entity.EOSiteMain;
import com.calvolia.foundation.factory.HWAjaxAccessDetailFactory;
import com.calvolia.foundation.ui.base.HWFragment;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class AddEmployeeFragment extends HWFragment{

    private View empIdLblAsterisk;
    private FNCurrencyField empPayRateEditText;
    private FNTextSwitch isACASwitch;
    private FNTextSwitch isMinorSwitch;
    private FNUserImage profileImg;
    private FNDropDown siteDropDown, positionDropDown,  empTypeDropDown, maxHourBtn, custJobDropDown;
    private FNButton saveBtn,resetPwdBtn;

    private FNEditText empFirstName,empLastName,employeeID, emailAddressEditText;
    private FNCellNumberFieldNew cellNoEditText;
    private CardView profileImgCard;


    /**
     * Cached picker lists. They are built lazily from eoMetaData, and each picker result later
     * replaces them, so checked state and entered values carry over to the next opening of the
     * same picker.
     */
    private ArrayList<FNUIEntity> siteArray;
    private ArrayList<FNUIEntity> positionArray,custJobCodeArray;

    /**
     * Id of the last clicked view. onActivityResult reads it to decide which picker's result has
     * arrived, so it must still hold the picker's id when that result comes back.
     */
    private int clickedId;

    private List<FNUIEntity> employeeList;
    private EOEmpMain eoEmpMain;
    private EOImgDetail eoImgDetail;
    private FNUIEntity selectedEmpType;

    /**
     * Pending site changes, keyed by site primary key. eoEmpSiteMainHash sends their values as
     * insertedObject, deletedObject and updatedObject.
     */
    private Hashtable<Long, SelectedSite> insertedSiteObject = new Hashtable<>();
    private Hashtable<Long, SelectedSite> updatedSiteObject = new Hashtable<>();
    private Hashtable<Long, SelectedSite> deletedSiteObject = new Hashtable<>();


    /**
     * Pending position changes. Inserts are keyed by the lookup position key. Updates and deletes
     * are keyed by the employee-position record's own key.
     */
    private Hashtable<Long, SelectedPosition> insertedPositionObject = new Hashtable<>();
    private Hashtable<Long, SelectedPosition> updatedPositionObject = new Hashtable<>();
    private Hashtable<Long, SelectedPosition> deletedPositionObject = new Hashtable<>();

    /**
     * Pending job-code changes. A deselected job code is sent through updatedJobCodeObject with
     * its active flag false, not through the deleted table.
     */
    private Hashtable<Long, SelectedJobCode> insertedJobCodeObject = new Hashtable<>();
    private Hashtable<Long, SelectedJobCode> updatedJobCodeObject = new Hashtable<>();
    private Hashtable<Long, SelectedJobCode> deletedJobCodeObject = new Hashtable<>();

    /**
     * Both flags are set only by onEmployeeAdded when the saved employee is the signed-in user.
     * onEmployeeAddedDialogDismiss reads them to pick between reloading app data and going back.
     */
    private boolean reloadMenus = false;
    private boolean forceLogut = false;
    private EOMetaData eoMetaData;
    /**
     * Read from arguments with 0 as the default. It only feeds the manager check that decides
     * whether site icons are clickable.
     */
    private Long currentUserHomeSite;
    /**
     * Server answer to the last create or update. When it reports an existing or inactive
     * employee, empRequestObj uses it for the confirmed re-send.
     */
    private BNEExistingEmp existingEmp;
    /**
     * Default pay for a new employee. It comes from the selected site's labor law, or is 800 when
     * that site has no labor law.
     */
    private  long minWage;
    /**
     * Snapshot of the pay field, taken when the position or job-code picker opens. It is null
     * until then. dataToView prefers it over the stored pay, so a value typed before opening a
     * picker survives the redraw on return.
     */
    private  Long payRate;

    /**
     * Reads the employee (null means create mode) and the metadata. eoMetaData is dereferenced in
     * both modes, through employeeList() and the pickers, so it must be supplied either way.
     */
    @Override
    protected void getArgs(){
        super.getArgs();
        eoEmpMain = getParcelable("eoEmpMain");
        eoMetaData = getParcelable("eoMetaData");
        currentUserHomeSite = getArguments().getLong("currentUserHomeSite",0);
    }

    @Override
    protected int fragmentLayout(){
        return R.layout.add_edit_emp;
    }

    @Override
    protected void loadView() {
	
        cellNoEditText = findViewById(R.id.empPhoneNo);
        empFirstName = findViewById(R.id.firstName);
        empLastName = findViewById(R.id.lastName);
        emailAddressEditText = findViewById(R.id.empEmailAddress);
        empPayRateEditText = findViewById(R.id.empPayRate);
        // A missing labor law falls back to 800, and that value is shown in the pay field before
        // dataToView runs.
        EOSiteLbrLaws laborLaw = selectedSite().laborLaws;
        minWage = laborLaw != null ? laborLaw.minWage() : 800;
        empPayRateEditText.setValue(minWage);
        empTypeDropDown = findViewById(R.id.employeeType);
        siteDropDown = findViewById(R.id.addSites);
        positionDropDown = findViewById(R.id.addPosition);
        profileImg = findViewById(R.id.profileImg);
        profileImgCard = findViewById(R.id.profileImgCard);
        saveBtn = findViewById(R.id.submitButton);
        resetPwdBtn =findViewById(R.id.cancelButton);
        // cancelButton and resetPwdBtn are the same view. It starts hidden, and setAccessibility
        // may show it again in edit mode as the reset-password link button.
        findViewById(R.id.cancelButton).setVisibility(View.GONE);
        saveBtn.setVisibility(View.VISIBLE);
        resetPwdBtn.setVisibility(View.GONE);
        employeeID = findViewById(R.id.employeeID);
        empIdLblAsterisk = findViewById(R.id.empIdLblAsterisk);
        isMinorSwitch = findViewById(R.id.isMinorSwitch);
        isACASwitch = findViewById(R.id.enableACASwitch);
        maxHourBtn = findViewById(R.id.maxHoursPerWeek);
        custJobDropDown = findViewById(R.id.addJobCode);

        // The job-code section stays in its layout default state unless the signed-in user has
        // showMultiJobCode set.
        if(currentUser().showMultiJobCode){
               findViewById(R.id.jobCodeContainer).setVisibility(View.VISIBLE);
        }
        boolean isEmailEnable = true;
        if(eoEmpMain != null) {
            // A type already picked, for example before the view was rebuilt on return from a
            // picker, is kept. Otherwise the type comes from the employee's job code through the
            // metadata.
            selectedEmpType = isEmpty(selectedEmpType) ? eoMetaData.eoCustJobCodeForPk(eoEmpMain.eoCustJobCode).getMBDODADataDetail() : selectedEmpType;
            // Editing one's own record locks the email field.
            isEmailEnable = !currentUser().isSameUser(eoEmpMain);
        }
        emailAddressEditText.setEnabled(isEmailEnable);
        if(eoEmpMain != null && eoEmpMain.isOwner){
            empTypeDropDown.setEnabled(false);
        }
        // The name pattern admits letters, digits, whitespace, a few accented letters and the
        // marks . , ' ` ~ -. The ID pattern admits only ASCII letters and digits, and needs at
        // least one of them.
        PatternTextWatcher nameWatcher = new PatternTextWatcher("^[\\sA-Za-z0-9\u00e9\u00f4\u00c9\u00e8\u00e0\u00ea\u00e7.,'`~-]*$");
        PatternTextWatcher empIdWatcher = new PatternTextWatcher("^[a-zA-Z0-9]+$");
        empFirstName.addTextChangedListener(nameWatcher);
        empLastName.addTextChangedListener(nameWatcher);
        employeeID.addTextChangedListener(empIdWatcher);
        cellNoEditText.setHint(R.string.phoneNumber);
    }

    @Override
    protected void setClickListeners() {
        saveBtn.setOnClickListener(this);
        empTypeDropDown.setOnClickListener(this);
        positionDropDown.setOnClickListener(this);
        custJobDropDown.setOnClickListener(this);
        profileImg.setOnClickListener(this);
        siteDropDown.setOnClickListener(this);
        maxHourBtn.setOnClickListener(this);
        resetPwdBtn.setOnClickListener(this);

        // The focus flag b is ignored. While pay is disabled, any focus change on the phone field
        // hides the keyboard. While pay is enabled, focus moves on to the pay field instead.
        cellNoEditText.setOnFocusChangeListener((view, b) -> {
            if (!empPayRateEditText.isEnabled()) {
                FNUIUtil.hideKeyBoard(getLifecycleActivity(), view);
            } else {
                cellNoEditText.setNextFocusDownId(R.id.empPayRate);
            }
        });

        // Switching on restores the employee's stored weekly maximum if it is above zero.
        // Switching off, or having no stored value, clears the dropdown, so isValid and the
        // request then see no selection.
        isACASwitch.setOnSwitchChangeListener(isChecked -> {
            if(isChecked && eoEmpMain != null && eoEmpMain.maxHrsPerWk > 0) {
                maxHourBtn.setSelectedObject(eoEmpMain.maxHrsPerWk, FNTimeUtil.getDurationString(eoEmpMain.maxHrsPerWk));
            }else{
                maxHourBtn.resetDropDown();
            }
        });
    }

  @Override
    protected void setAccessibility(){
        // The employee ID asterisk follows the user's isEmpIdMand setting in both modes.
        empIdLblAsterisk.setVisibility(currentUser().isEmpIdMand ? View.VISIBLE : View.GONE);

        // Create mode stops here, so every field stays editable and no per-field access entries
        // are applied.
        if(eoEmpMain == null) return;
        
        // checkAccessDetail returns whether it hid the view. Those results decide below whether
        // the record's own flags may show the reset button and the pay rate.
        checkAccessDetail(saveBtn,"EOEmpMain_updateEmployee");
        boolean isResetPwdBtnHidden = checkAccessDetail(resetPwdBtn,"HWSupportBean_resetPwdViaMgr");
        BNEAccessDetail accessDetail = HWAjaxAccessDetailFactory.factory().accessDetail("EOEmpMain_updateEmployee");
        boolean isEmpPayHidden = checkAccessDetail(empPayRateEditText,findViewById(R.id.payRateLbl));

        // A disabled entry for the update action locks every input at once, and the per-field
        // checks are skipped.
        if(accessDetail!=null && !accessDetail.isEnable){
            cellNoEditText.setEnabled(false);
            empFirstName.setEnabled(false);
            empLastName.setEnabled(false);
            empPayRateEditText.setEnabled(false);
            empTypeDropDown.setEnabled(false);
            profileImg.setEnabled(false);
            employeeID.setEnabled(false);
            isMinorSwitch.setEnabled(false);
            isACASwitch.setEnabled(false);
            maxHourBtn.setEnabled(false);
            emailAddressEditText.setEnabled(false);
            siteDropDown.setEnabled(false);
            positionDropDown.setEnabled(false);
            custJobDropDown.setEnabled(false);
        }else {
            // With this user flag set, names, type and email are locked outright. Otherwise each
            // follows its own access entry together with its label.
            if(currentUser().isCloverEnabled()){
                empFirstName.setEnabled(false);
                empLastName.setEnabled(false);
                empTypeDropDown.setEnabled(false);
                emailAddressEditText.setEnabled(false);
            }else {
                checkAccessDetail(empFirstName, findViewById(R.id.firstNameLbl));
                checkAccessDetail(empLastName, findViewById(R.id.lastNameLbl));
                checkAccessDetail(empTypeDropDown, findViewById(R.id.empTypeLbl));
                checkAccessDetail(emailAddressEditText, findViewById(R.id.emailAddressLbl));
            }
            checkAccessDetail(cellNoEditText,  findViewById(R.id.phoneNoLbl));
            checkAccessDetail(profileImg, findViewById(R.id.profileImgCard));
            checkAccessDetail(employeeID, findViewById(R.id.employeeIdLbl));
            checkAccessDetail(isMinorSwitch, findViewById(R.id.minorLbl));
            checkAccessDetail(isACASwitch, findViewById(R.id.acaLbl));
            checkAccessDetail(maxHourBtn, findViewById(R.id.maxHrsPerWeekLbl));

            // The three pickers are checked without a label view.
            checkAccessDetail(siteDropDown);
            checkAccessDetail(positionDropDown);
            checkAccessDetail(custJobDropDown);

        }

        // When access rules did not hide pay, the employee's showPayRate flag decides whether the
        // field and its label are visible.
        if(!isEmpPayHidden) {
            empPayRateEditText.setVisibility(eoEmpMain.showPayRate ? View.VISIBLE : View.GONE);
            findViewById(R.id.payRateLbl).setVisibility(eoEmpMain.showPayRate ? View.VISIBLE : View.GONE);
        }
        // The reset link is offered only for an employee who has an email address, is not the
        // signed-in user, and has canResetPwd set.
        if(!isResetPwdBtnHidden)
            resetPwdBtn.setVisibility(isNonEmpty(eoEmpMain.emailID) && !currentUser().isSameUser(eoEmpMain) && eoEmpMain.canResetPwd ? View.VISIBLE : View.GONE);

    }

    @Override
    protected void dataToView() {
        // Create mode preselects the currently selected site and the first employee type in the
        // list, then returns before any edit-only setup.
        if(eoEmpMain == null){
            saveBtn.setText(R.string.add);
            ArrayList<FNUIEntity> selectedSite = new ArrayList<>();
            selectedSite.add(selectedSite().getDetail(null));
            siteDropDown.setSelectedObject(selectedSite, selectedSite().title);
            profileImg.setImageResource(R.drawable.add_image);
            selectedEmpType = employeeList().get(0);
            empTypeDropDown.setSelectedObject(selectedEmpType, selectedEmpType.getDetail1());
            return;
        }

        FNUIUtil.setBackground(FNUIUtil.getDrawable(R.drawable.button_blue),resetPwdBtn);
        saveBtn.setText(R.string.update);
        resetPwdBtn.setText(R.string.send_link);
        profileImg.setURL(eoEmpMain.objUrl, eoEmpMain.getTitle());
        empFirstName.setText(eoEmpMain.firstName != null ? eoEmpMain.firstName.trim() : "");
        empLastName.setText(eoEmpMain.lastName != null ? eoEmpMain.lastName.trim() : "");

        // Checked entries come from the cached arrays. Their state comes from the employee on the
        // first build, or from the last picker result after that.
        ArrayList<FNUIEntity> empSiteList = getEmpSites();
        ArrayList<FNUIEntity> empPositionList = getEmpPositions();
        ArrayList<FNUIEntity> custDataList = getCustJobCode();

        siteDropDown.setSelectedObject(empSiteList, getDisplayStr(empSiteList));
        positionDropDown.setSelectedObject(empPositionList, getDisplayStr(empPositionList));
        custJobDropDown.setSelectedObject(custDataList, getDisplayStr(custDataList));

        
        // An owner's record always has names and email locked, whatever the access rules allow.
        if(eoEmpMain.isOwner) {
            empFirstName.setEnabled(false);
            empLastName.setEnabled(false);
            emailAddressEditText.setEnabled(false);
        }

        if (isNonEmptyStr(eoEmpMain.employeeId))
            employeeID.setText(eoEmpMain.employeeId);

        if (eoEmpMain.emailID != null)
            emailAddressEditText.setText(eoEmpMain.emailID);
	
        cellNoEditText.setValue(eoEmpMain.cellNumber);
        cellNoEditText.setFlagView(eoEmpMain.country);

        cellNoEditText.setTextColor(R.color.text_color);

        boolean noTypePicked = isEmpty(selectedEmpType);
        
        // With no type picked, pay is editable per the job code's includePayInLbrPer flag. With a
        // type picked, pay is editable unless that type's adjust view is disabled.
        boolean empPayEnable = noTypePicked ? eoMetaData.eoCustJobCodeForPk(eoEmpMain.eoCustJobCode).includePayInLbrPer : !selectedEmpType.isAdjViewDisabled();
        empPayRateEditText.setEnabled(empPayEnable);
        empPayRateEditText.setValue(this.payRate != null ? this.payRate : eoEmpMain.payRate);

        // The type dropdown is filled only when the employee has a job-code description. A picked
        // type then replaces that description in both the value and the label.
        if (eoEmpMain.jobCodeDescription != null) {
                empTypeDropDown.setSelectedObject(noTypePicked ? eoEmpMain.jobCodeDescription : selectedEmpType, noTypePicked ? eoEmpMain.jobCodeDescription : selectedEmpType.getDetail1());
        }

        isMinorSwitch.setChecked(eoEmpMain.isMinor);
        isACASwitch.setChecked(eoEmpMain.isMaxHrsPerWk);
        if(eoEmpMain.isMaxHrsPerWk){
            maxHourBtn.setSelectedObject(eoEmpMain.maxHrsPerWk, FNTimeUtil.getDurationString(eoEmpMain.maxHrsPerWk));
        }

        // Only an owner may save an owner's record.
        if (eoEmpMain.isOwner && !currentUser().isOwner)
            saveBtn.setEnabled(false);
    }


    /**
     * Create mode offers only the currently selected site. Edit mode offers every metadata site,
     * checked according to the employee's records. Both are sorted by detail1.
     */
    private  ArrayList<FNUIEntity> siteArray() {

        if (siteArray == null) {
            siteArray = new ArrayList<>();
            if(eoEmpMain==null){
                siteArray.add(selectedSite().getDetail(null));
            }else{
                for (EOSiteMain eoMain : eoMetaData.siteArray)
                    siteArray.add(eoMain.getDetail(eoEmpMain));
            }
            FNListSort.sort(siteArray, "detail1");
        }
        return siteArray;
    }

    private ArrayList<FNUIEntity> getEmpSites(){
        ArrayList<FNUIEntity> list = new ArrayList<>();
        for (FNUIEntity uiEntity : siteArray()) {
            if (uiEntity.isChecked())
                list.add(uiEntity);
        }
        return list;
    }

    /**
     * Joins detail1 values with ", " and cuts at the last comma, which is the trailing separator.
     * Example: A and B give "A, B, ", and the comma at index 4 yields "A, B". An empty list gives
     * "".
     */
    private String getDisplayStr(List<FNUIEntity> arrayList) {
        if(isEmpty(arrayList))
            return "";
        String tempSiteStr = "";
        for ( FNUIEntity uiEntity : arrayList) {
            tempSiteStr = tempSiteStr.concat(uiEntity.getDetail1()).concat(", ");
        }
        return tempSiteStr.substring(0,tempSiteStr.lastIndexOf(","));
    }

    /**
     * Every metadata position, checked according to the edited employee (null in create mode),
     * sorted by detail1. Built once per cache reset.
     */
    private ArrayList<FNUIEntity> positionArray() {

        if (positionArray == null) {
            positionArray = new ArrayList<>();
            for (EOLkJobPosition position : eoMetaData.eoLkJobPositionList) {
                FNUIEntity entity = position.getDetail(eoEmpMain);
                positionArray.add(entity);
            }
            FNListSort.sort(positionArray, "detail1");
        }
        return positionArray;
    }

    /**
     * Same pattern as positionArray, built from the customer job titles.
     */
    private ArrayList<FNUIEntity> jobCodeArray(){
        if(custJobCodeArray == null){
            custJobCodeArray = new ArrayList<>();
                for(EOCustJobTitle jobTitle : eoMetaData.eoCustJobTitleList){
                    FNUIEntity entity = jobTitle.getDetail(eoEmpMain);
                    custJobCodeArray.add(entity);
                }
                FNListSort.sort(custJobCodeArray, "detail1");
        }
        return custJobCodeArray;
    }

    private ArrayList<FNUIEntity> getEmpPositions(){
        ArrayList<FNUIEntity> list = new ArrayList<>();
        for (FNUIEntity uiEntity : positionArray()) {
            if (uiEntity.isChecked())
                list.add(uiEntity);
        }
        return list;
    }

    private ArrayList<FNUIEntity> getCustJobCode(){
        ArrayList<FNUIEntity> custJobMain = new ArrayList<>();
        for(FNUIEntity pickerData : jobCodeArray()) {
            if (pickerData.isChecked())
                custJobMain.add(pickerData);
        }
        return custJobMain;
    }

    /**
     * Built once from the metadata with selectedEmpType as it is at first use. showEmpTypePopup
     * then replaces it with the popup's updated list, so the last choice stays checked.
     */
    private List<FNUIEntity> employeeList() {
        if (employeeList == null)
            employeeList = eoMetaData.employeeTypeList(selectedEmpType);

        return employeeList;
    }

    @Override
    public void execute(View v){
        // Stored before dispatch for every click, so onActivityResult can tell the picker results
        // apart.
        clickedId = v.getId();

        if (v.getId() == R.id.submitButton){
            saveChanges();
        }else if (v.getId() == R.id.employeeType){
            showEmpTypePopup();
        }else if(v.getId() == R.id.addPosition){
            showPositionPopup();
        }else if(v.getId() == R.id.profileImg){
            FNUtil.startImagePicker(getHostActivity());
        }else if(v.getId() == R.id.addSites){
            showSitePopup();
        }else if (v.getId() == R.id.maxHoursPerWeek){
            showMaxHrPopUp();
        }else if (v.getId() == R.id.addJobCode){
            showJobCodePopup();
        }else if(v.getId() == R.id.cancelButton){
            openResetPwdPage();
        }
    }

    /**
     * The bundle goes both into the fragment arguments and to updateFragment. This page is not a
     * picker, so it takes the default navigation path.
     */
    public  void openResetPwdPage(){
        Bundle bundle = new Bundle();
        bundle.putParcelable("eoEmpMain",eoEmpMain);
        bundle.putString("headerTxt", FNStringUtil.getStringForID(R.string.send_link));
        HWResetPwdPage fragment = new HWResetPwdPage();
        fragment.setArguments(bundle);
        updateFragment(fragment, bundle);
    }

    /**
     * Pickers open over this page, so its views, and what was entered in them, stay.
     */
    @Override
    public void updateFragment(Fragment fragment, Bundle bundle) {
        if(fragment instanceof HWPickerFragment)
            getHostActivity().updateEditFragment(fragment, bundle);
        else
            super.updateFragment(fragment, bundle);
    }

    /**
     * The picker starts from the current selection, or 0. On confirm, the stored value is
     * FNTimeUtil's conversion of the "hours:minutes" string, and the label is that raw string.
     */
    private void showMaxHrPopUp(){
        if(isACASwitch.isChecked()) {
            Integer maxHrsPerWeek = 0;
            if (maxHourBtn.getSelectedObject() != null) {
                maxHrsPerWeek = maxHourBtn.getSelectedObject(Integer.class);
            }
            new FNHrsMinPicker(getLifecycleActivity(), FNTimeUtil.getDurationString(maxHrsPerWeek)) {
                @Override
                public void onConfirmation() {
                    maxHourBtn.setSelectedObject(FNTimeUtil.getMntsFromDurationStr(getHours() + ":" + getMinutes()), getHours() + ":" + getMinutes());
                }
            }.show();
        }else{
            // With the ACA switch off, no picker opens and only an error is shown.
            showErrorIndicator(R.string.enable_acatomax);
        }
    }

    private void showEmpTypePopup(){
        // Pay focus is cleared first because choosing a type may rewrite and disable the pay
        // field.
        empPayRateEditText.clearFocus();
        FNSelectionPopup typePopup = new FNSelectionPopup(getLifecycleActivity(), employeeList(), true) {
            @Override
            public void onDismiss(List<FNUIEntity> selectedArrayList, List<FNUIEntity> deselectedArrayList, List<FNUIEntity> updatedArrayList) {
                // The updated list replaces the cache so the popup reopens with the same checks.
                // setEmpType then applies the first selected entry.
                employeeList = updatedArrayList;
                setEmpType(selectedArrayList);
            }
        };
        typePopup.setHeaderTitle(getString(R.string.selectEmployeeType));
        typePopup.show();
    }

    private void initializePositionHash(){
        insertedPositionObject = new Hashtable<>();
        deletedPositionObject = new Hashtable<>();
        updatedPositionObject = new Hashtable<>();
    }

    private void initializeJobCodeHash(){
        insertedJobCodeObject = new Hashtable<>();
        deletedJobCodeObject = new Hashtable<>();
        updatedJobCodeObject = new Hashtable<>();
    }

    private void showPositionPopup() {
        // Pending position changes are dropped on every opening, even when the picker then refuses
        // to open. They are rebuilt from this picker session's result only.
        initializePositionHash();

        if(positionArray().size() == 0){
            showErrorIndicator(R.string.noPositionConf);
            return;
        }
        // The pay snapshot decides below whether the increment row is shown. onActivityResult uses
        // it again to decide whether increments are copied back.
        payRate = empPayRateEditText.getValue().longValue();

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("displayArrayList", positionArray());
        bundle.putBoolean("isSingleSelection", false);
        bundle.putLong("stdPay", FNObjectUtil.longValue(payRate));
        // The extra row needs a pay above zero, a signed-in user, and that user's
        // enableIncrPayForPosition flag.
        bundle.putBoolean("isExtraRowVisible", FNObjectUtil.longValue(payRate) > 0 && !isEmpty(currentUser()) && currentUser().enableIncrPayForPosition);
        bundle.putString("headerTxt", getString(R.string.selectPosition));
        HWPickerFragment fragment = new HWPickerFragment();
        fragment.setArguments(bundle);
        updateFragment(fragment, bundle);
    }

    private void showJobCodePopup() {
        // Same flow as positions, with the job-code tables, the enableIncrPayForJobCode flag and
        // the job-code header.
        initializeJobCodeHash();

        if(isEmpty(jobCodeArray())){
            showErrorIndicator(R.string.noJobCodeConf);
            return;
        }

        payRate = empPayRateEditText.getValue().longValue();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("displayArrayList",jobCodeArray());
        bundle.putBoolean("isSingleSelection",false);
        bundle.putLong("stdPay", FNObjectUtil.longValue(payRate));
        bundle.putBoolean("isExtraRowVisible",FNObjectUtil.longValue(payRate) > 0 && !isEmpty(currentUser()) && currentUser().enableIncrPayForJobCode);
        bundle.putString("headerTxt", getString(R.string.select_job_code));
        HWPickerFragment fragment = new HWPickerFragment();
        fragment.setArguments(bundle);
        updateFragment(fragment, bundle);
    }

    private void initializeSiteHash(){
        insertedSiteObject = new Hashtable<>();
        deletedSiteObject = new Hashtable<>();
        updatedSiteObject = new Hashtable<>();
    }

    private void showSitePopup() {
        // Site changes are reset on each opening, as for positions. The site picker has no pay row
        // and always opens.
        initializeSiteHash();

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("displayArrayList", siteArray());
        bundle.putBoolean("isSingleSelection", false);
        bundle.putBoolean("isIconVisible", true);
        // Owners can always click the icons. Managers can click them when creating, or when
        // editing someone else whose home store matches currentUserHomeSite.
        bundle.putBoolean("isIconClickable", currentUser().isOwner || (currentUser().isManager() && (eoEmpMain == null || (!currentUser().isSameUser(eoEmpMain) && eoEmpMain.isSameHomeStore(currentUserHomeSite)))));
        bundle.putString("headerTxt", getString(R.string.selectSite));
        bundle.putString("positiveBtnText", getString(R.string.ok));
        HWPickerFragment fragment = new HWPickerFragment();
        fragment.setArguments(bundle);
        updateFragment(fragment, bundle);
    }


    /**
     * For each selected site there are three cases. With no record for it, the site is inserted
     * with the home flag from extraParam and the pin from detail4. A record whose home flag
     * differs, is inactive, or has a changed pin is sent as an update. An unchanged active record
     * produces nothing.
     */
    private void populateInsertedEOEmpSite(List<FNUIEntity> selectedArrayList){
        for (FNUIEntity uiEntity : selectedArrayList) {
            EOEmpSiteMain entity = null;
            if(eoEmpMain != null){
                entity =  eoEmpMain.eoEmpSiteMainForPk(uiEntity.getPrimaryKey());
            }
            if(entity == null)
            insertedSiteObject.put(uiEntity.getPrimaryKey(),new SelectedSite(uiEntity.getPrimaryKey(), uiEntity.extraParamBoolValue(), uiEntity.getDetail4()));
            else if(entity.isHomeSite != uiEntity.extraParamBoolValue() || !entity.isActive ||
                    entity.isPinChanged(uiEntity.getDetail4())){
                SelectedSite site = new SelectedSite(entity.eoSiteMain, entity.primaryKey, uiEntity.getDetail4());
                site.isHomeSite = uiEntity.extraParamBoolValue();
                if(!entity.isActive){
                    // An empty termination reason goes with an inactive record, which this update
                    // brings back.
                    site.terminationReason = "";
                }
                updatedSiteObject.put(uiEntity.getPrimaryKey(), site);
            }
        }
    }

    /**
     * Runs after the insert pass. Only active records are queued for deletion, and any insert or
     * update just queued for the same key is dropped, so deselection wins.
     */
    private void populateDeletedEOEmpSite(List<FNUIEntity> selectedArrayList) {
        for (FNUIEntity uiEntity : selectedArrayList){
            EOEmpSiteMain entity  = null;
            if(eoEmpMain != null) {
                entity = eoEmpMain.activeEmpSiteForPk(uiEntity.getPrimaryKey());
            }
            if(entity != null) {
                deletedSiteObject.put(uiEntity.getPrimaryKey(), new SelectedSite(entity.eoSiteMain, entity.primaryKey, uiEntity.getDetail4()));
            }
            insertedSiteObject.remove(uiEntity.getPrimaryKey());
            updatedSiteObject.remove(uiEntity.getPrimaryKey());
        }
    }

    /**
     * A new position is inserted with skill level 0 and the increment from extraParam. A stored
     * one becomes an update only when extraParam is set and differs. Example: stored increment 50
     * and picker value 75 give an update carrying 75.
     */
    private void populateInsertedPosition(List<FNUIEntity> selectedArrayList) {
        for(FNUIEntity uiEntity : selectedArrayList){
            EOEmpPosition empPosition = null;
            if(eoEmpMain != null)
                empPosition =  eoEmpMain.eoEmpPositionForPk(uiEntity.getPrimaryKey());
            if(empPosition == null) {
                SelectedPosition position =  new SelectedPosition(0, uiEntity.getPrimaryKey());
                position.payRateIncrement = uiEntity.extraParamLongValue();
                insertedPositionObject.put(uiEntity.getPrimaryKey(), position);
            }

            if(empPosition != null && uiEntity.extraParam != null && empPosition.payRateIncrement != uiEntity.extraParamLongValue()) {
                SelectedPosition position =  new SelectedPosition(empPosition.skillLevel, empPosition.eoLkJobPosition, empPosition.getPrimaryKey());
                position.payRateIncrement = uiEntity.extraParamLongValue();
                updatedPositionObject.put(empPosition.primaryKey, position);
            }
        }
    }

    /**
     * Only positions the employee already has are queued for deletion, keyed by their record key.
     * A deselected position that was never saved produces nothing here.
     */
    private void populateDeletedPosition(List<FNUIEntity> deselectedArrayList) {

        for(FNUIEntity uiEntity : deselectedArrayList){
            EOEmpPosition empPositionMain = null;

            if(eoEmpMain != null)
                empPositionMain = eoEmpMain.eoEmpPositionForPk(uiEntity.getPrimaryKey());

            if(empPositionMain != null) {
                deletedPositionObject.put(empPositionMain.primaryKey, new SelectedPosition(0, empPositionMain.eoLkJobPosition, empPositionMain.getPrimaryKey()));
                insertedPositionObject.remove(empPositionMain.getPrimaryKey());
                updatedPositionObject.remove(empPositionMain.getPrimaryKey());
            }
        }
    }

    /**
     * Checks the active record first, then a previously removed one, before inserting a new row,
     * so one job title never gets two rows.
     */
    private void populateInsertedJobCode(List<FNUIEntity> selectedArrayList){
        for (FNUIEntity uiEntity : selectedArrayList){
            EOEmpJobCode empJobCode= null;
            if(eoEmpMain != null){
                empJobCode =  eoEmpMain.eoEmpJobCodeForPk(uiEntity.getPrimaryKey());
            }
            if(empJobCode == null){
                // a previously removed job code is reactivated instead of inserted again
                if(!isEmpty(eoEmpMain) && !isEmpty(eoEmpMain.existEOEmpJobCodeForPk(uiEntity.getPrimaryKey()))){
                    EOEmpJobCode jobCode = eoEmpMain.existEOEmpJobCodeForPk(uiEntity.getPrimaryKey());
                    SelectedJobCode code = new SelectedJobCode(jobCode.eoCustJobTitle, true, uiEntity.extraParamLongValue(), jobCode.getPrimaryKey());
                    updatedJobCodeObject.put(jobCode.getPrimaryKey(), code);
                }else {
                    SelectedJobCode entity = new SelectedJobCode(uiEntity.primaryKey, true, uiEntity.extraParamLongValue());
                    insertedJobCodeObject.put(uiEntity.getPrimaryKey(), entity);
                }
            }

            // An active job code becomes an update only when the picker sent a value (extraParam)
            // and it differs from the stored incrementedRate.
            if(empJobCode != null && uiEntity.extraParam != null && empJobCode.incrementedRate != uiEntity.extraParamLongValue()) {
                SelectedJobCode entity = new SelectedJobCode(empJobCode.eoCustJobTitle, true, uiEntity.extraParamLongValue(), empJobCode.primaryKey);
                updatedJobCodeObject.put(empJobCode.getPrimaryKey(), entity);
            }
        }
    }

    /**
     * Deselecting keeps the stored rate and sends the record as an update with its active flag
     * false. A pending insert under that key is dropped.
     */
    private void populateDeletedJobCode(List<FNUIEntity> deselectedArrayList){
        for (FNUIEntity uiEntity : deselectedArrayList){
            EOEmpJobCode entity  = null;
            if(eoEmpMain != null) {
                entity = eoEmpMain.eoEmpJobCodeForPk(uiEntity.getPrimaryKey());
            }
            if(entity != null) {
                updatedJobCodeObject.put(entity.getPrimaryKey(), new SelectedJobCode(entity.eoCustJobTitle, false, entity.incrementedRate, entity.primaryKey));
                insertedJobCodeObject.remove(entity.getPrimaryKey());
            }
        }
    }

    public void setEmpType(List<FNUIEntity>selectedEmpType){
        if(isEmpty(selectedEmpType))return;

        // The fallback pay is the employee's current pay when editing, or minWage when creating.
        long defPayRate = eoEmpMain != null ? eoEmpMain.payRate : minWage;
        this.selectedEmpType = selectedEmpType.get(0);
        empTypeDropDown.setSelectedObject(this.selectedEmpType,this.selectedEmpType.getDetail1());
        // A type whose adjust view is disabled locks the pay field and forces pay to 0. Any other
        // type restores the fallback pay.
        empPayRateEditText.setEnabled(!this.selectedEmpType.isAdjViewDisabled());
        empPayRateEditText.setValue(this.selectedEmpType.isAdjViewDisabled() ? 0L : defPayRate);
        // In edit mode the access entry is applied again, so access rules override the enable that
        // the type just set.
        if(this.eoEmpMain != null)
        checkAccessDetail(empPayRateEditText,findViewById(R.id.payRateLbl));
    }

    /**
     * The checks run in order and stop at the first failure: first name present, email well formed
     * if given, phone valid if given, and a non-zero weekly maximum while the ACA switch is on.
     */
    public boolean isValid() {
        if (this.empFirstName != null && (this.empFirstName.getText() == null || this.empFirstName.getText().toString().trim().equalsIgnoreCase(""))) {
            showErrorIndicator(R.string.enterFirstName);
            return false;
        }
        if (!isEmptyView(emailAddressEditText) && !FNUtil.isValidEmail(getTextFromView(emailAddressEditText))) {
            showErrorIndicator(R.string.enterValidMail);
            return false;
        }

        if(isNonEmpty(cellNoEditText.getValue())) {
            if (!cellNoEditText.isValidPhoneNumber()) {
                showErrorIndicator(R.string.empty_phone_number);
                return false;
            }
        }

        if(isACASwitch.isChecked() && (maxHourBtn.getSelectedObject(Integer.class) == null || maxHourBtn.getSelectedObject(Integer.class) == 0)) {
            showErrorIndicator(R.string.selectMaxHoursPerWeek);
            return false;
        }
        return true;
    }

    @Override
    public void saveChanges() {

        if (!isValid()) return;

        // existingEmp is passed as null here. Only the confirmation path in onEmployeeAdded builds
        // a request with an existing employee.
        String actionId = (eoEmpMain != null) ? "EOEmpMain_updateEmployee" : "RIBAdminBean_createEmployee";
        postAjaxToAddEmp(empRequestObj(actionId, null));
    }

    /**
     * Builds both the first save and the confirmed re-send. With a non-null existingEmp, several
     * blank fields are left out or filled from the found record rather than sent empty.
     */
    private FNHttpRequest empRequestObj(String actionId, BNEExistingEmp existingEmp){
        // headerID comes from the edited employee, or from the found employee on a re-send. With
        // neither, no headerID is sent, which is the create case.
        Long headerID = null;
        if(eoEmpMain != null) {
            headerID = eoEmpMain.primaryKey;
        }else if(existingEmp != null){
            headerID = existingEmp.employee.primaryKey;
        }
        FNHttpRequest httpRequest = FNHttpUtil.initPostRequest(actionId, new FNView(saveBtn), application().actionURLs(actionId));

        if(headerID != null)
            httpRequest.addToQueryParamHash("headerID", headerID);

        httpRequest.addToObjectHash("isMinor", isMinorSwitch.isChecked());
        httpRequest.addToObjectHash("isMaxHrsPerWk", isACASwitch.isChecked());
        // A first save always sends the phone. A re-send sends it only when it was typed, and
        // country and ISD code go along only with a non-empty number.
        if(existingEmp == null || isNonEmptyStr(cellNoEditText.getValue())) {
            httpRequest.addToObjectHash("cellNumber", cellNoEditText.getValue());
            if(isNonEmptyStr(cellNoEditText.getValue())) {
                httpRequest.addToObjectHash("country", cellNoEditText.countryCode());
                httpRequest.addToObjectHash("cntryISDCode",cellNoEditText.countryISDCode());
            }
        }
        if(!isEmptyView(emailAddressEditText)) {
            httpRequest.addToObjectHash("emailID", getTextFromView(emailAddressEditText));
        }else if(existingEmp != null && existingEmp.employee != null){
            httpRequest.addToObjectHash("emailID", existingEmp.employee.emailID);
        }

        // With no type picked, a re-send falls back to the first entry of employeeList().
        if(selectedEmpType != null)
            httpRequest.addToObjectHash("eoCustJobCode", selectedEmpType.getPrimaryKey());
        else if(!isEmpty(existingEmp)){
            FNUIEntity empType = employeeList().get(0);
            httpRequest.addToObjectHash("eoCustJobCode", empType.getPrimaryKey());
        }

          // A new employee with no site choice gets the current site, marked as home unless the
          // found employee already exists elsewhere. The entry stays in the field, so on a re-send
          // the table is no longer empty. If that re-send is for an existing employee, the else
          // branch then clears the home flag on every pending insert.
          if(eoEmpMain == null && insertedSiteObject.size() == 0){
            insertedSiteObject.put(selectedSite().getPrimaryKey(), new SelectedSite(selectedSite().getPrimaryKey(),existingEmp == null || !existingEmp.isExistingEmp(), selectedSite().pinNumber));
          }else if(existingEmp != null && existingEmp.isExistingEmp()){
            for (SelectedSite site : insertedSiteObject.values()){
                site.isHomeSite = false;
            }
          }

        if(existingEmp == null || !isEmptyView(employeeID)) {
            httpRequest.addToObjectHash("employeeId", getTextFromView(employeeID));
        }

        // The field's text is normally non-null, so the found employee's first name is used only
        // when it is null.
        if(this.empFirstName != null && this.empFirstName.getText() != null)
            httpRequest.addToObjectHash("firstName", getTextFromView(empFirstName));
        else if(existingEmp != null)
            httpRequest.addToObjectHash("firstName", existingEmp.employee.getFirstName());

        httpRequest.addToObjectHash("lastName",getTextFromView(empLastName));

        httpRequest.addToObjectHash("payRate",empPayRateEditText.getValue());

        // Edit mode sends the employee's stored logo. Create mode sends the image uploaded earlier
        // in this session, if there is one.
        if (eoEmpMain != null) {
            if (eoEmpMain.objLogoUrl != null) {
                httpRequest.addToObjectHash("objLogoUrl", eoEmpMain.objLogoUrl);
            }
            if (eoEmpMain.objLogoDetail > 0) {
                httpRequest.addToObjectHash("objLogoDetail", eoEmpMain.objLogoDetail);
            }
        } else if (eoImgDetail != null){
            httpRequest.addToObjectHash("objLogoUrl", eoImgDetail.url);
            httpRequest.addToObjectHash("objLogoDetail", eoImgDetail.getPrimaryKey());

        }

        httpRequest.addToObjectHash("isMinor", isMinorSwitch.isChecked());
        httpRequest.addToObjectHash("isMaxHrsPerWk", isACASwitch.isChecked());
        // The weekly maximum is 0 whenever the ACA switch is off.
        httpRequest.addToObjectHash("maxHrsPerWk", isACASwitch.isChecked() ? maxHourBtn.getSelectedObject(Integer.class) : Integer.valueOf(0));

        // A re-send targets the found record's key and marks it as a rehire when it is inactive or
        // shared with rehire.
        if(existingEmp != null) {
            httpRequest.addToObjectHash("primaryKey", existingEmp.employee.getPrimaryKey());
            httpRequest.addToObjectHash("isRehire", existingEmp.isInactiveEmp() || existingEmp.empSharedWithRehire());
            if(existingEmp.empSharedWithRehire())
                httpRequest.addToObjectHash("empSharedWithRehire",existingEmp.empSharedWithRehire());
        }

        httpRequest.addToObjectHash("eoEmpPositionArray", eoEmpPositionHash());
        httpRequest.addToObjectHash("eoEmpSiteMainArray", eoEmpSiteMainHash());
        httpRequest.addToObjectHash("eoEmpJobCodeArray", eoEmpJobCodeHash());
        httpRequest.setShowInfo(false);

       return httpRequest;
    }

    /**
     * The zeroing runs only when pay is 0 and there are new positions. Pending updates are zeroed
     * if any exist. Otherwise every stored position not queued for deletion gets a zero-increment
     * update. Example: pay 0, one insert and two untouched stored positions give one insert and
     * two updates, all with increment 0.
     */
    private Hashtable<String, Object> eoEmpPositionHash(){
        Hashtable<String, Object> eoEmpPositionArray = new Hashtable<>();

        // without a pay rate no position may carry a pay increment
        if(empPayRateEditText.getValue().longValue() == 0L && insertedPositionObject.size() > 0){
            for(SelectedPosition position : insertedPositionObject.values()){
                position.payRateIncrement = 0L;
            }
            if(updatedPositionObject.size() > 0) {
                for (SelectedPosition updatedPosition : updatedPositionObject.values())
                    updatedPosition.payRateIncrement = 0L;
            }else {
                if(eoEmpMain != null && eoEmpMain.eoEmpPositionArray.size() > 0) {
                    for (EOEmpPosition position : eoEmpMain.eoEmpPositionArray) {
                        if((deletedPositionObject != null && deletedPositionObject.containsKey(position.primaryKey)))
                            continue;

                        SelectedPosition updatedPosition = new SelectedPosition(position.skillLevel, position.eoLkJobPosition, position.getPrimaryKey());
                        updatedPosition.payRateIncrement = 0L;
                        updatedPositionObject.put(position.primaryKey, updatedPosition);
                    }
                }
            }
        }

        // Hashtable.values() is a live view, so these collections reflect the tables as they stand
        // when the request is serialized.
        eoEmpPositionArray.put("insertedObject", insertedPositionObject.values());
        eoEmpPositionArray.put("deletedObject", deletedPositionObject.values());
        eoEmpPositionArray.put("updatedObject", updatedPositionObject.values());

        return eoEmpPositionArray;
    }

    /**
     * Mirrors the position rule. When pay is 0 and job codes were added, increments are zeroed,
     * drawing on the active stored job codes if no updates are pending.
     */
    private Hashtable<String, Object> eoEmpJobCodeHash(){
        Hashtable<String, Object> eoEmpJobCodeArray = new Hashtable<>();

        // without a pay rate no job code may carry a rate increment
        if(empPayRateEditText.getValue().longValue() == 0L && insertedJobCodeObject.size() > 0){
            for(SelectedJobCode code : insertedJobCodeObject.values()){
                code.rateIncr = 0L;
            }
            if(updatedJobCodeObject.size() > 0) {
                for (SelectedJobCode updatedJobCode : updatedJobCodeObject.values())
                    updatedJobCode.rateIncr = 0L;
            }else {
                if(eoEmpMain != null && eoEmpMain.activeEmpJobCodeArray.size() > 0) {
                    for (EOEmpJobCode code : eoEmpMain.activeEmpJobCodeArray) {
                        if((deletedJobCodeObject != null && deletedJobCodeObject.containsKey(code.primaryKey)))
                            continue;

                        SelectedJobCode updatedJobCode = new SelectedJobCode(code.eoCustJobTitle, true,code.incrementedRate,code.getPrimaryKey());
                        updatedJobCode.rateIncr = 0L;
                        updatedJobCodeObject.put(code.primaryKey, updatedJobCode);
                    }
                }
            }
        }

        eoEmpJobCodeArray.put("insertedObject", insertedJobCodeObject.values());
        eoEmpJobCodeArray.put("deletedObject", deletedJobCodeObject.values());
        eoEmpJobCodeArray.put("updatedObject", updatedJobCodeObject.values());

        return eoEmpJobCodeArray;
    }

    /**
     * Sites carry no pay, so their three tables are sent as they are.
     */
    private Hashtable<String, Object> eoEmpSiteMainHash(){
        Hashtable<String,Object> eoEmpSiteMainObjects = new Hashtable<>();

        eoEmpSiteMainObjects.put("insertedObject", insertedSiteObject.values());
        eoEmpSiteMainObjects.put("deletedObject", deletedSiteObject.values());
        eoEmpSiteMainObjects.put("updatedObject", updatedSiteObject.values());

        return eoEmpSiteMainObjects;
    }

    /**
     * The "result" node is read as BNEExistingEmp. onHttpSuccess sends the response back to
     * onEmployeeAdded through the action id.
     */
    private void postAjaxToAddEmp(FNHttpRequest requestObj) {
        requestObj.setResultEntityType(BNEExistingEmp.class);
        requestObj.setResultKey("result");
        startHttpWorker(this, requestObj);
    }

    private void onEmployeeAdded(FNHttpResponse response) {
        existingEmp = response.resultObject();

        // A plain success with a server message shows an alert, and dismissing it runs the same
        // follow-up as the HTTP message dialog.
        if(!existingEmp.isInactiveEmp() && !existingEmp.isExistingEmp() && isNonEmptyStr(response.message())){
            new FNAlertDialog(getHostActivity()){
                @Override
                public void onDefault(){ onEmployeeAddedDialogDismiss(); }
            }.show(response.message());
        }

        // A matching existing or inactive employee needs confirmation. Confirming re-posts as an
        // update built from the found record.
        if(existingEmp != null && (existingEmp.isExistingEmp() || existingEmp.isInactiveEmp())){
            FNAlertDialog dialog;
            dialog = new FNAlertDialog(getLifecycleActivity(),true,false) {
                @Override
                public void onConfirmation() {
                    postAjaxToAddEmp(empRequestObj("EOEmpMain_updateEmployee", existingEmp));
                }
            };

            // The server's own message is used first. Otherwise a text is built from the found
            // email, plus the organisation name for inactive employees.
            String msg = null;
            if(response.responseMsg != null && isNonEmptyStr(response.responseMsg.getMessage()))
               msg = response.responseMsg.getMessage();
            if(isEmptyStr(msg)){
               if(existingEmp.isExistingEmp())
                 msg = getString(R.string.empWithID) + " " + existingEmp.employee.emailID + " " + getString(R.string.exist_inother_wantshare);
               else
                 msg = String.format(getString(R.string.inactive_emp_exist),existingEmp.employee.emailID,currentUser().orgName);
            }

            dialog.show(msg);

        }else {
            // On real success the "data" node is read as the saved employee. It replaces
            // eoEmpMain, so any later save in this screen is an update.
            response.deserializeResult(EOEmpMain.class, "data");
            eoEmpMain = response.resultObject();

            // When the signed-in user edited themself, a non-owner who no longer has an active
            // record at the selected site must be logged out. Otherwise the stored phone is
            // refreshed, every app site's isSelectedUserEmpExist flag is recomputed, and menus
            // reload only if the selected site's flag changed, for example from false to true.
            if(currentUser().isSameUser(eoEmpMain)){
                forceLogut = !currentUser().isOwner && eoEmpMain.activeEmpSiteForPk(selectedSite().primaryKey) == null;
                if(!forceLogut){
                    setPhoneNumber(eoEmpMain.cellNumber);
                    boolean wasSelectedUserEmpExist = selectedSite().isSelectedUserEmpExist;
                    for(EOSiteMain siteMain : currentUser().sitesForCustApp){
                        siteMain.isSelectedUserEmpExist = eoEmpMain.activeEmpSiteForPk(siteMain.getPrimaryKey()) != null;
                    }
                    reloadMenus = wasSelectedUserEmpExist != selectedSite().isSelectedUserEmpExist;
                }
            }
        }
    }

    /**
     * An empty number leaves the signed-in user's phone unchanged.
     */
    private void setPhoneNumber(String cellNumber){
      if(isNonEmptyStr(cellNumber))
          application().getLoggedInUser().phoneNumber = cellNumber;
    }

    /**
     * Reached from both the success alert and the HTTP message dialog. Any pending reload or
     * logout takes priority over simply returning.
     */
    private void onEmployeeAddedDialogDismiss(){
        if(reloadMenus || forceLogut)
            getHostActivity().reloadAppData(forceLogut);
        else
            reloadBackScreen();
    }


    @Override
    public void updateOnResult(int requestCode, int resultCode, Intent data){
       // Only a successful file-picker result is handled, and only the first picked file is
       // uploaded.
       if (requestCode ==FNFilePicker.PICK_REQUEST && resultCode== Activity.RESULT_OK) {
           FNFilePicker.getPickedFiles(getContext(), data, new FilePickerCallback() {
               @Override
               public void onSuccess(ArrayList<MediaFile> files) {
                   savePhotoOnServer(files.get(0));
               }

               @Override
               public void onError() {

               }
           });
         }
    }


    private void savePhotoOnServer(MediaFile image){
        // An employee with no image detail yet (objLogoDetail 0), or a new employee, creates one.
        // Otherwise the existing detail is updated under its own key.
        String actionId = (eoEmpMain == null || eoEmpMain.objLogoDetail == 0)? "EOImgDetail_createEO" : "EOImgDetail_updateImage";
            
        Long pKey = (eoEmpMain != null && eoEmpMain.objLogoDetail != 0) ? Long.valueOf(eoEmpMain.objLogoDetail) : null;

        FNHttpRequest httpRequest = FNHttpUtil.initPostRequest(actionId, new FNView(profileImg), application().actionURLs(actionId));
        if(pKey != null){
            httpRequest.addToQueryParamHash("headerID", pKey);
            httpRequest.addToObjectHash("imgPk", ""+eoEmpMain.objLogoDetail);
        }

        httpRequest.addToObjectHash("detail",image.getEncodedString());
        httpRequest.addToObjectHash("entityName","EOEmpMain");
        httpRequest.setResultEntityType(EOImgDetail.class);
        startHttpWorker(this, httpRequest);
    }

    /**
     * The new detail is kept for the create request, or for linking. An existing employee is
     * linked at once, while a new employee only gets the preview.
     */
    private void onPhotoSaved(EOImgDetail imgDetail){
        eoImgDetail = imgDetail;
        if(eoEmpMain != null) {
            updateEOEmpMain();
        }else
            profileImg.setURL(imgDetail.imgUrl);
    }

    /**
     * Links the saved image detail to the employee's record. Its answer arrives in
     * onEoEmpMainUpdated.
     */
    private void updateEOEmpMain(){
        String serviceName = "EOEmpMain_updateImg";
        FNHttpRequest httpRequest = FNHttpUtil.initPostRequest(serviceName, new FNView(profileImg), application().actionURLs(serviceName));
        httpRequest.addToQueryParamHash("headerID", eoEmpMain.primaryKey);
        httpRequest.addToObjectHash("objLogoDetail", eoImgDetail.primaryKey);
        httpRequest.setResultEntityType(EOEmpMain.class);
        startHttpWorker(this, httpRequest);
    }

    /**
     * Copies the server's URLs into the local employee so later saves send the new logo. When the
     * user edited themself, the side slider image is updated too.
     */
    private void onEoEmpMainUpdated(EOEmpMain entity){
        eoEmpMain.objLogoDetail = eoImgDetail.primaryKey;
        eoEmpMain.objLogoUrl = entity.objLogoUrl;
        eoEmpMain.objUrl = entity.objUrl;
        profileImg.setURL(eoEmpMain.objUrl, eoEmpMain.getTitle(), R.drawable.avatar);
        if(currentUser().isSameUser(eoEmpMain)){
            updateImageOnSlider(eoEmpMain.objUrl);
        }
    }

    /**
     * After a photo was uploaded in this screen, back goes through reloadBackScreen instead of the
     * default handling.
     */
    @Override
    public boolean onBackPressed() {
        if(eoImgDetail != null){
            return reloadBackScreen();
        }
        return super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if((data) != null) {
            if(data.getParcelableExtra("eoPicker") != null) {
               HWPickerFragment.EOPicker eoPicker = data.getParcelableExtra("eoPicker");

              if(eoPicker == null)
                  return;

                if(clickedId == R.id.addPosition){
                    positionArray = eoPicker.getUpdatedList();

                    // Increments are copied from the picker's map into extraParam only when the
                    // pay snapshot is above zero. Without them, the populate methods see null
                    // extraParam and queue no increment updates.
                    if(FNObjectUtil.longValue(payRate) > 0L){
                        for(FNUIEntity uiEntity : eoPicker.getSelectedList()){
                           uiEntity.extraParam = eoPicker.valueFromMap(uiEntity.getPrimaryKey());
                        }
                    }

                    // Inserts are computed before deletes, because the delete pass drops pending
                    // changes for the same keys.
                    populateInsertedPosition(eoPicker.getSelectedList());
                    populateDeletedPosition(eoPicker.getDeletedList());

                    positionDropDown.setSelectedObject(eoPicker.getSelectedList(), getDisplayStr(eoPicker.getSelectedList()));
                } else if (clickedId == R.id.addSites){
                    siteArray = eoPicker.getUpdatedList();

                    populateInsertedEOEmpSite(eoPicker.getSelectedList());
                    populateDeletedEOEmpSite(eoPicker.getDeletedList());

                    // Unlike the other two pickers, the site dropdown stores the picker object
                    // itself rather than its selected list.
                    siteDropDown.setSelectedObject(eoPicker, getDisplayStr(eoPicker.getSelectedList()));

                }else if(clickedId == R.id.addJobCode){
                    custJobCodeArray = eoPicker.getUpdatedList();

                    if(FNObjectUtil.longValue(payRate) > 0L){
                        for(FNUIEntity uiEntity : eoPicker.getSelectedList()){
                            uiEntity.extraParam = eoPicker.valueFromMap(uiEntity.getPrimaryKey());
                        }
                    }

                    populateInsertedJobCode(eoPicker.getSelectedList());
                    populateDeletedJobCode(eoPicker.getDeletedList());

                    custJobDropDown.setSelectedObject(eoPicker.getSelectedList(), getDisplayStr(eoPicker.getSelectedList()));
                }
            }
        }
    }

    /**
     * Routes each successful answer by the action id it was sent with. Create and update share one
     * handler.
     */
    @Override
    public void onHttpSuccess(IHTTPReq httpReq, FNHttpResponse response) {
        String httpAttribute = httpReq.actionId();
        switch (httpAttribute){
            case "RIBAdminBean_linkPartnerEmployee":
                getHostActivity().navigateToMenu("MENU_EMPLOYEES",true);
                break;
            case "RIBAdminBean_createEmployee":
            case "EOEmpMain_updateEmployee":
                onEmployeeAdded(response);
                break;
            case "EOImgDetail_createEO":
            case "EOImgDetail_updateImage":
                onPhotoSaved(response.resultObject());
                break;
            case "EOEmpMain_updateImg":
                onEoEmpMainUpdated(response.resultObject());
                break;
        }
    }

    @Override
    public void onHttpMsgDlgDismiss(IHTTPReq httpReq, FNHttpResponse response) {
        // Successful create or update messages lead to the same follow-up as the success alert.
        // Errors are left to the base class.
        if (!response.isError()) {
            String httpAttribute = httpReq.actionId();

            switch (httpAttribute) {
                case "RIBAdminBean_linkPartnerEmployee":
                    reloadBackScreen();
                    break;
                case "RIBAdminBean_createEmployee":
                case "EOEmpMain_updateEmployee":
                    onEmployeeAddedDialogDismiss();
                    break;
            }
        }else {
            super.onHttpMsgDlgDismiss(httpReq,response);
        }
    }
}
