package com.calvolia.foundation.entity;

import com.android.foundation.FNTimestamp;
import com.android.foundation.FNTransient;
import com.android.foundation.util.FNTimeUtil;
import com.calvolia.foundation.HWEntityObject;

/**
 * AuditHeader class will have all details of recording and updation of the records.
 * This class has following fld
 * 1) createdAt - string time when this note created
 * 2) createdBy - pk of customer who has created this Note.
 * 3) isCritical - Is this note Critical or non-critical.
 * 4) lastModifiedAt - string time when this note modified last.
 * 5) lastModifiedBy - customer who has last modified this note.
 * 6) createdByMap CustUserMap who has created this Note.
 */
public class EOAuditHeader extends HWEntityObject {

    public String createdAt;
    /**
     * Boxed, so it may be null when no creator is set.
     */
    public Long createdBy;
    public boolean isCritical;
    public String lastModifiedAt;
    public String lastModifiedBy;
    public EOCustUser createdByMap;
    public int noOfComments = 0;

    @FNTransient
    FNTimestamp fnCreatedAt;

    @FNTransient
    FNTimestamp fnLastModifiedAt;


    /**
     * Parsed on the first call and cached, so reassigning lastModifiedAt afterwards leaves this
     * value stale.
     */
    public FNTimestamp fnLastModifiedAt() {
        if (fnLastModifiedAt == null) {
            fnLastModifiedAt = FNTimeUtil.getTimestamp(lastModifiedAt);
        }
        return fnLastModifiedAt;
    }

    /**
     * Same lazy caching as fnLastModifiedAt, based on createdAt.
     */
    public FNTimestamp fnCreatedAt() {
        if (fnCreatedAt == null) {
            fnCreatedAt = FNTimeUtil.getTimestamp(createdAt);
        }
        return fnCreatedAt;
    }
}
