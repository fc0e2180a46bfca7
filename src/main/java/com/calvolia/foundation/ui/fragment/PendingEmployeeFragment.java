/*
 * Shows the pending employees for the selected object's site, grouped by integration type, and
 * sends accept, update and delete requests for them. On page load getRequest posts the query. The
 * reply is sorted, grouped into pendingEmpMap, and flattened by getListData into header rows, each
 * followed by its employees. createHeader and createRow draw both kinds of row from one layout by
 * toggling its sections. Accept replies come back through onHttpSuccess to onEmployeeAccepted,
 * which either confirms and resends an update or shows the server message and reloads. existingEmp
 * links accept replies to eoEmpSiteMainHash, so the home-site flag sent depends on the last reply.
 */
package com.calvolia.foundation.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.sorting.FNListSort;
import com.android.foundation.ui.component.FNAlertDialog;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.ui.model.FNUIEntityHeader;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNStringUtil;
import com.google.gson.reflect.TypeToken;
import com.calvolia.foundation.R;
import com.calvolia.foundation.bean.BNEExistingEmp;
import com.calvolia.foundation.entity.EOEmpMain;
import com.calvolia.foundation.entity.EOSiteMain;
import com.calvolia.foundation.ui.base.HWFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class PendingEmployeeFragment extends HWFragment {

    /**
     * Last accept reply, null until one arrives; read by the confirmation dialog and by
     * eoEmpSiteMainHash for the isHomeSite flag.
     */
    BNEExistingEmp existingEmp = null;
    private ArrayList<EOEmpMain> eoEmpMainArray = new ArrayList<EOEmpMain>();
    /**
     * Keyed by integrationType; as a HashMap, its iteration order sets the order of groups on
     * screen, which need not be alphabetical.
     */
    private HashMap<String, ArrayList<EOEmpMain>> pendingEmpMap = new HashMap<String, ArrayList<EOEmpMain>>();

    @Override
    protected int fragmentLayout() {
        return R.layout.fnlistview_layout;
    }

    @Override
    protected void loadView() {
        // Before the first reply the employee list is empty, so this draws an empty list.
        loadAltaListView(R.layout.pending_employee_row, getListData(), true, false);
        resetListViewSearch();
    }

    @Override
    public FNHttpRequest getRequest() {
        // Asks for the employees of the selected object's ssPK, with isIgnored false; the result
        // is parsed as a list of EOEmpMain.
        FNHttpRequest req = FNHttpUtil.initPostRequest("EOSiteMain_prtEmpForSiteMob", new FNView("PAGE_LOAD", "PAGE_LOAD"), application().actionURLs("EOSiteMain_prtEmpForSiteMob"));
        req.addToQueryParamHash("headerID", selectedObject().ssPK);
        req.addToObjectHash("isIgnored", false);
        req.setResultEntityType(new TypeToken<ArrayList<EOEmpMain>>() {
        }.getType());
        return req;
    }

    @Override
    public void onServerCommunicationComplete(FNHttpResponse resp) {
        // The cast relies on the list result type set in getRequest.
        eoEmpMainArray = (ArrayList<EOEmpMain>) resp.resultObject();
        // Sorting by getTitle happens before the list is split by integrationType.
        FNListSort.sort(eoEmpMainArray, "getTitle");
        pendingEmpMap = FNObjectUtil.arrayToKeyValueList(eoEmpMainArray, "integrationType");
        loadAltaListView(R.layout.pending_employee_row, getListData(), true, false);
        setListViewDivider(android.R.color.transparent, 0);
        resetListViewSearch();
    }

    @Override
    public void createHeader(View view, Object row) {
        // Each view holds both a header and an employee section; setting both visibilities keeps a
        // reused view from showing the wrong one.
        view.findViewById(R.id.employeeRow).setVisibility(View.GONE);
        view.findViewById(R.id.headerRow).setVisibility(View.VISIBLE);
        FNUIEntityHeader header = (FNUIEntityHeader) row;
        FNTextView integrationType = (FNTextView) view.findViewById(R.id.integrationType);
        FNTextView count = (FNTextView) view.findViewById(R.id.count);
        integrationType.setText(header.getTitle());
        // detail1 carries the group size as text, e.g. "3" for a group of three employees.
        count.setText(header.getDetail1());
    }

    @Override
    public void createRow(View view, Object row) {
        view.findViewById(R.id.headerRow).setVisibility(View.GONE);
        view.findViewById(R.id.employeeRow).setVisibility(View.VISIBLE);
        EOEmpMain eoEmpMain = (EOEmpMain) row;
        FNTextView empName = (FNTextView) view.findViewById(R.id.empName);
        FNTextView empEmailID = (FNTextView) view.findViewById(R.id.empEmailID);
        FNTextView integrationID = (FNTextView) view.findViewById(R.id.integrationId);
        empName.setText(eoEmpMain.getFormattedTitle());
        empEmailID.setText(eoEmpMain.emailID);
        integrationID.setText(eoEmpMain.partnerEmpID);
        // The comparison ignores case, so "calvolia" also hides the integration ID row.
        view.findViewById(R.id.integrationIDContainer).setVisibility(eoEmpMain.integrationType.equalsIgnoreCase("Calvolia") ? View.GONE : View.VISIBLE);
        // Tapping a row opens the detail screen for that employee.
        view.setOnClickListener(new FNOnClickListener() {
            @Override
            public void execute(View view) {
                openPendingEmpDetail(eoEmpMain);
            }
        });
    }

    /**
     * Passes the integration type as the detail header text and the employee itself as a
     * parcelable.
     */
    public void openPendingEmpDetail(EOEmpMain eoEmpMain) {
        Bundle args = new Bundle();
        args.putString("headerTxt", eoEmpMain.integrationType);
        args.putParcelable("eoPendingEmp", eoEmpMain);
        updateFragment(new PendingEmpDetailFragment(), args);
    }

    /**
     * The reply is read from key "result" as a BNEExistingEmp and, with this fragment as callback,
     * returns through onHttpSuccess.
     */
    private void acceptEmployee(FNHttpRequest req) {
        req.setResultEntityType(BNEExistingEmp.class);
        req.setResultKey("result");
        startHttpWorker(this, req);
    }

    private void onEmployeeAccepted(FNHttpResponse resp) {
        existingEmp = (BNEExistingEmp) resp.resultObject();
        // A null reply ends handling with no dialog and no reload.
        if (existingEmp == null) {
            return;
        }
        // An existing or inactive employee needs confirmation; confirming resends as
        // EOEmpMain_updateEmployee built from the same existingEmp.
        if (existingEmp.isExistingEmp() || existingEmp.isInactiveEmp()) {
            FNAlertDialog dialog = new FNAlertDialog(getLifecycleActivity(), true, false) {
                @Override
                public void onConfirmation() {
                    acceptEmployee(empRequestObj("EOEmpMain_updateEmployee", existingEmp));
                }
            };
            String dialogMessage = null;
            // The server message wins; only when it is missing or empty is a local message built,
            // worded differently for existing and inactive employees.
            if (resp.responseMsg != null && isNonEmptyStr(resp.responseMsg.getMessage())) {
                dialogMessage = resp.responseMsg.getMessage();
            }
            if (isEmptyStr(dialogMessage)) {
                if (existingEmp.isExistingEmp()) {
                    dialogMessage = FNStringUtil.getStringForID(R.string.empWithID) + " " + existingEmp.employee.emailID + " " + FNStringUtil.getStringForID(R.string.exist_inother_wantshare);
                } else {
                    dialogMessage = String.format(FNStringUtil.getStringForID(R.string.inactive_emp_exist), existingEmp.employee.emailID, currentUser().orgName);
                }
            }
            dialog.show(dialogMessage);
        } else {
            // Otherwise the same reply is re-read as an EOEmpMain from key "data".
            resp.deserializeResult(EOEmpMain.class, "data");
            EOEmpMain eoEmpMain = (EOEmpMain) resp.resultObject();
            // When the accepted employee is the signed-in user, each site flag records whether
            // that user now has an active employment there. The selected site's earlier flag is
            // kept, so the app data reloads when that flag changes.
            final boolean wasSelectedUserEmpExist = currentUser().isSameUser(eoEmpMain) && selectedSite().isSelectedUserEmpExist;
            if (currentUser().isSameUser(eoEmpMain)) {
                for (EOSiteMain selectedSite : currentUser().sitesForCustApp) {
                    selectedSite.isSelectedUserEmpExist = eoEmpMain.activeEmpSiteForPk(selectedSite.primaryKey) != null;
                }
            }
            // With an empty server message no dialog appears and nothing reloads.
            if (isNonEmptyStr(resp.message())) {
                new FNAlertDialog(getHostActivity()) {
                    @Override
                    public void onDefault() {
                        // The inner expression is true when the old and new flags match. Example:
                        // was true, now false for the signed-in user gives a mismatch and reloads
                        // app data; false and false reloads only this page.
                        if(currentUser().isSameUser(eoEmpMain) && !((wasSelectedUserEmpExist && selectedSite().isSelectedUserEmpExist) || (!wasSelectedUserEmpExist && !selectedSite().isSelectedUserEmpExist))) {
                            getHostActivity().reloadAppData(false);
                        }
                        else {
                            reloadPage();
                        }
                    }
                }.show(resp.message());
            }
        }
    }

    /**
     * Reads the employee from the view's tag. First name is trimmed or sent empty, and last name
     * is left out when null. The pay rate is sent as the fixed value 800.
     */
    private FNHttpRequest getApprovedRequest(View view) {
        EOEmpMain eoEmpMain = (EOEmpMain) view.getTag();
        FNHttpRequest req = FNHttpUtil.initPostRequest("RIBAdminBean_createEmployee", new FNView(view), application().actionURLs("RIBAdminBean_createEmployee"));
        req.addToQueryParamHash("headerID", eoEmpMain.primaryKey);
        req.addToObjectHash("firstName", eoEmpMain.firstName != null ? eoEmpMain.firstName.trim() : "");
        if (eoEmpMain.lastName != null) {
            req.addToObjectHash("lastName", eoEmpMain.lastName.trim());
        }
        req.addToObjectHash("emailID", eoEmpMain.emailID);
        req.addToObjectHash("payRate", 800);

        req.addToObjectHash("eoEmpSiteMainArray", eoEmpSiteMainHash());
        req.setShowInfo(false);
        return req;
    }

    /**
     * Builds the update request from the existing employee's record; isRehire is true when that
     * employee is inactive or shared with rehire.
     */
    private FNHttpRequest empRequestObj(String url, BNEExistingEmp emp) {
        FNHttpRequest req = FNHttpUtil.initPostRequest(url, new FNView(url, url), application().actionURLs(url));
        if (emp != null) {
            req.addToQueryParamHash("headerID", emp.employee.primaryKey);
        }
        req.addToObjectHash("emailID", emp.employee.emailID);
        req.addToObjectHash("eoCustJobCode", emp.employee.eoCustJobCode);
        req.addToObjectHash("eoEmpSiteMainArray", eoEmpSiteMainHash());
        req.addToObjectHash("firstName", emp.employee.firstName != null ? emp.employee.firstName.trim() : "");
        req.addToObjectHash("title", emp.employee.getFormattedTitle());
        req.addToObjectHash("primaryKey", emp.employee.primaryKey);
        req.addToObjectHash("isRehire", emp.isInactiveEmp() || emp.empSharedWithRehire());
        req.setShowInfo(false);
        return req;
    }

    /**
     * Wraps a single inserted site link for the selected object's ssPK, with empty deleted and
     * updated lists.
     */
    private Hashtable<String, Object> eoEmpSiteMainHash() {
        Hashtable<String, Object> eoEmpSiteMainHash = new Hashtable<String, Object>();
        HashMap insertedMap = new HashMap();
        insertedMap.put("eoSiteMain", selectedObject().ssPK);
        // True before any accept reply, so a first create marks this as the home site. An update
        // for an active employee found elsewhere sends false.
        insertedMap.put("isHomeSite", (existingEmp == null || existingEmp.isInactiveEmp() || existingEmp.empSharedWithRehire()));
        ArrayList eoEmpEnrollWriteList = new ArrayList();
        eoEmpEnrollWriteList.add(insertedMap);
        eoEmpSiteMainHash.put("insertedObject", eoEmpEnrollWriteList);
        eoEmpSiteMainHash.put("deletedObject", new ArrayList());
        eoEmpSiteMainHash.put("updatedObject", new ArrayList());
        return eoEmpSiteMainHash;
    }

    private void deleteEmployee(View view) {
        EOEmpMain eoEmpMain = (EOEmpMain) view.getTag();
        // The employee comes from the view's tag; once the success message is dismissed,
        // onHttpMsgDlgDismiss reloads the page.
        FNHttpRequest req = FNHttpUtil.initPostRequest("EOTempEmp_deleteObject", new FNView(view), application().actionURLs("EOTempEmp_deleteObject"));
        req.addToQueryParamHash("headerID", eoEmpMain.primaryKey);
        req.setResultEntityType(EOEmpMain.class);
        startHttpWorker(this, req);
    }

    @Override
    protected boolean showWebConfigPending() {
        return hwApplication().webBasedConfig();
    }

    @Override
    public void onHttpSuccess(IHTTPReq postedReq, FNHttpResponse resp) {
        // Only create and update replies are handled here; every other action goes to the base
        // class.
        switch (postedReq.actionId()) {
            case "RIBAdminBean_createEmployee":
            case "EOEmpMain_updateEmployee":
                onEmployeeAccepted(resp);
                break;
            default:
                super.onHttpSuccess(postedReq, resp);
                break;
        }
    }

    @Override
    public void onHttpMsgDlgDismiss(IHTTPReq req, FNHttpResponse resp) {
        // Error replies always go to the base class; only a successful delete reloads this page.
        if (!resp.isError()) {
            switch (req.actionId()) {
                case "EOTempEmp_deleteObject":
                    reloadPage();
                    break;
                default:
                    super.onHttpMsgDlgDismiss(req, resp);
                    break;
            }
        } else {
            super.onHttpMsgDlgDismiss(req, resp);
        }

    }

    @Override
    protected void setClickListeners() {

    }

    @Override
    protected void dataToView() {

    }

    @Override
    public void execute(View view) {

    }

    @Override
    protected void setAccessibility() {

    }

    @Override
    public boolean isSearchEnable() {
        return true;
    }

    public ArrayList<Object> getListData() {
        ArrayList<Object> dataList = new ArrayList<Object>();
        // With no employees no headers are built and an empty list is returned.
        if (isEmpty(eoEmpMainArray)) {
            return dataList;
        }
        // Example: groups A with two employees and B with one give header A "2", two employees,
        // header B "1", one employee, with A and B in map iteration order.
        for (Map.Entry<String, ArrayList<EOEmpMain>> entry : pendingEmpMap.entrySet()) {
            FNUIEntityHeader header = new FNUIEntityHeader();
            header.setTitle(entry.getKey());
            header.setDetail1(String.valueOf(entry.getValue().size()));
            dataList.add(header);
            dataList.addAll(entry.getValue());
        }
        return dataList;
    }

}
