/*
 * Holds one site as read from JSON, with address, contact, geo-location, time zone, pay and
 * point-of-sale fields. It turns those fields into display strings, a time zone and a selectable
 * list cell for the site picker. It also looks up this site's per-app settings by app key.
 * getAppMain and getAppMainFromAppPk share the siteAppHashMap cache. Whichever of them runs first
 * builds it from eoSiteAppArray, and it is never rebuilt, so later changes to eoSiteAppArray are
 * not seen by either lookup.
 */
package com.calvolia.foundation.entity;

import android.util.SparseArray;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.FNEntityObject;
import com.android.foundation.FNTransient;
import com.android.foundation.ui.model.FNUIEntity;
import com.android.foundation.util.FNDateUtil;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUtil;
import com.google.gson.annotations.SerializedName;
import com.calvolia.foundation.HWApplication;
import com.calvolia.foundation.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class EOSiteMain extends FNEntityObject {
  @SerializedName("eoCustConcept_eoCustomer_allowGeoLocPunch") public boolean eoCustomer_allowGeoLocPunch;
  @SerializedName("OffSetHrs") public int offSetHrs;
  @SerializedName("OffSetMs") public int offSetMs;
  /**
   * The JSON key "orgTime" is stored under the name storeOpenIndex.
   */
  @SerializedName("orgTime") public int storeOpenIndex;
  public String  id;
  public String fullTimeZone;
  public boolean isActive;
  public String addressLine1;
  public String addressLine2;
  public String city;
  public String state;
  public String zipCode;
  public Long phoneNumber;
  public int fax;
  public String timezone;
  public float minWage;
  public int   activeEmployeeCount;
  public String textDescription;
  public Double siteLatitude;
  public Double siteLongitude;
  public boolean isGeoLocEnable;
  public int rangeRadius;
  public String pinNumber;
  public boolean isSelectedUserEmpExist;
  public String title;
  public int   closePunIfEmpClockExceedsXMins;
  public boolean enableTips;
  public boolean showCCTips;
  public boolean showTips;
  public List<EOSiteApp> eoSiteAppArray = new ArrayList<>();
  @FNTransient
  SparseArray<EOSiteApp> siteAppHashMap;
  public EOSiteLbrLaws laborLaws;

  public String xformityConcept;
  public String xformityAuthCode;
  public String xformtityServiceId;
  public boolean isGetStartedCompleted;
  public boolean isZipInvSubscribed;
  public boolean usePin;
  public boolean useBiometrics;
  public boolean useFaceID;

  public String getTextDescription() {

    // Only the getter decodes with FNUtil.unicodeToString; the setter stores the raw text
    // unchanged.
    return FNUtil.unicodeToString(textDescription);
  }

  public void setTextDescription(String textDescription) {
    this.textDescription = textDescription;
  }

  public String getSiteLatitude() {
    // A missing coordinate gives an empty string instead of "null"; for example 12.5 gives "12.5".
    return siteLatitude != null ? String.valueOf(this.siteLatitude) : "";
  }

  public String getSiteLongitude() {
    return siteLongitude != null ? String.valueOf(this.siteLongitude) : "";
  }

  public boolean isGeoLocEnable(){
    // All four conditions must hold: the logged-in user may punch by location, the site flag is
    // set, and both coordinates are present. The raw field alone is not enough.
    return FNApplicationHelper.application(HWApplication.class).getLoggedInUser().allowGeoLocPunch && isGeoLocEnable && siteLatitude != null && siteLongitude!= null;
  }

  @Override
  public boolean equals(Object arg) {
    if(arg instanceof EOEmpSiteMain){
      EOEmpSiteMain site = (EOEmpSiteMain) arg;
      return this.title.equalsIgnoreCase(site.siteName);
    }else if(arg instanceof EOSiteMain){
      EOSiteMain site = (EOSiteMain) arg;
      return this.title.equalsIgnoreCase(site.title);
    } else if (arg instanceof String) {
        String siteName = ((String) arg).toLowerCase();
        return title.toLowerCase().contains(siteName);
      } else
        return super.equals(arg);
  }


  public TimeZone storeTimezone() {
    // FNDateUtil.timeZoneId maps fullTimeZone to an ID. TimeZone.getTimeZone falls back to GMT for
    // an ID it does not recognise.
    return TimeZone.getTimeZone(FNDateUtil.timeZoneId(fullTimeZone));
  }

  /**
   * Builds the picker row for this site. The row is checked when the employee has an active
   * assignment here, or when this is the user's selected site. extraParam and the pin prefer the
   * assignment's values and fall back to the selected-site test and this site's pin.
   */
  public FNUIEntity getDetail(EOEmpMain empMain) {
    FNUIEntity cell = new FNUIEntity();
    cell.setPrimaryKey(primaryKey);
    cell.setDetail1(title);
    cell.setWillExplore(((HWApplication) FNApplicationHelper.application()).getLoggedInUser().isPinEnable());
    cell.setWeight(((HWApplication) FNApplicationHelper.application()).getLoggedInUser().pinLength);

    cell.setDetail3(FNStringUtil.getStringForID(R.string.icon_home));

    // With a null empMain, only the selected-site comparison decides the checked state.
    EOEmpSiteMain empSiteMain = empMain != null ? empMain.activeEmpSiteForPk(primaryKey) : null;
    // The boxed site key is converted to primitive long so the keys compare by value, not by
    // boxed identity.
    boolean isHomeSite = (long) FNApplicationHelper.application(HWApplication.class).getLoggedInUser().selectedObjectHash.ssPK == primaryKey;

    cell.setChecked(empSiteMain != null || isHomeSite);
    cell.extraParam = empSiteMain != null ? empSiteMain.isHomeSite : isHomeSite;
    cell.setDetail4(empSiteMain != null ? empSiteMain.pinNumber : this.pinNumber);
    return cell;
  }

  public String getAddress() {
    return FNObjectUtil.join(", ", new Object[]{this.addressLine1, this.addressLine2});
  }

  public String cityState() {
    return FNObjectUtil.join(", ", new Object[]{this.city, this.state});
  }

  @Override
  public String entityTextDescription() {
    return this.title;
  }


  public boolean isPOSConfigured(){
    // POS counts as configured only when all three xformity values are non-empty; a single blank
    // value makes it false.
    return  isNonEmptyStr(this.xformityAuthCode) &&
            isNonEmptyStr(this.xformityConcept) &&
            isNonEmptyStr(this.xformtityServiceId);
  }

  public boolean isAllLevelWizardCompleted(){
    // Returns false when the site has no settings record for the current app.
    if(getAppMain()!=null)
      return getAppMain().isGetStartedCompleted;
    return false;
  }
  public EOSiteApp getAppMain() {
    if (siteAppHashMap == null) {
      siteAppHashMap = FNObjectUtil.arrayToSparseArray(eoSiteAppArray, "eoAppMain");
    }
    // The lookup key is the current application's eoAppMainPk. A site with no entry for that app
    // returns null.
    return siteAppHashMap.get(FNApplicationHelper.application().eoAppMainPk());
  }

  public EOSiteApp getAppMainFromAppPk(int appPk) {
    if(siteAppHashMap==null){
      siteAppHashMap = FNObjectUtil.arrayToSparseArray(eoSiteAppArray, "eoAppMain");
    }
    return siteAppHashMap.get(appPk);
  }

  @Override
  public Long primaryKey() {
    return primaryKey;
  }

}
