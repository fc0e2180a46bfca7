package com.calvolia.hwcloudlib.entity;

import com.calvolia.foundation.HWEntityObject;

/**
 * A tag put on a record.
 */
public class EOTagDetail extends HWEntityObject {

    public EOTagSetup eoSiteTagSetup;

    public EOTagDetail() {
    }

    public EOTagDetail(EOTagSetup tagSetup) {
        eoSiteTagSetup = tagSetup;
    }

    public long eoSiteTagSetupPk() {
        return eoSiteTagSetup != null ? eoSiteTagSetup.primaryKey : 0;
    }

    public String tagString() {
        return eoSiteTagSetup != null ? eoSiteTagSetup.tagString : null;
    }
}
