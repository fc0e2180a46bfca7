/*
 * Lists the notes of one day, passed in as the eoDay argument, and lets the user add a note,
 * optionally marked critical, or delete one. Both actions go through updateNotes, which posts the
 * day's whole notes array, with the change applied, to EOSiteDayNotes_updateNotes. onHttpSuccess
 * then replaces eoDay with the returned day, clears the input and the critical switch, and
 * refreshes the list from sortedDayNoteArray.
 */
package com.calvolia.zipshiftbook.ui.fragment;

import android.view.View;

import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.ui.component.FNEditText;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNFrameIcon;
import com.android.foundation.ui.component.FNSwitch;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.util.FNConstants;
import com.android.foundation.util.FNUIUtil;
import com.calvolia.foundation.R;
import com.calvolia.foundation.ui.base.HWFragment;
import com.calvolia.zipshiftbook.entity.EODay;
import com.calvolia.zipshiftbook.entity.EODayNote;

import java.util.ArrayList;

public class DayNoteFragment extends HWFragment {

    private EODay eoDay;
    private FNTextView dateView;
    private FNEditText noteInputView;
    private FNSwitch isCriticalSwitch;
    private FNFrameIcon addNoteBttn;

    @Override
    protected int fragmentLayout() {
        return com.calvolia.zipshiftbook.activities.R.layout.day_note_list;
    }

    @Override
    protected void getArgs() {
        eoDay = (EODay)getParcelable("eoDay");
    }

    @Override
    protected void loadView() {
        dateView = (FNTextView)findViewById(R.id.dateView);
        noteInputView = (FNEditText)findViewById(com.calvolia.zipshiftbook.activities.R.id.dayNoteInputView);
        addNoteBttn = (FNFrameIcon)findViewById(com.calvolia.zipshiftbook.activities.R.id.addNoteBttn);
        isCriticalSwitch = (FNSwitch)findViewById(com.calvolia.zipshiftbook.activities.R.id.criricalSwitch);

    }

    @Override
    protected void setClickListeners() {

        addNoteBttn.setOnClickListener(this);
    }

    @Override
    protected void dataToView() {

        dateView.setText(eoDay.fnBusiDate().toHeaderFormat());
        addNoteBttn.setFrameColor(com.android.foundation.R.color.actionButtonColor);
        addNoteBttn.setIconColor(android.R.color.white);
        loadAltaListView(com.calvolia.zipshiftbook.activities.R.layout.day_note_row, dayNoteArray());
    }

    private ArrayList<EODayNote> dayNoteArray() {
        // An empty list stands in when no day was passed, so setListViewItems still gets a valid
        // list.
        return eoDay != null ? eoDay.sortedDayNoteArray() : new ArrayList<EODayNote>();
    }

    @Override
    public int getListViewResId() {
        return com.calvolia.zipshiftbook.activities.R.id.dayNotesList;
    }

    @Override
    public <T> void loadAltaListView(int rowRes, ArrayList<T> data) {
        super.loadAltaListView(rowRes, data, false, false);
    }

    @Override
    public void createHeader(View headerView, Object item) {

    }

    @Override
    public void createRow(View rowView, Object item) {

        EODayNote dayNote = (EODayNote)item;
        FNUserImage userImage = (FNUserImage)rowView.findViewById(com.calvolia.foundation.R.id.userImage);
        FNTextView userNameTextView = (FNTextView)rowView.findViewById(com.calvolia.hwcloudlib.R.id.userName);
        FNTextView timingTextView = (FNTextView)rowView.findViewById(R.id.timing);
        FNTextView noteTextView = (FNTextView)rowView.findViewById(R.id.dayNotes);

        userImage.setURL(dayNote.objUrl, dayNote.user);
        userNameTextView.setText(dayNote.user);
        timingTextView.setText(dayNote.getCreatedAt());
        noteTextView.setText(dayNote.note);
        // Critical notes show in dark red and all others in the standard light black.
        noteTextView.setTextColor(dayNote.isCritical ? FNUIUtil.getColor(R.color.darkRed) : FNConstants.lightBlackColor);
        FNFontViewField deleteDayNoteIcon = (FNFontViewField) rowView.findViewById(com.calvolia.zipshiftbook.activities.R.id.deleteDayNoteBttn);
        // The tag carries the note so execute can pass that same object to updateNotes for
        // removal.
        deleteDayNoteIcon.setTag(dayNote);
        deleteDayNoteIcon.setOnClickListener(this);
    }

