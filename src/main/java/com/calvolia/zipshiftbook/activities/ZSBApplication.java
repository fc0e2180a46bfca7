package com.calvolia.zipshiftbook.activities;

import com.android.foundation.factory.FNResponseUtilFactory;
import com.calvolia.foundation.HWApplication;
import com.calvolia.foundation.HWConstants;
import com.calvolia.zipshiftbook.helper.ZSBResponseUtil;

/**
 * The shift book's application: the company framework set up for this app.
 */
public class ZSBApplication extends HWApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        FNResponseUtilFactory.setUtil(new ZSBResponseUtil());
    }

    @Override
    public int eoAppMainPk() {
        return (int) HWConstants.ZIPSHIFTBOOK_PK;
    }
}
