package com.calvolia.foundation.ui.activities;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.foundation.factory.FNLoginServiceFactory;
import com.android.foundation.ui.activities.FNLoginActivity;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNEditText;
import com.android.foundation.util.FNEnum;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;
import com.calvolia.foundation.R;
import com.calvolia.foundation.bean.BNELoginCredentials;

/**
 * The company's login screen: e-mail and password, and the pages the login flows open.
 */
public class HWLoginActivity extends FNLoginActivity {

    private FNEditText loginIdView;
    private FNEditText passwordView;
    private String loginID;

    @Override
    protected void initView() {
        loginIdView = findViewById(R.id.loginID);
        passwordView = findViewById(R.id.loginPassword);
        FNButton loginButton = findViewById(R.id.loginButton);
        loginButton.setOnClickListener(this);
    }

    @Override
    protected Fragment pageForId(String pageId) {
        return null;
    }

    @Override
    public void execute(View view) {
        if (view.getId() == R.id.loginButton) {
            login();
        }
    }

    private void login() {
        String id = text(loginIdView);
        String password = text(passwordView);
        if (id.isEmpty()) {
            FNUIUtil.showErrorIndicator(getString(R.string.email_id_cannot_be_blank));
        } else if (!FNUtil.isValidEmail(id)) {
            FNUIUtil.showErrorIndicator(getString(R.string.enterValidMail));
        } else if (password.isEmpty()) {
            FNUIUtil.showErrorIndicator(getString(R.string.enter_password));
        } else {
            loginID = id;
            FNLoginServiceFactory.factory().authenticateUser(true, new BNELoginCredentials(id, password));
        }
    }

    private static String text(FNEditText view) {
        return view.getText() != null ? view.getText().toString().trim() : "";
    }

    public String getLoginID() {
        return loginID;
    }

    public void setLoginID(String loginID) {
        this.loginID = loginID;
    }

    /**
     * The flow the pages serve: a login, or a business owner's sign-up.
     */
    public FNEnum getSignUpType() {
        return null;
    }
}
