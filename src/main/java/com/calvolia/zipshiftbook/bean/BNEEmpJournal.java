/*
 * Employee journal payload holding evaluation records, their types, subtypes and actions, and
 * managers, with lookups by type key and ID built lazily. listArray filters evaluations by a type
 * resolved through its string ID. getEmpEvalSubType and getEmpEvalActions index their lists by the
 * owning type's key. init copies the cloud storage fields received in this payload onto
 * currentUser().
 */
package com.calvolia.zipshiftbook.bean;

import android.util.LongSparseArray;

import com.android.foundation.sorting.FNListSort;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNUIUtil;
import com.calvolia.foundation.HWEntityObject;
import com.calvolia.foundation.R;
import com.calvolia.foundation.entity.EOCustUser;
import com.calvolia.foundation.entity.EOEmpMain;
import com.calvolia.zipshiftbook.entity.EOAltaEmpEvalType;
import com.calvolia.zipshiftbook.entity.EOEmpEval;
import com.calvolia.zipshiftbook.entity.EOLkEmpEvalAction;
import com.calvolia.zipshiftbook.entity.EOLkEmpEvalSubType;
import com.calvolia.zipshiftbook.helper.ZSBEnums;

import java.util.ArrayList;
import java.util.HashMap;

public class BNEEmpJournal extends HWEntityObject {

	/**
	 * Read only in init, which copies it to currentUser().
	 */
	private String accessToken;
	private int archiveFilesCount;
	private int nonArchiveFilesCount;
	private String cloudAdaptor;

	private ArrayList<EOLkEmpEvalAction> eoLkEmpEvalActionArray = new ArrayList<EOLkEmpEvalAction>();

	public ArrayList<EOEmpMain> eoEmpMainArray = new ArrayList<EOEmpMain>();
	public ArrayList<EOAltaEmpEvalType> eoAltaEmpEvalTypeArray = new ArrayList<EOAltaEmpEvalType>();

	private ArrayList<EOLkEmpEvalSubType> eoLkEmpEvalSubTypeArray = new ArrayList<EOLkEmpEvalSubType>();

	public ArrayList<EOEmpEval> eoEmpEvalArray = new ArrayList<EOEmpEval>();

	public ArrayList<EOCustUser> managersAndSup = new ArrayList<EOCustUser>();

	/**
	 * These lookup tables stay null until first use and are then reused, so later edits to the
	 * source lists are not seen.
	 */
	private LongSparseArray<EOAltaEmpEvalType> eoEmpEvalTypeHash;

	private HashMap<String, EOAltaEmpEvalType> eoEmpEvalTypeHashForID;

	private LongSparseArray<ArrayList<EOLkEmpEvalSubType>> eoEmpEvalSubTypeHashOnEvalType;

	private LongSparseArray<ArrayList<EOLkEmpEvalAction>> eoEmpEvalActionHashOnEvalType;

	public int numOfUnReadMsgs;

	public BNEChartData bneChartData;

	public boolean enableEmailFlag;

	public BNEEmpJournal() {
	}

	/**
	 * DISCIPLINARY_ACTION and COMMENDATION resolve a type through its ID string. Any other value,
	 * or an ID missing from eoAltaEmpEvalTypeArray, leaves evalType null and returns every
	 * evaluation. Matching compares the type's primaryKey with each evaluation's
	 * eoAltaEmpEvalType.
	 */
	public ArrayList<EOEmpEval> listArray(ZSBEnums listType) {

		EOAltaEmpEvalType evalType = null;
		switch (listType) {
		case DISCIPLINARY_ACTION:
			evalType = getEmpEvalTypeForID((ZSBEnums.DSCA).toString());
			break;
		case COMMENDATION:
			evalType = getEmpEvalTypeForID((ZSBEnums.CMD).toString());
			break;
		default:
			break;
		}
		ArrayList<EOEmpEval> evalArray=new ArrayList<>();
		// Sorts the shared eoEmpEvalArray itself, so the stored order changes too, and the result
		// keeps that order.
		FNListSort.sort(eoEmpEvalArray, "-fnCreatedAt");
		for (EOEmpEval eoEmpEval : eoEmpEvalArray) {
			if (evalType != null) {
				if(evalType.primaryKey!=eoEmpEval.eoAltaEmpEvalType) continue;
				evalArray.add(eoEmpEval);
			}
			else {
				evalArray.add(eoEmpEval);
			}

		}
		return evalArray;
	}

