package com.calvolia.foundation.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calvolia.foundation.R;
import com.calvolia.foundation.ui.activities.HWLoginActivity;
import com.calvolia.foundation.ui.base.HWFragment;

/**
 * Base of the login activity's pages (one-time code, new password, web login, sign-up). A page may
 * show a link at its bottom (bottomText) that goes back to the page previousPageId names.
 */
public abstract class HWAuthFragment extends HWFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView bottomView = findViewById(R.id.bottomText);
        if (bottomView != null && bottomText() != 0) {
            bottomView.setVisibility(View.VISIBLE);
            bottomView.setText(bottomText());
            bottomView.setOnClickListener(v -> getLoginAcitivty().openPageForId(previousPageId()));
        }
    }

    public HWLoginActivity getLoginAcitivty() {
        return (HWLoginActivity) getActivity();
    }

    /**
     * Sends a one-time code to the e-mail address or phone number; onGenerateOtp follows once it
     * is sent.
     */
    public void generateOtp(String loginID, boolean isSignup) {
        getLoginAcitivty().generateOtp(loginID, isSignup, null, this::onGenerateOtp);
    }

    /**
     * The text of the link back to the previous page; 0 for none.
     */
    public int bottomText() {
        return 0;
    }

    public String previousPageId() {
        return HWLoginActivity.LOGIN_PAGE;
    }

    protected void resetViews() {
    }

    protected void onGenerateOtp() {
    }
}
