package com.calvolia.hwcloudlib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.foundation.filepicker.FNFilePicker;
import com.android.foundation.httpworker.FNHttpResponse;
import com.calvolia.foundation.entity.EOCommentDetail;
import com.calvolia.foundation.ui.base.HWFragment;
import com.calvolia.hwcloudlib.R;
import com.calvolia.hwcloudlib.entity.EOFile;
import com.calvolia.hwcloudlib.handler.BNEFileHandler;

import java.util.ArrayList;

/**
 * Base of a record's page with attachments. While the record has no files, attaching opens the
 * file picker at once and the uploaded files reach onUploadFinish; otherwise it opens the
 * record's attachment list, which hands its changes back with result code 510
 * (insertedFileArray, deletedFileArray and, when the server sent them, commentDetailArray).
 */
public abstract class AttachmentMainFragment extends HWFragment {

    public static final int FILES_RESULT = 510;

    /**
     * The record's files.
     */
    protected abstract ArrayList<EOFile> eoFileArray();

    /**
     * The record's class, null while it is not saved; BNEFileHandler picks its actions by it.
     */
    protected abstract Class<?> attachmentEntity();

    protected abstract Long attachmentHeaderPk();

    protected abstract String attachmentMID();

    protected abstract void onUploadFinish(ArrayList<EOFile> files, ArrayList<EOCommentDetail> comments);

    protected abstract void onUploadFinishResult(FNHttpResponse response);

    public void openFilePicker() {
        if (isEmpty(eoFileArray())) {
            pickFiles(getLifecycleActivity());
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("headerTxt", getString(R.string.attach_files));
        bundle.putParcelableArrayList("eoFileArray", eoFileArray());
        bundle.putSerializable("entity", attachmentEntity());
        bundle.putString("mid", attachmentMID());
        if (attachmentHeaderPk() != null) {
            bundle.putLong("headerPk", attachmentHeaderPk());
        }
        updateFragment(new AttachmentListFragment(), bundle);
    }

    static void pickFiles(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        activity.startActivityForResult(intent, FNFilePicker.PICK_REQUEST);
    }

    @Override
    public void updateOnResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FNFilePicker.PICK_REQUEST && resultCode == Activity.RESULT_OK) {
            BNEFileHandler.handler(attachmentEntity(), attachmentMID(), attachmentHeaderPk()).uploadPicked(getLifecycleActivity(), data,
                    (response, files, comments) -> {
                        onUploadFinishResult(response);
                        onUploadFinish(files, comments);
                    });
        }
    }

    /**
     * Puts an upload's files into the page's lists. With a deleted list the two lists are one
     * batch and are emptied first; without one, inserted is the record's own list and gains the
     * files it does not hold yet.
     */
    protected void filterEOFileArray(ArrayList<EOFile> files, ArrayList<EOFile> inserted, ArrayList<EOFile> deleted) {
        if (deleted != null) {
            deleted.clear();
            inserted.clear();
        }
        for (EOFile file : files) {
            boolean held = false;
            for (EOFile insertedFile : inserted) {
                held |= insertedFile.primaryKey == file.primaryKey;
            }
            if (!held) {
                inserted.add(file);
            }
        }
    }
}
