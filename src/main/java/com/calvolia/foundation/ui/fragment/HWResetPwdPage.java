/*
 * Lets a manager set a new password for one employee, passed in as the eoEmpMain argument, and
 * shows that employee's name and email above a single password field. The save button stays
 * disabled until the field holds text. Saving posts the employee's email, primary key and the new
 * password to the reset action, and the previous screen is reloaded only after the server's
 * message dialog is dismissed without an error.
 */
package com.calvolia.foundation.ui.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNEditText;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.util.FNUIUtil;
import com.calvolia.foundation.R;
import com.calvolia.foundation.entity.EOEmpMain;
import com.calvolia.foundation.ui.base.HWFragment;

import java.lang.ref.WeakReference;

public class HWResetPwdPage extends HWFragment {

    private FNTextView empNameView,empEmailIDView;
    private FNEditText passwordView;
    private FNButton saveBtn;
    private EOEmpMain eoEmpMain;
    @Override
    protected void getArgs() {
        // Employee to act on; if it is absent, dataToView leaves the labels unset.
        eoEmpMain = (EOEmpMain) getParcelable("eoEmpMain");
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.hw_reset_pwd_page;
    }

    @Override
    protected void loadView() {
        empNameView = findViewById(R.id.empName);
        empEmailIDView = findViewById(R.id.empEmailID);
        passwordView = findViewById(R.id.passwordView);
        saveBtn = findViewById(R.id.submitButton);
        LinearLayout resPwdContainer = findViewById(R.id.restrictLayout);
        final float mRadius = getDimension(R.dimen._5dp);
        // Gives the password field a white rounded background with a 2-unit light gray border and
        // the same 5dp radius on every corner.
        FNUIUtil.setBackgroundRound(passwordView,android.R.color.white,R.color.light_gray_color,2,mRadius,mRadius,mRadius,mRadius,mRadius,mRadius,mRadius,mRadius);
        FNUIUtil.setBackgroundRect(resPwdContainer,android.R.color.white, mRadius);
    }

    @Override
    protected void setClickListeners() {
        saveBtn.setOnClickListener(this);
        passwordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Enables saving only while the field holds at least one character, so clearing
                // the field disables the button again.
                saveBtn.setEnabled(isNonEmpty(charSequence) && charSequence.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    protected void setAccessibility() {
      // Only the submit button is offered, and it starts disabled until text is typed.
      findViewById(R.id.cancelButton).setVisibility(View.GONE);
      saveBtn.setEnabled(false);
      saveBtn.setVisibility(View.VISIBLE);
    }

    @Override
    protected void dataToView() {
        if (isEmpty(eoEmpMain)){
            return;
        }
        empNameView.setText(eoEmpMain.getTitle());
        empEmailIDView.setText(eoEmpMain.emailID);
    }

    @Override
    public void execute(View view) {
        if (view.getId() == R.id.submitButton){
            resetEmpPwd(view);
        }
    }

    private void resetEmpPwd(View view){
     FNHttpRequest httpRequest = FNHttpUtil.initPostRequest("HWSupportBean_resetPwdViaMgr",new FNView(view),application().actionURLs("HWSupportBean_resetPwdViaMgr"));
    httpRequest.addToObjectHash("emailID",eoEmpMain.emailID);
    httpRequest.addToObjectHash("newPassword",getTextFromView(passwordView));
    httpRequest.addToObjectHash("empPK",eoEmpMain.primaryKey);
    // Asks for the server's response message to be shown to the user; the follow-up step waits for
    // that dialog to be dismissed.
    httpRequest.setShowInfo(true);
       startHttpWorker(new IHttpCallback() {
           @Override
           public void onHttpSuccess(IHTTPReq ihttpReq, FNHttpResponse fnHttpResponse) {
           }

           @Override
           public void onHttpMsgDlgDismiss(IHTTPReq ihttpReq, FNHttpResponse fnHttpResponse) {
               // Returns to the previous screen only on a non-error response; after an error the
               // page stays open so the password can be changed.
               if(!fnHttpResponse.isError()) {
                   reloadBackScreen();
               }
           }

           @Override
           public void onHttpCancelled(IHTTPReq ihttpReq) {

           }

           @Override
           public void onHttpFailure(IHTTPReq ihttpReq, FNHttpResponse fnHttpResponse) {
           }

           @Override
           public WeakReference<Fragment> currentFragmentRef() {
               // Hands the worker a weak reference to this page rather than the fragment itself.
               return new WeakReference<>(HWResetPwdPage.this);
           }
       },httpRequest);
    }
}
