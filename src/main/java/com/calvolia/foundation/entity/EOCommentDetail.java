package com.calvolia.foundation.entity;

import com.android.foundation.FNTimestamp;
import com.android.foundation.FNTransient;
import com.android.foundation.util.FNTimeUtil;
import com.android.foundation.util.FNUtil;
import com.calvolia.foundation.HWEntityObject;

/**
 * This class provide detail of any comment.
 * A Comment object contains following details
 * 1) commentedBy - key of customer who has created this.
 * 2) commentedAt - when this comment is created.
 * 3) commentText - comment itself.
 * 4) commentedByMap - CustUserMap object of customer who has created this comment.
 * 5) commentedAtMin - integer when this comment is created. in minute.
 * 6) fntsCommentedAt - commentedAt as FNTimestamp object.
 */
public class EOCommentDetail extends HWEntityObject {

    public Long commentedBy;
    public String commentedAt;
    public String commentText;
    public EOCustUser commentedByMap;
    public int commentedAtMin;

    @FNTransient
    FNTimestamp fntsCommentedAt;

    /**
     * Parsed once and cached, so later edits to commentedAt are not reflected.
     */
    public FNTimestamp fnCommentedAt() {
        if (fntsCommentedAt == null) {
            fntsCommentedAt = FNTimeUtil.getTimestamp(commentedAt);
        }
        return fntsCommentedAt;
    }

    public boolean isSameUser() {
        // commentedByMap must be non-null. The comparison is against scuPK of the selected object.
        return commentedByMap.primaryKey == selectedObject().scuPK;
    }

    public String timeString() {
        // Comments from the current date show only the time. Those from other days use
        // toRowFormat.
        return ((currentDate().equals(fnCommentedAt().busiDate())) ? fnCommentedAt().timeString() : fnCommentedAt().toRowFormat());
    }

    public String getCommentText() {
        // Returns the stored text after FNUtil.unicodeToString, so display should use this rather
        // than the raw field.
        return FNUtil.unicodeToString(commentText);
    }
}
