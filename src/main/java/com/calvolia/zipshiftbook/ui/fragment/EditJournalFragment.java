/*
 * Shows one employee journal entry (an EOEmpEval) with its category, sub type, action, author,
 * date and description, and offers three tiles: add comments, attach files and share by email. The
 * entry and the BNEEmpJournal lookup bean arrive as parcelable arguments. dataToView fills the
 * views from them, using the bean to resolve type colors, type names and sub types. Results from
 * the comment and attachment screens, or from a finished upload, do two things: they replace the
 * entry's comment list or merge inserted and deleted files into its file detail list. They then
 * refresh the tile counts and set willReloadBackScreen so the previous screen reloads.
 */
package com.calvolia.zipshiftbook.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNTileView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.util.FNStringUtil;
import com.calvolia.foundation.bean.BNEComposeEmail;
import com.calvolia.foundation.entity.EOCommentDetail;
import com.calvolia.foundation.util.HWUtil;
import com.calvolia.hwcloudlib.entity.EOFile;
import com.calvolia.hwcloudlib.entity.EOFileDetail;
import com.calvolia.hwcloudlib.ui.AttachmentMainFragment;
import com.calvolia.zipshiftbook.activities.R;
import com.calvolia.zipshiftbook.bean.BNEEmpJournal;
import com.calvolia.zipshiftbook.entity.EOEmpEval;
import com.calvolia.zipshiftbook.entity.EOLkEmpEvalSubType;

import java.util.ArrayList;
import java.util.Iterator;

public class EditJournalFragment extends AttachmentMainFragment {

    /**
     * Lookup bean that maps the entry's type and sub type keys to display names and colors, and
     * holds the share recipients (managersAndSup) and the email flag.
     */
    private BNEEmpJournal bneEmpJournal;

    private FNTextView logCategory;

    /**
     * Files reported as added or removed by the latest attachment result or upload;
     * updateFileArray applies them to the entry's file detail list, and onActivityResult replaces
     * both lists rather than appending to them.
     */
    private ArrayList<EOFile> insertedFiles = new ArrayList<EOFile>();
    private ArrayList<EOFile> deletedFiles = new ArrayList<EOFile>();

    private FNTextView actionTaken;
    private FNTextView addedByInfo;
    private FNTileView addComments;
    private FNTileView attachFile;
    private View colorindicator;

    private FNTextView createdAtInfo;
    private FNTextView empName;
    /**
     * The journal entry shown here; dataToView returns early while it is null, but the click,
     * result and attachment methods use it directly, so they expect it to be set.
     */
    private EOEmpEval eoEmpEval;
    private FNUserImage image;
    private FNTextView logDescription;

    private FNTileView share;
    private FNTextView subTypeValue;

    @Override
    protected void getArgs() {
        // Both values are read from the fragment arguments under these keys; bneEmpJournal must be
        // present whenever eoEmpEval is, because dataToView dereferences it.
        bneEmpJournal = (BNEEmpJournal) getParcelable("bneEmpJournal");
        eoEmpEval = (EOEmpEval) getParcelable("eoEmpEval");
    }

    @Override
    protected void loadView() {
        logCategory = (FNTextView) findViewById(R.id.logCategory);
        // These ids are resolved from library modules' R classes rather than the app's own.
        empName = (FNTextView) findViewById(com.calvolia.hwcloudlib.R.id.empName);
        addedByInfo = (FNTextView) findViewById(R.id.addedByInfo);
        createdAtInfo = (FNTextView) findViewById(R.id.createdAtInfo);
        image = (FNUserImage) findViewById(com.calvolia.foundation.R.id.image);
        logDescription = (FNTextView) findViewById(R.id.logDescription);
        addComments = ((FNTileView) findViewById(R.id.addComments));
        share = (FNTileView) findViewById(R.id.share);
        attachFile = (FNTileView) findViewById(R.id.attachFile);
        subTypeValue = (FNTextView) findViewById(R.id.subCategory);
        actionTaken = (FNTextView) findViewById(R.id.actionTaken);
        colorindicator = findViewById(R.id.colorindicator);
    }

    @Override
    protected void setClickListeners() {
        // The execute method below switches on these same three view ids.
        addComments.setOnClickListener(this);
        attachFile.setOnClickListener(this);
        share.setOnClickListener(this);
    }

    /**
     * Gives each tile its icon, title and title color; only the share tile hides its count field,
     * while the comment and file tiles receive counts in dataToView.
     */
    private void loadTileView() {
        addComments.changeDirection(0);
        addComments.setImageResource(R.drawable.add_comment);
        addComments.setTitle(R.string.add_comments);
        addComments.setTitleColor(R.color.text_color);

        attachFile.changeDirection(0);
        attachFile.setImageResource(com.calvolia.hwcloudlib.R.drawable.attach_photo);
        attachFile.setTitle(com.calvolia.foundation.R.string.attach_files);
        attachFile.setTitleColor(R.color.text_color);

        share.changeDirection(0);
        share.setImageResource(R.drawable.share);
        share.setTitle(com.calvolia.hwcloudlib.R.string.share);
        share.setTitleColor(R.color.text_color);
        share.hideCountField();
    }

