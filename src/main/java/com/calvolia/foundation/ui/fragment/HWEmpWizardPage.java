/*
 * Keeps the rows list in step with the views in rowsView: addRow appends to both, and unchecking a
 * contact removes from both. Rows created from contacts are tracked by contact id, so unchecking a
 * contact removes exactly the row it created. Saving is incremental: requestQuery returns one
 * create request for the next row that has a name, skipping blank rows, and onAjaxComplete moves
 * sentRows past that row. A caller that alternates the two therefore walks the rows one request at
 * a time until requestQuery returns null.
 */
package com.calvolia.foundation.ui.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.ui.component.FNTextView;
import com.calvolia.foundation.R;
import com.calvolia.foundation.bean.BNEDeviceContact;
import com.calvolia.foundation.ui.adapter.ContactAdaptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The wizard's step that quick-adds the site's first employees: rows of name, e-mail and
 * employee id, typed or taken from the phone's contacts; each filled row is created as an
 * employee.
 */
public class HWEmpWizardPage extends HWWizardPage {

    /**
     * Request code passed along with the contacts permission request.
     */
    private static final int CONTACTS_PERMISSION = 11;

    private LinearLayout rowsView;
    private RecyclerView contactsView;
    /**
     * Rows in screen order; sentRows is an index into this list.
     */
    private final ArrayList<NewEmpObj> rows = new ArrayList<>();
    /**
     * Contacts currently checked, handed to ContactAdaptor each time the list is shown.
     */
    private final ArrayList<BNEDeviceContact> selectedContacts = new ArrayList<>();
    /**
     * Maps a contact id to the row that contact created, so unchecking removes that row and no
     * other.
     */
    private final Map<Integer, NewEmpObj> contactRows = new HashMap<>();
    /**
     * Index of the next row requestQuery examines; it only ever grows.
     */
    private int sentRows;
    /**
     * Row whose create request is outstanding; while it is non-null, onAjaxComplete counts the
     * reply against it.
     */
    private NewEmpObj pendingRow;

    @Override
    protected int fragmentLayout() {
        return R.layout.wizard_employees;
    }

    @Override
    protected void loadView() {
        rowsView = findViewById(R.id.empRows);
        contactsView = findViewById(R.id.contactList);
        contactsView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    protected void setClickListeners() {
        findViewById(R.id.addEmpRow).setOnClickListener(this);
        findViewById(R.id.fromContacts).setOnClickListener(this);
    }

    @Override
    protected void dataToView() {
        // When menuComp is null, the info text stays as laid out.
        if (menuComp != null) {
            ((FNTextView) findViewById(R.id.empInfoText)).setText(menuComp.getInfoText1());
        }
        // Starts over with one blank row each time data is shown, clearing views and rows together
        // so they stay in step.
        rowsView.removeAllViews();
        rows.clear();
        addRow();
    }

    @Override
    public void execute(View view) {
        if (view.getId() == R.id.addEmpRow) {
            addRow();
        } else if (view.getId() == R.id.fromContacts) {
            showContacts();
        }
    }

    private NewEmpObj addRow() {
        // Built from the row count before adding, so the first row gets 0, and its label is
        // formatted from the row's sequence.
        NewEmpObj row = new NewEmpObj(rows.size());
        View rowView = LayoutInflater.from(getActivity()).inflate(R.layout.wizard_emp_row, rowsView, false);
        row.empRowLabel = rowView.findViewById(R.id.empRowLabel);
        row.nameEditText = rowView.findViewById(R.id.empName);
        row.emailEditText = rowView.findViewById(R.id.empEmail);
        row.empIDEditText = rowView.findViewById(R.id.empID);
        row.empRowLabel.setText(getString(R.string.employee_row, row.sequence));
        // The tag lets findViewWithTag find this view from its row object when a contact is
        // unchecked.
        rowView.setTag(row);
        rowsView.addView(rowView);
        rows.add(row);
        return row;
    }

    /**
     * Lists the phone's contacts; a checked contact fills a new row, an unchecked one takes its
     * row away.
     */
    private void showContacts() {
        // Without the permission, this only asks for it and returns without listing the contacts.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CONTACTS}, CONTACTS_PERMISSION);
            return;
        }
        // Queries all contacts sorted by display name; the cursor goes straight to the adapter.
        Cursor cursor = getActivity().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_URI, ContactsContract.Contacts.LOOKUP_KEY},
                null, null, ContactsContract.Contacts.DISPLAY_NAME);
        contactsView.setAdapter(new ContactAdaptor(getActivity(), cursor, selectedContacts, (position, item, extra) -> {
            BNEDeviceContact contact = (BNEDeviceContact) item;
            // A checked contact gets a new row prefilled with its name and e-mail, and the
            // employee id is left for the user to type.
            if (contact.isSelected) {
                selectedContacts.add(contact);
                NewEmpObj row = addRow();
                row.nameEditText.setText(contact.getContactName());
                row.emailEditText.setText(contact.emailID);
                contactRows.put(contact.getId(), row);
            } else {
                // Matches by contact id rather than by object, and removes every match.
                for (Iterator<BNEDeviceContact> selected = selectedContacts.iterator(); selected.hasNext(); ) {
                    if (selected.next().getId() == contact.getId()) {
                        selected.remove();
                    }
                }
                // Only rows created from a contact are ever removed here, because typed rows never
                // enter contactRows.
                NewEmpObj row = contactRows.remove(contact.getId());
                if (row != null) {
                    rows.remove(row);
                    rowsView.removeView(rowsView.findViewWithTag(row));
                }
            }
        }));
        contactsView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isErrorOnPage() {
        // Any single row in error blocks the page; what counts as an error is decided by
        // NewEmpObj.isError.
        for (NewEmpObj row : rows) {
            if (row.isError()) {
                return true;
            }
        }
        return false;
    }

    /**
     * One filled row after the other, as NewEmpObj writes it.
     */
    @Override
    public FNHttpRequest requestQuery(View clickedView) {
        // Skips rows without a name and moves sentRows past them. For example, with rows named
        // "A", "" and "B" and sentRows at 0, the first call sends A. After its reply sentRows is
        // 1, so the next call skips row 1 and sends B.
        while (sentRows < rows.size()) {
            NewEmpObj row = rows.get(sentRows);
            if (isNonEmptyStr(row.name())) {
                pendingRow = row;
                FNHttpRequest request = FNHttpUtil.initPostRequest("RIBAdminBean_createEmployee", new FNView(clickedView), application().actionURLs("RIBAdminBean_createEmployee"));
                request.addRequest("objectHash", row.objectMap());
                request.setShowInfo(false);
                return request;
            }
            sentRows++;
        }
        // Null once every row has been sent or skipped.
        return null;
    }

    @Override
    public void onAjaxComplete(FNHttpResponse response, View sender) {
        // Advances only while a request from this page is outstanding, so a further completion for
        // the same row does not skip the next one.
        if (pendingRow != null) {
            pendingRow = null;
            sentRows++;
        }
    }
}
