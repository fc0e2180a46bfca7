/*
 * Holds journal search criteria: a text filter, id lists for evaluation types, subtypes and
 * employees, and a date range.
 */
package com.calvolia.zipshiftbook.bean;

import com.google.gson.annotations.SerializedName;
import com.calvolia.foundation.HWEntityObject;

import java.util.ArrayList;

public class BNEJournalSearch
        extends HWEntityObject {

    /**
     * Gson reads and writes the range ends under busiDate_GELE1 and busiDate_GELE2 rather than the
     * field names.
     */
    @SerializedName("busiDate_GELE1")
    public String startDate;
    @SerializedName("busiDate_GELE2")
    public String endDate;

    public String textDescription;
    public ArrayList<Long> eoAltaEmpEvalType = new ArrayList<Long>();
    public ArrayList<Long> eoLkEmpEvalSubType = new ArrayList<Long>();
    public ArrayList<Long> eoEmpMainArray = new ArrayList<Long>();

}
