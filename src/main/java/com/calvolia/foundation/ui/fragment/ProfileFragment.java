/*
 * Shows and edits the signed-in customer user's profile: photo, name, role text, a read-only phone
 * number, email, two privacy switches, and whether the email and phone are verified. A page-load
 * request fills eoCustUser, then dataToView copies it into the views and setAccessibility decides
 * which controls appear. Saving, the photo upload chain and the change-password screen all work
 * from that one eoCustUser, while the verify buttons request an OTP and move on to a verification
 * screen. Replies to requests sent through startHttpWorker(this, ...) come back to onHttpSuccess,
 * which branches on the action id.
 */
package com.calvolia.foundation.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.cardview.widget.CardView;

import com.android.foundation.entity.FNView;
import com.android.foundation.factory.FNResponseUtilFactory;
import com.android.foundation.filepicker.FNFilePicker;
import com.android.foundation.filepicker.listener.FilePickerCallback;
import com.android.foundation.filepicker.model.MediaFile;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNCellNumberField;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNTextSwitch;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;
import com.calvolia.foundation.R;
import com.calvolia.foundation.entity.EOCustUser;
import com.calvolia.foundation.entity.EOImgDetail;
import com.calvolia.foundation.entity.EOOtpTimer;
import com.calvolia.foundation.ui.base.HWFragment;

import java.util.ArrayList;
import java.util.Map;

public class ProfileFragment extends HWFragment {
    private View changePasswordLayout;
    private FNUserImage imageView;
    private FNTextView loginUserName;
    private FNTextView userprofile;
    private FNTextView userMailAdd;
    private FNButton emailVerify,contactNoVerify,saveButton;
    private FNFontViewField emailVerificationStatus,phoneVerificationStatus;
    /**
     * Holds the last OTP reply; its expiry and resend times are passed on to the verification
     * screen.
     */
    private EOOtpTimer eoOtpTimer;
    CardView emailviewLayout;
    private FNCellNumberField contactNo = null;
    FNTextSwitch allowToViewSch = null;
    FNTextSwitch allowToViewContactInfo = null;
    CardView privecyContainerview;
    /**
     * Null until the page-load reply arrives; while it is empty, setAccessibility hides the photo,
     * change-password and save controls.
     */
    private EOCustUser eoCustUser = null;

    @Override
    protected int fragmentLayout() {
        return R.layout.profile;
    }

    @Override
    protected void loadView() {
        imageView = findViewById(R.id.profileImg);
        loginUserName =findViewById(R.id.loginUserName);
        userprofile = findViewById(R.id.userprofile);
        contactNo = findViewById(R.id.contactNo);
        userMailAdd = findViewById(R.id.userMailAdd);
        allowToViewSch = findViewById(R.id.allowToViewSch);
        allowToViewContactInfo =findViewById(R.id.allowToViewContactInfo);
        saveButton = findViewById(R.id.submitButton);
        changePasswordLayout = findViewById(R.id.changePasswordLayout);
        privecyContainerview=(CardView)findViewById(R.id.privecyContainerview);
        emailviewLayout=(CardView)findViewById(R.id.emailviewLayout);
        FNUIUtil.setBackgroundRect(emailviewLayout,android.R.color.white,getDimension(R.dimen._10dp));
        float radius = getDimension(R.dimen._5dp);
        // Eight equal values, so every corner of the change-password box gets the same radius.
        float[] corners = new float[]{radius,radius, radius,radius,radius,radius,radius, radius};
        FNUIUtil.setBackgroundRound(changePasswordLayout, android.R.color.white, R.color.light_gray_color, 2,corners);
        findViewById(R.id.cancelButton).setVisibility(View.GONE);
        // The privacy card is made visible only when both currentUser() checks pass; otherwise it
        // keeps whatever visibility the layout gives it.
        if(currentUser().isZipSchExist()&&currentUser().isAddedAsEmployee()){
            privecyContainerview.setVisibility(View.VISIBLE);
        }
        FNUIUtil.setBackgroundRect( findViewById(R.id.emailContainer),R.color.edittext_readonly,getDimension(R.dimen._10dp));
        FNUIUtil.setBackgroundRect( findViewById(R.id.phoneContainer),R.color.edittext_readonly,getDimension(R.dimen._10dp));
        // The number is shown but cannot be typed over here; saveChanges and verifyUserDetails
        // still read it back from this field.
        contactNo.setReadOnly(true);
        emailVerify=findViewById(R.id.emailVerifyButton);
        contactNoVerify=findViewById(R.id.phoneVerifyButton);
        emailVerificationStatus = findViewById(R.id.emailVerificationStatus);
        phoneVerificationStatus=findViewById(R.id.phoneVerificationStatus);
        FNUIUtil.setBackgroundRect(emailVerify,R.color.login_button,getDimension(R.dimen._5dp));
        FNUIUtil.setBackgroundRect(contactNoVerify,R.color.login_button,getDimension(R.dimen._5dp));
    }