    @Override
    protected void dataToView() {
        // Without an entry nothing is bound and the views keep their layout defaults.
        if (eoEmpEval == null) return;
        // The entry's type key picks one color that is used for both the side indicator and the
        // category text.
        colorindicator.setBackgroundColor(bneEmpJournal.getEmpEvalColor(eoEmpEval.eoAltaEmpEvalType));
        empName.setText(eoEmpEval.eoEmpSiteMain_eoEmpMain_title);
        image.setURL(eoEmpEval.eoEmpSiteMain_eoEmpMain_objUrl, eoEmpEval.eoEmpSiteMain_eoEmpMain_title);
        logCategory.setText(bneEmpJournal.getEmpEvalType(eoEmpEval.eoAltaEmpEvalType).textDescription);
        logCategory.setTextColor(bneEmpJournal.getEmpEvalColor(eoEmpEval.eoAltaEmpEvalType));
        addedByInfo.setText(eoEmpEval.createdByMap.getTitle());
        actionTaken.setText(" " + eoEmpEval.eoLkEmpEvalAction_actionName);
        createdAtInfo.setText(eoEmpEval.getCreatedAt());
        // The description view is made visible only when there is text; otherwise its visibility
        // is left as the layout sets it.
        if (!isEmptyStr(eoEmpEval.textDescription)) {
            logDescription.setText(eoEmpEval.textDescription);
            logDescription.setVisibility(View.VISIBLE);
        }
        addComments.setCount(eoEmpEval.eoEmpEvalCommentDetailArray.size());
        attachFile.setCount(attachmentCount());
        // The sub type line appears only when the bean resolves the entry's sub type key; a
        // description Late, for example, gives the text_for string followed by " Late".
        EOLkEmpEvalSubType empEvalSubType = bneEmpJournal.getEvalSubType(eoEmpEval.eoLkEmpEvalSubType);
        if (empEvalSubType != null) {
            subTypeValue.setVisibility(View.VISIBLE);
            subTypeValue.setText(getString(R.string.text_for).concat(" ").concat(empEvalSubType.textDescription));
        }

        loadTileView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data changes nothing, though the super call has already run.
        if (data == null) return;
        Bundle bundle = data.getExtras();
        // 510: returned from the attachment screen, 401: returned from the comment screen
        if (resultCode == FILES_RESULT) {
            // Missing lists fall back to empty lists so updateFileArray can always iterate them;
            // the comment list is replaced only when the result carries one.
            ArrayList<EOFile> insertedFileArray = bundle.getParcelableArrayList("insertedFileArray") != null ? bundle.<EOFile>getParcelableArrayList("insertedFileArray") : new ArrayList<EOFile>();
            deletedFiles = data.getSerializableExtra("deletedFileArray") != null ? bundle.<EOFile>getParcelableArrayList("deletedFileArray") : new ArrayList<EOFile>();
            if (insertedFileArray != null) insertedFiles = insertedFileArray;
            if (data.getSerializableExtra("commentDetailArray") != null) {
                eoEmpEval.eoEmpEvalCommentDetailArray = bundle.<EOCommentDetail>getParcelableArrayList("commentDetailArray");
                addComments.setCount(eoEmpEval.eoEmpEvalCommentDetailArray.size());
            }
            // Applies the new file lists to the entry and refreshes the file count; the flag marks
            // the previous screen for reload.
            updateFileArray();
            willReloadBackScreen = true;
        } else if (resultCode == 401) {
            updateEOEmpEval(data);
            willReloadBackScreen = true;
        }
    }

    /**
     * Takes the comment list from the entity stored under "data" in the returned response and
     * refreshes the comment count; nothing changes when no response is attached.
     */
    private void updateEOEmpEval(Intent data) {
        FNHttpResponse response = data.getParcelableExtra("messageReponse");
        if (response != null) {
            EOEmpEval empEval = response.extraObjectForKey(EOEmpEval.class, "data");
            eoEmpEval.eoEmpEvalCommentDetailArray = empEval.eoEmpEvalCommentDetailArray;
            addComments.setCount(eoEmpEval.eoEmpEvalCommentDetailArray.size());
        }
    }

