package com.calvolia.foundation.ui.fragment;

/**
 * A job position of an employee as the employee page sends it, with its extra pay.
 */
class SelectedPosition {

    public int skillLevel;
    public long eoLkJobPosition;
    public long primaryKey;
    public long payRateIncrement;

    SelectedPosition(int skillLevel, long eoLkJobPosition) {
        this.skillLevel = skillLevel;
        this.eoLkJobPosition = eoLkJobPosition;
    }

    SelectedPosition(int skillLevel, long eoLkJobPosition, long primaryKey) {
        this(skillLevel, eoLkJobPosition);
        this.primaryKey = primaryKey;
    }
}
