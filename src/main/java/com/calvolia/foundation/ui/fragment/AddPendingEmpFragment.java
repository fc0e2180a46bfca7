package com.calvolia.foundation.ui.fragment;

import com.android.foundation.FNGson;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.IHttpCallback;
import com.calvolia.foundation.R;
import com.calvolia.foundation.entity.EOEmpMain;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * The employee page for a pending integration employee of PendingEmpDetailFragment: the pending
 * record to add as a new employee, or an existing employee merged with it (isMergeEmp). Its save
 * sends the page's employee form as RIBAdminBean_linkPartnerEmployee, which also links the
 * pending record and its partner ids to that employee.
 */
public class AddPendingEmpFragment extends AddEmployeeFragment {

    private boolean isSaving;

    @Override
    public void saveChanges() {
        isSaving = true;
        try {
            super.saveChanges();
        } finally {
            isSaving = false;
        }
    }

    @Override
    public void startHttpWorker(IHttpCallback callback, FNHttpRequest request) {
        if (!isSaving) {
            super.startHttpWorker(callback, request);
            return;
        }
        EOEmpMain employee = getParcelable("eoEmpMain");
        FNHttpRequest link = FNHttpUtil.initPostRequest("RIBAdminBean_linkPartnerEmployee", new FNView(findViewById(R.id.submitButton)),
                application().actionURLs("RIBAdminBean_linkPartnerEmployee"));
        Map<String, Object> form = FNGson.store().fromJson(new TypeToken<Map<String, Object>>() {
        }.getType(), JsonParser.parseString(request.postContent()).getAsJsonObject().get("objectHash"));
        link.addRequest("objectHash", form);
        link.addToQueryParamHash("headerID", ((PendingEmpDetailFragment) getTargetFragment()).eoPendingEmp.primaryKey);
        if (getArgsBoolean("isMergeEmp")) {
            link.addToObjectHash("empPK", employee.primaryKey);
        }
        link.addToObjectHash("empPartnerIDArray", employee.empPartnerIDArray);
        link.setShowInfo(false);
        super.startHttpWorker(callback, link);
    }
}
