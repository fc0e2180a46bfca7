/*
 * Address book payload holding contacts and contact categories, with lookup tables over them built
 * lazily. init sorts the categories by textDescription and puts a synthetic "All" category first.
 * Each getter builds its table on the first call and keeps it, so later edits to contactArray or
 * cataegories are not reflected. filterContactArray combines the category table with the
 * contacts-by-category table into a sectioned list of header rows, each followed by its contacts.
 */
package com.calvolia.zipshiftbook.bean;

import android.util.LongSparseArray;

import com.android.foundation.sorting.FNListSort;
import com.android.foundation.ui.model.FNUIEntityHeader;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNStringUtil;
import com.calvolia.foundation.HWEntityObject;
import com.calvolia.foundation.util.HWEnums;
import com.calvolia.zipchitchatlib.R;
import com.calvolia.zipshiftbook.entity.EOContact;
import com.calvolia.zipshiftbook.entity.EOContactCategory;

import java.util.ArrayList;
import java.util.HashMap;

public class BNEAddressBookData extends HWEntityObject {

	public ArrayList<EOContact> contactArray = new ArrayList<EOContact>();
	public ArrayList<EOContactCategory> cataegories = new ArrayList<EOContactCategory>();
	/**
	 * The tables below stay null until their getter first runs; after that, each is reused for the
	 * life of the object.
	 */
	private LongSparseArray<EOContactCategory> categoryMap;
	private HashMap<String, ArrayList<EOContact>> hashOnContactType;
	private HashMap<String, ArrayList<EOContactCategory>> categoryHashOnType;
	private LongSparseArray<EOContactCategory> categoryHashMap;
	private LongSparseArray<ArrayList<EOContact>> contactHashByCat;

	public BNEAddressBookData() {
	}

	@Override
	public void init() {
		// Sorting happens before the insert so the dummy category stays at index 0 instead of
		// being sorted in with the rest.
		FNListSort.sort(cataegories, "textDescription");
		addDummyCategory();
	}

	private void addDummyCategory() {
		EOContactCategory dummyCategory = new EOContactCategory();
		dummyCategory.textDescription = FNStringUtil.getStringForID(R.string.all);
		dummyCategory.isActive = true;
		dummyCategory.type = HWEnums.ALL.toString();
		cataegories.add(0, dummyCategory);
	}

	public EOContactCategory getCategoriesOnPK(long pk) {
		if(categoryMap == null) categoryMap = FNObjectUtil.arrayToLongSparseArray(cataegories, "primaryKey");
        return categoryMap.get(pk);
	}

	public HashMap<String, ArrayList<EOContact>> getHashOnType() {
		if (hashOnContactType == null)
			hashOnContactType = FNObjectUtil.arrayToKeyValueList(contactArray, "contactType");
		return hashOnContactType;
	}

	public ArrayList<EOContactCategory> getContactCategory(boolean isCorporate) {
		// One pass fills both lists: inactive categories are skipped and isAll() categories go
		// into both. For example, active categories All, A (site) and B (corporate) give Site
		// [All, A] and Corporate [All, B], in cataegories order.
		if (categoryHashOnType == null) {
			categoryHashOnType = new HashMap<>();
			ArrayList<EOContactCategory> siteArray = new ArrayList<>();
			categoryHashOnType.put("Site", siteArray);
			ArrayList<EOContactCategory> corpArray = new ArrayList<>();
			categoryHashOnType.put("Corporate", corpArray);
			for (EOContactCategory contactCategory : cataegories) {
				if (!contactCategory.isActive) continue;
				if (contactCategory.isAll()) {
					siteArray.add(contactCategory);
					corpArray.add(contactCategory);
				} else if (contactCategory.isCorp()) corpArray.add(contactCategory);
				else siteArray.add(contactCategory);
			}
		}
		return categoryHashOnType.get(isCorporate ? "Corporate" : "Site");
	}

	/**
	 * ALL returns the live cataegories list itself, dummy and inactive entries included; any value
	 * other than ALL, SITE or CORP returns null.
	 */
	public ArrayList<EOContactCategory> getCataegories(HWEnums type) {
		switch (type) {
			case ALL:
				return cataegories;
			case SITE:
				return getContactCategory(false);
			case CORP:
				return getContactCategory(true);
		}
		return null;
	}

	/**
	 * A null category, or one with primaryKey 0, selects every category, walked in textDescription
	 * order. Each chosen category of the requested type adds an FNUIEntityHeader with its
	 * description and key, followed by its matching contacts sorted by name. A category with no
	 * matching contacts adds nothing.
	 */
	public ArrayList<Object> filterContactArray(EOContactCategory category, HWEnums type) {

		ArrayList<Object> sectionArray = new ArrayList<>();

		ArrayList<EOContactCategory> categories = new ArrayList<>();
		// Values are copied into a fresh list so the sort below does not disturb the cached table.
		for (int i = 0; i < getCategoryHash().size(); i++) {
			categories.add(getCategoryHash().valueAt(i));
		}
		FNListSort.sort(categories, "textDescription");
		for (EOContactCategory contactCategory : categories) {
			EOContactCategory onlyCat = null;
			if (category == null || category.primaryKey == 0 || category.primaryKey == contactCategory.primaryKey)
				onlyCat = contactCategory;

			if (onlyCat != null && onlyCat.isSameType(type)) {
				ArrayList<EOContact> categoryArray = new ArrayList<>();
				for (EOContact contact : contactsForCategory(contactCategory.primaryKey)) {
					if (contact.isSameType(type)) categoryArray.add(contact);
				}

				if (categoryArray.size() > 0) {
					FNListSort.sort(categoryArray, "name");
					FNUIEntityHeader uiEntityHeader = new FNUIEntityHeader();
					uiEntityHeader.setDetail1(onlyCat.textDescription);
					uiEntityHeader.primaryKey = onlyCat.primaryKey;
					sectionArray.add(uiEntityHeader);
					sectionArray.addAll(categoryArray);
				}
			}

		}
		return sectionArray;
	}

	public LongSparseArray<EOContactCategory> getCategoryHash()
	{
		if(categoryHashMap==null)
		{
			 categoryHashMap = FNObjectUtil.arrayToLongSparseArray(cataegories,"primaryKey", "isActive");
		}
return categoryHashMap;
	}


	/**
	 * For an unknown key this returns a new empty list, so callers can iterate without a null
	 * check; otherwise it returns the cached list itself.
	 */
	public ArrayList<EOContact> contactsForCategory(Long categoryPk) {
		ArrayList<EOContact> contacts=getContactHashByCat().get(categoryPk);
	if(contacts==null)return new ArrayList<>();
		else return contacts;
	}

public LongSparseArray<ArrayList<EOContact>> getContactHashByCat() {
    if(contactHashByCat==null)
    {
        // Groups contacts by their eoLkContCategory value.
        contactHashByCat=FNObjectUtil.arrayToLongSparseArrayList(contactArray,"eoLkContCategory");
    }
    return contactHashByCat;
}
}
