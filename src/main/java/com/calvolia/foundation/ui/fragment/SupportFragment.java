/*
 * Presents a support-request form and submits it to the server. The form collects name, email,
 * phone, job title, store name, a description, a choice between "new schedule" and "already have
 * an account", and a crew-member switch. The overridden HWFragment hooks share the widget fields:
 * loadView assigns them and the other hooks use them. A submit tap runs isValidData, and only if
 * it passes builds one POST for the "AjaxBean_sendMobSupportReq" action. On success the form is
 * cleared, and when the response's message dialog is dismissed the login activity is started.
 */
package com.calvolia.foundation.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNCellNumberFieldNew;
import com.android.foundation.ui.component.FNEditText;
import com.android.foundation.ui.component.FNRadioButton;
import com.android.foundation.ui.component.FNTextSwitch;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;
import com.calvolia.foundation.R;
import com.calvolia.foundation.ui.activities.HWLoginActivity;
import com.calvolia.foundation.ui.base.HWFragment;

public class SupportFragment extends HWFragment {

    /**
     * Form text fields. Their contents are read through getTextFromView for validation and for the
     * request, and clearField resets them.
     */
    FNEditText name, emailId, jobTitle, description,storeName;

    FNCellNumberFieldNew phoneNum;
    FNButton submit;

    FNRadioButton newScheduleRdBtn, alreadyAccRdBtn;
    LinearLayout newSchedule, alreadyAcc;
    FNTextSwitch crewMember;
    /**
     * Mirrors the crew-member switch through the listener registered in setClickListeners and
     * starts as false. It is sent negated as isStoreManager.
     */
    boolean isCrewMember;

    @Override protected int fragmentLayout() {
        return R.layout.contact_suppport;
    }

    @Override protected void loadView() {

        newSchedule = (LinearLayout) findViewById(R.id.new_schedule_container);
        alreadyAcc = (LinearLayout) findViewById(R.id.already_have_accbtn_cont);
        name = (FNEditText) findViewById(R.id.name_edittext);
        emailId = (FNEditText) findViewById(R.id.emailid_edittext);
        phoneNum = (FNCellNumberFieldNew) findViewById(R.id.contactNumber);
        jobTitle = (FNEditText) findViewById(R.id.jobtitle_edittext);
        description = (FNEditText) findViewById(R.id.descriptionView);
        newScheduleRdBtn = (FNRadioButton) findViewById(R.id.new_schedule);
        alreadyAccRdBtn = (FNRadioButton) findViewById(R.id.already_have_accbtn);
        crewMember = (FNTextSwitch) findViewById(R.id.storeManager);
        submit = (FNButton) findViewById(R.id.submitButton);
        storeName = (FNEditText)findViewById(R.id.storeNmae_edittext);
    }

    @Override protected void setClickListeners() {
        submit.setOnClickListener(this);
        newSchedule.setOnClickListener(this);
        alreadyAcc.setOnClickListener(this);
        // The lambda parameter shadows the field, so "this." is needed for the switch state to
        // reach the field.
        crewMember.setOnSwitchChangeListener(isCrewMember -> this.isCrewMember = isCrewMember);
    }



    @Override protected void setAccessibility() {
        // Hides the layout's cancel button, which leaves submit as the only action button.
        findViewById(R.id.cancelButton).setVisibility(View.GONE);
    }

    @Override protected void dataToView() {
        // Passes the negation of isCrewMember, so on a first load, while the field is still false,
        // this passes true.
        crewMember.changeSelection(!isCrewMember);
        phoneNum.setHint(R.string.enter_number);
        phoneNum.setTextColor(R.color.text_color);
        submit.setText(R.string.submit);
        // One radius, read from a dimension resource, is shared by all five white container
        // backgrounds below.
        int radius = FNUIUtil.getDimensionInt(R.dimen._5dp);
        FNUIUtil.setBackgroundRect(findViewById(R.id.Name_container), android.R.color.white, radius);
        FNUIUtil.setBackgroundRect(findViewById(R.id.email_container), android.R.color.white, radius);
        FNUIUtil.setBackgroundRect(findViewById(R.id.contact_container), android.R.color.white, radius);
        FNUIUtil.setBackgroundRect(findViewById(R.id.jobcode_container), android.R.color.white, radius);
        FNUIUtil.setBackgroundRect(findViewById(R.id.store_container), android.R.color.white, radius);
    }

