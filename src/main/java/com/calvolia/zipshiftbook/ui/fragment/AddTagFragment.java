/*
 * Lets the user attach tags to a record by picking an existing site tag from a dropdown or by
 * typing a name, which is created on the server when it is unknown, and shows the chosen tags as
 * bubbles. Arguments supply the tag lookup list, the current tag details and headerPk, and
 * buildTagDetailHash indexes the current tags by site tag key and seeds the bubble selection. When
 * headerPk is nonzero, each add or removal is posted at once as inserted and deleted lists, and
 * the server's reply replaces the local state. When it is zero, changes only collect in
 * insertedTagsForLog. On back, removals made in the bubble layout are reconciled and the lists are
 * returned to the previous screen in an intent.
 */
package com.calvolia.zipshiftbook.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.sorting.FNListSort;
import com.android.foundation.ui.component.FNAutocompleteTextView;
import com.android.foundation.ui.component.FNBubbleLayout;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.ui.model.FNUIEntity;
import com.calvolia.foundation.ui.base.HWFragment;
import com.calvolia.hwcloudlib.entity.EOTagDetail;
import com.calvolia.hwcloudlib.entity.EOTagSetup;
import com.calvolia.zipshiftbook.activities.R;
import com.calvolia.zipshiftbook.entity.EOLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/*
* AddTagFragment:
* Fragment to add Tag to header/line item
* Accepts a Tag Name. If the Tag does not exist it is created for the site.
* Shown Tag as Bubble Layout using FNBubbleLayout.
* Return with object, that's created from this Fragment.
* */

public class AddTagFragment extends HWFragment {

    /**
     * Bubble entries built from tagsArray by buildTagDetailHash; dataToView hands them to the
     * bubble layout.
     */
    private ArrayList<FNUIEntity> selectedTags;
    /*
    * tagsArray :- Records passed in from the calling screen.
    * insertedTagsForLog and deletedTagsForLog :- Records were created/deleted manually in this screen.
    * */
    private ArrayList<EOTagDetail> tagsArray = new ArrayList<>();
    private ArrayList<EOTagDetail> insertedTagsForLog = new ArrayList<>();
    private ArrayList<EOTagDetail> deletedTagsForLog = new ArrayList<>();
    /**
     * Tags currently on the screen, keyed by eoSiteTagSetupPk; used to reject duplicates and to
     * hide already added tags from the suggestions.
     */
    private LongSparseArray<EOTagDetail> tagDetailHash;
    /**
     * Tags removed from a saved header, keyed by site tag key, so a tag is logged as deleted once,
     * and adding it back cancels the deletion instead of logging an insert.
     */
    private LongSparseArray<EOTagDetail> deletedTagHash = new LongSparseArray<>();
    private FNBubbleLayout bubbleLayout;
    private FNAutocompleteTextView addTagEditText;
    private LinearLayout addTagBtn;
    /*
    * tagsLookupArray use for all tags, passed in through the arguments
    * */
    private ArrayList<EOTagSetup> tagsLookupArray;
    /**
     * Zero means no saved header: updateTagToObject then returns without a request and removals
     * are not logged as deletions.
     */
    private long headerPk;
    /*
    * newTagLookupArray used for newly created tags, which are also added to `tagsLookupArray`.
    * */
    private final ArrayList<EOTagSetup> newTagLookupArray = new ArrayList<>();

    @Override
    protected int fragmentLayout() {
        return R.layout.tag_detail;
    }

    @Override
    protected void getArgs() {
        // tagsArray must be loaded before buildTagDetailHash runs, because the hash and
        // selectedTags are built from it.
        tagsLookupArray = getParcelableArrayList("tagsLookupArray");
        tagsArray = getParcelableArrayList("tagsArray");
        headerPk = getArgsLong("headerPk");
        buildTagDetailHash();
    }

