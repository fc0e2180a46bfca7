/*
 * Represents an employee evaluation with its type, subtype, action, comments and attached files,
 * and builds the text shown or shared for it. The creation time is parsed lazily and cached by
 * fnCreatedAt, which getCreatedAt formats.
 */
package com.calvolia.zipshiftbook.entity;

import com.android.foundation.FNTimestamp;
import com.android.foundation.FNTransient;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNTimeUtil;
import com.calvolia.foundation.HWEntityObject;
import com.calvolia.foundation.entity.EOCommentDetail;
import com.calvolia.foundation.entity.EOCustUser;
import com.calvolia.hwcloudlib.entity.EOFile;
import com.calvolia.hwcloudlib.entity.EOFileDetail;
import com.calvolia.zipshiftbook.activities.R;

import java.util.ArrayList;

public class EOEmpEval
        extends HWEntityObject {

    public long createdBy;
    public EOCustUser createdByMap;
    public boolean isCritical;
    public int noOfComments;
    public String textDescription;
    private String createdAt;
    public long eoAltaEmpEvalType;
    public String eoEmpSiteMain_eoEmpMain_objUrl;
    public String eoEmpSiteMain_eoEmpMain_title;
    public long eoLkEmpEvalAction;
    public String eoLkEmpEvalAction_actionName;
    public long eoLkEmpEvalSubType;
    public String eoLkEmpEvalSubType_textDescription;
    @FNTransient
    private FNTimestamp fnCreatedAt;

    /**
     * BNEFiles.commentArrayKey names this field for evaluations, so renaming it needs a matching
     * change there.
     */
    public ArrayList<EOCommentDetail> eoEmpEvalCommentDetailArray = new ArrayList<>();
    public ArrayList<EOFileDetail> eoEmpEvalFileDetailArray = new ArrayList<>();

    public String criticalText() {
        // Picks the localized critical or non-critical string from isCritical.
        return FNStringUtil.getStringForID((!this.isCritical) ? R.string.non_critical : R.string.critical);
    }

    public FNTimestamp fnCreatedAt() {
        // A null parse result is not cached, so each call retries until createdAt parses.
        if (fnCreatedAt == null) {
            fnCreatedAt = FNTimeUtil.getTimestamp(createdAt);
        }
        return fnCreatedAt;
    }

    public String getCreatedAt() {
        return fnCreatedAt() == null ? "" : fnCreatedAt().toRowFormat();
    }

    /**
     * Returns a new list holding the eoFile of each file detail, in the same order.
     */
    public ArrayList<EOFile> eoFileArray() {
        ArrayList<EOFile> eoFileArray = new ArrayList<EOFile>();
        for (EOFileDetail logFileDetail : eoEmpEvalFileDetailArray) {
            eoFileArray.add(logFileDetail.eoFile);
        }
        return eoFileArray;
    }

    public String shareSubject(String title) {
        // Joins the current user's title, the shared_eval text, the given title and the with_you
        // text with single spaces; a title "Q2" gives "<user title> <shared_eval text> Q2
        // <with_you text>".
        return currentUser().getTitle() + " " + FNStringUtil.getStringForID(R.string.shared_eval) + " " + title + " " + FNStringUtil.getStringForID(R.string.with_you);
    }
}
