package com.calvolia.foundation.ui.fragment;

/**
 * A job code of an employee as the employee page sends it: active or not, with its extra pay.
 */
class SelectedJobCode {

    public long eoCustJobTitle;
    public boolean isActive;
    public long rateIncr;
    public long primaryKey;

    SelectedJobCode(long eoCustJobTitle, boolean isActive, long rateIncr) {
        this.eoCustJobTitle = eoCustJobTitle;
        this.isActive = isActive;
        this.rateIncr = rateIncr;
    }

    SelectedJobCode(long eoCustJobTitle, boolean isActive, long rateIncr, long primaryKey) {
        this(eoCustJobTitle, isActive, rateIncr);
        this.primaryKey = primaryKey;
    }
}
