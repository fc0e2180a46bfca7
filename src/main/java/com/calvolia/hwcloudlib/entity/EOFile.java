package com.calvolia.hwcloudlib.entity;

import com.calvolia.foundation.HWEntityObject;

/**
 * A stored file; eoFileDetailPrimaryKey links it to its record.
 */
public class EOFile extends HWEntityObject {

    public String fileName;
    public String fileUrl;
    public String fileType;
    public Long eoFileDetailPrimaryKey;

    public long primaryKey() {
        return primaryKey;
    }
}
