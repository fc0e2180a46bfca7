package com.calvolia.foundation.ui.activities;

import com.android.foundation.util.FNUtil;
import com.calvolia.foundation.R;
import com.calvolia.foundation.ui.base.HWActivity;

/**
 * Second-level authentication: the organisation does not let this user in from here without a
 * further check, which is done outside the app; back returns to the login page.
 */
public class HWIpAuthActivity extends HWActivity {

    @Override
    protected int layoutResID() {
        return R.layout.hw_ip_auth_activity;
    }

    @Override
    protected void initView() {
        findViewById(R.id.submitButton).setOnClickListener(v -> FNUtil.resetDeviceData());
    }

    @Override
    public void onBackPressed() {
        FNUtil.resetDeviceData();
    }
}