    @Override
    protected void setClickListeners() {
        emailVerify.setOnClickListener(this);
        contactNoVerify.setOnClickListener(this);
        imageView.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        changePasswordLayout.setOnClickListener(this);
    }

    @Override
    protected void setAccessibility() {
        checkAccessDetail(contactNo, findViewById(R.id.phoneview));
        // Before the profile arrives these three controls are hidden, and the early return below
        // leaves the verification controls untouched.
        imageView.setVisibility(isEmpty(eoCustUser) ? View.INVISIBLE : View.VISIBLE);
        changePasswordLayout.setVisibility(isEmpty(eoCustUser) ? View.GONE : View.VISIBLE);
        saveButton.setVisibility(isEmpty(eoCustUser) ? View.GONE : View.VISIBLE);
        if(isEmpty(eoCustUser)){
            return;
        }
        // A verify button appears only for a value that exists and is not yet verified. For
        // example, a filled but unverified email shows emailVerify, a verified one hides it, and
        // an empty email hides both its button and its status icon.
        emailVerify.setVisibility(!eoCustUser.isEmailVerified&&!isEmptyStr(eoCustUser.emailID)?View.VISIBLE:View.GONE);
        contactNoVerify.setVisibility(!eoCustUser.isMobVerified&&!isEmptyStr(eoCustUser.phoneNumber)?View.VISIBLE: View.GONE);
        emailVerificationStatus.setVisibility(isEmptyStr(eoCustUser.emailID)?View.GONE:View.VISIBLE);
        phoneVerificationStatus.setVisibility(isEmptyStr(eoCustUser.phoneNumber)?View.GONE:View.VISIBLE);
    }

    @Override
    public void dataToView(){
        // Called before the load completes as well, so nothing is filled until eoCustUser exists.
        if(eoCustUser == null){
            return;
        }
        // Verified values get a check icon in green, unverified ones a warning triangle in red.
        emailVerificationStatus.setText(getString(eoCustUser.isEmailVerified ? R.string.icon_check_circle:R.string.icon_exclamation_triangle));
        phoneVerificationStatus.setText(getString(eoCustUser.isMobVerified ? R.string.icon_check_circle:R.string.icon_exclamation_triangle));
        emailVerificationStatus.setTextColor(FNUIUtil.getColor(eoCustUser.isEmailVerified ? R.color.new_green_color:R.color.red_color));
        phoneVerificationStatus.setTextColor(FNUIUtil.getColor(eoCustUser.isMobVerified ? R.color.new_green_color:R.color.red_color));
        imageView.setURL(eoCustUser.objUrl, eoCustUser.getTitle());
        loginUserName.setText(eoCustUser.getTitle());
        userprofile.setText(eoCustUser.empTypePostion());
        contactNo.setValue(eoCustUser.phoneNumber);
        userMailAdd.setText(eoCustUser.emailID);
        allowToViewSch.setChecked(eoCustUser.allowToViewSchedule);
        allowToViewContactInfo.setChecked(eoCustUser.showContactInfo);
        // The switches write straight into eoCustUser, so their state is what saveChanges sends
        // through privacySettingMap.
        allowToViewSch.setOnSwitchChangeListener(chekSta -> {
            if (eoCustUser == null) return;
            eoCustUser.allowToViewSchedule = chekSta;
        });
        allowToViewContactInfo.setOnSwitchChangeListener(chekSta -> {
            if (eoCustUser == null) return;
            eoCustUser.showContactInfo = chekSta;
        });
    }