    /**
     * Taps on a container row, not on the radio itself, check that row's radio and uncheck the
     * other, so the pair behaves as a single choice.
     */
    @Override public void execute(View v) {
        if (v.getId() == R.id.submitButton) {
            addSupportTicket(v);
        } else if (v.getId() == R.id.already_have_accbtn_cont) {

            newScheduleRdBtn.setChecked(false);
            alreadyAccRdBtn.setChecked(true);
        } else if (v.getId() == R.id.new_schedule_container) {

            alreadyAccRdBtn.setChecked(false);
            newScheduleRdBtn.setChecked(true);
        }
    }

    public void addSupportTicket(View v) {
        // isValidData has already shown the error message, so this returns without any further
        // feedback.
        if (!isValidData()) return;

        // The same action name labels the request and looks up its URL in the application's action
        // table.
        FNHttpRequest request =
                FNHttpUtil.initPostRequest("AjaxBean_sendMobSupportReq", new FNView(v),
                        application().actionURLs("AjaxBean_sendMobSupportReq"));

        request.addToObjectHash("userName", getTextFromView(name));

        request.addToObjectHash("emailID", getTextFromView(emailId));

        // The phone value comes from the number field's getValue. Its country ISD code is added
        // separately under "isdCode".
        request.addToObjectHash("phoneNumber", phoneNum.getValue());

        request.addToObjectHash("jobTitle", getTextFromView(jobTitle));

        request.addToObjectHash("isStoreManager", !isCrewMember);

        request.addToObjectHash("storeName", getTextFromView(storeName));

        // isValidData requires one of the two radios to be checked, so false here means the
        // existing-account option was chosen.
        request.addToObjectHash("isNewUser", newScheduleRdBtn.isChecked());

        request.addToObjectHash("comment", getTextFromView(description));

        request.addToObjectHash("isdCode", phoneNum.countryISDCode());

        FNHttpUtil.doRequest(new IHttpCallback() {

            @Override public void onHttpSuccess(IHTTPReq req, FNHttpResponse filteredResponse) {
                clearField();

            }

            @Override public void onHttpMsgDlgDismiss(IHTTPReq req, FNHttpResponse filteredResponse) {
                // Runs when the response dialog is dismissed, separately from onHttpSuccess, and
                // opens HWLoginActivity with true as the second argument.
                FNApplicationHelper.application().startActivity(HWLoginActivity.class, true);
            }
        }, request);
    }



    /**
     * The checks run in a fixed order and only the first failure is reported, as a string resource
     * id, with 0 meaning valid. For example, an empty name together with a bad email shows only
     * enter_name. Store name is not checked, so it can be sent empty.
     */
    protected boolean isValidData() {
        int error = 0;
        if(!newScheduleRdBtn.isChecked()&&!alreadyAccRdBtn.isChecked()){
            error=R.string.all_field;
        }
        else if(isEmptyStr(getTextFromView(name))){
            error = R.string.enter_name;
        } else if(isEmptyStr(getTextFromView(emailId))){
            error = R.string.enter_email;
        } else if(!FNUtil.isValidEmail(getTextFromView(emailId))){
            error = R.string.enterValidMail;
        }else if(isEmptyStr(phoneNum.getValue())){
            error = R.string.enter_phoneno;
        }else if(isEmptyStr(getTextFromView(jobTitle))){
            error = R.string.enter_jobtitle;
        }else if(isEmptyStr(getTextFromView(description))){
            error = R.string.enter_description;
        }
        if(error != 0){
            showErrorIndicator(error);
            return false;
        }
        return true;
    }

    /**
     * Both radios end up unchecked, so the next submit fails the first check until one of them is
     * chosen again.
     */
    public void clearField(){
        name.setText("");
        emailId.setText("");
        phoneNum.setValue("");
        jobTitle.setText("");
        description.setText("");
        storeName.setText("");
        newScheduleRdBtn.setChecked(false);
        alreadyAccRdBtn.setChecked(false);
        crewMember.setChecked(false);
    }
}
