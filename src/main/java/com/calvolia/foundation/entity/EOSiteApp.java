/*
 * Describes an app on a site with its edition level, read from eoAppEdition_levelNo; an empty
 * level reads as 0, and only level 0 counts as the primary edition.
 */
package com.calvolia.foundation.entity;

import com.google.gson.annotations.SerializedName;
import com.calvolia.foundation.HWEntityObject;

public class EOSiteApp extends HWEntityObject {

    public String appName;
    public int eoAppMain;
    @SerializedName("eoAppEdition_levelNo")
    private Number appEditionLevel;
    public boolean isGetStartedCompleted;


    public Number getAppEditionLevel() {
        return isEmpty(appEditionLevel) ? 0 : appEditionLevel;
    }

    public boolean isPrimaryEdition() {
        return getAppEditionLevel().floatValue() == Float.valueOf("0.0").floatValue();
    }
}
