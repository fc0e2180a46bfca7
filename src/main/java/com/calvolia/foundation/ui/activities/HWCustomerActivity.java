package com.calvolia.foundation.ui.activities;

import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.factory.FNLoginServiceFactory;
import com.android.foundation.util.FNUtil;
import com.calvolia.foundation.HWApplication;
import com.calvolia.foundation.R;
import com.calvolia.foundation.entity.EOCustUser;
import com.calvolia.foundation.ui.base.HWActivity;

/**
 * The organisation picker, for a user who belongs to several: the chosen organisation's data is
 * loaded and the main screen opens.
 */
public class HWCustomerActivity extends HWActivity {

    /**
     * Set when a login error showed here; back then logs out instead of returning.
     */
    public boolean willLogoutOnCalvolia;

    @Override
    protected int layoutResID() {
        return R.layout.hw_customer_activity;
    }

    @Override
    protected void initView() {
        HWApplication application = FNApplicationHelper.application(HWApplication.class);
        LinearLayout list = findViewById(R.id.customerList);
        for (EOCustUser custUser : application.getLoginResponse().custUserArray) {
            TextView row = (TextView) LayoutInflater.from(this).inflate(R.layout.fn_slider_row, list, false);
            row.setText(custUser.eoCustomer().getOrgName());
            row.setOnClickListener(v -> {
                willLogoutOnCalvolia = false;
                application.putScPk(custUser.eoCustomer().primaryKey);
                FNLoginServiceFactory.factory().getAppInfo(true, custUser);
            });
            list.addView(row);
        }
    }

    @Override
    public void onBackPressed() {
        if (willLogoutOnCalvolia || isTaskRoot()) {
            FNUtil.resetDeviceData();
        } else {
            super.onBackPressed();
        }
    }
}
