/*
 * Represents a calendar event that may recur daily, weekly, monthly or yearly, with its category
 * and date strings. Start, end and current dates are parsed lazily into cached FNDate values, and
 * BNEEvent clones recurring events, setting currentDate on each clone to place it on a day.
 */
package com.calvolia.zipshiftbook.entity;

import android.graphics.drawable.Drawable;

import com.android.foundation.FNDate;
import com.android.foundation.FNTransient;
import com.android.foundation.util.FNDateUtil;
import com.android.foundation.util.FNUIUtil;
import com.google.gson.annotations.SerializedName;
import com.calvolia.foundation.HWEntityObject;
import com.calvolia.zipshiftbook.helper.ZSBEnums;

public class EOEvent
        extends HWEntityObject {

    public long eoCustConcept_primaryKey;
    public String eventName;
    public String eventType;
    public String startDate;
    /**
     * The end date is read from JSON under the lowercase key "enddate".
     */
    @SerializedName("enddate")
    public String endDate;
    public String iconName;
    public String color;
    public String frequency;
    public boolean isRecurring;
    /**
     * Date of one occurrence, set by BNEEvent on clones; when null, fnCurrentDate uses startDate.
     */
    public String currentDate;
    public EOAltaEventCategory eoAltaEventCategory;

    @FNTransient
    private FNDate fnStartDate;
    @FNTransient
    private FNDate fnEndDate;
    @FNTransient
    private FNDate fnCurrentDate;


    /**
     * eventType must be non-null; the comparison ignores case.
     */
    public boolean isCorp() {
        return eventType.equalsIgnoreCase("Corporate");
    }

    /**
     * Clears the cached start and current dates so the next calls parse the new value.
     */
    public void setStartDate(String value) {
        startDate = value;
        fnStartDate = null;
        // The current date is cleared too because it falls back to startDate; the cached end date
        // is kept.
        fnCurrentDate = null;
    }

    public FNDate fnStartDate() {
        if (fnStartDate == null) {
            fnStartDate = FNDateUtil.getDate(startDate);
        }
        return fnStartDate;
    }

    public FNDate fnEndDate() {
        if (fnEndDate == null) {
            fnEndDate = FNDateUtil.getDate(endDate);
        }
        return fnEndDate;
    }

    /**
     * Assigning currentDate directly does not clear this cache, so it must be set before the first
     * call.
     */
    public FNDate fnCurrentDate() {
        if (fnCurrentDate == null) {
            fnCurrentDate = FNDateUtil.getDate((currentDate != null) ? currentDate : startDate);
        }
        return fnCurrentDate;
    }

    /**
     * A null or empty frequency matches none of the four kinds; matching ignores case against the
     * ZSBEnums toString values.
     */
    public boolean isDaily() {
        return isNonEmptyStr(this.frequency) && this.frequency
                .equalsIgnoreCase(ZSBEnums.DAILY.toString());
    }

    public boolean isWeekly() {
        return isNonEmptyStr(this.frequency) && this.frequency
                .equalsIgnoreCase(ZSBEnums.WEEKLY.toString());
    }

    public boolean isMonthly() {
        return isNonEmptyStr(this.frequency) && this.frequency
                .equalsIgnoreCase(ZSBEnums.MONTHLY.toString());
    }

    public boolean isYearly() {
        return isNonEmptyStr(this.frequency) && this.frequency
                .equalsIgnoreCase(ZSBEnums.YEARLY.toString());
    }

    /**
     * Needs eoAltaEventCategory to be set; the category's resource id, with its fallback, becomes
     * a Drawable.
     */
    public Drawable eventIcon() {
        return FNUIUtil.getDrawable(eoAltaEventCategory.eventIcon());
    }

    public Drawable eventIconWhite() {
        return FNUIUtil.getDrawable(eoAltaEventCategory.eventIconWhite());
    }

}
