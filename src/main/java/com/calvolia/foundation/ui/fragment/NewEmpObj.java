/*
 * Models one employee row of a new-employee form. The row keeps references to its input and
 * display views and reads name, email and employee ID from them on demand, without storing copies.
 * The @FNClassPpt getters turn blank input into null, and eoEmpSiteMainArray attaches the selected
 * site's key. The validity checks feed isError, which decides whether the row can be submitted and
 * which single message to show.
 */
package com.calvolia.foundation.ui.fragment;

import android.view.View;

import com.android.foundation.FNClassPpt;
import com.android.foundation.FNTransient;
import com.android.foundation.ui.component.FNEditText;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;
import com.calvolia.foundation.HWEntityObject;
import com.calvolia.foundation.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class NewEmpObj extends HWEntityObject {

	@FNTransient
	public int sequence;
	@FNTransient
	public boolean showDelete, hideLastOpenRow;
	@FNTransient
	public FNEditText empIDEditText;
	@FNTransient
	public FNTextView empSummaryTextView, empRowLabel;
	@FNTransient
	public FNFontViewField empRowValidator;
	@FNTransient
	public transient FNEditText emailEditText;
	@FNTransient
	public FNEditText nameEditText;
	public int payRate = 800;

	public NewEmpObj(int sequence, boolean showDelete, boolean hideLastOpenRow) {
		// Stores a one-based sequence, so a caller passing index 0 gets sequence 1.
		this.sequence = sequence + 1; this.showDelete=showDelete; this.hideLastOpenRow=hideLastOpenRow;
	}

	public NewEmpObj(int sequence) {
		this(sequence, false, false);
	}

	@FNClassPpt
	public String name() {
		final String name = getTextFromView(nameEditText);
		return isNonEmptyStr(name) ? name : null;
	}

	@FNClassPpt
	public String emailID() {
		final String emailID = getTextFromView(emailEditText);
		return isNonEmptyStr(emailID) ? emailID : null;
	}

	@FNClassPpt
	public String employeeId() {
		final String empId = getTextFromView(empIDEditText);
		return isNonEmptyStr(empId) ? empId : null;
	}

	@FNClassPpt
	public Map<String, ArrayList<Map<String, Long>>> eoEmpSiteMainArray()	{
		Map<String, ArrayList<Map<String, Long>>> insertedObjectArray = new HashMap<>();
		ArrayList<Map<String, Long>> eoEmpSiteMainArray = new ArrayList<>();

		Map<String, Long> siteMap = new HashMap<>();
		// Builds {"insertedObject": [{"eoSiteMain": ssPK of selectedObject()}]}, a one-entry list
		// naming the chosen site.
		siteMap.put("eoSiteMain", selectedObject().ssPK);
		eoEmpSiteMainArray.add(siteMap);

		insertedObjectArray.put("insertedObject", eoEmpSiteMainArray);
		return insertedObjectArray;
	}

	@Override
	public String toString() {
		return getTextFromView(nameEditText);
	}

	public boolean isValidEmail() {
		// An empty email field counts as valid; only a non-empty one is checked for format.
		return isEmptyView(emailEditText) || FNUtil.isValidEmail(getTextFromView(emailEditText));
	}

	public boolean isValidName() {
		return !isEmptyView(nameEditText);
	}

	public boolean isValidEmpID() {
		// The employee ID is required only when the current user's isEmpIdMand flag is set.
		return !currentUser().isEmpIdMand || !isEmptyView(empIDEditText);
	}

	public void setEmpDetail(FNTextView empSummaryTextView, FNFontViewField deltionValidator){
		String empDetail = toString();
		empSummaryTextView.setText(empDetail);
		// The validator icon appears only once a name has been typed.
		deltionValidator.setVisibility(isNonEmptyStr(empDetail) ? View.VISIBLE : View.GONE);
	}

	public boolean isError () {
		return isError(true);
	}

	public boolean isError (boolean showErrorMsg) {
		// When messages are shown, a row with both name and email empty is treated as untouched
		// and passes. With showErrorMsg false, the same row fails on the name check.
		if(showErrorMsg && isEmptyStr(name()) && isEmptyStr(emailID()))
			return false;

		// Checks run in order: email, then name, then employee ID. The first failure shows its
		// message if requested and returns true, so at most one message appears.
		if(!isValidEmail()){
			if(showErrorMsg){
				FNUIUtil.showErrorIndicator(FNStringUtil.getStringForID(R.string.enterValidMail));
			}
			return true;
		}
		if(!isValidName()){
			if(showErrorMsg){
				FNUIUtil.showErrorIndicator(FNStringUtil.getStringForID(R.string.fullname_cant_blank));
			}
			return true;
		}
		if(!isValidEmpID()){
			if(showErrorMsg){
				FNUIUtil.showErrorIndicator(FNStringUtil.getStringForID(R.string.empID_cant_blank));
			}
			return true;
		}
		return false;
	}
}