    @Override
    public boolean isConfirmationAction(View view) {

        // Only the delete button is reported as a confirmation action; add taps are not.
        return view.getId() == com.calvolia.zipshiftbook.activities.R.id.deleteDayNoteBttn;
    }

    @Override
    public void execute(View view) {

        int id = view.getId();
        if (id == com.calvolia.zipshiftbook.activities.R.id.addNoteBttn) {
                // Blank input adds nothing; the text is trimmed only when it is stored on the next
                // line.
                if(isEmptyStr(noteInputView.getText().toString())) return;
                EODayNote dayNote = new EODayNote();
                dayNote.note = noteInputView.getText().toString().trim();
                dayNote.custUserPK = selectedObject().scuPK;
                // The timestamp comes from the device's current time in customer format.
                dayNote.timestamp = currentTime().toCustomerFormat();
                dayNote.isCritical = isCriticalSwitch.isChecked();
                updateNotes(dayNote, true, view);
        } else if (id == com.calvolia.zipshiftbook.activities.R.id.deleteDayNoteBttn) {
                updateNotes((EODayNote)view.getTag(), false, view);
        }
    }


    private void updateNotes(EODayNote dayNote, boolean isAdd, View view) {

        // The change is applied to the live list only so that dayNoteMapArray serialises the list
        // as it should be after the change.
        if(isAdd) {
            eoDay.dayNotesArray.add(dayNote);
        } else {
            // Removes the same object the row was built from, taken from the delete button's tag.
            eoDay.dayNotesArray.remove(dayNote);
        }

        FNHttpRequest siteDayNotesRequest = FNHttpUtil.initPostRequest("EOSiteDayNotes_updateNotes",
                new FNView(view), application().actionURLs("EOSiteDayNotes_updateNotes"));
        // headerID tells the server which day's notes to replace.
        siteDayNotesRequest.addToQueryParamHash("headerID", eoDay.primaryKey);
        siteDayNotesRequest.addToObjectHash("dayNotesArray", eoDay.dayNoteMapArray());
        // The server's answer replaces the day, so until then the local list goes back as it was.
        if(isAdd) {
            eoDay.dayNotesArray.remove(dayNote);
        } else {
            eoDay.dayNotesArray.add(dayNote);
        }
        // The reply is parsed as an EODay and handled in onHttpSuccess.
        siteDayNotesRequest.setResultEntityType(EODay.class);
        FNHttpUtil.doRequest(this, siteDayNotesRequest);
    }

    @Override
    public String emptyPageText() {
        return getString(com.calvolia.zipshiftbook.activities.R.string.no_notes);
    }

    @Override
    public void onHttpSuccess(IHTTPReq httpReq, FNHttpResponse response) {

        // Only replies to the notes update are handled here; every other action falls through to
        // the base class.
        if("EOSiteDayNotes_updateNotes".equals(httpReq.actionId())) {
            eoDay = (EODay)response.resultObject();
            // Input and switch are reset only after the server accepts the change, so a failed
            // request keeps the typed note.
            noteInputView.setText("");
            isCriticalSwitch.setChecked(false);
            setListViewItems(dayNoteArray());
            willReloadBackScreen = true;

        } else {
            super.onHttpSuccess(httpReq, response);
        }
    }

    @Override
    protected void setAccessibility() {

    }
}
