/*
 * Shows a pending employee and lets the user ignore it, add it as a new employee, or link it to an
 * existing employee picked from a suggestion list. Loading runs in two steps. First the search
 * response fills suggestedEmp, then a lookup-metadata request's callback sorts and displays the
 * list. Tapping a row clones that employee into selectedEmp. On link, getSelectedEmp merges the
 * pending details into that clone, and createNewEmp validates it, adds a partner feed entry and a
 * default job code, and hands it with eoMetaData to AddPendingEmpFragment. Ignoring posts an
 * update and reloads the previous screen once its message dialog closes.
 */
package com.calvolia.foundation.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.sorting.FNListSort;
import com.android.foundation.ui.component.FNAlertDialog;
import com.android.foundation.ui.component.FNEditText;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.util.FNEnum;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.google.gson.reflect.TypeToken;
import com.calvolia.foundation.R;
import com.calvolia.foundation.entity.EOEmpFeeds;
import com.calvolia.foundation.entity.EOEmpMain;
import com.calvolia.foundation.entity.EOEmpSiteMain;
import com.calvolia.foundation.entity.EOMetaData;
import com.calvolia.foundation.ui.base.HWFragment;

import java.util.ArrayList;

public class PendingEmpDetailFragment extends HWFragment {

    private FNTextView empName, empEmailID, empIntegrationID;
    public FNEditText searchEmpView;
    /**
     * eoPendingEmp comes from the "eoPendingEmp" argument. selectedEmp is a clone of the tapped
     * suggestion, and it is null before any pick and again after navigating on.
     */
    public EOEmpMain eoPendingEmp, selectedEmp;
    /**
     * Set only by the lookup callback in loadLookUpData. createNewEmp reads its employee type
     * list, so it must be loaded before submit or link.
     */
    public EOMetaData eoMetaData;
    private ArrayList<EOEmpSiteMain> suggestedEmp;
    /**
     * Sent together as lkMetaIdArray, so metadata for all four lookups arrives in one response.
     */
    final String[] lookUpKeys = new String[]{"EOCustJobCode_LK", "EOCustApp_sitesWithWizDone",
            "EOLkJobPosition_LK", "EOCustJobTitle_LK"};

    @Override
    protected void getArgs() {
        eoPendingEmp = (EOEmpMain) getParcelable("eoPendingEmp");
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.pending_emp_detail;
    }

    @Override
    protected void loadView() {
        empName = (FNTextView) findViewById(R.id.empName);
        empEmailID = (FNTextView) findViewById(R.id.empEmailID);
        empIntegrationID = (FNTextView) findViewById(R.id.integrationId);
        searchEmpView = (FNEditText) findViewById(R.id.searchEmpView);

        makeServerCommunication(true);
    }

