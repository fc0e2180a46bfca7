/*
 * Loads the access descriptors from the "uam.json" asset once, on the first factory() call, and
 * indexes them by accessId. It then turns an access id into the logged-in user's access detail. If
 * the asset yields nothing, the map stays empty and every lookup returns null. If two descriptors
 * share an accessId, the later one replaces the earlier one.
 */
package com.calvolia.foundation.factory;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.util.FNFileUtil;
import com.android.foundation.util.FNObjectUtil;
import com.google.gson.reflect.TypeToken;
import com.calvolia.foundation.HWApplication;
import com.calvolia.foundation.bean.BNEAccessDetail;
import com.calvolia.foundation.entity.EOCurrentUser;
import com.calvolia.foundation.entity.HWAjaxAccessDetail;

import java.util.ArrayList;
import java.util.HashMap;

public class HWAjaxAccessDetailFactory {
    private static HWAjaxAccessDetailFactory instance;
    private HashMap<String, HWAjaxAccessDetail> ajaxActionDetailHashMap;

    public static HWAjaxAccessDetailFactory factory() {
        if (instance == null) {
            instance = new HWAjaxAccessDetailFactory();
        }
        return instance;
    }


    private HWAjaxAccessDetailFactory() {
        init();
    }

    private void init() {
        ArrayList<HWAjaxAccessDetail> accessDetails = (ArrayList<HWAjaxAccessDetail>) FNFileUtil.assetFileToObject("uam.json", new TypeToken<ArrayList<HWAjaxAccessDetail>>() {
        }.getType());

        // The map is created before the null check, so lookups still work, returning null, when
        // the asset could not be read.
        ajaxActionDetailHashMap = new HashMap<>();
        if (accessDetails == null) return;

        for (HWAjaxAccessDetail detail : accessDetails) {
            ajaxActionDetailHashMap.put(detail.accessId, detail);
        }
    }

    public HWAjaxAccessDetail ajaxActionDetail(String key) {
        if (FNObjectUtil.isEmptyStr(key)) {
            return null;
        }
        return ajaxActionDetailHashMap.get(key);
    }

    public BNEAccessDetail accessDetail(String accessId) {
        EOCurrentUser currentUser = FNApplicationHelper.application(HWApplication.class).getLoggedInUser();

        // An empty id returns null. So does an owner who is neither an admin nor a regional
        // manager, before any descriptor is looked up.
        if (FNObjectUtil.isEmptyStr(accessId)
                || (currentUser.isOwner && !(currentUser.isAdmin || currentUser.isRegionalManager))) {
            return null;
        }

        HWAjaxAccessDetail ajaxActionDetail = ajaxActionDetail(accessId);
        // Unknown ids, and descriptors that do not apply to this app, also give null.
        if (ajaxActionDetail == null ||
                ajaxActionDetail.isApplicableForApp() == false) {
            return null;
        }

        // The user's own accessDetail resolves the descriptor's ids into the final result.
        return currentUser.accessDetail(ajaxActionDetail.ids);
    }

}
