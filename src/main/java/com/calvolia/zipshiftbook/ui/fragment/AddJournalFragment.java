/*
 * Provides the screen for adding a journal entry about one employee: the arguments supply the
 * employee, a journal bean and an evaluation type looked up by the "addType" id. Type and action
 * choices come from lists built lazily from that bean and are picked through selection popups,
 * which store the first picked item in selectedType and selectedAction. Attached files are
 * gathered in insertedFiles from upload callbacks and file-picker results. Saving validates the
 * three inputs, posts them with the file keys, and leaves the screen once the request succeeds.
 */
package com.calvolia.zipshiftbook.ui.fragment;

import android.content.Intent;
import android.view.View;

import com.android.foundation.entity.FNView;
import com.android.foundation.factory.FNResponseUtilFactory;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNDropDown;
import com.android.foundation.ui.component.FNEditText;
import com.android.foundation.ui.component.FNSelectionPopup;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNTileView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.ui.model.FNUIEntity;
import com.android.foundation.util.FNStringUtil;
import com.calvolia.foundation.entity.EOCommentDetail;
import com.calvolia.foundation.entity.EOEmpMain;
import com.calvolia.hwcloudlib.entity.EOFile;
import com.calvolia.hwcloudlib.ui.AttachmentMainFragment;
import com.calvolia.zipshiftbook.activities.R;
import com.calvolia.zipshiftbook.bean.BNEEmpJournal;
import com.calvolia.zipshiftbook.entity.EOAltaEmpEvalType;
import com.calvolia.zipshiftbook.entity.EOEmpEval;
import com.calvolia.zipshiftbook.entity.EOLkEmpEvalAction;
import com.calvolia.zipshiftbook.entity.EOLkEmpEvalSubType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AddJournalFragment extends AttachmentMainFragment {
    private BNEEmpJournal bneEmpJournal;
    private EOEmpMain eoEmpMain;
    private FNEditText commentBox;
    private FNUserImage empImg;
    private FNTileView attachFile;
    private FNDropDown typeDropDown;
    private FNDropDown actionDropDown;
    private FNButton saveBttn;
    private FNButton cancelBttn;
    /**
     * Resolved in getArgs and needed by the list builders, the request body and the success
     * message.
     */
    private EOAltaEmpEvalType altaEmpEvalType;
    private EOLkEmpEvalSubType selectedType;
    private EOLkEmpEvalAction selectedAction;
    /**
     * Cached popup list; null means it has not been built yet, and after a popup closes it holds
     * the list that popup returned.
     */
    private List<FNUIEntity> typeArray;
    private List<FNUIEntity> empEvalActionList;
    /**
     * Shared by the upload callback, the picker result, the request payload and the count badge;
     * it is final so every caller works on this one list.
     */
    private final ArrayList<EOFile> insertedFiles = new ArrayList();

    @Override
    protected int fragmentLayout() {
        return R.layout.add_journal;
    }

    @Override
    protected void getArgs() {
        String type = getArgsString("addType");
        eoEmpMain = (EOEmpMain) getParcelable("eoEmpMain");
        bneEmpJournal = (BNEEmpJournal) getParcelable("bneEmpJournal");
        // Must run before getType, getActions or addJournal, which all read altaEmpEvalType.
        altaEmpEvalType = bneEmpJournal.getEmpEvalTypeForID(type);
    }

    @Override protected void loadView() {
        commentBox = (FNEditText) findViewById(R.id.commentBoxAll);
        typeDropDown = (FNDropDown) findViewById(R.id.selectType);
        actionDropDown = (FNDropDown) findViewById(R.id.selectAction);
        empImg = (FNUserImage) findViewById(com.calvolia.hwcloudlib.R.id.empImg);
        attachFile = (FNTileView) findViewById(R.id.attachFile);
        saveBttn = (FNButton) findViewById(R.id.submitButton);
        cancelBttn = (FNButton) findViewById(R.id.cancelButton);
    }

    @Override protected void setAccessibility() {

    }

    @Override protected void setClickListeners() {
        typeDropDown.setOnClickListener(this);
        actionDropDown.setOnClickListener(this);
        attachFile.setOnClickListener(this);
        saveBttn.setOnClickListener(this);
        cancelBttn.setOnClickListener(this);
    }

    @Override protected void dataToView() {
        ((FNTextView) findViewById(R.id.selectEmployee)).setText(eoEmpMain.getTitle());

        // Re-applies choices already kept in fields, so a later call to dataToView still shows the
        // picked type and action.
        if (selectedType != null) {
            typeDropDown.setSelectedObject(selectedType, selectedType.textDescription);
        }

        if (selectedAction != null) {
            actionDropDown.setSelectedObject(selectedAction, selectedAction.actionName);
        }

        if (eoEmpMain != null) {
            empImg.setURL(eoEmpMain.objUrl, eoEmpMain.getTitle());
        }

        attachFile.changeDirection(0);
        attachFile.setImageResource(com.calvolia.hwcloudlib.R.drawable.attach_photo);
        attachFile.setTitle(com.calvolia.foundation.R.string.attach_files);
        attachFile.setTitleColor(R.color.text_color);
        attachFile.setTitleTextFontSize(com.calvolia.foundation.R.dimen._14dp);
        showAttachmentCount();

        saveBttn.setText(com.calvolia.zipchitchatlib.R.string.save);
        cancelBttn.setText(com.calvolia.hwcloudlib.R.string.cancel);
    }

    /**
     * The badge appears only when files exist, so three files show 3 and an empty list hides the
     * field.
     */
    private void showAttachmentCount() {
        if (insertedFiles.size() > 0)
            attachFile.setCount(insertedFiles.size());
        else
            attachFile.hideCountField();
    }

    /**
     * Every control registered in setClickListeners routes here, and the view id selects the
     * action; unknown ids do nothing.
     */
    @Override public void execute(View view) {
        int id = view.getId();

        if (id == R.id.selectType)
            showType();
        else if (id == R.id.selectAction)
            showAction();
        else if (id == R.id.submitButton)
            addJournal(view);
        else if (id == R.id.cancelButton)
            getHostActivity().onBackPressed();
        else if (id == R.id.attachFile)
            openFilePicker();
    }

    /**
     * Built once and then reused; if the bean or the type is missing, the list stays empty.
     * Inactive subtypes are skipped, and each entity keeps its subtype in tag so setType can cast
     * it back.
     */
    private List<FNUIEntity> getType() {
        ArrayList<EOLkEmpEvalSubType> subTypeArray;
        if (typeArray == null) {
            typeArray = new ArrayList();
            if (bneEmpJournal != null && altaEmpEvalType != null) {
                subTypeArray = bneEmpJournal.getEmpEvalSubType(altaEmpEvalType.primaryKey);
            } else
                subTypeArray = new ArrayList<>();

            for (EOLkEmpEvalSubType subType : subTypeArray) {

                if (!subType.isActive) continue;

                FNUIEntity entity = new FNUIEntity();
                entity.setPrimaryKey(subType.primaryKey);
                entity.setDetail1(subType.textDescription);
                entity.tag = subType;
                typeArray.add(entity);
            }
        }

        return typeArray;
    }

    /**
     * Only the first selected entity is used; an empty selection leaves the previous type
     * unchanged.
     */
    private void setType(List<FNUIEntity> entities) {
        if (isEmpty(entities))
            return;

        FNUIEntity entity = entities.get(0);
        selectedType = (EOLkEmpEvalSubType) entity.tag;
        typeDropDown.setSelectedObject(selectedType, selectedType.textDescription);
    }

    private void showType() {

        FNSelectionPopup popup = new FNSelectionPopup(getHostActivity(), getType(), true) {
            @Override public void onDismiss(List<FNUIEntity> selectedArray, List<FNUIEntity> oldSelectedArray, List<FNUIEntity> properArray) {
                // Storing the popup's list means the next getType call returns it instead of
                // rebuilding.
                typeArray = properArray;
                setType(selectedArray);
            }
        };
        popup.setHeaderTitle(FNStringUtil.getStringForID(R.string.enterType));
        popup.show();
    }


    private void showAction() {

        FNSelectionPopup popup = new FNSelectionPopup(getHostActivity(), getActions(), true) {
            @Override public void onDismiss(List<FNUIEntity> selectedArray, List<FNUIEntity> oldSelectedArray, List<FNUIEntity> properArray) {
                empEvalActionList = properArray;
                setAction(selectedArray);
            }
        };
        popup.setHeaderTitle(FNStringUtil.getStringForID(R.string.enterAction));
        popup.show();
    }

    /**
     * Works like getType, except that no action is filtered out.
     */
    public List<FNUIEntity> getActions() {
        if (empEvalActionList == null) {
            empEvalActionList = new ArrayList();

            ArrayList<EOLkEmpEvalAction> actionArray;
            if (bneEmpJournal != null && altaEmpEvalType != null) {
                actionArray = bneEmpJournal.getEmpEvalActions(altaEmpEvalType.primaryKey);
            } else
                actionArray = new ArrayList<>();

            for (EOLkEmpEvalAction action : actionArray) {
                FNUIEntity entity = new FNUIEntity();
                entity.setPrimaryKey(action.primaryKey);
                entity.setDetail1(action.actionName);
                entity.tag = action;
                empEvalActionList.add(entity);
            }
        }
        return empEvalActionList;
    }

    private void setAction(List<FNUIEntity> entities) {
        // An empty selection keeps the previous action.
        if (entities.size() == 0) return;
        FNUIEntity entity = entities.get(0);
        selectedAction = (EOLkEmpEvalAction) entity.tag;
        actionDropDown.setSelectedObject(selectedAction, selectedAction.actionName);
    }

    /**
     * Runs only after validate has passed, so selectedType and selectedAction are non-null when
     * their keys are read.
     */
    private void addJournal(View view) {
        if (!validate()) return;

        // The same action name serves as the request id and as the key for the URL lookup.
        FNHttpRequest request = FNHttpUtil.initPostRequest("RIBRedBookBean_addEOEmpEval", new FNView(view), application().actionURLs("RIBRedBookBean_addEOEmpEval"));
        request.addToObjectHash("eoLkEmpEvalAction", selectedAction.primaryKey);
        request.addToObjectHash("eoAltaEmpEvalType", altaEmpEvalType.primaryKey);
        request.addToObjectHash("eoLkEmpEvalSubType", selectedType.primaryKey);
        request.addToObjectHash("textDescription", getTextFromView(commentBox));
        request.addToObjectHash("eoEmpMain", eoEmpMain.primaryKey);
        request.addToObjectHash("eoEmpEvalFileDetailArray", eoFileDetailArray());
        request.setResultEntityType(EOEmpEval.class);
        String msg = getString(R.string.journalAddedMsg, altaEmpEvalType.textDescription);
        // Registers the success text under this request's action id, with the type's description
        // filled into the format string.
        FNResponseUtilFactory.util().addToMap(request.actionId(), msg);

        FNHttpUtil.doRequest(new IHttpCallback() {
            @Override public void onHttpMsgDlgDismiss(IHTTPReq req, FNHttpResponse response) {
                // After an error dialog is dismissed the user stays here to retry; otherwise the
                // screen closes.
                if (response.isError()) return;
                getHostActivity().onBackPressed();
            }

            @Override public void onHttpSuccess(IHTTPReq req, FNHttpResponse response) {
                getHostActivity().onBackPressed();
            }
        }, request);
    }

    /**
     * Checks run in a fixed order: type, then action, then comment. Only the first missing input
     * shows its error.
     */
    private boolean validate() {
        if (selectedType == null) {
            showErrorIndicator(R.string.enterType);
            return false;
        }

        if (selectedAction == null) {
            showErrorIndicator(R.string.enterAction);
            return false;
        }

        if (isEmptyView(commentBox)) {
            showErrorIndicator(R.string.enterdescreption);
            return false;
        }

        return true;
    }

    /**
     * Builds {"insertedObject": [{"eoFile": key}, ...]}; two files give two inner maps, and no
     * files give an empty list that is still sent.
     */
    private Map<String, Object> eoFileDetailArray() {
        ArrayList<Map<String, Object>> empEvalFileArray = new ArrayList<>();
        for (EOFile eoFile : insertedFiles) {
            Map<String, Object> map = new HashMap();
            map.put("eoFile", eoFile.primaryKey());
            empEvalFileArray.add(map);
        }

        Map<String, Object> fileArray = new HashMap<>();
        fileArray.put("insertedObject", empEvalFileArray);
        return fileArray;
    }

    /**
     * Only FILES_RESULT results are handled. A missing extra counts as an empty list, so additions
     * and deletions can each arrive alone.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == FILES_RESULT) {
            ArrayList<EOFile> insertedFileArray;
            ArrayList<EOFile> deletedFileArray;
            if (data.getSerializableExtra("insertedFileArray") != null)
                insertedFileArray = (ArrayList<EOFile>) data.getSerializableExtra("insertedFileArray");
            else
                insertedFileArray = new ArrayList<>();
            if (data.getSerializableExtra("deletedFileArray") != null)
                deletedFileArray = (ArrayList<EOFile>) data.getSerializableExtra("deletedFileArray");
            else
                deletedFileArray = new ArrayList<>();

            // New files are added to the end, after any already kept from earlier results or
            // uploads.
            if (insertedFileArray != null && insertedFileArray.size() > 0)
                insertedFiles.addAll(insertedFileArray);

            // Drop each reported deleted file from the inserted list
            for (EOFile deletedVal : deletedFileArray) {
                Iterator<EOFile> iterator = insertedFiles.iterator();
                for (; iterator.hasNext(); ) {
                    EOFile inserted = iterator.next();
                    // The break removes at most one entry per deleted file. For example, inserted
                    // [A, B] with deleted [A] leaves [B] and a badge of 1.
                    if (inserted.primaryKey == deletedVal.primaryKey) {
                        iterator.remove();
                        break;
                    }
                }
            }

            showAttachmentCount();
        }
    }

    /**
     * Uploaded files go to the inherited filterEOFileArray together with insertedFiles; the badge
     * is refreshed even when nothing was uploaded.
     */
    @Override protected void onUploadFinish(ArrayList<EOFile> files, ArrayList<EOCommentDetail> commentDetails) {
        if (!isEmpty(files))
            filterEOFileArray(files, insertedFiles, null);

        showAttachmentCount();
    }

    /**
     * Settings for the attachment base class: no entity class, the "StaffJournals" module id, and
     * no header key.
     */
    @Override protected Class<?> attachmentEntity() {
        return null;
    }

    @Override protected String attachmentMID() {
        return "StaffJournals";
    }

    @Override protected Long attachmentHeaderPk() {
        return null;
    }

    /**
     * Returns the live list rather than a copy, so the base class sees the same files that
     * addJournal sends.
     */
    @Override protected ArrayList<EOFile> eoFileArray() {
        return insertedFiles;
    }

    @Override protected void onUploadFinishResult(FNHttpResponse response) {

    }
}