    @Override
    public FNHttpRequest getRequest() {
        // Loads the profile for selectedObject()'s scuPK as the section group
        // PROFILE_SETT_Mobile_SecGrp without metadata; the reply is parsed as an EOCustUser found
        // under the nested result key built below.
        FNHttpRequest request = FNHttpUtil.initPostRequest("FNPageLoadBean_getData", new FNView("PAGE_LOAD", "PAGE_LOAD"), application().actionURLs("FNPageLoadBean_getData"));
        request.addToQueryParamHash("headerID", selectedObject().scuPK);
        request.addToQueryParamHash("serialID", "EOCustUser_Profile");
        request.addToQueryParamHash("id","PROFILE_SETT_Mobile_SecGrp");
        request.addToQueryParamHash("includeMetaData", false);
        request.addToQueryParamHash("typeID","SECTIONGRP");
        request.addToQueryParamHash("entityName","EOCustUser");
        request.setResultEntityType(EOCustUser.class);
        request.setResultKey("data"+"~"+"PROFILE_SETT_Mobile_SecGrp~ProfileSetting_Clock");
        return request;
    }

    @Override
    public void onServerCommunicationComplete(FNHttpResponse response){
        // The result is stored first because both following calls read eoCustUser.
        eoCustUser = response.resultObject();
        dataToView();
        setAccessibility();
    }

    @Override
    public void saveChanges(){
        // An invalid number stops the save before eoCustUser is changed or any request is built.
        if(!contactNo.isValidPhoneNumber()){
            showErrorIndicator(R.string.phone_num_less_digit);
            return;
        }
        eoCustUser.phoneNumber = contactNo.getValue();
        FNHttpRequest request = FNHttpUtil.initPostRequest("EOCustUser_updateCustUser", new FNView(saveButton), application().actionURLs("EOCustUser_updateCustUser"));
        // Registers the profileSaved message under this request's action id for the shared
        // response handling.
        FNResponseUtilFactory.util().addToMap(request.actionId(), R.string.profileSaved);
        // The body holds only the entries of privacySettingMap; the reply reaches onHttpSuccess
        // under EOCustUser_updateCustUser.
        Map<String, Object> keyPrivacyHash = eoCustUser.privacySettingMap();
        for (Map.Entry<String, Object> entry : keyPrivacyHash.entrySet()) {
            request.addToObjectHash(entry.getKey(), entry.getValue());
        }

        startHttpWorker(this, request);
    }

    @Override
    public void execute(View view) {
        if (view.getId() == R.id.profileImg) {
            FNUtil.startImagePicker(getHostActivity());
        } else if (view.getId() == R.id.submitButton) {
            if(contactNo != null){
                // Focus is cleared before saveChanges reads and validates the number.
                contactNo.clearFocus();
            }
            saveChanges();
        } else if (view.getId() == R.id.changePasswordLayout) {
            openChangePasswordFragment();
        }else if (view.getId() == R.id.emailVerifyButton) {
            verifyUserDetails(view,true);
        } else if (view.getId() == R.id.phoneVerifyButton) {
            verifyUserDetails(view,false);
        }
    }

    /**
     * Requests an OTP for the email (isEmail true, sent as emailID) or for the phone (sent as
     * phoneNumber). The lambda handles the reply itself, so it never passes through onHttpSuccess:
     * it opens UserProfileVerificationFragment with the header text, the same email or number as
     * userID, the mode flag, and the expiry and resend times from the EOOtpTimer.
     */
    public void verifyUserDetails(View view,boolean isEmail) {
        FNHttpRequest request = FNHttpUtil.initPostRequest("RIBLoginBean_gnrateOTP", new FNView(view),
                hwApplication().actionURLs("RIBLoginBean_gnrateOTP"));
        request.addToObjectHash(isEmail?"emailID":"phoneNumber", isEmail ? getTextFromView(userMailAdd) : contactNo.getValue());
        request.setResultEntityType(EOOtpTimer.class);
        FNHttpUtil.doRequest((req, response) -> {
            eoOtpTimer = response.resultObject();
            Bundle bundle = new Bundle();
            bundle.putString("headerTxt", FNStringUtil.getStringForID(isEmail ? R.string.verify_email : R.string.verify_number));
            bundle.putString("userID", isEmail?getTextFromView(userMailAdd):contactNo.getValue());
            bundle.putBoolean("isEmailVerification",isEmail);
            bundle.putDouble("otpExpiryTime", eoOtpTimer.otpExpiryTime);
            bundle.putDouble("resendOTPTime", eoOtpTimer.resendOTPTime);
            updateFragment(new UserProfileVerificationFragment(), bundle);
        }, request);
    }

