/*
 * Holds one day note with its author and critical flag, and formats its timestamp for display.
 */
package com.calvolia.zipshiftbook.entity;

import com.android.foundation.FNTimestamp;
import com.android.foundation.FNTransient;
import com.android.foundation.util.FNTimeUtil;
import com.calvolia.foundation.HWEntityObject;

public class EODayNote
        extends HWEntityObject {

    public String timestamp;
    public String note;
    public boolean isCritical;
    public long custUserPK;
    public String user;
    public String objUrl;
    @FNTransient
    private FNTimestamp fnCreatedAt;


    /**
     * Parses timestamp with the user-format parser once; an unparsable value is not cached and
     * yields "".
     */
    public String getCreatedAt() {
        if (fnCreatedAt == null) {
            fnCreatedAt = FNTimeUtil.getTimestampForUserFormat(timestamp);
        }
        return fnCreatedAt == null ? "" : fnCreatedAt.toRowFormat();
    }
}
