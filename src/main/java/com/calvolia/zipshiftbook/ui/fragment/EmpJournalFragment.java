/*
 * Lists staff journal entries in two modes, chosen by whether the target fragment is a
 * SearchJournalFragment. Normal mode loads the staff journal bean from the server, refreshes the
 * unread message count in the header, and offers an add button that opens the option screen.
 * Search mode takes the bean and search request from the arguments, fetches the filtered entries,
 * shows them under a result-count header and offers only a close button. getRequest,
 * onServerCommunicationComplete and addFooter all branch on that same check. Tapping a row opens
 * the journal detail with the entry and the bean.
 */
package com.calvolia.zipshiftbook.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.google.gson.reflect.TypeToken;
import com.calvolia.foundation.ui.base.HWFragment;
import com.calvolia.zipshiftbook.activities.R;
import com.calvolia.zipshiftbook.bean.BNEEmpJournal;
import com.calvolia.zipshiftbook.bean.BNEJournalSearch;
import com.calvolia.zipshiftbook.entity.EOEmpEval;
import com.calvolia.zipshiftbook.helper.ZSBEnums;

import java.util.ArrayList;

public class EmpJournalFragment extends HWFragment {

	/**
	 * Holds the entries plus lookups for each entry type's color and name; in normal mode it is
	 * null until the page-load response arrives, and the footer stays hidden until then.
	 */
	private BNEEmpJournal bneEmpJournal;

	/**
	 * Entry type filter set by setExtraParam and cleared in onDestroyView; evalType falls back to
	 * ALL until it is set again.
	 */
	private ZSBEnums extraParam;

	private BNEJournalSearch bneJournalSearch;



	@Override
	public void getArgs() {
		// Only search mode reads arguments and starts its request here.
		if(isSearchResult()) {
			this.bneEmpJournal = ((BNEEmpJournal)getParcelable("bneEmpJournal"));
			this.bneJournalSearch = ((BNEJournalSearch)getParcelable("request"));

			makeServerCommunication(true);
		}
	}

	@Override
	protected void loadView() {
		// The list is filled from the bean when one is present and otherwise starts empty.
		loadAltaListView(R.layout.journal_row, eoEmpEvalArray(),true,false);

		LinearLayout extra = findViewById(com.android.foundation.R.id.extraComp);
		// extraComp is cleared first so that a reload does not stack a second header.
		extra.removeAllViews();
		setListViewDivider(android.R.color.transparent,5);

		// The count header appears only for a non-empty search result; for example, 12 entries
		// show 12, two spaces, then the resultFound text.
		if(isSearchResult() && bneEmpJournal.eoEmpEvalArray.size() != 0) {
			extra.setVisibility(View.VISIBLE);
			extra.setBackgroundColor(FNUIUtil.getColor(android.R.color.transparent));

			LayoutInflater layoutInflater = LayoutInflater.from(getLifecycleActivity());
			View headerView = layoutInflater.inflate(R.layout.search_result_header,extra,true);
			FNTextView tv = headerView.findViewById(R.id.headerSearchResult);
			tv.setText(String.valueOf(bneEmpJournal.eoEmpEvalArray.size()).concat("  ").concat(FNStringUtil.getStringForID(R.string.resultFound)));
		}

		addFooter();
	}

	@Override
	protected void setAccessibility() {
		//Overriding
	}

	@Override
	protected void setClickListeners() {
		//Overriding
	}

	public boolean isSearchResult() {
		return getTargetFragment() != null && getTargetFragment() instanceof SearchJournalFragment;
	}

	@Override
	protected void dataToView() {
		//Overriding
	}

	@Override
	protected int fragmentLayout() {
		return com.calvolia.zipchitchatlib.R.layout.fnlistview_layout;
	}

	@SuppressWarnings("unchecked")
	private ArrayList<EOEmpEval> eoEmpEvalArray(){
		// Entries for the current evalType, taken from the bean; the list is empty before the bean
		// exists.
		return bneEmpJournal != null ? bneEmpJournal.listArray(evalType()):new ArrayList<>();
	}

