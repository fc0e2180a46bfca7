/*
 * files is the list on screen. inserted and deleted collect the changes made here, and comments
 * keeps the latest comments from a record update; back returns all of them. Add starts the picker
 * through AttachmentMainFragment, and the picked files come back in updateOnResult, where the
 * handler uploads them. changed() applies every result to the lists. Without a headerPk the record
 * is unsaved, so removal stays local and uploads are not linked; with one, the handler updates the
 * record before the list changes.
 */
package com.calvolia.hwcloudlib.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.android.foundation.filepicker.FNFilePicker;
import com.android.foundation.ui.component.FNButton;
import com.calvolia.foundation.entity.EOCommentDetail;
import com.calvolia.foundation.ui.base.HWFragment;
import com.calvolia.hwcloudlib.R;
import com.calvolia.hwcloudlib.entity.EOFile;
import com.calvolia.hwcloudlib.handler.BNEFileHandler;

import java.util.ArrayList;

/**
 * The attachment list of a record: its files by name (a tap opens one at its address), a cross
 * that removes one, and Add, which picks more. A saved record is updated at once; back hands the
 * changes to the record's page with result code 510.
 */
public class AttachmentListFragment extends HWFragment {

    private ArrayList<EOFile> files;
    private final ArrayList<EOFile> inserted = new ArrayList<>();
    private final ArrayList<EOFile> deleted = new ArrayList<>();
    private ArrayList<EOCommentDetail> comments;
    private BNEFileHandler handler;

    @Override
    protected int fragmentLayout() {
        return R.layout.fnlistview_layout;
    }

    @Override
    protected void getArgs() {
        // If getArgs runs again, the list edited here is kept instead of being reset from the
        // arguments.
        if (files == null) {
            files = new ArrayList<>(getParcelableArrayList("eoFileArray"));
        }
        // A missing "headerPk" key gives null, which marks the record as unsaved for both the
        // handler and execute.
        handler = BNEFileHandler.handler((Class<?>) getArguments().getSerializable("entity"), getArgsString("mid"),
                getArguments().containsKey("headerPk") ? getArgsLong("headerPk") : null);
    }

    @Override
    protected void loadView() {
        findViewById(R.id.footerLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.cancelButton).setVisibility(View.GONE);
        FNButton add = findViewById(R.id.submitButton);
        add.setText(R.string.add);
        add.setOnClickListener(this);
    }

    @Override
    protected void dataToView() {
        loadAltaListView(R.layout.tag_row, files, false, false);
    }

    @Override
    public void createRow(View row, Object item) {
        EOFile file = (EOFile) item;
        ((TextView) row.findViewById(R.id.tagName)).setText(file.fileName);
        // A tap hands the file's address to whatever app views it.
        row.setOnClickListener(view -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(file.fileUrl))));
        View remove = row.findViewById(R.id.deleteTag);
        remove.setVisibility(View.VISIBLE);
        // The file rides on the cross so execute knows which row was tapped.
        remove.setTag(file);
        remove.setOnClickListener(this);
    }

    @Override
    public boolean isConfirmationAction(View view) {
        // Only the cross asks for confirmation; Add acts at once.
        return view.getId() == R.id.deleteTag;
    }

    @Override
    public void execute(View view) {
        if (view.getId() == R.id.submitButton) {
            AttachmentMainFragment.pickFiles(getLifecycleActivity());
            return;
        }
        // Any view other than Add is a row's cross.
        EOFile file = (EOFile) view.getTag();
        if (handler.headerPk == null) {
            changed(null, file, null);
        } else {
            // The linked files in the answer are ignored; only the record's comments are kept.
            handler.remove(file, (response, linked, recordComments) -> changed(null, file, recordComments));
        }
    }

    @Override
    public void updateOnResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FNFilePicker.PICK_REQUEST && resultCode == Activity.RESULT_OK) {
            // For a saved record the callback gets the update answer's files with their link keys,
            // so those keys end up in inserted.
            handler.uploadPicked(getLifecycleActivity(), data, (response, uploaded, recordComments) -> changed(uploaded, null, recordComments));
        }
    }

    private void changed(ArrayList<EOFile> added, EOFile removed, ArrayList<EOCommentDetail> recordComments) {
        if (added != null) {
            files.addAll(added);
            inserted.addAll(added);
        }
        if (removed != null) {
            files.remove(removed);
            deleted.add(removed);
        }
        if (recordComments != null) {
            comments = recordComments;
        }
        setListViewItems(files);
    }

    @Override
    public boolean onBackPressed() {
        // With no changes nothing is handed back.
        if (inserted.isEmpty() && deleted.isEmpty()) {
            return true;
        }
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("insertedFileArray", inserted);
        intent.putParcelableArrayListExtra("deletedFileArray", deleted);
        if (comments != null) {
            intent.putParcelableArrayListExtra("commentDetailArray", comments);
        }
        return reloadBackScreen(intent, AttachmentMainFragment.FILES_RESULT);
    }
}