    @Override
    public void updateOnResult(int requestCode, int resultCode, Intent data) {
        // Only successful results of the image picker's request are handled; anything else is
        // ignored.
        if (requestCode == FNFilePicker.PICK_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                FNFilePicker.getPickedFiles(getContext(), data, new FilePickerCallback() {
                    @Override
                    public void onSuccess(ArrayList<MediaFile> files) {
                        // Only the first picked file is uploaded.
                        savePhotoOnServer(files.get(0));
                    }

                    @Override
                    public void onError() {

                    }
                });
            }
        }
    }

    /**
     * A zero objLogoDetail means the user has no image yet, so one is created; a positive key
     * updates that image, sent both as headerID and as imgPk. The EOImgDetail reply goes to
     * onHttpSuccess, which passes it to updateCustUser.
     */
    private void savePhotoOnServer(MediaFile file) {
        String actionID = eoCustUser.objLogoDetail == 0 ? "EOImgDetail_createEO" : "EOImgDetail_updateImage";
        Long headerID = null;
        if (eoCustUser.objLogoDetail > 0) {
            headerID = eoCustUser.objLogoDetail;
        }
        FNHttpRequest request = FNHttpUtil.initPostRequest(actionID, new FNView(imageView), application().actionURLs(actionID));
        request.addToObjectHash("detail", file.getEncodedString());
        request.addToObjectHash("entityName", "EOCustUser");

        if (headerID != null) {
            request.addToQueryParamHash("headerID", headerID);
            request.addToObjectHash("imgPk", eoCustUser.objLogoDetail);
        }
        request.setResultEntityType(EOImgDetail.class);
        startHttpWorker(this, request);
    }

    /**
     * Links the created or updated image to the user by its primary key. The message is chosen
     * from eoCustUser.objLogoDetail, which still holds the old key here because onCustUserUpdated
     * has not run yet: 0 gives image_added, any other value gives image_updated.
     */
    private void updateCustUser(EOImgDetail detail) {
        FNHttpRequest request = FNHttpUtil.initPostRequest("EOCustUser_updateCustUser", new FNView(imageView), application().actionURLs("EOCustUser_updateCustUser"));
        request.addToQueryParamHash("headerID", eoCustUser.primaryKey);
        request.addToObjectHash("objLogoDetail", detail.primaryKey);
        request.addToObjectHash("emailID", eoCustUser.emailID);
        FNResponseUtilFactory.util().addToMap("EOCustUser_updateCustUser", eoCustUser.objLogoDetail == 0 ? R.string.image_added : R.string.image_updated);
        request.setResultEntityType(EOCustUser.class);
        startHttpWorker(this, request);
    }

    private void onCustUserUpdated(EOCustUser entity) {
        // Only the image fields are taken from the reply; other values in eoCustUser, such as
        // switch changes, stay as they are.
        eoCustUser.objLogoDetail = entity.objLogoDetail;
        eoCustUser.objUrl = entity.objUrl;
        imageView.setURL(eoCustUser.objUrl, eoCustUser.getTitle());
        updateImageOnSlider(entity.objUrl);
        setAccessibility();
    }

    public void openChangePasswordFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("headerTxt",getString(R.string.change_password));
        // The whole profile goes to the password screen as a Parcelable, together with its header
        // text.
        bundle.putParcelable("eoCustUser",eoCustUser);
        updateFragment(new ChangePasswordFragment(), bundle);
    }

    public void setPhoneNumber(String phoneNum) {
        // A null or empty number leaves the logged-in user unchanged.
        if (isNonEmptyStr(phoneNum)) {
            application().getLoggedInUser().phoneNumber = phoneNum;
        }
    }

    @Override
    public void onHttpSuccess(IHTTPReq req, FNHttpResponse response) {
        // Replies to startHttpWorker(this, ...) requests arrive here; any other action id goes to
        // the base class.
        switch (req.actionId()){
            case "EOImgDetail_createEO":
            case "EOImgDetail_updateImage":
                updateCustUser(response.resultObject());
                break;
            case "EOCustUser_updateCustUser":
                Object object = response.resultObject();
                // updateCustUser asks for an EOCustUser result and saveChanges does not. This
                // check therefore tells the photo chain apart from a profile save, and after a
                // save the number is copied to the logged-in user.
                if (object instanceof EOCustUser)
                    onCustUserUpdated((EOCustUser) object);
                else
                    setPhoneNumber(eoCustUser.phoneNumber);
                break;
            default:
                super.onHttpSuccess(req, response);
        }
    }

}
