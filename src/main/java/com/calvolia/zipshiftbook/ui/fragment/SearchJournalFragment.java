/*
 * Builds a journal search screen: the user picks a date range, one evaluation type, its sub-type
 * actions, employees and free text, and the choices are sent to EmpJournalFragment as a
 * BNEJournalSearch request. getArgs loads the start and end dates and the BNEEmpJournal data from
 * the arguments, loadView binds the widgets, and dataToView pushes the current selection state
 * into them. Each picker popup builds its FNUIEntity list lazily from BNEEmpJournal and caches it
 * in a field until a reset or a type change clears it. The reset button stays enabled only while
 * some choice differs from the starting state, which enableReset recomputes after each change.
 */
package com.calvolia.zipshiftbook.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.android.foundation.FNDate;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.sorting.FNListSort;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNDateTimePicker;
import com.android.foundation.ui.component.FNDropDown;
import com.android.foundation.ui.component.FNSearchBar;
import com.android.foundation.ui.component.FNSelectionPopup;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.model.FNUIEntity;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.google.gson.reflect.TypeToken;
import com.calvolia.foundation.entity.EOEmpMain;
import com.calvolia.foundation.ui.base.HWFragment;
import com.calvolia.zipshiftbook.activities.R;
import com.calvolia.zipshiftbook.bean.BNEEmpJournal;
import com.calvolia.zipshiftbook.bean.BNEJournalSearch;
import com.calvolia.zipshiftbook.entity.EOAltaEmpEvalType;
import com.calvolia.zipshiftbook.entity.EOEmpEval;
import com.calvolia.zipshiftbook.entity.EOLkEmpEvalSubType;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SearchJournalFragment extends HWFragment {
 // BNE
 private BNEEmpJournal bneEmpJournal;
 
 // vars
 private FNDate selectedStartDate;
 private FNDate selectedEndDate;
 private EOAltaEmpEvalType selectedEmpEval;
 /**
  * Starts as an empty list rather than null because showEvalType and resetData call clear() on it;
  * setText replaces it with the popup's checked items.
  */
 private List<FNUIEntity> selectedAction = new ArrayList<FNUIEntity>();
 /**
  * Null until an employee popup is dismissed; setText then stores the checked items here.
  */
 private List<FNUIEntity> selectedEmp;
 
 // views
  private FNSearchBar searchBox;
  private FNDropDown selectEvalTypeTxtView;
  private FNDropDown selectedEmpTxtView;
  private FNDropDown selectedActionTxtView;
  private LinearLayout subTypeContainer;
  private FNTextView subTypeTextView;
  private FNDateTimePicker fnDateTimePicker;
  private FNButton search, reSet;

  /**
   * Typing non-empty text enables reset directly, while empty text makes enableReset fall back to
   * checking the other selections.
   */
  private FNSearchBar.OnSearchActionListener onSearchActionListener = new FNSearchBar.OnSearchActionListener() {

   @Override public void startSearch(String text, boolean byUser) {
    enableReset( isNonEmptyStr(text));
   }

   @Override public void onClearText() {

   }

   @Override public void onBackBtnClicked() {

   }
  };

  @Override protected int fragmentLayout() {
    return R.layout.search_journal;
  }

 @Override
 protected void getArgs() {

  // Dates already held are kept, so only the first run takes them from the arguments; the journal
  // data is read again every time.
  if (selectedStartDate == null) {
   selectedStartDate = getParcelable("selectedStartDate");
  }
  if (selectedEndDate == null) {
   selectedEndDate = getParcelable("selectedEndDate");
  }
  bneEmpJournal = getParcelable("bneEmpJournal");
 }

 @Override
 protected void loadView() {
  searchBox = findViewById(R.id.searchBar);
  selectEvalTypeTxtView = findViewById(R.id.evailTypeList);
  subTypeTextView = findViewById(R.id.subTypeTextView);
  selectedEmpTxtView = findViewById(R.id.employeeList);
  selectedActionTxtView = findViewById(R.id.deciplinaryActionTxtView);
  subTypeContainer = findViewById(R.id.subTypeContainer);
  fnDateTimePicker = findViewById(R.id.fnDateTimePicker);
  search = findViewById(R.id.submitButton);
  reSet = findViewById(R.id.cancelButton);
 }

 @Override
 protected void setClickListeners() {
   searchBox.setOnSearchActionListener(onSearchActionListener);
   searchBox.setContainerFragment(this);
  selectEvalTypeTxtView.setOnClickListener(this);
  selectedEmpTxtView.setOnClickListener(this);
  selectedActionTxtView.setOnClickListener(this);
  reSet.setOnClickListener(this);
  search.setOnClickListener(this);
 }

 @Override
 protected void setAccessibility() {

 }

 @Override
 protected void dataToView() {
  FNUIUtil.setBackgroundRect(searchBox.searchEditTextLayout, android.R.color.white, getDimensionInt(com.android.foundation.R.dimen._6dp));
  search.setText(com.android.foundation.R.string.search);
  reSet.setText(R.string.reSet);
  // Passing the stored flag re-applies the button state; after resetData it is false, so
  // enableReset recomputes it from the restored selections.
  enableReset(enable);
  
  fnDateTimePicker.setFragment(this);

  // Set max date...
  fnDateTimePicker.setMaxDate(currentDate());

  // See if we have a start and enddate payed in... If we have one or both of these, set them.
  if (selectedStartDate != null) {
   fnDateTimePicker.setStartDate(selectedStartDate);
  }
  if (selectedEndDate != null) {
   fnDateTimePicker.setEndDate(selectedEndDate);
  }
  // Restores an employee selection already held, so the field text matches the fragment's state
  // after a rebuild or reset.
  if (isNonEmpty(selectedEmp)) {
   setText(selectedEmp, selectedEmpTxtView, false);
  }
  // The sub-type row is shown only once an evaluation type is chosen, because actions are loaded
  // per type.
  if (isNonEmpty(selectedEmpEval)) {
   selectEvalTypeTxtView.setSelectedObject(selectedEmpEval, selectedEmpEval.textDescription);
   subTypeContainer.setVisibility(View.VISIBLE);
   selectedActionTxtView.setHint("Select " + selectedEmpEval.textDescription);
   subTypeTextView.setText(selectedEmpEval.textDescription);
   if (isNonEmpty(selectedAction)) {
    setText(selectedAction, selectedActionTxtView, true);
   }
  }
 }

 // /////////////////////////////////////////////////////////////////////
 // PRIVATE
 // /////////////////////////////////////////////////////////////////////
 private ArrayList<Long> getSelectedItems(List<FNUIEntity> arrayList) {
  // Returns the primary keys of checked entities only; a null list, meaning its popup was never
  // opened or was reset, gives an empty list rather than null.
  ArrayList<Long> idList = new ArrayList<>();
  if (arrayList == null) {
   return idList;
  }
  for (FNUIEntity uiEntity : arrayList) {
   if (uiEntity.isChecked()) {
    idList.add(uiEntity.primaryKey);
   }
  }
  return idList;
 }

 @Override
 public void execute(View view) {
  // Routes every registered click to its handler by view id; the search bar uses its own listener
  // instead.
  switch (view.getId()) {
   case R.id.employeeList:
    showEmployee();
    break;
   case R.id.evailTypeList:
    showEvalType();
    break;
   case R.id.deciplinaryActionTxtView:
    showAction();
    break;
   case R.id.submitButton:
    searchJournalPage();
    break;
   case R.id.cancelButton:
    resetData();
    break;
  }
 }

 @Override
 public void postClick(View view) {
  super.postClick(view);
  // After the base handling of the click, a tap on the cancel button always leaves reset disabled,
  // whatever enableReset decided during resetData.
  if (view.getId() == R.id.cancelButton) {
   reSet.setEnabled(false);
  }
 }

 @Override
 public boolean isSelectedDateNavAllowed(FNDate selectedDate, boolean isInternalNav) {
   // A null date is refused, as is any date after today; the toast shows only when isInternalNav
   // is true, so other callers get a silent refusal.
   if(selectedDate ==null){
      return false;
   }
   if(selectedDate.after(currentDate())){
      if(isInternalNav){
         showNoFutureNavToast();
      }
      return false;
   }
  return true;
 }

 @Override
 public void onActivityResult(int requestCode, int resultCode, Intent data) {
  // A picker result carries either a start date under "date" or an end date under "endDate", so
  // only one branch runs per result.
  if (data == null) {
   return;
  }
  // All date calls return only one of these depending on the caller...
  if (data.getParcelableExtra("date") != null) {
   if (!isSelectedDateNavAllowed(data.getParcelableExtra("date"), true)) {
    return;
   }
   selectedStartDate = data.getParcelableExtra("date");
   // Reset is enabled when the new start date differs from the one in the arguments, otherwise
   // enableReset checks the other selections.
   enableReset( ! selectedStartDate.equals(getParcelable("selectedStartDate")));
   // Keeps the range ordered: picking a start of the 10th while the end is the 5th moves the end
   // to the 10th as well.
   if (selectedEndDate != null && selectedStartDate.after(selectedEndDate)) {
    selectedEndDate = selectedStartDate;
   }

  } else if (data.getParcelableExtra("endDate") != null) {
   if (!isSelectedDateNavAllowed(data.getParcelableExtra("endDate"), true)) {
    return;
   }
   selectedEndDate = data.getParcelableExtra("endDate");
   enableReset( ! selectedEndDate.equals(getParcelable("selectedEndDate")));
   // The mirror rule for the end date: an end of the 5th with a start of the 10th pulls the start
   // back to the 5th.
   if (selectedStartDate != null && selectedStartDate.after(selectedEndDate)) {
    selectedStartDate = selectedEndDate;
   }
  }
  // Both dates are pushed back to the picker because either branch may have moved the other one.
  fnDateTimePicker.setStartDate(selectedStartDate);
  fnDateTimePicker.setEndDate(selectedEndDate);
 }

 private void showAction() {
  // Actions depend on the chosen evaluation type, so the popup cannot open until one is picked.
  if (selectedEmpEval == null) {
   return;
  }
  FNSelectionPopup selectionDialog = new FNSelectionPopup(getLifecycleActivity(), getActions(), false) {
   @Override
   public void onDismiss(List<FNUIEntity> checkedItems, List<FNUIEntity> removedItems, List<FNUIEntity> unCheckedItems) {
    // The list the popup returns becomes the cached action list, and its checked flags are what
    // getSelectedItems later reads for the search.
    actions = unCheckedItems;
    setText(checkedItems, selectedActionTxtView, true);
    enableReset(isNonEmpty(checkedItems));
   }
  };
  selectionDialog.setHeaderTitle(FNStringUtil.getStringForID(R.string.select_Category));
  selectionDialog.show();
 }

 /**
  * Cache of sub-type entries for the current evaluation type; set to null whenever the type
  * changes or the screen is reset, so it is rebuilt.
  */
 private List<FNUIEntity> actions;

 private List<FNUIEntity> getActions() {
  if (actions == null) {
   actions = new ArrayList<>();
   // Sub-types are looked up by the selected type's primary key; each entry keeps the source
   // object in tag for later use.
   List<EOLkEmpEvalSubType> arrayList = bneEmpJournal.getEmpEvalSubType(selectedEmpEval.primaryKey);
   for (EOLkEmpEvalSubType eoLkEmpEvalSubType : arrayList) {
    FNUIEntity actionObj = new FNUIEntity();
    actionObj.setDetail1(eoLkEmpEvalSubType.textDescription);
    actionObj.setPrimaryKey(eoLkEmpEvalSubType.primaryKey);
    actionObj.tag = eoLkEmpEvalSubType;
    actions.add(actionObj);
   }
   // Entries are sorted by their display text, so the popup lists them alphabetically.
   FNListSort.sort(actions, "detail1");
  }
  return actions;
 }

 private void showEmployee() {
  FNSelectionPopup selectionDialog = new FNSelectionPopup(getLifecycleActivity(), getEmployees(), false) {
   @Override
   public void onDismiss(List<FNUIEntity> checkedItems, List<FNUIEntity> removedItems, List<FNUIEntity> unCheckedItems) {
      empArray =  unCheckedItems;
    setText(checkedItems, selectedEmpTxtView, false);
    enableReset(isNonEmpty(checkedItems));
   }
  };
  selectionDialog.setHeaderTitle(FNStringUtil.getStringForID(R.string.selectEmployee));
  selectionDialog.show();
 }

 /**
  * Cache of employee entries built once from the journal data and kept across popup openings until
  * resetData clears it.
  */
 private List<FNUIEntity> empArray;

 private List<FNUIEntity> getEmployees() {
  if (empArray ==null) {
   empArray = new ArrayList<>();
   List<EOEmpMain> eoEmpMainArray = bneEmpJournal.eoEmpMainArray;
   for (EOEmpMain eoEmpMain : eoEmpMainArray) {
    FNUIEntity employeeObj = new FNUIEntity();
    // The entry text comes from getTitle, which is also the text later joined into the employee
    // drop-down label.
    employeeObj.setDetail1(eoEmpMain.getTitle());
    employeeObj.setPrimaryKey(eoEmpMain.primaryKey);
    employeeObj.tag = eoEmpMain;
    empArray.add(employeeObj);
   }
  }
  return empArray;
 }

 private List<FNUIEntity> evalTypes;

 private void showEvalType() {
  FNSelectionPopup selectionDialog = new FNSelectionPopup(getLifecycleActivity(), getEvalTypes(), true) {
   @Override
   public void onDismiss(List<FNUIEntity> checkedItems, List<FNUIEntity> removedItems, List<FNUIEntity> unCheckedItems) {
    // Dismissing with nothing checked leaves the current type, actions and cached list as they
    // were.
    if (checkedItems == null || checkedItems.size() == 0) {
     return;
    }
    evalTypes = unCheckedItems;
    enableReset(isNonEmpty(checkedItems));
    // The action cache and drop-down are cleared even when the same type is picked again, so
    // sub-types reload for the chosen type.
    actions = null;
    selectedActionTxtView.resetDropDown();
    EOAltaEmpEvalType previousEvalType = selectedEmpEval;
    // Chosen actions are dropped only when the type really changes; with no previous type, equals
    // against null is false and the list is cleared.
    if(!checkedItems.get(0).tag.equals(previousEvalType)) {
        selectedAction.clear();
    }
    // Only the first checked item is used as the evaluation type.
    selectedEmpEval = (EOAltaEmpEvalType) checkedItems.get(0).tag;
    selectEvalTypeTxtView.setSelectedObject(selectedEmpEval, selectedEmpEval.textDescription);
    subTypeTextView.setText(selectedEmpEval.textDescription);
    selectedActionTxtView.resetDropDown();
    selectedActionTxtView.setHint("Select " + selectedEmpEval.textDescription);
    subTypeContainer.setVisibility(View.VISIBLE);
   }
  };
  selectionDialog.setHeaderTitle(FNStringUtil.getStringForID(R.string.selectEvailType));
  selectionDialog.show();
 }

 private List<FNUIEntity> getEvalTypes() {
  if (evalTypes == null) {
   evalTypes = new ArrayList<>();
   List<EOAltaEmpEvalType> eoAltaEmpEvalTypeArray = bneEmpJournal.eoAltaEmpEvalTypeArray;
   for (EOAltaEmpEvalType eoAltaEmpEvalType : eoAltaEmpEvalTypeArray) {
    FNUIEntity evalTypeObj = new FNUIEntity();
    evalTypeObj.setDetail1(eoAltaEmpEvalType.textDescription);
    evalTypeObj.setPrimaryKey(eoAltaEmpEvalType.primaryKey);
    evalTypeObj.tag = eoAltaEmpEvalType;
    evalTypes.add(evalTypeObj);
   }
  }
  return evalTypes;
 }

 private void searchJournalPage() {
  BNEJournalSearch bneJournalSearch = new BNEJournalSearch();
  // Both dates are sent in the server's format; the ids come from the checked flags in each cached
  // popup list.
  bneJournalSearch.startDate = selectedStartDate.toServerFormat();
  bneJournalSearch.endDate = selectedEndDate.toServerFormat();
  bneJournalSearch.eoAltaEmpEvalType = getSelectedItems(evalTypes);
  bneJournalSearch.eoLkEmpEvalSubType = getSelectedItems(actions);
  bneJournalSearch.eoEmpMainArray = getSelectedItems(empArray);
  bneJournalSearch.textDescription = searchBox.getText();
  Bundle bundle = new Bundle();
  bundle.putString("headerTxt", FNStringUtil.getStringForID(R.string.searchResult));
  bundle.putParcelable("bneEmpJournal", bneEmpJournal);
  bundle.putParcelable("request", bneJournalSearch);
  // Flags the screen to reload when the user comes back from the results page.
  willReloadBackScreen = true;
  updateFragment(new EmpJournalFragment(), bundle);
 }
 
 private void searchData() {
  // Posts the same filters straight to the server and, on success, stores the returned evaluations
  // in BNEEmpJournal before opening the results page.
  FNHttpRequest httpRequest = FNHttpUtil.initPostRequest("RIBRedBookBean_getFilteredStaffJournals", new FNView("SEARCH_RESULT", 
    "SEARCH_RESULT"), application().actionURLs("RIBRedBookBean_getFilteredStaffJournals"));
  
  // Start Date and End Date
  if(selectedStartDate != null){
   // The two date bounds are added together, keyed on the start date being set.
   httpRequest.addToObjectHash("busiDate_GELE1", selectedStartDate.toServerFormat());
   httpRequest.addToObjectHash("busiDate_GELE2", selectedEndDate.toServerFormat());
   }
  
  // Eval Types
  ArrayList<Long> list = getSelectedItems(evalTypes);
  // Each filter is sent only when at least one item is checked, so an empty selection means no
  // filter on that field.
  if (isNonEmpty(list)) {
   httpRequest.addToObjectHash("eoAltaEmpEvalType", list);
  }
  
  // Actions
  list = getSelectedItems(actions);
  if (isNonEmpty(list)) {
   httpRequest.addToObjectHash("eoLkEmpEvalSubType", list);
  }
  
  // Employee IDs
  list = getSelectedItems(empArray);
  if (isNonEmpty(list)) {
   httpRequest.addToObjectHash("eoEmpMainArray", list);
  }
  
  // Search String
  if(searchBox.getText().length() > 0){
   httpRequest.addToObjectHash("textDescription", searchBox.getText());
  }
  
  Type arrayType = new TypeToken<ArrayList<EOEmpEval>>() {}.getType();
  httpRequest.setResultEntityType(arrayType);
  
  startHttpWorker(new IHttpCallback() {
   @Override
   public void onHttpSuccess(IHTTPReq req, FNHttpResponse resp) {
    willReloadBackScreen = true;
    ArrayList<EOEmpEval> eoEmpEvals = (ArrayList<EOEmpEval>) resp.resultObject();
    // A null result is turned into an empty list, so the results page always gets a list.
    bneEmpJournal.eoEmpEvalArray = eoEmpEvals == null ? new ArrayList<EOEmpEval>() : eoEmpEvals;
    Bundle bundleNew = new Bundle();
    bundleNew.putString("headerTxt", FNStringUtil.getStringForID(R.string.searchResult));
    bundleNew.putParcelable("bneEmpJournal", bneEmpJournal);
    EmpJournalFragment journalFragment = new EmpJournalFragment();
    updateFragment(journalFragment, bundleNew);
   }
   
   // Failure, cancel and dialog-dismiss callbacks do nothing, so the user stays on the search
   // screen.
   @Override
   public void onHttpMsgDlgDismiss(IHTTPReq req, FNHttpResponse resp) {}
   
   @Override
   public void onHttpFailure(IHTTPReq req, FNHttpResponse resp) {}
   
   @Override
   public void onHttpCancelled(IHTTPReq req) {}
   
   @Override
   public WeakReference<Fragment> currentFragmentRef() {
    return new WeakReference<Fragment>(SearchJournalFragment.this);
   }
  }, httpRequest);
 }
 
 /**
  * Last reset-button state, kept so dataToView can apply it again.
  */
 private boolean enable;
 
 private void enableReset(boolean nonEmpty) {
  if(!nonEmpty){
   // A false argument is not final: reset stays enabled if a type, action, employee or search text
   // is set, or either date differs from its argument value.
   nonEmpty =  !isEmpty(selectedEmpEval) ||
     !isEmpty(selectedAction) || !isEmpty(selectedEmp) ||
     !isEmptyView(searchBox) ||
     !selectedEndDate.equals(getParcelable("selectedEndDate")) || 
     !selectedStartDate.equals(getParcelable("selectedStartDate"));
  }
  enable = nonEmpty;
  reSet.setEnabled(enable);
 }
 
 private void resetData(){
  searchBox.resetSearch();
  // Dates go back to the values passed in the arguments rather than being cleared.
  selectedStartDate = getParcelable("selectedStartDate");
  selectedEndDate = getParcelable("selectedEndDate");
  selectedEmpEval = null;
  // Clearing the cached lists makes each popup rebuild fresh, unchecked entries from the journal
  // data next time it opens.
  evalTypes = null;
  selectedEmp = null;
  selectedEmpTxtView.resetDropDown();
  selectEvalTypeTxtView.resetDropDown();
  empArray =null;
  selectedActionTxtView.resetDropDown();
  actions = null;
  selectedAction.clear();
  // Set before dataToView so its enableReset call recomputes the state from the cleared
  // selections.
  enable = false;
  subTypeContainer.setVisibility(View.GONE);
  selectedEmpTxtView.setHint("Select Employee");
  dataToView();
 }
 
 /**
  * Stores the checked items as the action or employee selection and shows their texts joined by
  * commas in the drop-down.
  */
 private void setText(List<FNUIEntity> checkedItems, FNDropDown dropDownView, boolean isAction){
  if(isAction){
   selectedAction  = checkedItems;
  }else {
   selectedEmp = checkedItems;
  }
  StringBuilder checked = new StringBuilder("  ");
  for (FNUIEntity employee : checkedItems) {
   checked.append(employee.getDetail1()).append(",");
  }
  // For items "A" and "B" the builder holds "  A,B,"; dropping the last character and trimming
  // gives "A,B". An empty list gives an empty label.
  checked = new StringBuilder(checked.substring(0, checked.length() - 1).trim()); // removing the last comma     
  dropDownView.setSelectedObject(checkedItems, checked.toString());
 }
}