	@Override
	public FNHttpRequest getRequest() {
		FNHttpRequest request;
		// Search posts only the criteria fields named in the tilde-separated key list and expects
		// a bare list of entries; page load expects a full BNEEmpJournal.
		if(isSearchResult()) {
			request = FNHttpUtil.initPostRequest("RIBRedBookBean_getFilteredStaffJournals", new FNView("SEARCH_RESULT","SEARCH_RESULT"), application().actionURLs("RIBRedBookBean_getFilteredStaffJournals"));
			request.addRequest("objectHash", bneJournalSearch.objectMapForKeys("startDate~endDate~eoAltaEmpEvalType~eoLkEmpEvalSubType~eoEmpMainArray~textDescription"));
			request.setResultEntityType(new TypeToken<ArrayList<EOEmpEval>>() {}.getType());
		} else {
			request = FNHttpUtil.initPostRequest("RIBRedBookBean_staffJournal", new FNView("PAGE_LOAD","PAGE_LOAD"), application().actionURLs("RIBRedBookBean_staffJournal"));
			request.setResultEntityType(BNEEmpJournal.class);
		}
		return request;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onServerCommunicationComplete(FNHttpResponse result) {
		// A search result replaces only the bean's entry list, and an empty response gives an
		// empty list. A page load replaces the whole bean and copies its unread count into the
		// current user and the header.
		if(isSearchResult()) {
			ArrayList eoEmpEvalArray = (ArrayList) result.resultObject();
			bneEmpJournal.eoEmpEvalArray = isEmpty(eoEmpEvalArray) ? new ArrayList<>() : eoEmpEvalArray;
			loadPageView();
		} else  {
			bneEmpJournal = (BNEEmpJournal) result.resultObject();
			currentUser().numOfUnReadMsgs = bneEmpJournal.numOfUnReadMsgs;
			getHostActivity().headerFragment().updateNotificationCount();
			setListViewAdapter(R.layout.journal_row, eoEmpEvalArray());
		}
		// init runs on the bean in both modes before the footer is redrawn.
		bneEmpJournal.init();
		addFooter();
	}

	public void addFooter() {
		findViewById(com.calvolia.zipchitchatlib.R.id.footerLayout).setVisibility(bneEmpJournal == null ? View.GONE:View.VISIBLE);
		FNButton submitButton = findViewById(R.id.submitButton);
		FNButton cancelButton = findViewById(R.id.cancelButton);
		// Normal mode shows only the add button; search mode hides submit and shows only the close
		// button.
		if(!isSearchResult()) {
			submitButton.setText(com.android.foundation.R.string.add);
			cancelButton.setVisibility(View.GONE);
		} else {
			cancelButton.setVisibility(View.VISIBLE);
			submitButton.setText(R.string.searchAgain);
			submitButton.setVisibility(View.GONE);

			cancelButton.setText(R.string.closeSearch);
			cancelButton.setOnClickListener(this);
		}
		submitButton.setOnClickListener(this);
	}

	
	@Override
	public void createHeader(View headerView, Object objectInPlace) { 
		//No Operation
	}
	
	@Override
	public void createRow(View view, Object object) {
		EOEmpEval eoEmpEval = (EOEmpEval) object;
		((FNUserImage) view.findViewById(com.calvolia.foundation.R.id.image)).setURL(eoEmpEval.eoEmpSiteMain_eoEmpMain_objUrl, eoEmpEval.eoEmpSiteMain_eoEmpMain_title);
		// The row's color and type label are looked up in the bean by the entry's
		// eoAltaEmpEvalType.
		view.findViewById(R.id.colorindicator).setBackgroundColor(bneEmpJournal.getEmpEvalColor(eoEmpEval.eoAltaEmpEvalType));
		((FNTextView) view.findViewById(R.id.createdBy)).setText(eoEmpEval.eoEmpSiteMain_eoEmpMain_title);
		((FNTextView) view.findViewById(R.id.textDescription)).setText(eoEmpEval.textDescription);
		((FNTextView) view.findViewById(R.id.type)).setTextColor(bneEmpJournal.getEmpEvalColor(eoEmpEval.eoAltaEmpEvalType));
		((FNTextView) view.findViewById(R.id.type)).setText(bneEmpJournal.getEmpEvalType(eoEmpEval.eoAltaEmpEvalType).textDescription);
		((FNTextView) view.findViewById(R.id.notesAddedBy)).setText(getString(R.string.notes_added_by, eoEmpEval.createdByMap.getTitle(), eoEmpEval.getCreatedAt()));

		view.setOnClickListener((FNOnClickListener) v -> {
			Bundle bundle = new Bundle();
			bundle.putString("headerTxt", FNStringUtil.getStringForID(R.string.journalDetail));
			bundle.putParcelable("eoEmpEval", eoEmpEval);
			bundle.putParcelable("bneEmpJournal", bneEmpJournal);
			updateFragment(new EditJournalFragment(), bundle);
		});
	}

	@Override
	public void execute(View view) {
		if(view.getId() == R.id.cancelButton) {
			// Closing a search calls the home fragment's onActivityResult with 101 and 102 and no
			// data. It then pops back to the home entry, and the flag 0 keeps that entry on the
			// stack.
			if(isSearchResult()) {
				String fragmentTag = FNStringUtil.getStringForID(com.calvolia.foundation.R.string.RES_MENU_HOME);
				getHostActivity().findFragmentByTag(fragmentTag).onActivityResult(101, 102, null);
				getHostActivity().getSupportFragmentManager().popBackStack(fragmentTag,0);
			}
		} else if(view.getId() == R.id.submitButton) {
			Bundle bundle = new Bundle();
			bundle.putString("headerTxt", FNStringUtil.getStringForID(R.string.addJournal));
			bundle.putParcelable("bneEmpJournal", bneEmpJournal);
			// The option screen gets the current type's string, which is ALL when no filter is
			// set.
			bundle.putString("evalType", evalType() != null ? evalType().toString() : null);
			updateFragment(new OptionProviderFragment(), bundle);
		}
	}



	/****
	 * This method overriding just to provide custom back button.In this case we are
	 * 	just moving task to back.
	 * @return true if this is consuming back event.
	 */
	@Override
	public boolean onBackPressed() {
		// In normal mode, back sends the whole task to the background and returns false; search
		// mode uses the base handling.
		if(isSearchResult()== false){
			moveTaskToBack();
			return false;
		}
		return super.onBackPressed();
	}

	public ZSBEnums evalType() {
		return this.extraParam == null ? ZSBEnums.ALL : this.extraParam;
	}

	@Override
	public void setExtraParam(Object param) {
		// Params that are not strings are ignored and leave the previous filter in place.
		if(param instanceof String) {
			this.extraParam = ZSBEnums.fromID(param.toString());
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		this.extraParam = null;
	}


	/**
	 * Search is offered only in normal mode, so a search result cannot start another search.
	 */
	@Override
	public boolean isSearchEnable() {
		return !isSearchResult();
	}


	@Override
	public boolean isFragmentBasedSearch() {
		return !isSearchResult();
	}



	@Override
	public void fragmentBasedSearch() {
		// The search screen needs the bean, so it does not open before the page load returns.
		if(bneEmpJournal == null)
			return;

		SearchJournalFragment searchFragment = new SearchJournalFragment();

		Bundle bundle = new Bundle();
		bundle.putString("headerTxt", FNStringUtil.getStringForID(R.string.searchJournal));
		bundle.putParcelable("bneEmpJournal",bneEmpJournal);
		// The default range ends at the selected date and starts from it offset by -1 month and
		// then +1 day.
		bundle.putParcelable("selectedStartDate", getSelectedDate().offSetMonth(-1).offSetDay(1));
		bundle.putParcelable("selectedEndDate",getSelectedDate());
		updateFragment(searchFragment,bundle);
	}


}
