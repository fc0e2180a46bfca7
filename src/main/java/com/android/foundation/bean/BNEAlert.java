/*
 * Builds alert records that hold a status type, a description and a JSON snapshot of device, app
 * and logged-in user details. The two static factories are the only way to create one. addAlert
 * marks the record as an active alert. removeAlert leaves isAlert false and uses a fixed resolved
 * message. Each construction runs init first, so the snapshot and objectID reflect the moment of
 * creation.
 */
package com.android.foundation.bean;

import com.android.foundation.FNApplication;
import com.android.foundation.FNApplicationHelper;
import com.android.foundation.FNGson;
import com.android.foundation.FNObject;
import com.android.foundation.entity.FNUser;
import com.android.foundation.factory.DeviceUUIDFactory;
import com.android.foundation.util.FNTimeUtil;

import java.util.HashMap;
import java.util.Map;

public class BNEAlert extends FNObject {

	public boolean	isAlert;

	public boolean	isCritical;
	public String	statusType;
	public String	description;
	public String	extraInfo;
	public String	objectID;

	private BNEAlert(String type, String description) {
		init();
		this.statusType = type;
		this.description = description;
	}

	@Override
	public void init() {
		// The map is serialised into extraInfo. When no user is logged in, the ownerID, storeID
		// and storePK keys are left out entirely rather than written as null.
		Map<String, Object> extraInfoMap = new HashMap<>();
		FNApplication application = FNApplicationHelper.application();
		extraInfoMap.put("deviceID", DeviceUUIDFactory.factory().getDeviceUniqueId());
		extraInfoMap.put("busiDate", FNTimeUtil.currentTime().toServerFormat());
		extraInfoMap.put("deviceOS", application.deviceOS());
		extraInfoMap.put("deviceOSBuildNumber", application.deviceOSBuildNumber());
		extraInfoMap.put("deviceType", application.deviceType());
		extraInfoMap.put("appName", application.appName());
		FNUser user = application.getLoggedInUser();
		if (user != null) {
			extraInfoMap.put("ownerID", user.ownerID());
			extraInfoMap.put("storeID", user.currentSiteName());
			extraInfoMap.put("storePK", user.currentSitePK());
		}
		extraInfo = FNGson.store().toJson(extraInfoMap);
		// objectID comes from the application name, not from the alert type, so every alert from
		// the same app shares it.
		objectID = application.appNameWithoutSpace();
	}

	public static BNEAlert addAlert(String type, String description) {
		BNEAlert alert = new BNEAlert(type, description);
		alert.isAlert = true;
		return alert;
	}

	public static BNEAlert removeAlert(String type) {
		return new BNEAlert(type, "Error Resolved!");
	}
}
