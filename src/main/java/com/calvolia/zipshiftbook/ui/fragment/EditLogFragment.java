/*
 * Shows one log entry (category, author, dates, description and critical flag) and lets the user
 * change its critical status, delete it, or open screens for tags, comments, file attachments and
 * email sharing. getArgs supplies the log, loadView binds widgets and listeners, and dataToView
 * copies the log into them. Server responses and results from child screens, arriving through
 * onActivityResult and onUploadFinish, change eoLog in place and refresh the counts on the four
 * tiles. insertedFiles and deletedFiles carry file changes from those callbacks into
 * updateFileArray, and every change sets willReloadBackScreen.
 */
package com.calvolia.zipshiftbook.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.android.foundation.entity.FNView;
import com.android.foundation.factory.FNResponseUtilFactory;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTextSwitch;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNTileView;
import com.android.foundation.util.FNConstants;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.calvolia.foundation.bean.BNEComposeEmail;
import com.calvolia.foundation.entity.EOCommentDetail;
import com.calvolia.foundation.entity.EOCustUser;
import com.calvolia.foundation.util.HWUtil;
import com.calvolia.hwcloudlib.entity.EOFile;
import com.calvolia.hwcloudlib.entity.EOFileDetail;
import com.calvolia.hwcloudlib.entity.EOTagSetup;
import com.calvolia.hwcloudlib.ui.AttachmentMainFragment;
import com.calvolia.zipshiftbook.activities.R;
import com.calvolia.zipshiftbook.entity.EOLog;

import java.util.ArrayList;
import java.util.Iterator;

public class EditLogFragment extends AttachmentMainFragment {

	private FNTextView
			editLogCategory,
			addedByView,
			noteAddedBy,
			addedOnView,
			criticalTextView,
			logDescription;

	private FNImageView
			criticalFlag;

	private FNTileView
			addComments,
			share,
			addTag,
			attachFile;
	
	/**
	 * The log being shown; replaced whole by the server result after a critical update, and
	 * changed in place by the tag, comment and file callbacks.
	 */
	private EOLog eoLog;
	
	/**
	 * Tag choices from the caller; it grows when a result 400 reports new tags and is passed back
	 * to the tag screen on its next open.
	 */
	private ArrayList<EOTagSetup> tagsLookupArray;

	private FNTextSwitch criticalSwitch;

	/**
	 * Pending file changes from the last upload or file result, which updateFileArray applies to
	 * eoLog; both start empty, so a merge before any result adds and removes nothing.
	 */
	private ArrayList<EOFile> insertedFiles = new ArrayList<EOFile>();
	private ArrayList<EOFile> deletedFiles = new ArrayList<EOFile>();

	/**
	 * Share recipients; when this is null or empty, share shows an error instead of opening the
	 * composer.
	 */
	private ArrayList<EOCustUser> managersAndSup;

	/**
	 * Passed to the email bean; false when the argument is absent.
	 */
	private boolean enableEmailFlag;

	@Override
	protected void getArgs() {
		tagsLookupArray = getParcelableArrayList("tagsLookupArray");
		managersAndSup = getParcelableArrayList("managersAndSup");
		enableEmailFlag = getArgsBoolean("enableEmailFlag", false);
		// A log already held by this instance is kept rather than replaced by the argument copy.
		if (eoLog == null) eoLog = (EOLog) getParcelable("eoLog");
	}

	@Override
	protected void loadView() {

		editLogCategory = findViewById(R.id.editLogCategory);
		addedByView = findViewById(R.id.addedByView);
		noteAddedBy = findViewById(R.id.noteAddedBy);
		addedOnView = findViewById(R.id.addedOnView);
		criticalTextView = findViewById(R.id.criticalTextView);
		logDescription = findViewById(R.id.logDescription);
		criticalFlag = findViewById(R.id.criticalFlag);
		criticalSwitch = findViewById(R.id.criticalSwitch);

		addComments = findViewById(R.id.addComments);
		share = findViewById(R.id.share);
		addTag = findViewById(R.id.addTag);
		attachFile = findViewById(R.id.attachFile);

		FNButton submitButton = findViewById(R.id.submitButton);
		FNButton cancelButton = findViewById(R.id.cancelButton);

		// Submit stays hidden because the critical change is posted at once by the switch
		// listener; cancel is reused as a delete button only when the log allows deleting notes.
		submitButton.setVisibility(View.GONE);

		if(eoLog.canDeleteNotes) {
			cancelButton.setVisibility(View.VISIBLE);
			cancelButton.setText(com.calvolia.foundation.R.string.delete);
			cancelButton.setOnClickListener(this);
		} else {
			cancelButton.setVisibility(View.GONE);
		}

		loadTileView();

		// A switch state equal to the log's current flag is ignored, so setting the switch to
		// eoLog.isCritical posts no request.
		criticalSwitch.setOnSwitchChangeListener(critical -> {
			if (eoLog.isCritical == critical) {
				return;
			}
			toggleCriticalStatus(critical);
		});
		
	}

