/*
 * Names the server actions the app calls. Each string is passed as the action to
 * FNHttpUtil.initPostRequest and is also the key used to look up its URL through actionURLs.
 * ZSBResponseUtil reuses several of them as keys for result messages.
 */
package com.calvolia.zipshiftbook.helper;

public interface ZSBAjaxActionID {

    /**
     * Address book and contact actions, with separate site and corporate IDs for update and
     * delete.
     */
    String address_Book = "RIBRedBookBean_addressBook";
    String add_Contact = "RIBRedBookBean_addContact";
    String update_ContactCroprotaion = "EOCustConceptContact_updateObject";
    String update_ContactSite = "EOSiteContact_updateObject";
    String Delete_AddressSite = "EOSiteContact_deleteObject";
    String Delete_AddressCrop = "EOCustConceptContact_deleteObject";

    String DashBoard_Data = "RIBRedBookBean_sbkDashBoardData";
    String Log_Data = "RIBRedBookBean_getLogsForDate";

    /**
     * Log note actions; AddCommentFragment sends Add_Log_Comment when its target is an
     * EditLogFragment.
     */
    String Add_Tag = "RIBRedBookBean_addTagForSite";
    String Add_Note = "RIBRedBookBean_addLog";
    String LOG_UPDATE = "EOLog_updateObject";
    String DELETE_LOG = "EOLog_deleteObject";
    String UPDATE_DAY_NOTE = "EOSiteDayNotes_updateNotes";
    String Add_Log_Comment = "EOLog_addComment";
    String SEARCH_LOG = "RIBRedBookBean_getFilteredLog";
    String LOG_ATTACH_UPDATE = "EOLog_updateMultipleObjects";
    String UPDATE_CRITICAL_STATUS = "EOLog_updateCriticalStatus";
    String SHARE_LOG = "EOLog_shareLog";

    /**
     * Staff journal actions that parallel the log actions; AddCommentFragment falls back to
     * Add_Journal_Comment.
     */
    String Journal_Data = "RIBRedBookBean_staffJournal";
    String Add_Journal = "RIBRedBookBean_addEOEmpEval";
    String Add_Journal_Comment = "EOEmpEval_addComment";
    String JOURNAL_ATTACH_UPDATE = "EOEmpEval_updateStaffAttachments";
    String SHARE_EVAL = "EOEmpEval_shareEval";
    String SEARCH_JOURNAL = "RIBRedBookBean_getFilteredStaffJournals";

    /**
     * Event actions with separate site and corporate IDs for update and delete.
     */
    String Event_Data = "RIBRedBookBean_getAllEvents";
    String ADD_EVENT = "RIBRedBookBean_createEvent";
    String UPDATE_SITEEVENT = "EOSiteEvent_updateObject";
    String DELETE_SiteEVENT = "EOSiteEvent_deleteObject";
    String DELETE_CorpEVENT = "EOCustConceptEvent_deleteObject";
    String UPDATE_CORPEVENT = "EOCustConceptEvent_updateObject";
}
