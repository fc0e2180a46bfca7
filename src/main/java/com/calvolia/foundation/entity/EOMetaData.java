/*
 * Look-up lists of the employee page, filled from response keys that match LOOKUP_IDS through
 * @SerializedName. openAddEmployee sends these ids to the page-load look-up action and receives an
 * EOMetaData. It then passes that object in a Bundle to AddEmployeeFragment. eoCustJobCodeForPk
 * and employeeTypeList then read the employee types from the held lists.
 */
package com.calvolia.foundation.entity;

import android.os.Bundle;

import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.ui.activities.FNMainActivity;
import com.android.foundation.ui.model.FNMenuItem;
import com.android.foundation.ui.model.FNUIEntity;
import com.calvolia.foundation.HWObject;
import com.calvolia.foundation.R;
import com.calvolia.foundation.ui.fragment.AddEmployeeFragment;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The look-ups of the employee page under their look-up ids: employee types, the sites set up for
 * the app, job positions and job codes.
 */
public class EOMetaData extends HWObject {

    public static final String[] LOOKUP_IDS = {"EOCustJobCode_LK", "EOCustApp_sitesWithWizDone", "EOLkJobPosition_LK", "EOCustJobTitle_LK"};

    @SerializedName("EOCustJobCode_LK")
    public ArrayList<EOCustJobCode> eoCustJobCodeList = new ArrayList<>();
    @SerializedName("EOCustApp_sitesWithWizDone")
    public ArrayList<EOSiteMain> siteArray = new ArrayList<>();
    @SerializedName("EOLkJobPosition_LK")
    public ArrayList<EOLkJobPosition> eoLkJobPositionList = new ArrayList<>();
    @SerializedName("EOCustJobTitle_LK")
    public ArrayList<EOCustJobTitle> eoCustJobTitleList = new ArrayList<>();

    public EOCustJobCode eoCustJobCodeForPk(long primaryKey) {
        // Linear search that returns the first type with that key, or null when none has it.
        for (EOCustJobCode jobCode : eoCustJobCodeList) {
            if (jobCode.primaryKey == primaryKey) {
                return jobCode;
            }
        }
        return null;
    }

    /**
     * A row per employee type, in the server's order; the selected type's row is checked.
     */
    public List<FNUIEntity> employeeTypeList(FNUIEntity selected) {
        List<FNUIEntity> list = new ArrayList<>();
        for (EOCustJobCode jobCode : eoCustJobCodeList) {
            FNUIEntity entity = jobCode.getMBDODADataDetail();
            // Rows are matched by primary key. A null selection leaves every row unchecked; a
            // selected key of 7 checks only the row whose primaryKey is 7.
            entity.setChecked(selected != null && selected.getPrimaryKey() == jobCode.primaryKey);
            list.add(entity);
        }
        return list;
    }

    /**
     * The employees menu entry: loads the look-ups, then opens AddEmployeeFragment with them.
     */
    public static void openAddEmployee(FNMainActivity activity) {
        // The action URL is looked up by the same action name that the request carries.
        FNHttpRequest request = FNHttpUtil.initPostRequest("FNPageLoadBean_lookUpDataForIDs", new FNView("PAGE_LOAD", "PAGE_LOAD"),
                activity.application().actionURLs("FNPageLoadBean_lookUpDataForIDs"));
        request.addToObjectHash("lkMetaIdArray", LOOKUP_IDS);
        // The response is built as EOMetaData, which the callback's cast relies on.
        request.setResultEntityType(EOMetaData.class);
        FNHttpUtil.doRequest((req, response) -> {
            Bundle bundle = new Bundle();
            bundle.putParcelable("eoMetaData", (EOMetaData) response.resultObject());
            // The menu opens only inside the response callback, so the fragment always gets the
            // loaded look-ups under "eoMetaData".
            activity.openMenu(new FNMenuItem("MENU_EMPLOYEES", R.string.menu_employees, AddEmployeeFragment.class), bundle);
        }, request);
    }
}
