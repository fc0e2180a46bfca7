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

    /**
     * A tag detail stands for its site tag set-up, as the tag pages key it.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof EOTagDetail && ((EOTagDetail) other).eoSiteTagSetupPk() == eoSiteTagSetupPk();
    }

    @Override
    public int hashCode() {
        return Long.hashCode(eoSiteTagSetupPk());
    }
}
