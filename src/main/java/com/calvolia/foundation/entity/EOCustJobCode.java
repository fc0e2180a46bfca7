package com.calvolia.foundation.entity;

import com.android.foundation.ui.model.FNUIEntity;
import com.calvolia.foundation.HWEntityObject;

/**
 * An employee type of the organisation (crew, manager, ...), and whether its pay counts in labour.
 */
public class EOCustJobCode extends HWEntityObject {

    public String title;
    public boolean includePayInLbrPer;

    /**
     * Its row in the employee type choice; a type whose pay does not count has no pay to adjust.
     */
    public FNUIEntity getMBDODADataDetail() {
        FNUIEntity entity = new FNUIEntity();
        entity.setPrimaryKey(primaryKey);
        entity.setDetail1(title);
        entity.setAdjViewDisabled(!includePayInLbrPer);
        return entity;
    }
}
