package com.calvolia.foundation.util;

import android.os.Bundle;
import android.view.View;

import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.ui.model.FNUIEntity;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUtil;
import com.calvolia.foundation.R;
import com.calvolia.foundation.bean.BNEAccessDetail;
import com.calvolia.foundation.bean.BNEComposeEmail;
import com.calvolia.foundation.factory.HWAjaxAccessDetailFactory;
import com.calvolia.foundation.ui.activities.HWMainActivity;
import com.calvolia.foundation.ui.base.HWFragment;
import com.calvolia.foundation.ui.fragment.HWComposeMailFragment;

import java.util.ArrayList;
import java.util.List;

public class HWUtil {

    /**
     * "First Last", leaving out a missing part: ("Ann", null) gives "Ann".
     */
    public static String formatName(String firstName, String lastName) {
        return FNObjectUtil.join(" ", new Object[]{trim(firstName), trim(lastName)});
    }

    private static String trim(String value) {
        return value != null ? value.trim() : null;
    }

    /**
     * Tells the server the user logs out, then forgets the login and shows the login page.
     */
    public static void doLogout(HWMainActivity activity) {
        FNHttpRequest request = FNHttpUtil.initPostRequest("RIBLoginBean_logoutUserMob", new FNView("logout", activity.getClass().getSimpleName()),
                activity.application().actionURLs("RIBLoginBean_logoutUserMob"));
        request.setShowInfo(false);
        request.setShowError(false);
        FNHttpUtil.doRequest(new IHttpCallback() {
            @Override
            public void onHttpSuccess(IHTTPReq req, FNHttpResponse response) {
                FNUtil.resetDeviceData();
            }

            @Override
            public void onHttpFailure(IHTTPReq req, FNHttpResponse response) {
                FNUtil.resetDeviceData();
            }
        }, request);
    }

    /**
     * Whether the user's access rights decide the screen element: when they deny it, the element
     * (or the given view around it) is hidden. False leaves the element to the caller.
     */
    public static boolean checkAccessDetail(View field, String element, View view) {
        BNEAccessDetail detail = HWAjaxAccessDetailFactory.factory().accessDetail(element);
        if (detail == null) {
            return false;
        }
        (view != null ? view : field).setVisibility(View.GONE);
        return true;
    }

    /**
     * The scopes a list may show: all, site and corporate.
     */
    public static List<FNUIEntity> siteCorpList() {
        List<FNUIEntity> list = new ArrayList<>();
        int[] titles = {R.string.all, R.string.site, R.string.corporate};
        HWEnums[] scopes = {HWEnums.ALL, HWEnums.SITE, HWEnums.CORP};
        for (int i = 0; i < scopes.length; i++) {
            FNUIEntity entity = new FNUIEntity();
            entity.setPrimaryKey(i);
            entity.setDetail1(FNStringUtil.getStringForID(titles[i]));
            entity.tag = scopes[i];
            list.add(entity);
        }
        return list;
    }

    /**
     * Opens the page that shares the record with the people the user picks.
     */
    public static void openComposeMailFragment(HWFragment fragment, BNEComposeEmail composeEmail, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("headerTxt", title);
        bundle.putParcelable("composeEmail", composeEmail);
        fragment.updateFragment(new HWComposeMailFragment(), bundle);
    }
}
