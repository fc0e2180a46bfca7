package com.calvolia.zipshiftbook.activities;

import com.calvolia.foundation.HWApplication;
import com.calvolia.foundation.HWConstants;

/**
 * The shift book's application: the company framework set up for this app.
 */
public class ZSBApplication extends HWApplication {

    @Override
    public int eoAppMainPk() {
        return (int) HWConstants.ZIPSHIFTBOOK_PK;
    }
}
