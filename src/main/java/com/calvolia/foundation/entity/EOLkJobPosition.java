package com.calvolia.foundation.entity;

import com.android.foundation.ui.model.FNUIEntity;
import com.calvolia.foundation.HWEntityObject;

/**
 * A job position of the organisation (cook, server, ...).
 */
public class EOLkJobPosition extends HWEntityObject {

    public String title;

    /**
     * Its picker row: checked when the employee holds it, with the employee's extra pay for it.
     */
    public FNUIEntity getDetail(EOEmpMain empMain) {
        EOEmpPosition position = empMain != null ? empMain.eoEmpPositionForPk(primaryKey) : null;
        FNUIEntity entity = new FNUIEntity();
        entity.setPrimaryKey(primaryKey);
        entity.setDetail1(title);
        entity.setChecked(position != null);
        entity.extraParam = position != null ? position.payRateIncrement : null;
        return entity;
    }
}
