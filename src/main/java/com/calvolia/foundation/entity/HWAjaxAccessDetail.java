package com.calvolia.foundation.entity;

import com.calvolia.foundation.HWEntityObject;

import java.util.ArrayList;

/**
 * A screen element whose use depends on the user's access rights (uam.json): the rights that
 * decide it, and the apps it applies in (all when none are listed).
 */
public class HWAjaxAccessDetail extends HWEntityObject {

    public String accessId;
    public ArrayList<String> ids = new ArrayList<>();
    public ArrayList<Integer> appMainPks = new ArrayList<>();

    public boolean isApplicableForApp() {
        return appMainPks.isEmpty() || appMainPks.contains(application().eoAppMainPk());
    }
}
