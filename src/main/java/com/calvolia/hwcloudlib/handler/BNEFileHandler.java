package com.calvolia.hwcloudlib.handler;

import android.content.Context;
import android.content.Intent;

import com.android.foundation.entity.FNView;
import com.android.foundation.filepicker.FNFilePicker;
import com.android.foundation.filepicker.listener.FilePickerCallback;
import com.android.foundation.filepicker.model.MediaFile;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.calvolia.foundation.HWObject;
import com.calvolia.foundation.entity.EOCommentDetail;
import com.calvolia.hwcloudlib.R;
import com.calvolia.hwcloudlib.entity.EOFile;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The files of one record: uploads picked files to the app's server, which keeps them, then links
 * them to a saved record, or unlinks one, through the record's update action. The app's subclass,
 * named by the file_handler string, picks the keys and actions for each kind of record.
 */
public class BNEFileHandler extends HWObject {

    public static final String UPLOAD_ACTION = "EOFile_uploadFiles";

    /**
     * Told the files uploaded (with their link keys once linked) or unlinked, and the record's
     * comments when its update answer carries them.
     */
    public interface Callback {
        void onFinish(FNHttpResponse response, ArrayList<EOFile> files, ArrayList<EOCommentDetail> comments);
    }

    /**
     * The record's class; null while the record is not saved.
     */
    public Class entity;
    /**
     * The module the files belong to, such as "Log".
     */
    public String mid;
    public Long headerPk;

    public static BNEFileHandler handler(Class<?> entity, String mid, Long headerPk) {
        BNEFileHandler handler = (BNEFileHandler) FNObjectUtil.objectForClass(FNStringUtil.getStringForID(R.string.file_handler));
        handler.entity = entity;
        handler.mid = mid;
        handler.headerPk = headerPk;
        return handler;
    }

    /**
     * The key of the record's comments in its update answer.
     */
    public String commentArrayKey() {
        return null;
    }

    /**
     * The key of the record's file links, such as eoLogFileDetailArray beside
     * eoLogCommentDetailArray.
     */
    protected String fileArrayKey() {
        return commentArrayKey().replace("Comment", "File");
    }

    /**
     * The record's update action that unlinks a file.
     */
    protected String entityUpdateActionId() {
        return null;
    }

    /**
     * The record's update action that links the files just uploaded.
     */
    public String postUploadActionID() {
        return entityUpdateActionId();
    }

    /**
     * How the upload's answer reads: the stored files. Uploads here always go through the app's
     * server, with its session header.
     */
    public Type uploadResultEntity(boolean addHttpHeader) {
        return new TypeToken<ArrayList<EOFile>>() {
        }.getType();
    }

    /**
     * Reads the files a picker handed back and uploads them.
     */
    public void uploadPicked(Context context, Intent data, Callback callback) {
        FNFilePicker.getPickedFiles(context, data, new FilePickerCallback() {
            @Override
            public void onSuccess(ArrayList<MediaFile> files) {
                upload(files, callback);
            }

            @Override
            public void onError() {
                FNUIUtil.showErrorIndicator(FNStringUtil.getStringForID(R.string.file_not_read));
            }
        });
    }

    public void upload(List<MediaFile> files, Callback callback) {
        ArrayList<Map<String, Object>> contents = new ArrayList<>();
        for (MediaFile file : files) {
            Map<String, Object> content = new HashMap<>();
            content.put("fileName", file.name);
            content.put("fileType", file.mimeType);
            content.put("content", file.getEncodedString());
            contents.add(content);
        }
        FNHttpRequest request = FNHttpUtil.initPostRequest(UPLOAD_ACTION, new FNView(UPLOAD_ACTION, "Attachment"), application().actionURLs(UPLOAD_ACTION));
        request.addToObjectHash("mid", mid);
        request.addToObjectHash("files", contents);
        request.setResultEntityType(uploadResultEntity(true));
        FNHttpUtil.doRequest((req, response) -> {
            ArrayList<EOFile> uploaded = (ArrayList<EOFile>) response.resultObject();
            if (headerPk == null) {
                callback.onFinish(response, uploaded, null);
            } else {
                updateRecord(postUploadActionID(), uploaded, new ArrayList<>(), callback);
            }
        }, request);
    }

    /**
     * Unlinks the file from the saved record.
     */
    public void remove(EOFile file, Callback callback) {
        updateRecord(entityUpdateActionId(), new ArrayList<>(), Arrays.asList(file), callback);
    }

    /**
     * Sends {insertedObject: [{eoFile}], deletedObject: [{primaryKey, eoFile}]} under the file key;
     * the answer holds the linked files with their link keys, and the record's comments.
     */
    private void updateRecord(String actionId, List<EOFile> inserted, List<EOFile> deleted, Callback callback) {
        ArrayList<Map<String, Object>> insertedObject = new ArrayList<>(), deletedObject = new ArrayList<>();
        for (EOFile file : inserted) {
            Map<String, Object> link = new HashMap<>();
            link.put("eoFile", file.primaryKey());
            insertedObject.add(link);
        }
        for (EOFile file : deleted) {
            Map<String, Object> link = new HashMap<>();
            link.put("eoFile", file.primaryKey());
            link.put("primaryKey", file.eoFileDetailPrimaryKey);
            deletedObject.add(link);
        }
        Map<String, Object> links = new HashMap<>();
        links.put("insertedObject", insertedObject);
        links.put("deletedObject", deletedObject);
        FNHttpRequest request = FNHttpUtil.initPostRequest(actionId, new FNView(actionId, "Attachment"), application().actionURLs(actionId));
        request.addToQueryParamHash("headerID", headerPk);
        request.addToObjectHash(fileArrayKey(), links);
        request.setResultEntityType(uploadResultEntity(true));
        FNHttpUtil.doRequest((req, response) -> {
            EOCommentDetail[] comments = response.extraObjectForKey(EOCommentDetail[].class, commentArrayKey());
            callback.onFinish(response, (ArrayList<EOFile>) response.resultObject(), comments != null ? new ArrayList<>(Arrays.asList(comments)) : null);
        }, request);
    }
}
