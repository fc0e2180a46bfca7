/*
 * Extends the base table of response messages with this app's log, journal, event and contact
 * actions.
 */
package com.calvolia.zipshiftbook.helper;

import com.calvolia.hwcloudlib.util.HWCloudResponseUtil;
import com.calvolia.zipshiftbook.activities.R;

public class ZSBResponseUtil extends HWCloudResponseUtil {

    protected void loadAjaxMsgMap() {
        // The base entries are loaded first, then the app's actions are added.
        super.loadAjaxMsgMap();

        // These actions are registered with 0 instead of a string resource, unlike the event and
        // contact updates below, which name their message.
        addToMap(ZSBAjaxActionID.LOG_UPDATE, 0);
        addToMap(ZSBAjaxActionID.DELETE_LOG, 0);
        addToMap(ZSBAjaxActionID.Add_Log_Comment, 0);
        addToMap(ZSBAjaxActionID.SHARE_LOG, 0);
        addToMap(ZSBAjaxActionID.Add_Journal_Comment, 0);
        addToMap(ZSBAjaxActionID.SHARE_EVAL, 0);

        addToMap(ZSBAjaxActionID.UPDATE_SITEEVENT, R.string.event_updated);
        addToMap(ZSBAjaxActionID.UPDATE_CORPEVENT, R.string.event_updated);

        addToMap(ZSBAjaxActionID.DELETE_SiteEVENT, R.string.event_deleted);
        addToMap(ZSBAjaxActionID.DELETE_CorpEVENT, R.string.event_deleted);

        addToMap(ZSBAjaxActionID.update_ContactSite, R.string.contactUpdated);
        addToMap(ZSBAjaxActionID.update_ContactCroprotaion, R.string.contactUpdated);
        addToMap(ZSBAjaxActionID.Delete_AddressCrop, 0);
        addToMap(ZSBAjaxActionID.Delete_AddressSite, 0);


    }
}