    @Override
    public void execute(View view) {
        switch (view.getId()) {
            // Opens the comment screen with the current comment list and the entry's key as header
            // key.
            case R.id.addComments:
                Bundle bundle = new Bundle();
                bundle.putString("headerTxt", FNStringUtil.getStringForID(R.string.add_comment));
                bundle.putParcelableArrayList("commentDetailArray", eoEmpEval.eoEmpEvalCommentDetailArray);
                bundle.putLong("headerPk", eoEmpEval.primaryKey);
                updateFragment(new AddCommentFragment(), bundle);
                break;
            case R.id.attachFile:
                openFilePicker();
                break;
            case R.id.share:
                // Sharing needs at least one manager or supervisor as recipient; with none, an
                // error is shown and no mail screen opens.
                if (bneEmpJournal.managersAndSup == null || bneEmpJournal.managersAndSup.size() == 0) {
                    showErrorIndicator(R.string.no_emp_present);
                    return;
                }
                String body = getString(R.string.journalShareMsg, bneEmpJournal.getEmpEvalType(eoEmpEval.eoAltaEmpEvalType).textDescription);
                String chooserTitle = FNStringUtil.getStringForID(com.calvolia.hwcloudlib.R.string.share) + " " + bneEmpJournal.getEmpEvalType(eoEmpEval.eoAltaEmpEvalType).textDescription;
                // The compose bean gets the recipients, a key string, the email flag, the entry's
                // key and the body; the five display strings and the subject carry the employee,
                // author, date, sub type and action.
                BNEComposeEmail bneComposeEmail = new BNEComposeEmail(bneEmpJournal.managersAndSup, "EOEmpEval_shareEval", bneEmpJournal.enableEmailFlag, Long.valueOf(eoEmpEval.primaryKey), body);
                bneComposeEmail.displayString1 = eoEmpEval.eoEmpSiteMain_eoEmpMain_title;
                bneComposeEmail.displayString2 = eoEmpEval.createdByMap.getTitle();
                bneComposeEmail.displayString3 = eoEmpEval.getCreatedAt();
                bneComposeEmail.displayString4 = eoEmpEval.eoLkEmpEvalSubType_textDescription;
                bneComposeEmail.displayString5 = eoEmpEval.eoLkEmpEvalAction_actionName;
                bneComposeEmail.setSubject(eoEmpEval.shareSubject(bneEmpJournal.getEmpEvalType(eoEmpEval.eoAltaEmpEvalType).textDescription));
                HWUtil.openComposeMailFragment(this, bneComposeEmail, chooserTitle);
                break;
        }
    }

    private void updateFileArray() {
        // Each inserted file is wrapped in a new EOFileDetail, reusing the file's detail key when
        // it has one, and appended, so a file reported twice is added twice.
        for (EOFile file : insertedFiles) {
            EOFileDetail eoFileDetail = new EOFileDetail();
            eoFileDetail.eoFile = file;
            if (file.eoFileDetailPrimaryKey != null)
                eoFileDetail.primaryKey = file.eoFileDetailPrimaryKey;
            eoEmpEval.eoEmpEvalFileDetailArray.add(eoFileDetail);
        }
        // For each deleted file the inner loop stops after the first detail whose file key
        // matches.
        for (EOFile eoFile : deletedFiles) {
            for (Iterator<EOFileDetail> iterator = eoEmpEval.eoEmpEvalFileDetailArray.iterator(); iterator.hasNext(); ) {
                EOFileDetail empEvalFileDetail = iterator.next();
                if (empEvalFileDetail.eoFile.primaryKey == eoFile.primaryKey) {
                    iterator.remove();
                    eoEmpEval.eoEmpEvalFileDetailArray.remove(empEvalFileDetail);
                    break;
                }
            }
        }
        // The file tile count is the size of the updated detail list.
        attachFile.setCount(attachmentCount());
    }

    private int attachmentCount() {
        return eoEmpEval.eoEmpEvalFileDetailArray.size();
    }

    @Override
    protected void onUploadFinish(ArrayList<EOFile> completedFiles, ArrayList<EOCommentDetail> commentDetails) {
        filterEOFileArray(completedFiles, insertedFiles, deletedFiles);
        if (commentDetails != null) {
            eoEmpEval.eoEmpEvalCommentDetailArray = commentDetails;
            addComments.setCount(eoEmpEval.eoEmpEvalCommentDetailArray.size());
        }
        updateFileArray();
        willReloadBackScreen = true;
    }

    @Override
    protected void setAccessibility() {
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.edit_journal;
    }

    @Override
    protected Long attachmentHeaderPk() {
        return eoEmpEval.primaryKey;
    }

    @Override
    protected Class<?> attachmentEntity() {
        return EOEmpEval.class;
    }

    @Override
    protected String attachmentMID() {
        return null;
    }

    @Override
    protected ArrayList<EOFile> eoFileArray() {
        // The file list handed to the base class comes from the entry's own eoFileArray().
        return eoEmpEval.eoFileArray();
    }

    @Override
    protected void onUploadFinishResult(FNHttpResponse response) {
    }
}
