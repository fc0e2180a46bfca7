/*
 * Represents one business day with its notes, parsing the stored date string lazily and exporting
 * the notes as maps.
 */
package com.calvolia.zipshiftbook.entity;

import com.android.foundation.FNDate;
import com.android.foundation.FNTransient;
import com.android.foundation.sorting.FNListSort;
import com.android.foundation.util.FNDateUtil;
import com.calvolia.foundation.HWEntityObject;

import java.util.ArrayList;
import java.util.Map;

public class EODay
        extends HWEntityObject {

    public ArrayList<EODayNote> dayNotesArray = new ArrayList<EODayNote>();
    private String busiDate;
    @FNTransient
    private FNDate fnBusiDate;

    /**
     * Parses busiDate on first use and keeps the result; setDate clears it, so date changes must
     * go through setDate.
     */
    public FNDate fnBusiDate() {
        if (fnBusiDate == null) {
            fnBusiDate = FNDateUtil.getDate(busiDate);
        }
        return fnBusiDate;
    }

    public void setDate(FNDate value) {
        busiDate = value.toServerFormat();
        fnBusiDate = null;
    }

    /**
     * Each note becomes a map of only the four tilde-separated keys named here, in the order of
     * dayNotesArray.
     */
    public ArrayList<Map<String, Object>> dayNoteMapArray() {

        ArrayList<Map<String, Object>> dayNotesMapArray = new ArrayList<Map<String, Object>>();

        for (EODayNote note : dayNotesArray) {
            dayNotesMapArray.add(note.objectMapForKeys("note~isCritical~custUserPK~timestamp"));
        }
        return dayNotesMapArray;
    }

    /**
     * Sorts the stored list with the key "-createdAt" and returns that same list, so the order of
     * dayNotesArray changes too.
     */
    public ArrayList<EODayNote> sortedDayNoteArray(){
        FNListSort.sort(this.dayNotesArray,"-createdAt");
        return this.dayNotesArray;
    }
}
