/*
 * Holds one environment configuration, and hostList can nest further configurations of the same
 * type. Gson fills the annotated fields whether the JSON key starts with a lower- or upper-case
 * letter. toString yields environmentID. equals also serves as a search when it is given a String.
 */
package com.android.foundation.entity;

import com.android.foundation.FNObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Locale;

public class AppConfigObj extends FNObject {

	public boolean		isAuthRequired;
	public boolean		isSAMLEnabled;
	public boolean		isTestingEnabled;
	public boolean		isDirectUrl;
	public ArrayList<AppConfigObj>	hostList = new ArrayList<>();
	public String 					password;
	@SerializedName(value = "environmentID", alternate = {"EnvironmentID"})
	public String 					environmentID;
	@SerializedName(value = "ssoUrl", alternate = {"SsoUrl"})
	public String 					ssoUrl;
	public String 					envVersionId;
	public String 					id;
	@SerializedName(value = "pinCode", alternate = {"PinCode"})
	public String 					pinCode;

	@Override
	public String toString() {
		return environmentID;
	}

	@Override
	public boolean equals(Object envName) {
		if (!(envName instanceof String)) {
			return super.equals(envName);
		} else {
			String query = ((String) envName).toLowerCase(Locale.ENGLISH);
			return (isNonEmptyStr(environmentID) && environmentID.toLowerCase(Locale.ENGLISH).contains(query) ||
					(isNonEmptyStr(id) && id.toLowerCase(Locale.ENGLISH).contains(query)));
		}
	}

	public void setSsoUrl(String ssoUrl) {
		this.ssoUrl = ssoUrl;
	}

	public void setEnvVersionId(String envVersionId) {
		this.envVersionId = envVersionId;
	}
}
