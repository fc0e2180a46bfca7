package com.calvolia.foundation.bean;

import com.android.foundation.FNDate;
import com.android.foundation.FNTransient;
import com.android.foundation.util.FNDateUtil;
import com.calvolia.foundation.HWEntityObject;

import java.util.ArrayList;

/**
 * This class will represent NotesData in Java. It'll have following.
 * 1) BusiDate - BusinessDate
 * 2) isClosedDay- close day or not.
 * 3) managerNotes - Array of manager Notes.
 * 4) broadcastNotes - Array of Broadcasted Notes.
 */

public class BNENotesData extends HWEntityObject {

    public String busiDate;
    public boolean isClosedDay;
    public boolean isTimeOffDisallowed;
    public boolean showClosedDay;
    public boolean showTimeOff;
    public ArrayList<BNENotesDetail> managerNotes = new ArrayList<>();
    public ArrayList<BNENotesDetail> broadcastNotes = new ArrayList<>();
    public boolean broadcastNotesDisabled;
    public BNENotesData dayNotes;

    @FNTransient
    FNDate fnBusiDate;

    /**
     * busiDate is parsed once and cached, so changing busiDate later does not change the result.
     */
    public FNDate fnBusiDate() {
        if (fnBusiDate == null)
            fnBusiDate = FNDateUtil.getDate(busiDate);
        return fnBusiDate;
    }

    /**
     * Visible for the current date and later. Past dates hide it.
     */
    public boolean isAddBroadcastVisible(FNDate busiDate) {
        return !busiDate.before(currentDate());
    }

    /**
     * Hidden for crew and supervisors.
     */
    public boolean isAddManagerNoteVisible() {
        return !currentUser().isCrewOrSupervisor();
    }

}