    @Override
    protected void setClickListeners() {
        findViewById(R.id.cancelButton).setOnClickListener(this);
        findViewById(R.id.submitButton).setOnClickListener(this);
        findViewById(R.id.linkButton).setOnClickListener(this);
        searchEmpView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke reruns the list search with the full current text.
                startSearch(s.toString(), false);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void dataToView() {
        searchEmpView.setText("");
        FNUIUtil.setBackgroundRect(findViewById(R.id.cancelButton),android.R.color.white,R.color.red_color,2,getDimensionInt(R.dimen._50dp));
        if(!isEmpty(eoPendingEmp)){
            empName.setText(eoPendingEmp.getFormattedTitle());
            empEmailID.setText(eoPendingEmp.emailID);
            empIntegrationID.setText(eoPendingEmp.partnerEmpID);
            // Integration ID row is hidden for "Calvolia" employees or when partnerEmpID is empty.
            findViewById(R.id.integrationIDContainer).setVisibility(eoPendingEmp.integrationType.equalsIgnoreCase("Calvolia") || !isNonEmptyStr(eoPendingEmp.partnerEmpID)?View.GONE:View.VISIBLE);
        }
    }

    @Override
    public void execute(View view) {
        // Cancel means ignore. After confirmation, the pending record is posted back by headerID
        // with isIgnored set to true.
        if(view.getId()==R.id.cancelButton){
            new FNAlertDialog(getHostActivity(), true, false){

                @Override
                public void onConfirmation() {
                    final FNHttpRequest fnRequest = FNHttpUtil.initPostRequest("EOPrtEmpSite_updateObject", new FNView(view),
                            application().actionURLs("EOPrtEmpSite_updateObject"));
                    fnRequest.addToQueryParamHash("headerID", eoPendingEmp.primaryKey);
                    fnRequest.addToObjectHash("isIgnored", true);
                    FNHttpUtil.doRequest(PendingEmpDetailFragment.this, fnRequest);
                }
            }.show(R.string.ignore_emp_alert);
        } else if(view.getId()==R.id.submitButton) {
            createNewEmp(false);
        } else if(view.getId()==R.id.linkButton){
            createNewEmp(true);
        }

    }

    @Override
    public FNHttpRequest getRequest() {
        final FNHttpRequest fnRequest = FNHttpUtil.initPostRequest("FNPageLoadBean_getData", new FNView("PAGE_LOAD", "PAGE_LOAD"),
                application().actionURLs("FNPageLoadBean_getData"));
        fnRequest.addToQueryParamHash("id", "EOEmpMain_Search_MBL_001");
        fnRequest.addToQueryParamHash("typeID", "SEARCH");
        fnRequest.setResultEntityType(new TypeToken<ArrayList<EOEmpSiteMain>>() {
        }.getType());
        // The result is parsed as a list of EOEmpSiteMain under key
        // "data~EOEmpMain_Search_MBL_001", which matches the cast in
        // onServerCommunicationComplete.
        fnRequest.setResultKey("data".concat("~").concat("EOEmpMain_Search_MBL_001"));
        return fnRequest;
    }

    @Override
    public void onServerCommunicationComplete(FNHttpResponse httpResponce) {
        suggestedEmp = (ArrayList<EOEmpSiteMain>) httpResponce.resultObject();
        // Lookup data is requested only after the suggestions arrive, so the list is shown once
        // both have loaded.
        loadLookUpData();
    }

    private void loadLookUpData() {
        final FNHttpRequest fnRequest = FNHttpUtil.initPostRequest("FNPageLoadBean_lookUpDataForIDs", new FNView("PAGE_LOAD", "PAGE_LOAD"),
                application().actionURLs("FNPageLoadBean_lookUpDataForIDs"));
        fnRequest.addToObjectHash("lkMetaIdArray", lookUpKeys);
        fnRequest.setResultEntityType(EOMetaData.class);
       startHttpWorker((httpReq, httpResponse) -> {
               eoMetaData = (EOMetaData) httpResponse.resultObject();
               if (eoMetaData != null)
                   eoMetaData.init();
               searchEmpView.setText("");
               FNListSort.sort(suggestedEmp, "eoEmpMain.getTitle");
               // If no suggestions came back, loadAltaListView is given an empty list.
               loadAltaListView(R.layout.emp_row_selection, !isEmpty(suggestedEmp) ? suggestedEmp : new ArrayList<>());
       }, fnRequest);
    }

    @Override
    public void onHttpSuccess(IHTTPReq httpReq, FNHttpResponse httpResponce) {
        // Default success handling is skipped for the ignore update; it is completed in
        // onHttpMsgDlgDismiss instead.
        if(!"EOPrtEmpSite_updateObject".equals(httpReq.actionId()))
            super.onHttpSuccess(httpReq, httpResponce);
    }

    @Override
    public void onHttpMsgDlgDismiss(IHTTPReq httpReq, FNHttpResponse httpResponse) {
        // After the ignore update's message dialog closes, the previous screen is reloaded. Other
        // requests keep the default behaviour.
        if("EOPrtEmpSite_updateObject".equals(httpReq.actionId()))
            reloadBackScreen();
        else
            super.onHttpMsgDlgDismiss(httpReq, httpResponse);
    }

    @Override
    public void createRow(View rowView, Object rowObject) {
        final EOEmpSiteMain empSiteMain = (EOEmpSiteMain)rowObject;
        final FNTextView empName = (FNTextView) rowView.findViewById(R.id.empName);
        final FNTextView empEmailID = (FNTextView) rowView.findViewById(R.id.empEmailID);
        final FNFontViewField checkIcon = (FNFontViewField) rowView.findViewById(R.id.checkIcon);
        empEmailID.setVisibility(isEmpty(empSiteMain.eoEmpMain.emailID)?View.GONE:View.VISIBLE);

        empName.setText(empSiteMain.eoEmpMain.getFormattedTitle());
        empEmailID.setText(empSiteMain.eoEmpMain.emailID);
        // The check icon marks only the row whose primary key equals the selection's. With no
        // selection, the icon keeps its layout visibility.
        if(!isEmpty(selectedEmp))
            checkIcon.setVisibility(empSiteMain.eoEmpMain.primaryKey == selectedEmp.primaryKey ? View.VISIBLE : View.GONE);

        rowView.setOnClickListener((FNOnClickListener) v -> {
            try {
                // A clone is stored so that getSelectedEmp's merge writes to the copy, not to the
                // row's own object. Refreshing the list then moves the check icon.
                selectedEmp = (EOEmpMain)empSiteMain.eoEmpMain.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            notifyListItemDateSetChanged();
        });
    }

    public EOEmpMain getSelectedEmp(){
        if(!isEmpty(selectedEmp)) {

            // For names and title, a non-null pending value wins, then the selected value, then
            // "". Pay rate takes the pending rate only when it is above zero: pending 0 and
            // selected 1200 gives 1200.
            selectedEmp.firstName = eoPendingEmp.firstName != null ? eoPendingEmp.firstName : selectedEmp.firstName == null ? "" : selectedEmp.firstName;
            selectedEmp.lastName = eoPendingEmp.lastName != null ? eoPendingEmp.lastName : selectedEmp.lastName == null ? "" : selectedEmp.lastName;
            selectedEmp.title = eoPendingEmp.title != null ? eoPendingEmp.title : selectedEmp.title == null ? "" : selectedEmp.title;
            selectedEmp.payRate = (eoPendingEmp.payRate > 0 ? eoPendingEmp : selectedEmp).payRate;

            // These ID and partner fields are copied from the pending record unconditionally, even
            // when null. The PIN prefers a non-empty pending empPin.
            selectedEmp.cellNumber = eoPendingEmp.cellNumber();
            selectedEmp.payrollId = eoPendingEmp.payrollId;
            selectedEmp.empID = eoPendingEmp.empID;
            selectedEmp.pinNumber = isNonEmptyStr(eoPendingEmp.empPin) ? eoPendingEmp.empPin : isNonEmptyStr(selectedEmp.pinNumber) ? selectedEmp.pinNumber : "";
            selectedEmp.partnerEmpID = eoPendingEmp.partnerEmpID;
            selectedEmp.integrationType = eoPendingEmp.integrationType;
            selectedEmp.partnerType = eoPendingEmp.partnerType;
            // This must run before the next line overwrites emailID. Example: selected a@x and
            // pending b@y end as emailID b@y and mergeEmpEmailID a@x. Later calls keep the first
            // saved value.
            selectedEmp.mergeEmpEmailID = isNonEmptyStr(selectedEmp.mergeEmpEmailID) ? selectedEmp.mergeEmpEmailID : selectedEmp.emailID;
            selectedEmp.emailID = isNonEmptyStr(eoPendingEmp.emailID) ? eoPendingEmp.emailID : selectedEmp.mergeEmpEmailID;
        }
        return selectedEmp;
    }

    private void createNewEmp(boolean isMergeEmp){
        // getSelectedEmp returns null when nothing is picked, and the first check below catches
        // that.
        final EOEmpMain eoNewEmp = isMergeEmp?getSelectedEmp():eoPendingEmp;
        if(isMergeEmp){
            if (isEmpty(selectedEmp)) {
                FNUIUtil.showErrorIndicator(getString(R.string.emp_link));
                return;
            } else if (isPartnerEmpExist(eoNewEmp.integrationType)) {
                FNUIUtil.showErrorIndicator(getString(R.string.emp_already_map));
                return;
            } else if(!isEmpty(eoNewEmp.emailID)&&!isEmpty(eoNewEmp.mergeEmpEmailID)&&!eoNewEmp.emailID.equals(eoNewEmp.mergeEmpEmailID)&&!eoNewEmp.isCrew&&eoNewEmp.empType() != FNEnum.SUPERVISOR){
                FNUIUtil.showErrorIndicator(getString(R.string.update_emp));
                return;
            }
        }

        if(!isEmpty(eoNewEmp.partnerEmpID)){
            // Only non-"Calvolia" integrations get a feed entry. Integration type "X" gives
            // labelID "X ID".
            if(!eoNewEmp.integrationType.equalsIgnoreCase("Calvolia")){
                EOEmpFeeds empIntegrationId = new EOEmpFeeds();
                empIntegrationId.integrationType = eoNewEmp.integrationType;
                empIntegrationId.labelID = eoNewEmp.integrationType.concat(" ID");
                empIntegrationId.partnerEmpID = eoNewEmp.partnerEmpID;
                eoNewEmp.empPartnerIDArray.add(empIntegrationId);
            }
        }
        // A job code of zero or less falls back to the first employee type's primary key, which
        // needs eoMetaData loaded and that list non-empty.
        eoNewEmp.eoCustJobCode = eoNewEmp.eoCustJobCode > 0 ? eoNewEmp.eoCustJobCode : eoMetaData.employeeTypeList(null).get(0).primaryKey.longValue();

        Bundle bundle = new Bundle();
        bundle.putString("headerTxt", FNStringUtil.getStringForID(isMergeEmp ? R.string.edit_emp : R.string.addEmployee));
        bundle.putParcelable("eoEmpMain", eoNewEmp);
        bundle.putParcelable("eoMetaData", eoMetaData);
        if(eoNewEmp.homeSite() != null){
            bundle.putLong("currentUserHomeSite", eoNewEmp.homeSite().eoSiteMain);
        }
        bundle.putBoolean("isMergeEmp",isMergeEmp);
        // Cleared before moving on, so returning here starts with no employee picked.
        selectedEmp = null;
        updateFragment(new AddPendingEmpFragment(), bundle);

    }

    public boolean isPartnerEmpExist(String newIntegrationType){
        // Only a non-empty type, a selected employee and a partner entry with an exactly matching
        // integrationType, case included, give true.
        if(isNonEmptyStr(newIntegrationType)&&!isEmpty(selectedEmp)) {
            if (!isEmpty(selectedEmp.empPartnerIDArray))
                for (EOEmpFeeds empPartner : selectedEmp.empPartnerIDArray) {
                    if (newIntegrationType.equals(empPartner.integrationType))
                        return true;
                }
        }
        return false;
    }

    @Override
    protected void setAccessibility() {

    }
}