	/**
	 * Posts the new flag for this log's primary key and expects an updated EOLog back; the success
	 * message registered for the action depends on eoLog.isCritical's sibling flag isCustExp.
	 */
	private void toggleCriticalStatus(boolean isCritical) {
		FNHttpRequest request = FNHttpUtil.initPostRequest("EOLog_updateCriticalStatus", new FNView(criticalSwitch), application().actionURLs("EOLog_updateCriticalStatus"));
		request.addToQueryParamHash("headerID", eoLog.primaryKey);
		request.addToObjectHash("isCritical",isCritical);
		request.setResultEntityType(EOLog.class);
		FNResponseUtilFactory.util().addToMap(request.actionId(), eoLog.isCustExp ? R.string.custExpUpdated : R.string.notesUpdated);
		// The returned log replaces eoLog entirely, so the flag, critical text and comment count
		// are redrawn from it.
		startHttpWorker((req, response) -> {
			eoLog = (EOLog) response.resultObject();
			setCritical();
			addComments.setCount(eoLog.eoLogCommentDetailArray.size());
			willReloadBackScreen = true;
		},request);
	}

	/**
	 * Deletes the log by primary key and calls reloadBackScreen on success; it is reached from
	 * execute through the cancel button, which isConfirmationAction reports as a confirmation
	 * action.
	 */
	private void deleteLog(View view) {
		FNHttpRequest request = FNHttpUtil.initPostRequest("EOLog_deleteObject", new FNView(view), application().actionURLs("EOLog_deleteObject"));
		request.addToQueryParamHash("headerID", eoLog.primaryKey);
		FNHttpUtil.doRequest((req, response) -> {
			reloadBackScreen();
		}, request);
	}
	
	private int tagCount() {
		return eoLog.eoLogTagDetailArray.size();
	}

	private int attachmentCount() {
		return eoLog.eoLogFileDetailArray.size();
	}

	/**
	 * Each tile gets its title, text color and icon, has its count hidden, and uses this fragment
	 * as its click listener; dataToView sets the counts later.
	 */
	private void loadTileView() {
		setTileView(addComments, R.string.add_comments, R.color.text_color, R.drawable.add_comment);
		setTileView(attachFile, com.calvolia.foundation.R.string.attach_files, R.color.text_color, com.calvolia.hwcloudlib.R.drawable.attach_photo);
		setTileView(addTag, R.string.add_tags, R.color.text_color, R.drawable.add_tag);
		setTileView(share, com.calvolia.hwcloudlib.R.string.share, R.color.text_color, R.drawable.share);
	}

	private void setTileView(FNTileView fnTileView, int string, int colorCode, int imagedrawable) {
		fnTileView.setImageResource(imagedrawable);
		fnTileView.setTitle(string);
		fnTileView.setTitleColor(colorCode);
		fnTileView.hideCountField();
		fnTileView.setOnClickListener(this);
	}

	@Override
	protected void setAccessibility() { 
		//Overriding
	}

	@Override
	protected void setClickListeners() {
		//Overriding
	}

	@Override
	protected void dataToView() {
		// Without a log there is nothing to draw.
		if(eoLog == null) {
			return;
		}
		editLogCategory.setText(eoLog.categoryDescription);
		// Color.parseColor throws IllegalArgumentException if categoryColor is not a color string
		// it accepts, such as #RRGGBB.
		editLogCategory.setTextColor(Color.parseColor(eoLog.categoryColor));
		criticalTextView.setText(eoLog.criticalText());
		addedOnView.setText(eoLog.getCreatedAt());
		addedByView.setText(eoLog.createdByMap.getTitle());
		noteAddedBy.setText(eoLog.fnBusiDate().toDateSelection());
		logDescription.setText(eoLog.textDescription);
		criticalSwitch.setChecked(eoLog.isCritical);
		setCritical();
		addComments.setCount(eoLog.eoLogCommentDetailArray.size());
		attachFile.setCount(attachmentCount());
		addTag.setCount(tagCount());
	}

