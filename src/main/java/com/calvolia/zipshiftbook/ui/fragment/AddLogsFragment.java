/*
 * Builds a form screen for creating a log entry with a category, a description, a critical flag,
 * tags and file attachments, and posts it to the server. Arguments supply the category list, tag
 * lookup list, an optional date and a customer-experience flag. Tags and files are picked on other
 * screens and merged back into insertedTags and insertedFiles in onActivityResult, which also
 * refreshes the count badges. On save, validate gates saveLogChanges, which assembles one nested
 * objectHash map and sends it. A successful response reloads the previous screen instead of
 * running the inherited dialog handling.
 */
package com.calvolia.zipshiftbook.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.android.foundation.FNDate;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.sorting.FNListSort;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNDropDown;
import com.android.foundation.ui.component.FNEditText;
import com.android.foundation.ui.component.FNSelectionPopup;
import com.android.foundation.ui.component.FNTextSwitch;
import com.android.foundation.ui.component.FNTileView;
import com.android.foundation.ui.model.FNUIEntity;
import com.android.foundation.util.FNEnum;
import com.android.foundation.util.FNStringUtil;
import com.calvolia.foundation.entity.EOCommentDetail;
import com.calvolia.hwcloudlib.entity.EOFile;
import com.calvolia.hwcloudlib.entity.EOTagDetail;
import com.calvolia.hwcloudlib.entity.EOTagSetup;
import com.calvolia.hwcloudlib.ui.AttachmentMainFragment;
import com.calvolia.zipshiftbook.activities.R;
import com.calvolia.zipshiftbook.entity.EOLog;
import com.calvolia.zipshiftbook.entity.EOLogCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddLogsFragment extends AttachmentMainFragment {

	private FNButton addNotesButton;

	private FNDropDown selectCategoryView;

	private FNTileView addTagZSBTile;
	private FNTileView addCloudLibrary;
	
	private FNEditText logDescription;
	private FNTextSwitch isCritical;

	/**
	 * Lazily built cache of popup rows for active categories. After each popup dismissal it is
	 * replaced with the list the popup reports as not inserted.
	 */
	private List<FNUIEntity> categoryList;

	private ArrayList<EOLogCategory> logCategoryArray = new ArrayList<>();
	private ArrayList<EOTagSetup> tagsArray = new ArrayList<>();

	/**
	 * Tags and files chosen for this log. They are only ever appended to or pruned, and their
	 * primary keys are sent on save.
	 */
	private ArrayList<EOTagDetail> insertedTags = new ArrayList<>();
	private ArrayList<EOFile> insertedFiles = new ArrayList<>();

	private EOLogCategory selectedCategory;

	private FNDate date;
	/**
	 * Mirrors the switch so dataToView can restore its state when the view is rebuilt.
	 * saveLogChanges reads the switch itself, not this field.
	 */
	private boolean isCriticalSwitch;
	private boolean isCustExp;

	@Override
	protected void getArgs() {
		logCategoryArray = (ArrayList<EOLogCategory>) getParcelableArrayList("logCategoryArray");
		isCustExp = getArgsBoolean("isCustExp");
		date = (FNDate) getParcelable("date");
		// Sorting by textDescription here means categoryList() and the popup list active
		// categories in that order.
		FNListSort.sort(logCategoryArray,"textDescription");
		tagsArray = getParcelableArrayList("tagsArray");
	}

	@Override
	protected int fragmentLayout() {
		return R.layout.add_log;
	}

	@Override
	protected void loadView() {
		addNotesButton = (FNButton) findViewById(R.id.submitButton);

		addTagZSBTile = (FNTileView)findViewById(R.id.addTag);
		addCloudLibrary = (FNTileView)findViewById(R.id.attachFile);

		selectCategoryView = (FNDropDown) findViewById(R.id.selectCategory);
		logDescription = (FNEditText) findViewById(R.id.addTextBox);

		isCritical = (FNTextSwitch) findViewById(R.id.criricalSwitch);
	}

	@Override
	protected void setClickListeners() {
		isCritical.setOnSwitchChangeListener(onSwitchChangeListener,false);

		addNotesButton.setOnClickListener(this);
		selectCategoryView.setOnClickListener(this);

		addTagZSBTile.setOnClickListener(this);
		addCloudLibrary.setOnClickListener(this);
	}

	@Override
	protected void setAccessibility() {
		findViewById(R.id.cancelButton).setVisibility(View.GONE);
	}

	@Override
	protected void dataToView() {

		addNotesButton.setText(com.calvolia.zipchitchatlib.R.string.save);

		// Restores a previous choice when the view is rebuilt. Color.parseColor throws
		// IllegalArgumentException if the category's color string cannot be parsed.
		if(selectedCategory != null) {
			selectCategoryView.setSelectedObject(selectedCategory,selectedCategory.textDescription, Color.parseColor(selectedCategory.color));
		}

		addTagZSBTile.setImageResource(R.drawable.add_tag);
		showTagCount();

		showAttachmentCount();
		addCloudLibrary.setImageResource(com.calvolia.hwcloudlib.R.drawable.attach_photo);

		addTagZSBTile.setTitle(R.string.add_tags);
		addTagZSBTile.setTitleColor(R.color.text_color);
		addCloudLibrary.setTitle(com.calvolia.foundation.R.string.attach_files);
		addCloudLibrary.setTitleColor(R.color.text_color);

		isCritical.setChecked(isCriticalSwitch);
		isCritical.setOnSwitchChangeListener(onSwitchChangeListener, false);
	}

	private FNTextSwitch.OnSwitchChangeListener onSwitchChangeListener = isChecked -> isCriticalSwitch = isChecked;

	@Override
	public FNEnum getDateTypeIID() {
		return FNEnum.DAILY;
	}

	private void showTagCount() {
		// The badge shows a number only for a non-empty list. For example, two tags show 2, and
		// zero hides the count field.
		if(insertedTags.size()>0) {
			addTagZSBTile.setCount(insertedTags.size());
		} else {
			addTagZSBTile.hideCountField();
		}
	}

	private void showAttachmentCount() {
		if(insertedFiles.size()>0) {
			addCloudLibrary.setCount(insertedFiles.size());
		} else {
			addCloudLibrary.hideCountField();
		}
	}

	private void showCategory() {
		FNSelectionPopup popup = new FNSelectionPopup(getLifecycleActivity(),categoryList(),true) {
			@Override
			public void onDismiss(List<FNUIEntity> allList, List<FNUIEntity> insertedList, List<FNUIEntity> unInsertedList) {
				// The popup's three result lists are used differently: the cached rows become the
				// uninserted list, and the selection comes from allList.
				categoryList = unInsertedList;
				setCategory(allList);
			}
		};
		popup.setHeaderTitle(FNStringUtil.getStringForID(R.string.select_Category));
		popup.show();
	}

	private void setCategory(List<FNUIEntity> categoryList) {
		// An empty list leaves any earlier selection untouched. Otherwise only the entry at index
		// 0 is used, and its tag is cast back to the EOLogCategory stored by categoryList().
		if(categoryList.size() == 0) {
			return;
		}

		FNUIEntity uiEntity = categoryList.get(0);
		EOLogCategory category = (EOLogCategory) uiEntity.tag;

		selectedCategory = category;
		selectCategoryView.setSelectedObject(category,category.textDescription,Color.parseColor(selectedCategory.color));

		selectCategoryView.setTitle(null,Color.parseColor(selectedCategory.color));
	}

	/**
	 * Built once per fragment instance. Inactive categories are skipped, so they cannot be
	 * selected. Each row keeps the category in tag so setCategory can recover it.
	 */
	private List<FNUIEntity> categoryList(){
		if(categoryList == null) {
			categoryList = new ArrayList<>();
			FNUIEntity uiEntity;
			for (EOLogCategory category : logCategoryArray) {

				if(!category.isActive) continue;

				uiEntity = new FNUIEntity();
				uiEntity.setPrimaryKey(category.primaryKey);
				uiEntity.setDetail1(category.textDescription);

				uiEntity.tag = category;
				categoryList.add(uiEntity);
			}
		}
		return categoryList;
	}

	@Override
	public void execute(View v) {
		switch (v.getId()) {
			case R.id.selectCategory: {
				showCategory();
				break;
			}
			case R.id.submitButton: {
				saveLogChanges(v);
				break;
			}

			// Passes the full tag lookup and the tags already chosen to AddTagFragment. Its
			// results are merged later in onActivityResult.
			case R.id.addTag: {
				//Invoke Add Tags UI
				Bundle bundle = new Bundle();

				bundle.putString("headerTxt",FNStringUtil.getStringForID(R.string.add_tags));

				bundle.putParcelableArrayList("tagsLookupArray",tagsArray);
				bundle.putParcelableArrayList("tagsArray",insertedTags);

				updateFragment(new AddTagFragment(), bundle);
				break;
			}
			case R.id.attachFile: {
				openFilePicker();
				break;
			}
		}
	}

	/**
	 * Produces {"insertedObject": [{"eoSiteTagSetup": pk}, ...]} with one inner map per chosen
	 * tag. For example, two tags give a two-element list, and no tags give an empty list rather
	 * than a missing key.
	 */
	private Map<String, Object> eoLogTagDetailArray() {
		Map<String, Object> map;

		ArrayList<Map> valueInputList = new ArrayList<>();

		for (EOTagDetail detail : insertedTags) {
			map = new HashMap<>();
			map.put("eoSiteTagSetup",detail.eoSiteTagSetupPk());
			valueInputList.add(map);
		}

		map = new HashMap<>();
		map.put("insertedObject",valueInputList);

		return map;
	}

	/**
	 * Same shape as the tag payload, keyed by "eoFile" with each file's primary key.
	 */
	private Map<String, Object> eoLogFileDetailArray() {
		Map<String, Object> map;

		ArrayList<Map> valueInputList = new ArrayList<>();

		for (EOFile detail : insertedFiles) {
			map = new HashMap<>();
			map.put("eoFile",detail.primaryKey());
			valueInputList.add(map);
		}

		map = new HashMap<>();
		map.put("insertedObject",valueInputList);

		return map;
	}

	public void saveLogChanges(View v) {
		// Nothing is sent unless a category is chosen and the description is non-empty.
		if (!validate()) {
			return;
		}

		FNHttpRequest request = FNHttpUtil.initPostRequest("RIBRedBookBean_addLog",new FNView(v),
				application().actionURLs("RIBRedBookBean_addLog"));
		
		EOLog logDetail = new EOLog();
		logDetail.textDescription = getTextFromView(logDescription);
		logDetail.isCritical = isCritical.isChecked();
		logDetail.isCustExp = isCustExp;
		// When no date argument was given, the user's selected date for the DAILY type from
		// getDateTypeIID() is used. Either way it is converted to the server format string.
		logDetail.busiDate = (isNonEmpty(date) ? date : currentUser().getSelectedDate(getDateTypeIID())).toServerFormat();
		logDetail.eoLkLogCategory = selectedCategory.primaryKey;
		
		// Only the five tilde-separated fields are copied into the map. The tag and file arrays
		// are then added beside them under their own keys.
		Map<String, Object> objectMap = logDetail.objectMapForKeys("textDescription~isCritical~isCustExp~busiDate~eoLkLogCategory");
		objectMap.put("eoLogTagDetailArray",eoLogTagDetailArray());
		objectMap.put("eoLogFileDetailArray",eoLogFileDetailArray());

		request.addRequest("objectHash",objectMap);

		FNHttpUtil.doRequest(this,request);
	}
	
	@Override
	public void onHttpMsgDlgDismiss(IHTTPReq req, FNHttpResponse httpRspse) {
		// Only a successful add-log response is handled here, and it returns early. Errors and
		// other actions fall through to the inherited handling.
		if(!httpRspse.isError()) {
			if(("RIBRedBookBean_addLog").equals(req.actionId())) {
				reloadBackScreen();
				return;
			}
		}
		
		super.onHttpMsgDlgDismiss(req, httpRspse);
	}

	private boolean validate() {

		// Checks run in order, so a missing category is reported even when the description is also
		// empty. Only one error shows at a time.
		if (selectedCategory == null) {
			showErrorIndicator(R.string.select_Category);
			return false;
		} else if (isEmptyView(logDescription)) {
			showErrorIndicator(R.string.enterdescreption);
			return false;
		}
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// The super call runs first, so inherited result handling still happens when no intent is
		// returned.
		if(intent == null) return;

		Bundle intentExtras = intent.getExtras();
		// 400: result of the tag screen, 510: result of the file screen
		if(resultCode == 400) {

			ArrayList<EOTagSetup> newTagsArray;
			ArrayList<EOTagDetail> insertedTagsForLog;
			// A missing extra becomes an empty list, which lets the size checks below skip the
			// merge.
			newTagsArray = intent.getSerializableExtra("newTagsArray") != null ? intentExtras.getParcelableArrayList("newTagsArray") : new ArrayList<EOTagSetup>();
			insertedTagsForLog = intent.getSerializableExtra("insertedTagsForLog") != null ? intentExtras.getParcelableArrayList("insertedTagsForLog") : new ArrayList<EOTagDetail>();

			if(newTagsArray.size() > 0) {
				tagsArray.addAll(newTagsArray);
			}

			if(insertedTagsForLog.size() > 0) {
				insertedTags.addAll(insertedTagsForLog);
			}

			showTagCount();
			// The flag is set even when nothing was added, so returning from the picker still
			// marks the previous screen for reload.
			willReloadBackScreen = true;
		} else if(resultCode == FILES_RESULT) {
			ArrayList<EOFile> insertedFileArray;
			ArrayList<EOFile> deletedFileArray;

			insertedFileArray = intent.getSerializableExtra("insertedFileArray") != null ? (ArrayList<EOFile>) intent.getSerializableExtra("insertedFileArray") : new ArrayList<EOFile>();
			deletedFileArray = intent.getSerializableExtra("deletedFileArray") != null ? (ArrayList<EOFile>) intent.getSerializableExtra("deletedFileArray") : new ArrayList<EOFile>();

			// New files are appended before deletions are applied, so a file both added and
			// deleted in one result ends up removed.
			if(insertedFileArray != null && insertedFileArray.size() > 0) {
				insertedFiles.addAll(insertedFileArray);
			}

			for(EOFile file : deletedFileArray) {
				for(EOFile existingFile : insertedFiles) {
					if(existingFile.primaryKey == file.primaryKey) {
						// The break right after remove is required. Continuing to iterate an
						// ArrayList after removing from it would throw
						// ConcurrentModificationException. At most one matching entry is removed
						// per deleted file.
						insertedFiles.remove(existingFile);
						break;
					}
				}
			}

			showAttachmentCount();
			willReloadBackScreen = true;
		}
	}

	@Override
	protected void onUploadFinish(ArrayList<EOFile> files, ArrayList<EOCommentDetail> comments) {
		if(files != null&& files.size() > 0) {
			// New uploads are reconciled with insertedFiles by the inherited filterEOFileArray.
			// The badge is refreshed even when nothing was uploaded.
			filterEOFileArray(files,insertedFiles,null);
		}

		showAttachmentCount();
	}

	@Override
	protected ArrayList<EOFile> eoFileArray() {
		// Returns the live list rather than a copy, so the base attachment logic and this fragment
		// share one file list.
		return insertedFiles;
	}

	@Override
	protected Class<?> attachmentEntity() {
		return null;
	}

	@Override
	protected Long attachmentHeaderPk() {
		return null;
	}

	@Override
	protected String attachmentMID() {
		return "Log";
	}

	@Override
	protected void onUploadFinishResult(FNHttpResponse httpRspse) {

	}

}
