/*
 * Models a log note read from JSON through Gson. Category colour and label arrive under flattened
 * category keys, and comments, files and tags arrive as lists of detail objects. The business date
 * string is turned into an FNDate the first time it is asked for. Helper methods turn the critical
 * flag into a localized label, unwrap file details into plain files, and build a share subject
 * from the current user's title.
 */
package com.calvolia.zipshiftbook.entity;

import com.android.foundation.FNDate;
import com.android.foundation.FNTransient;
import com.android.foundation.util.FNDateUtil;
import com.android.foundation.util.FNStringUtil;
import com.google.gson.annotations.SerializedName;
import com.calvolia.foundation.entity.EOCommentDetail;
import com.calvolia.hwcloudlib.entity.EOFile;
import com.calvolia.hwcloudlib.entity.EOFileDetail;
import com.calvolia.hwcloudlib.entity.EOTagDetail;
import com.calvolia.zipshiftbook.activities.R;

import java.util.ArrayList;

public class EOLog extends EOAuditHeader {

    public String textDescription;

    public boolean canDeleteNotes;

    /**
     * Gson fills these two fields from the JSON keys named in the annotations, not from the field
     * names.
     */
    @SerializedName("eoLkLogCategory_color")
    public String categoryColor;

    @SerializedName("eoLkLogCategory_textDescription")
    public String categoryDescription;

    /**
     * The detail lists start out empty, so eoFileArray can loop over a newly constructed instance.
     */
    public ArrayList<EOCommentDetail> eoLogCommentDetailArray = new ArrayList<>();
    public ArrayList<EOFileDetail> eoLogFileDetailArray = new ArrayList<>();
    public ArrayList<EOTagDetail> eoLogTagDetailArray = new ArrayList<>();
    public String busiDate;

    @FNTransient
    private FNDate fnBusiDate;

    /**
     * Parses busiDate on the first call and keeps a non-null result, so changing busiDate
     * afterwards does not change what this returns.
     */
    public FNDate fnBusiDate() {
        if (fnBusiDate == null)
            fnBusiDate = FNDateUtil.getDate(busiDate);
        return fnBusiDate;
    }

    public long eoLkLogCategory;

    public boolean isCustExp;

    public String criticalText() {
        return FNStringUtil.getStringForID(isCritical ? R.string.critical : R.string.non_critical);
    }

    /**
     * Builds a new list on each call, in the same order as the detail list.
     */
    public ArrayList<EOFile> eoFileArray() {
        ArrayList<EOFile> eoFileArray = new ArrayList<>();
        for (EOFileDetail eoFileDetail : eoLogFileDetailArray)
            eoFileArray.add(eoFileDetail.eoFile);
        return eoFileArray;
    }

    public String shareSubject() {
        return currentUser().getTitle() + " " + FNStringUtil.getStringForID(R.string.shared)
                + " " + (isCritical ? FNStringUtil.getStringForID(R.string.critical) : "") + " "
                + FNStringUtil.getStringForID(isCustExp ? R.string.cust_exp : com.calvolia.foundation.R.string.notes) + " " + FNStringUtil.getStringForID(R.string.with_you);
    }
}
