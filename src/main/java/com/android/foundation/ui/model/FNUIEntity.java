package com.android.foundation.ui.model;

import com.android.foundation.FNObject;
import com.android.foundation.util.FNObjectUtil;

/**
 * One row of a list or choice: up to four texts, a key, a check mark and the object it stands for.
 * Pages hand lists of rows to other pages (a picker) as parcelables.
 */
public class FNUIEntity extends FNObject {

    public Long primaryKey;
    public String detail1;
    public String detail2;
    public String detail3;
    public Object detail4;
    public Object tag;
    public Object extraParam;
    private boolean checked;
    private boolean willExplore;
    private boolean adjViewDisabled;
    private int weight;

    public FNUIEntity() {
    }

    public Long getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(long primaryKey) {
        this.primaryKey = primaryKey;
    }

    public String getDetail1() {
        return detail1;
    }

    public void setDetail1(String detail1) {
        this.detail1 = detail1;
    }

    public String getDetail2() {
        return detail2;
    }

    public void setDetail2(String detail2) {
        this.detail2 = detail2;
    }

    public String getDetail3() {
        return detail3;
    }

    public void setDetail3(String detail3) {
        this.detail3 = detail3;
    }

    public Object getDetail4() {
        return detail4;
    }

    public void setDetail4(Object detail4) {
        this.detail4 = detail4;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setWillExplore(boolean willExplore) {
        this.willExplore = willExplore;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * Whether the row's side value (such as an extra pay) is off.
     */
    public boolean isAdjViewDisabled() {
        return adjViewDisabled;
    }

    public void setAdjViewDisabled(boolean adjViewDisabled) {
        this.adjViewDisabled = adjViewDisabled;
    }

    public boolean extraParamBoolValue() {
        return extraParam instanceof Boolean && (Boolean) extraParam;
    }

    public long extraParamLongValue() {
        return FNObjectUtil.longValue(extraParam);
    }

    @Override
    public String toString() {
        return detail1;
    }
}
