/*
 * Holds creator, modifier, comment count and critical flag for an audited record, and formats its
 * creation time for display.
 */
package com.calvolia.zipshiftbook.entity;

import com.android.foundation.FNTimestamp;
import com.android.foundation.FNTransient;
import com.android.foundation.util.FNTimeUtil;
import com.calvolia.foundation.HWEntityObject;
import com.calvolia.foundation.entity.EOCustUser;

public class EOAuditHeader
        extends HWEntityObject {

    public Long createdBy;
    private String createdAt;
    public int noOfComments = 0;
    public boolean isCritical;
    public String lastModifiedBy;
    private String lastModifiedAt;
    public EOCustUser createdByMap;
    @FNTransient
    private FNTimestamp fnCreatedAt;

    /**
     * Parses createdAt once and caches it; a null parse result is not cached, so the next call
     * parses again, and an empty string is returned.
     */
    public String getCreatedAt() {
        if (fnCreatedAt == null) {
            fnCreatedAt = FNTimeUtil.getTimestamp(createdAt);
        }
        return fnCreatedAt == null ? "" : fnCreatedAt.toRowFormat();
    }
}