    @Override
    protected void loadView() {
        // Resizes the window for the soft keyboard so the input field and add button stay above
        // it.
        getHostActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        bubbleLayout = findViewById(com.calvolia.hwcloudlib.R.id.bubbleLayout);
        addTagEditText = findViewById(com.calvolia.foundation.R.id.addItemEditText);
        addTagBtn = findViewById(com.calvolia.hwcloudlib.R.id.addMoreBttn);
    }

    @Override
    protected void setClickListeners() {
        addTagBtn.setOnClickListener(addTagListener);
        // A picked suggestion is stored as the field's tag, which addTagListener reads to tell a
        // picked EOTagSetup from free text.
        addTagEditText.setOnItemClickListener((parent, view, position, id) -> addTagEditText.setTag(parent.getAdapter().getItem(position)));
    }

    @Override
    protected void setAccessibility() {
        // Hides these parts of the bubble layout so that only the tag bubbles and the add row
        // remain.
        bubbleLayout.findViewById(com.calvolia.foundation.R.id.sourceBubbleContainer).setVisibility(View.GONE);
        bubbleLayout.findViewById(com.android.foundation.R.id.heading).setVisibility(View.GONE);
    }


    @Override
    protected void dataToView() {
        // Runs after getArgs has filled tagDetailHash, so tags already attached are left out of
        // the dropdown.
        loadTagInputSuggestion();
        addTagEditText.setHint("Add Tag Name");

        bubbleLayout.setItemTextColor(com.calvolia.hwcloudlib.R.color.lightBlack);
        bubbleLayout.setItemCrossColor(com.android.foundation.R.color.status_cancelled);
        bubbleLayout.setItemBgColor(android.R.color.white);
        bubbleLayout.setSelectedPositions(selectedTags);
    }

    /**
     * Matches the trimmed name exactly and case-sensitively, so " Urgent " finds "Urgent" but
     * "urgent" does not; an empty name gives null.
     */
    private EOTagSetup isTagExist(String tagName) {
        if (isEmptyStr(tagName)) {
            return null;
        }
        for (EOTagSetup tagSetup : tagsLookupArray) {
            if (tagSetup.tagString.equals(tagName.trim())) {
                return tagSetup;
            }
        }
        return null;
    }

    private final FNOnClickListener addTagListener = new FNOnClickListener() {
        @Override
        public void execute(View view) {
            // Does nothing when the field is empty and no suggestion was picked.
            if (isEmptyView(addTagEditText) && addTagEditText.getTag() == null) {
                return;
            }
            //tag not picked from the suggestions, look it up by name in tagsLookupArray
            if (addTagEditText.getTag() == null) {
                // Typed text that exactly matches a lookup name is handled as if that suggestion
                // had been picked.
                EOTagSetup tagSetup = isTagExist(addTagEditText.getText().toString());
                if (tagSetup != null) {
                    addTagEditText.setTag(tagSetup);
                }
            }
            if (addTagEditText.getTag() == null) {
                String tagString = addTagEditText.getText().toString().trim();
                //checking tag already exist on this screen or not
                for (int n = 0; n < tagDetailHash.size(); n++) {
                    // The name is unknown to the lookup, but a tag with that exact name may
                    // already be on screen; then tag_exist is shown and no request is sent.
                    if (tagDetailHash.valueAt(n).tagString().equals(tagString)) {
                        showErrorIndicator(R.string.tag_exist);
                        return;
                    }
                }
                // Asks the server to create the tag for the site; the reply is handled
                // asynchronously and added as a new tag, while the lines after the if still run
                // before that reply arrives.
                FNHttpRequest request = FNHttpUtil.initPostRequest("RIBRedBookBean_addTagForSite", new FNView(view), application().actionURLs("RIBRedBookBean_addTagForSite"));
                request.setResultEntityType(EOTagSetup.class);
                request.addToObjectHash("tagString", tagString);
                FNHttpUtil.doRequest((req, response) -> {
                    EOTagSetup tagSetup = (EOTagSetup) response.resultObject();
                    if (tagSetup != null) {
                        addToTagList(tagSetup, true);
                    }
                }, request);
            } else {
                EOTagSetup tagSetup = (EOTagSetup) addTagEditText.getTag();
                // A picked tag whose key is already on screen is ignored silently instead of being
                // added twice.
                if (tagDetailHash.indexOfKey(tagSetup.primaryKey) < 0) {
                    addToTagList(tagSetup, false);
                }
                // Cleared so that the next entry is judged afresh rather than reusing this pick.
                addTagEditText.setTag(null);
            }
            // Runs on both paths; on the create path this happens before the server has answered.
            bubbleLayout.addItem(bubbleLayout.findViewById(com.calvolia.hwcloudlib.R.id.addMoreBttn));
            addTagEditText.setText("");
        }
    };