	/**
	 * Maps type keys 1, 2 and 3 to the green, red and blue colour resources; any other key gives
	 * transparent.
	 */
	public int getEmpEvalColor(long eoEmpEvalTypePk) {
		if (eoEmpEvalTypePk == 1) return FNUIUtil.getColor(R.color.green1);
		if (eoEmpEvalTypePk == 2) return FNUIUtil.getColor(com.android.foundation.R.color.red3);
		if (eoEmpEvalTypePk == 3) return FNUIUtil.getColor(com.android.foundation.R.color.blue5);
		return FNUIUtil.getColor(android.R.color.transparent);

	}

	public EOAltaEmpEvalType getEmpEvalType(long empEvalTypePK) {
		if (eoEmpEvalTypeHash == null)
			eoEmpEvalTypeHash = FNObjectUtil.arrayToLongSparseArray(eoAltaEmpEvalTypeArray, "primaryKey");
		return eoEmpEvalTypeHash.get(empEvalTypePK);
	}

	/**
	 * IDs are matched exactly against each type's id field; an unknown ID gives null.
	 */
	public EOAltaEmpEvalType getEmpEvalTypeForID(String empEvalTypeID) {
		if (eoEmpEvalTypeHashForID == null)
			eoEmpEvalTypeHashForID = FNObjectUtil.arrayToKeyValue(eoAltaEmpEvalTypeArray, "id");
		return eoEmpEvalTypeHashForID.get(empEvalTypeID);
	}

	/**
	 * Gives an empty string instead of null when the ID is unknown.
	 */
	public String empEvalTypeDescForID(String empEvalTypeID) {
		EOAltaEmpEvalType altaEmpEvalType = getEmpEvalTypeForID(empEvalTypeID);
		if (altaEmpEvalType != null) return altaEmpEvalType.textDescription;
		return "";
	}

	/**
	 * Subtypes are grouped by owning type key, with isActive passed to the builder; returns null
	 * when a type has no entry.
	 */
	public ArrayList<EOLkEmpEvalSubType> getEmpEvalSubType(long empEvalTypePK) {
		if (eoEmpEvalSubTypeHashOnEvalType == null)
			eoEmpEvalSubTypeHashOnEvalType = FNObjectUtil.arrayToLongSparseArrayList(eoLkEmpEvalSubTypeArray,
					"eoAltaEmpEvalType", "isActive");
		return eoEmpEvalSubTypeHashOnEvalType.get(empEvalTypePK);
	}

	/**
	 * Built the same way as getEmpEvalSubType, over the action list; returns null when a type has
	 * no entry.
	 */
	public ArrayList<EOLkEmpEvalAction> getEmpEvalActions(long empEvalTypePK) {
		if (eoEmpEvalActionHashOnEvalType == null)
			eoEmpEvalActionHashOnEvalType = FNObjectUtil.arrayToLongSparseArrayList(eoLkEmpEvalActionArray,
					"eoAltaEmpEvalType", "isActive");
		return eoEmpEvalActionHashOnEvalType.get(empEvalTypePK);
	}

	/**
	 * Overwrites the current user's cloud adaptor, access token and file counts with the values
	 * from this payload.
	 */
	@Override
	public void init() {
		
		currentUser().cloudAdaptor=cloudAdaptor;
		currentUser().cloudStorageAccessToken=accessToken;
		currentUser().archiveFilesCount=archiveFilesCount;
		currentUser().nonArchiveFilesCount=nonArchiveFilesCount;
	}

	/**
	 * Linear scan over every subtype, active or not, unlike getEmpEvalSubType; returns null when
	 * no key matches.
	 */
	public EOLkEmpEvalSubType getEvalSubType(long primaryKey) {
		for (EOLkEmpEvalSubType eoLkEmpEvalSubType : eoLkEmpEvalSubTypeArray)
			if (primaryKey == eoLkEmpEvalSubType.primaryKey) return eoLkEmpEvalSubType;

		return null;
	}

}
