package com.calvolia.foundation.bean;

import com.android.foundation.FNTimestamp;
import com.android.foundation.FNTransient;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNTimeUtil;
import com.calvolia.foundation.HWEntityObject;
import com.calvolia.foundation.R;
import com.calvolia.foundation.entity.EOCustUser;

/**
 * This class will represent NoteData as java object it'll have following fields.
 * 1) createdAt - when note is created.
 * 2) createdByMap - By which user this note is created.
 * 3) typeID - Note is Manager note or Broadcast note.
 * 4) note - Description of note.
 * 5) isCritical - is it critical note or not.
 * 6) fnCreatedAt - created at date as FNTimestamp Obj.
 * 7) canDelete - Is this note can be deleted by user or not.
 */

public class BNENotesDetail extends HWEntityObject {
    public String createdAt;
    public EOCustUser createdByMap;
    public String typeID;
    public String note;
    public boolean isCritical;
    public String daySiteName;
    public boolean isActive;
    @FNTransient
    private FNTimestamp fnCreatedAt;
    public boolean canDelete;
    public boolean isDisabled;

    public boolean isManagerNote() {
        // Compared case-insensitively. Any other value counts as a broadcast note, and a null
        // typeID throws.
        return typeID.equalsIgnoreCase(MANAGER_NOTES);
    }

    /**
     * Parsed on the first call and cached, so later edits to createdAt are not reflected.
     */
    public FNTimestamp fnCreatedAt() {
        if (fnCreatedAt == null)
            fnCreatedAt = FNTimeUtil.getTimestamp(createdAt);
        return fnCreatedAt;
    }

    public String timeString() {
        return fnCreatedAt().toCustomerFormat();
    }

    public int iconId() {
        return (isManagerNote()) ? R.drawable.file : R.drawable.broadcast;
    }

    public String noteAddedBySiteWise(boolean addSiteNamePrefix) {
        // Arguments in order are the creator's title, "@" plus the site name (or empty when
        // addSiteNamePrefix is false), and the time string.
        return String.format(FNStringUtil.getStringForID(R.string.note_added_by_detail), createdByMap.getTitle(), (addSiteNamePrefix) ? "@" + daySiteName : "", timeString());
    }
}
