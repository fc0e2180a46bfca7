package com.calvolia.foundation.entity;

import com.android.foundation.ui.model.FNUIEntity;
import com.calvolia.foundation.HWEntityObject;

/**
 * An employee's id in a partner system (payroll, point of sale, hiring).
 */
public class EOEmpFeeds extends HWEntityObject {

    public String integrationType;
    public String labelID;
    public String partnerEmpID;

    public EOEmpFeeds() {
    }

    /**
     * A row with the system's label and the employee's id there.
     */
    public FNUIEntity getFNUIEntity() {
        FNUIEntity entity = new FNUIEntity();
        entity.setPrimaryKey(primaryKey);
        entity.setDetail1(labelID);
        entity.setDetail2(partnerEmpID);
        entity.tag = this;
        return entity;
    }
}