    @Override
    public void createRow(View baseView, Object Obj) {
        EOTagDetail tag = (EOTagDetail) Obj;
        ((FNTextView) baseView.findViewById(R.id.tagName)).setText(tag.tagString());
        FNFontViewField deleteTag = baseView.findViewById(R.id.deleteTag);
        deleteTag.setTag(tag);
        deleteTag.setOnClickListener(this);
    }

    @Override
    public void createHeader(View baseView, Object Obj) {}

    /**
     * Sorts the lookup by tagString and adds to the adapter only tags whose key is not in
     * tagDetailHash; it is rerun after adds, removals and server refreshes so the hidden set stays
     * current.
     */
    private void loadTagInputSuggestion() {
        if (tagsLookupArray == null) {
            tagsLookupArray = new ArrayList<>();
        }
        FNListSort.sort(tagsLookupArray, "tagString");
        ArrayAdapter<EOTagSetup> adapter = new ArrayAdapter<>(getHostActivity(), android.R.layout.simple_dropdown_item_1line);
        for (EOTagSetup ts : tagsLookupArray) {
            //not to show tag that already added
            if (tagDetailHash != null && tagDetailHash.indexOfKey(ts.primaryKey) >= 0) {
                continue;
            }
            adapter.add(ts);
        }
        addTagEditText.setAdapter(adapter);
        // A threshold of 1 shows suggestions after the first typed character.
        addTagEditText.setThreshold(1);
        adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the hash and selectedTags together from tagsArray; each bubble entry is checked and
     * keeps its EOTagDetail in tag, so getUpdatedTags can map it back without a name lookup.
     */
    private void buildTagDetailHash() {
        tagDetailHash = new LongSparseArray<>();
        FNUIEntity uiEntity;
        selectedTags = new ArrayList<>();
        for (EOTagDetail tag : tagsArray) {
            tagDetailHash.put(tag.eoSiteTagSetupPk(), tag);
            uiEntity = new FNUIEntity();
            uiEntity.setDetail1(tag.tagString());
            uiEntity.setDetail2(String.valueOf(android.R.color.white));
            uiEntity.setDetail3("TEMP");
            uiEntity.setChecked(true);
            uiEntity.tag = tag;
            selectedTags.add(uiEntity);
        }
    }

    @Override
    public void execute(View view) {}

    @Override
    public boolean isConfirmationAction(View view) {
        // Only delete icon clicks need confirmation.
        return view.getId() == R.id.deleteTag;
    }

    /*
    * Tags removed from the bubble layout are collected and dropped from the tag lists;
    * removed tags of an existing header are also kept in deletedTagsForLog.
    * Bubble items without a tag object get it filled by their tag name.
    * */
    public void getUpdatedTags() {
        ArrayList<EOTagDetail> selectedTagDatas = new ArrayList<>();
        FNUIEntity uiEntity;
        for (Object obj : bubbleLayout.getSelectedPositions()) {
            uiEntity = (FNUIEntity) obj;
            // A bubble without an entity is resolved by name through getTagObj, which may return
            // null when nothing matches.
            if (isEmpty(uiEntity.tag)) {
                uiEntity.tag = getTagObj(uiEntity.getDetail1());
            }
            selectedTagDatas.add((EOTagDetail) uiEntity.tag);
        }
        ArrayList<EOTagDetail> deletedTags = new ArrayList<>();
        //find is there any tag deleted from common list
        for (EOTagDetail tag : tagsArray) {
            if (!selectedTagDatas.contains(tag)) {
                deletedTags.add(tag);
            }
        }
        //find is there any tag deleted from newly added tag
        for (EOTagDetail tag : insertedTagsForLog) {
            if (!selectedTagDatas.contains(tag)) {
                deletedTags.add(tag);
            }
        }
        //removed all deleted tags from Objects
        for (EOTagDetail tag : deletedTags) {
            insertedTagsForLog.remove(tag);
            // Only tags present in tagDetailHash are removed here; the stored instance for that
            // key is the one taken out of tagsArray.
            if (tagDetailHash.indexOfKey(tag.eoSiteTagSetupPk()) >= 0) {
                tagsArray.remove(tagDetailHash.get(tag.eoSiteTagSetupPk()));
                // A deletion is logged only for a saved header and only once per site tag key;
                // with headerPk 0 the tag just leaves the local lists.
                if (headerPk > 0 && deletedTagHash.indexOfKey(tag.eoSiteTagSetupPk()) < 0) {
                    deletedTagsForLog.add(tag);
                    deletedTagHash.put(tag.eoSiteTagSetupPk(), tag);
                }
                tagDetailHash.remove(tag.eoSiteTagSetupPk());
            }
        }
        // Only when something was removed: the suggestions are reloaded so removed tags can be
        // picked again, and the change is pushed, which does nothing when headerPk is 0.
        if (!isEmpty(deletedTags)) {
            loadTagInputSuggestion();
            updateTagToObject();
        }
    }

    /**
     * Case-insensitive search, first in tagsArray and then in the tags added on this screen; an
     * empty name or no match gives null.
     */
    public EOTagDetail getTagObj(String tagName) {
        if (isNonEmptyStr(tagName)) {
            for (EOTagDetail tag : tagsArray) {
                if (tag.tagString().equalsIgnoreCase(tagName)) {
                    return tag;
                }
            }
            for (EOTagDetail tag : insertedTagsForLog) {
                if (tag.tagString().equalsIgnoreCase(tagName)) {
                    return tag;
                }
            }
        }
        return null;
    }

    /**
     * Wraps the setup in a new EOTagDetail and files it as an insert, unless its key was deleted
     * earlier in this screen. For example, if key 7 was removed and is then re-added, its pending
     * delete is withdrawn and the tag returns to tagsArray, so no insert is logged.
     */
    private void addToTagList(EOTagSetup tagSetup, boolean isNew) {
        if (tagsLookupArray == null) {
            tagsLookupArray = new ArrayList<>();
        }
        EOTagDetail tagDetail = new EOTagDetail(tagSetup);
        if (deletedTagHash.indexOfKey(tagDetail.eoSiteTagSetupPk()) >= 0) {
            EOTagDetail deletedTag = deletedTagHash.get(tagDetail.eoSiteTagSetupPk());
            deletedTagsForLog.remove(deletedTag);
            insertedTagsForLog.remove(deletedTag);
            tagsArray.add(tagDetail);
        } else {
            insertedTagsForLog.add(tagDetail);
        }
        tagDetailHash.put(tagDetail.eoSiteTagSetupPk(), tagDetail);
        // Keeps pending inserts ordered by name.
        FNListSort.sort(insertedTagsForLog, "tagString");
        // Only tags the server just created are added to the lookup and recorded as new for the
        // caller.
        if (isNew) {
            newTagLookupArray.add(tagSetup);
            tagsLookupArray.add(tagSetup);
        }
        // For a saved header, the reply in updateTagToObject reloads the suggestions, so the
        // reload here is only needed for an unsaved one.
        if (headerPk == 0) {
            loadTagInputSuggestion();
        }
        updateTagToObject();
    }

    /**
     * Posts the pending inserts and deletes for headerID. The returned EOLog replaces tagsArray,
     * the hash and selectedTags are rebuilt from it, and all pending lists are cleared because the
     * server now holds the changes.
     */
    private void updateTagToObject() {
        if (headerPk == 0) {
            return;
        }
        FNHttpRequest request = FNHttpUtil.initPostRequest("EOLog_updateObject", new FNView("PAGE_LOAD", "PAGE_LOAD"), application().actionURLs("EOLog_updateObject"));
        request.addToQueryParamHash("headerID", headerPk);
        request.addToObjectHash("eoLogTagDetailArray", eoLogTagDetailArray());
        request.setResultEntityType(EOLog.class);
        FNHttpUtil.doRequest((req, response) -> {
            EOLog eoLog = (EOLog) response.resultObject();
            tagsArray = eoLog.eoLogTagDetailArray;
            buildTagDetailHash();
            insertedTagsForLog = new ArrayList<>();
            deletedTagsForLog = new ArrayList<>();
            deletedTagHash = new LongSparseArray<>();
            loadTagInputSuggestion();
        }, request);
    }

    /**
     * Builds the request payload: inserts carry only the site tag key, while deletes also carry
     * the detail's own primaryKey. For example, insert key 7 and delete key 9 with detail key 42
     * give insertedObject [{eoSiteTagSetup 7}] and deletedObject [{eoSiteTagSetup 9, primaryKey
     * 42}].
     */
    private Map<String, Object> eoLogTagDetailArray() {
        Map<String, Object> eoLogTagDetailMap;
        ArrayList<Map<String, Object>> insertedObjectArray = new ArrayList<>();
        ArrayList<Map<String, Object>> deletedObjectArray = new ArrayList<>();
        for (EOTagDetail tag : insertedTagsForLog) {
            eoLogTagDetailMap = new HashMap<>();
            eoLogTagDetailMap.put("eoSiteTagSetup", tag.eoSiteTagSetupPk());
            insertedObjectArray.add(eoLogTagDetailMap);
        }
        for (EOTagDetail tag : deletedTagsForLog) {
            eoLogTagDetailMap = new HashMap<>();
            eoLogTagDetailMap.put("eoSiteTagSetup", tag.eoSiteTagSetupPk());
            eoLogTagDetailMap.put("primaryKey", tag.primaryKey);
            deletedObjectArray.add(eoLogTagDetailMap);
        }
        Map<String, Object> finalEOLogTagDetailMap = new HashMap<>();
        finalEOLogTagDetailMap.put("insertedObject", insertedObjectArray);
        finalEOLogTagDetailMap.put("deletedObject", deletedObjectArray);
        return finalEOLogTagDetailMap;
    }

    private ArrayList<EOTagSetup> newTagsArray() {
        for (EOTagSetup tagSetup : tagsLookupArray) {
            newTagLookupArray.remove(tagSetup);
        }
        return newTagLookupArray;
    }

    @Override
    public boolean onBackPressed() {
        // Removals made in the bubble layout are reconciled first so the returned lists reflect
        // them.
        getUpdatedTags();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        ArrayList<EOTagSetup> newTagArray = newTagsArray();
        // newTagsArray is sent only when it is nonempty; insertedTagsForLog and tagsArray are
        // always sent.
        if (newTagArray.size() > 0) {
            bundle.putParcelableArrayList("newTagsArray", newTagArray);
        }
        bundle.putParcelableArrayList("insertedTagsForLog", insertedTagsForLog);
        bundle.putParcelableArrayList("tagsArray", tagsArray);
        intent.putExtras(bundle);
        return reloadBackScreen(intent, 400);
    }
}
