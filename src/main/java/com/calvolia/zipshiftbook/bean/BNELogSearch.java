/*
 * Holds log search criteria: a date range serialized by Gson under busiDate_GELE1 and
 * busiDate_GELE2, the isCritical and isCustExp flags, a text filter and category descriptions.
 */
package com.calvolia.zipshiftbook.bean;

import com.google.gson.annotations.SerializedName;
import com.calvolia.foundation.HWEntityObject;

import java.util.ArrayList;

public class BNELogSearch
        extends HWEntityObject {

    @SerializedName("busiDate_GELE1")
    public String startDate;
    @SerializedName("busiDate_GELE2")
    public String endDate;

    public boolean isCritical;
    public boolean isCustExp;
    public String textDescription;
    public ArrayList<String> eoLkLogCategory_textDescription = new ArrayList<String>();
}
