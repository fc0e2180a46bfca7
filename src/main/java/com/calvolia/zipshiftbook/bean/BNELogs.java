/*
 * Carries logs with their categories, managers, unread count and tags, and pushes the cloud
 * storage settings received with them onto the current user.
 */
package com.calvolia.zipshiftbook.bean;

import com.calvolia.foundation.HWEntityObject;
import com.calvolia.foundation.entity.EOCustUser;
import com.calvolia.hwcloudlib.entity.EOTagSetup;
import com.calvolia.zipshiftbook.entity.EOLog;
import com.calvolia.zipshiftbook.entity.EOLogCategory;

import java.util.ArrayList;

public class BNELogs
        extends HWEntityObject {

    public ArrayList<EOLog> eoLogArray = new ArrayList<EOLog>();

    public ArrayList<EOLogCategory> logCategoryArrayForCustExp = new ArrayList<EOLogCategory>();
    public ArrayList<EOLogCategory> logCategoryArrayForNotes = new ArrayList<EOLogCategory>();

    public boolean enableEmailFlag;
    public ArrayList<EOCustUser> managersAndSup = new ArrayList<EOCustUser>();
    public int numOfUnReadMsgs;

    private String accessToken;
    private String cloudAdaptor;
    private int archiveFilesCount;
    private int nonArchiveFilesCount;

    /**
     * Collects, in original order and into a new list, the logs whose isCustExp flag equals the
     * argument.
     */
    public ArrayList<EOLog> logArray(boolean isCustExp) {
        ArrayList<EOLog> logArray = new ArrayList<>();

        for (EOLog log : eoLogArray) {
            if (log.isCustExp == isCustExp) {
                logArray.add(log);
            }
        }
        return logArray;
    }

    @Override
    public void init() {
        currentUser().cloudStorageAccessToken = accessToken;
        currentUser().cloudAdaptor = cloudAdaptor;
        currentUser().archiveFilesCount = archiveFilesCount;
        currentUser().nonArchiveFilesCount = nonArchiveFilesCount;
    }

    public ArrayList<EOTagSetup> tagsArray = new ArrayList<EOTagSetup>();

}
