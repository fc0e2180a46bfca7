package com.calvolia.foundation.bean;

import com.android.foundation.util.FNStringUtil;
import com.calvolia.foundation.HWObject;
import com.calvolia.foundation.entity.EOCustUser;

import java.util.ArrayList;

/**
 * What sharing a record sends: the people it may go to, the share action and the record's key,
 * whether the share also goes by e-mail, the subject and message, and the record's details to
 * show (displayString1 to 5).
 */
public class BNEComposeEmail extends HWObject {

    public ArrayList<EOCustUser> recipients;
    public String actionId;
    public boolean enableEmailFlag;
    public Long headerPk;
    public String message;
    public String subject;
    public String displayString1, displayString2, displayString3, displayString4, displayString5;

    public BNEComposeEmail(ArrayList<EOCustUser> recipients, String actionId, boolean enableEmailFlag, Long headerPk, String message) {
        this.recipients = recipients;
        this.actionId = actionId;
        this.enableEmailFlag = enableEmailFlag;
        this.headerPk = headerPk;
        this.message = message;
    }

    public BNEComposeEmail(ArrayList<EOCustUser> recipients, String actionId, boolean enableEmailFlag, Long headerPk, Integer messageResId) {
        this(recipients, actionId, enableEmailFlag, headerPk, FNStringUtil.getStringForID(messageResId));
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