	/**
	 * A critical log gets dark red text and a red flag; any other log gets light black text and a
	 * gray flag. The text is reset so it matches the flag after a server update.
	 */
	private void setCritical() {
		if(eoLog.isCritical) {
			criticalTextView.setTextColor(FNUIUtil.getColor(com.calvolia.foundation.R.color.darkRed));
			criticalFlag.setBackground(FNUIUtil.getDrawable(R.drawable.flag_red));
		} else {
			criticalTextView.setTextColor(FNConstants.lightBlackColor);
			criticalFlag.setBackground(FNUIUtil.getDrawable(R.drawable.flag_gray));
		}
		criticalTextView.setText(eoLog.criticalText());
	}

	@Override
	protected int fragmentLayout() {
		return R.layout.edit_log;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without an Intent carries nothing to apply.
		if(data == null) {
			return;
		}
		Bundle bundle = data.getExtras();
		// Result 400 carries tags. New tags are appended to the lookup list, and the log's tag
		// list is replaced only by a non-empty returned list, so an empty result keeps the current
		// tags.
		if(resultCode == 400){
			ArrayList<EOTagSetup> newTagAddedArray = bundle.getParcelableArrayList("newTagsArray");
			ArrayList updatedTagsArray = bundle.getParcelableArrayList("tagsArray");
			if(isNonEmpty(newTagAddedArray)) {
				tagsLookupArray.addAll(newTagAddedArray);
			}
			if(isNonEmpty(updatedTagsArray)) {
				eoLog.eoLogTagDetailArray = updatedTagsArray;
			}
			addTag.setCount(tagCount());
			willReloadBackScreen = true;
		} else if(resultCode == FILES_RESULT){
			ArrayList<EOFile> insertedFileList = bundle.getParcelableArrayList("insertedFileArray");
			deletedFiles = bundle.getParcelableArrayList("deletedFileArray") != null ? bundle.getParcelableArrayList("deletedFileArray") : new ArrayList<EOFile>();
			insertedFiles =  isEmpty(insertedFileList) ? new ArrayList<EOFile>():insertedFileList;
			if(data.getSerializableExtra("commentDetailArray") != null ) {
				eoLog.eoLogCommentDetailArray =  bundle.getParcelableArrayList("commentDetailArray");
				addComments.setCount(eoLog.eoLogCommentDetailArray.size());
			}
			updateFileArray();
			willReloadBackScreen = true;
		} else if(resultCode == 401) {
			updateEOLog(data);
			willReloadBackScreen = true;
		}
	}

	/**
	 * Only the comment list is copied from the response's data object; the rest of eoLog stays as
	 * it was.
	 */
	private void updateEOLog(Intent data) {
		FNHttpResponse response = data.getParcelableExtra("messageReponse");
		if(response != null) {
			EOLog newEOLog = response.extraObjectForKey(EOLog.class, "data");
			this.eoLog.eoLogCommentDetailArray = newEOLog.eoLogCommentDetailArray;
			addComments.setCount(this.eoLog.eoLogCommentDetailArray.size());
		}
	}

	/**
	 * Each inserted file is wrapped in a new EOFileDetail that reuses its detail key when there is
	 * one. Each deleted file removes the first detail whose file key matches. Example: 2 existing
	 * details, 1 inserted and 1 matching deletion leave 2, which the attach tile then shows.
	 */
	private void updateFileArray() {
		for(EOFile eoFile:insertedFiles){
			EOFileDetail eoFileDetail = new EOFileDetail();
			eoFileDetail.eoFile = eoFile;
			if(eoFile.eoFileDetailPrimaryKey != null) {
				eoFileDetail.primaryKey = eoFile.eoFileDetailPrimaryKey;
			}
			eoLog.eoLogFileDetailArray.add(eoFileDetail);
		}
		for(EOFile eoFile : deletedFiles){
			Iterator<EOFileDetail> iterator = eoLog.eoLogFileDetailArray.iterator();
			while(iterator.hasNext()) {
				EOFileDetail eoFileDetail = iterator.next();
				if(eoFileDetail.eoFile.primaryKey() == eoFile.primaryKey()) {
					iterator.remove();
					eoLog.eoLogFileDetailArray.remove(eoFileDetail);
					break;
				}
			}
		}
		attachFile.setCount(attachmentCount());
	}
	
