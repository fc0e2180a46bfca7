/*
 * Adapts the file handler to staff logs and employee evaluations, choosing comment keys, server
 * action ids and the upload result type from the inherited entity class and mid value.
 */
package com.calvolia.zipshiftbook.bean;

import com.google.gson.reflect.TypeToken;
import com.calvolia.hwcloudlib.entity.EOFile;
import com.calvolia.hwcloudlib.handler.BNEFileHandler;
import com.calvolia.zipshiftbook.entity.EOEmpEval;
import com.calvolia.zipshiftbook.entity.EOLog;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class BNEFiles
        extends BNEFileHandler {

    @Override
    public String commentArrayKey() {

        // Returns the name of the comment list field on EOLog or EOEmpEval, and null for any other
        // entity.
        if (entity == EOLog.class) {
            return "eoLogCommentDetailArray";
        } else if (entity == EOEmpEval.class) {
            return "eoEmpEvalCommentDetailArray";
        }

        return null;
    }

    @Override
    protected String entityUpdateActionId() {

        // Any entity other than EOLog falls to the evaluation action, here and in
        // postUploadActionID.
        if (entity == EOLog.class) {
            return "EOLog_updateMultipleObjects";
        } else {
            return "EOEmpEval_updateStaffAttachments";
        }
    }

    @Override
    public String postUploadActionID() {
        if (entity == EOLog.class) {
            return "EOLog_updateMultipleObjects";
        } else {
            return "EOEmpEval_updateStaffAttachments";
        }
    }

    @Override
    public Type uploadResultEntity(boolean addHttpHeader) {
        // A mid of "StaffJournals" or "Log", in any letter case, makes the upload result parse as
        // a list of EOFile; any other value uses the inherited type.
        if (isNonEmptyStr(mid) == true &&
                (mid.equalsIgnoreCase("StaffJournals") || mid
                        .equalsIgnoreCase("Log"))) {

            return new TypeToken<ArrayList<EOFile>>() {
            }.getType();

        } else {
            return super.uploadResultEntity(addHttpHeader);
        }
    }

}
