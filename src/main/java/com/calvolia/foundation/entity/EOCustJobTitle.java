package com.calvolia.foundation.entity;

import com.android.foundation.ui.model.FNUIEntity;
import com.calvolia.foundation.HWEntityObject;

/**
 * A job code (job title) of the organisation that employees may hold several of.
 */
public class EOCustJobTitle extends HWEntityObject {

    public String title;

    /**
     * Its picker row: checked when the employee holds it actively, with the employee's extra pay.
     */
    public FNUIEntity getDetail(EOEmpMain empMain) {
        EOEmpJobCode jobCode = empMain != null ? empMain.eoEmpJobCodeForPk(primaryKey) : null;
        FNUIEntity entity = new FNUIEntity();
        entity.setPrimaryKey(primaryKey);
        entity.setDetail1(title);
        entity.setChecked(jobCode != null);
        entity.extraParam = jobCode != null ? jobCode.incrementedRate : null;
        return entity;
    }
}
