/*
 * Holds one employee's record with role flags, contact numbers and lists of job codes, positions
 * and sites, and derives display names, role, home site and punch eligibility from them. Lookups
 * by key turn each list into a keyed table on first use and reuse it, so the lists must be filled
 * before the first lookup. Search matching goes through equals with a text argument, and the
 * formatted name follows the logged-in user's name format.
 */
package com.calvolia.foundation.entity;

import android.util.LongSparseArray;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.FNDate;
import com.android.foundation.FNTransient;
import com.android.foundation.ui.model.FNUIEntity;
import com.android.foundation.util.FNDateUtil;
import com.android.foundation.util.FNEnum;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNUtil;
import com.calvolia.foundation.HWApplication;
import com.calvolia.foundation.HWEntityObject;
import com.calvolia.foundation.util.HWUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EOEmpMain extends HWEntityObject {
    public long empID;
    public String emailID = "";
    public String empPin;
    public String pinNumber;
    @FNTransient
    public String mergeEmpEmailID;
    public String title;
    public String initial;
    public String partnerEmpID;
    public String payrollPartnerEmpID;
    public String posPartnerEmpID;
    public String hiringPartnerEmpID;
    public String cloverEmployeeID;
    public String integrationType;
    public String employeeId = new String();
    public String firstName;
    public String lastName;
    public String nickName;
    public long payRate;
    public boolean isActive;
    public boolean isAdminRights;
    public boolean isManager;
    public boolean isAdmin;
    /**
     * Null means the supervisor role is derived from the other role flags in isSupervisor().
     */
    public Boolean isSupervisor;
    public boolean isCrew;
    public boolean isAnyCertExpired;
    public boolean hideFromSchedule;
    public boolean isMinor;
    public int maxHrsPerWk;
    public boolean isMaxHrsPerWk;
    public int payrollId;
    public boolean isShared;
    public String objUrl;
    public String country;
    public String notes;
    public boolean showPayRate;
    public String terminationDateForSite;
    public String cellNumber;
    public String mobilePhone;
    public String contactNumber;
    public long tempId;
    public boolean isActiveForSite;
    public boolean canUpdate;
    public boolean canUpdateEmp;
    public boolean canResetPwd;
    public String homePhone;
    public String managerEmailID;
    public String jobCodeDescription;
    public String employeeType;
    public int position;
    public boolean enableTips;
    /**
     * Parsed from terminationDateForSite on first use by fnTerminationDate() and kept afterwards.
     */
    private FNDate fnTerminationDate;
    public String objLogoUrl;
    public long objLogoDetail;
    public long eoCustJobCode;
    public int dayOffsetAfterPunchInForPunchMgmt;
    public boolean isOwner;
    public boolean canUpdateExtraPay;
    public String partnerType;
    private transient boolean isChecked;
    public List<EOEmpJobCode> activeEmpJobCodeArray = new ArrayList<>();
    public List<EOEmpJobCode> allEmpJobCodeArray = new ArrayList<>();
    public List<EOEmpSiteMain> activeEOEmpSiteMainArray = new ArrayList<>();
    public List<EOEmpPosition> eoEmpPositionArray = new ArrayList<>();
    public List<EOEmpSiteMain> eoEmpSiteMainArray = new ArrayList<>();
    /**
     * Keyed tables built lazily from the lists above; each is built once and is not rebuilt when
     * its list changes.
     */
    private LongSparseArray<EOEmpPosition> empPositionHash;
    private LongSparseArray<EOEmpJobCode> empJobCodeHash;
    private LongSparseArray<EOEmpJobCode> existEmpJobCodeHash;
    private LongSparseArray<EOEmpSiteMain> empSiteHash;
    private LongSparseArray<EOEmpSiteMain> activeEmpSiteHash;
    public ArrayList<EOEmpFeeds> empPartnerIDArray = new ArrayList<>();

    public String getTitle() {
        // A non-empty title wins; otherwise the trimmed first and last names are formatted
        // together.
        return isNonEmptyStr(title) ? FNUtil.unicodeToString(title) : HWUtil.formatName(getFirstName(), getLastName());
    }

    public boolean isActive() {
        // An employee counts as active only when active both overall and for the current site.
        return isActive && isActiveForSite;//isActive from emp level
    }

    public String getFirstName() {
        // Null and empty names both read as an empty string, and surrounding spaces are dropped.
        return isNonEmptyStr(firstName) ? firstName.trim() : "";
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return isNonEmptyStr(lastName) ? lastName.trim() : "";
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public EOEmpPosition eoEmpPositionForPk(long eoLkJobPosition) {
        // The table is keyed by each position's eoLkJobPosition value; a key with no position
        // returns null.
        if (empPositionHash == null)
            empPositionHash = FNObjectUtil.arrayToLongSparseArray(eoEmpPositionArray, "eoLkJobPosition");

        return empPositionHash.get(eoLkJobPosition);
    }

    public EOEmpJobCode eoEmpJobCodeForPk(long eoCustJobTitle) {
        // Only activeEmpJobCodeArray is searched here; existEOEmpJobCodeForPk searches the full
        // allEmpJobCodeArray instead.
        if (empJobCodeHash == null)
            empJobCodeHash = FNObjectUtil.arrayToLongSparseArray(activeEmpJobCodeArray, "eoCustJobTitle");

        return empJobCodeHash.get(eoCustJobTitle);
    }

    public EOEmpJobCode existEOEmpJobCodeForPk(long eoCustJobTitle) {
        if (existEmpJobCodeHash == null)
            existEmpJobCodeHash = FNObjectUtil.arrayToLongSparseArray(allEmpJobCodeArray, "eoCustJobTitle");

        return existEmpJobCodeHash.get(eoCustJobTitle);
    }

    public EOEmpSiteMain eoEmpSiteMainForPk(long eoSiteMain) {
        // Searches every employee site; activeEmpSiteForPk searches only activeEOEmpSiteMainArray.
        if (empSiteHash == null)
            empSiteHash = FNObjectUtil.arrayToLongSparseArray(eoEmpSiteMainArray, "eoSiteMain");

        return empSiteHash.get(eoSiteMain);
    }

    public EOEmpSiteMain activeEmpSiteForPk(long eoSiteMain) {
        if (activeEmpSiteHash == null)
            activeEmpSiteHash = FNObjectUtil.arrayToLongSparseArray(activeEOEmpSiteMainArray, "eoSiteMain");

        return activeEmpSiteHash.get(eoSiteMain);
    }

    @Override
    public String toString() {
        return getTitle();
    }

    public String initial() {
        // Computed once from the first letter of the title and stored, so a later name change does
        // not update it; a title of xyz yields X.
        if (isEmptyStr(initial)) initial = getTitle().substring(0, 1).toUpperCase();

        return initial;
    }

    @Override
    public boolean equals(Object prefix) {
        // Matches when the argument's text appears, ignoring case under Locale.US, in the
        // formatted title, the email or the partner employee ID. Anything but a text compares as
        // the same object.
        if (!(prefix instanceof String)) return super.equals(prefix);
        return getFormattedTitle().toLowerCase(Locale.US).contains(prefix.toString().toLowerCase(Locale.US))
                || emailID.toLowerCase(Locale.US).contains(prefix.toString().toLowerCase(Locale.US))
                || (isNonEmptyStr(partnerEmpID) && partnerEmpID.toLowerCase(Locale.US).contains(prefix.toString().toLowerCase(Locale.US)));
    }

    public boolean isSupervisor() {
        // An explicit value wins; when null, the employee is a supervisor only if no other role
        // flag is set, so a record with isCrew true and no explicit value is not a supervisor.
        return isSupervisor != null ? isSupervisor : (!isOwner && !isManager && !isCrew && !isAdmin);
    }

    public boolean isEnableTips() {
        // Tips apply only to crew members, whatever enableTips holds.
        return enableTips && isCrew;
    }

    public void setEnableTips(boolean enableTips) {
        this.enableTips = enableTips;
    }

    public EOEmpSiteMain homeSite() {
        // Returns the first active site marked as home, or null when none is.
        for (EOEmpSiteMain empSiteMain : activeEOEmpSiteMainArray)
            if (empSiteMain.isHomeSite)
                return empSiteMain;

        return null;
    }

    public boolean isSameHomeStore(long eoSiteMain) {
        EOEmpSiteMain homeStore = homeSite();

        // A missing home site and a site key of 0 both count as a match; with home site 5, key 7
        // gives false and key 0 gives true.
        return homeStore == null || eoSiteMain == 0 || homeStore.eoSiteMain == eoSiteMain;
    }

    public FNDate fnTerminationDate() {
        // Parsed only once a date string is present; while it is empty the field stays null and
        // the check repeats on each call.
        if (fnTerminationDate == null && isNonEmptyStr(terminationDateForSite))
            fnTerminationDate = FNDateUtil.getDate(terminationDateForSite);

        return fnTerminationDate;
    }

    public boolean canAddPunch(FNDate punchDate) {
        // A punch is allowed up to and including the termination date: equal dates compare as 0
        // and pass.
        return fnTerminationDate() == null || fnTerminationDate().compareTo(punchDate) >= 0;
    }

    public FNEnum empType() {
        // Checked in precedence order, so an owner who is also a manager reports OWNER. With no
        // role flags set and isSupervisor null, the derived supervisor check returns true and the
        // result is SUPERVISOR; setting only isCrew gives CREW.
        if (isOwner) return FNEnum.OWNER;
        if (isAdmin || isAdminRights) return FNEnum.ADMIN;
        if (isManager) return FNEnum.MANAGER;
        if (isSupervisor()) return FNEnum.SUPERVISOR;

        return FNEnum.CREW;
    }

    public ArrayList<FNUIEntity> employeeFeedList() {
        ArrayList<FNUIEntity> entityArrayList = new ArrayList<>();

        // Returns a new list on each call, empty when there are no feeds.
        if (isEmpty(empPartnerIDArray)) return entityArrayList;

        for (EOEmpFeeds emp : empPartnerIDArray) {
            entityArrayList.add(emp.getFNUIEntity());
        }

        return entityArrayList;
    }

    public String getFormattedTitle() {
        // Unlike getTitle, names are not trimmed and a non-null but empty title is returned as is
        // instead of falling back to the names.
        String first = firstName != null ? firstName : "";
        String last = lastName != null ? lastName : "";

        if (title != null) {
            return FNUtil.unicodeToString(title);
        } else {
            // Requires a logged-in user. Any non-empty format other than FLastName, in any case,
            // puts the last name first: first A and last B give "B A", while an empty format or
            // FLastName gives "A B".
            String nameFormat = FNApplicationHelper.application(HWApplication.class).getLoggedInUser().defaultFormat.nameFormat;
            if (!isEmptyStr(nameFormat) && !nameFormat.equalsIgnoreCase("FLastName")) {
                return last + " " + first;
            } else {
                return first + " " + last;
            }
        }
    }

    public String cellNumber() {
        // Falls back in a fixed order: cell, home, mobile, then contact number, and an empty
        // string when all are empty.
        return isNonEmptyStr(cellNumber) ? cellNumber :
                isNonEmptyStr(homePhone) ? homePhone :
                        isNonEmptyStr(mobilePhone) ? mobilePhone :
                                isNonEmptyStr(contactNumber) ? contactNumber : "";
    }
}