	/**
	 * Only the cancel button, which deletes the log, is reported as a confirmation action.
	 */
	@Override
	public boolean isConfirmationAction(View view) {
		return view.getId() == R.id.cancelButton;
	}

	@Override
	public void execute(View view) {
		// The tag screen gets the lookup list and current tags under the same tagsArray key that
		// result 400 reads back.
		if(view.getId() == R.id.addTag) {
			Bundle bundle = new Bundle();
			bundle.putString("headerTxt",FNStringUtil.getStringForID(R.string.add_tags));
			bundle.putParcelableArrayList("tagsLookupArray", tagsLookupArray);
			bundle.putParcelableArrayList("tagsArray", eoLog.eoLogTagDetailArray);
			bundle.putLong("headerPk", eoLog.primaryKey);
			bundle.putBoolean("isCustExp", eoLog.isCustExp);
			updateFragment(new AddTagFragment(), bundle);
		} else if(view.getId() == R.id.addComments) {
			Bundle bundle = new Bundle();
			bundle.putString("headerTxt",FNStringUtil.getStringForID(R.string.add_comment));
			bundle.putParcelableArrayList("commentDetailArray", eoLog.eoLogCommentDetailArray);
			bundle.putLong("headerPk",eoLog.primaryKey);
			updateFragment(new AddCommentFragment(), bundle);
		} else if(view.getId() == R.id.attachFile) {
			openFilePicker();
		} else if(view.getId() == R.id.cancelButton) {
			deleteLog(view);
		} else if(view.getId() == R.id.share) {

			// Sharing needs at least one manager or supervisor.
			if(this.managersAndSup == null || this.managersAndSup.size() == 0) {
				showErrorIndicator(R.string.no_emp_present);
				return;
			}
			// The title is the share label, a space, then the customer-experience or notes label
			// chosen by isCustExp.
			String title = FNStringUtil.getStringForID(com.calvolia.hwcloudlib.R.string.share)
					.concat(" ")
					.concat(FNStringUtil.getStringForID(eoLog.isCustExp ? R.string.cust_exp:R.string.impNotes));
			
			// The email bean gets the recipients, the share action id, the email flag, the log key
			// and a message chosen by isCustExp; the display strings add the author, the creation
			// date and the category.
			BNEComposeEmail ec = new BNEComposeEmail(managersAndSup, "EOLog_shareLog", enableEmailFlag, Long.valueOf(eoLog.primaryKey), Integer.valueOf(eoLog.isCustExp ? R.string.custExpShareMsg:R.string.noteShareMsg));
			ec.displayString2 = eoLog.createdByMap.getTitle();
			ec.displayString3 = eoLog.getCreatedAt();
			ec.displayString4 = eoLog.categoryDescription;
			ec.setSubject(eoLog.shareSubject());
			HWUtil.openComposeMailFragment(this, ec, title);
		}
	}

	/**
	 * filterEOFileArray receives the uploaded list and both pending lists, and updateFileArray
	 * then merges them into the log; comments are replaced only when the upload returns a list.
	 */
	@Override
	protected void onUploadFinish(ArrayList<EOFile> fileList, ArrayList<EOCommentDetail> commentDetailArray) {
		filterEOFileArray(fileList, insertedFiles, deletedFiles);
		if(commentDetailArray != null) {
			eoLog.eoLogCommentDetailArray = commentDetailArray;
			addComments.setCount(eoLog.eoLogCommentDetailArray.size());
		}
		updateFileArray();
		willReloadBackScreen = true;
	}

	@Override
	protected void onUploadFinishResult(FNHttpResponse response) {
		//Overriding
	} 

	/**
	 * The attachment owner is identified by this log's key and its EOLog class.
	 */
	@Override
	protected Long attachmentHeaderPk() {
		return eoLog.primaryKey;
	}

	@Override
	protected Class<?> attachmentEntity() {
		return EOLog.class;
	}

	@Override
	protected ArrayList<EOFile> eoFileArray() {
		return eoLog.eoFileArray();
	}

	@Override
	protected String attachmentMID() {
		return null;
	}
}
