package com.android.foundation.httpworker;

import com.android.foundation.util.FNObjectUtil;

/**
 * Where a request goes: the server's address and the action's path on it.
 */
public class FNHttpUrl {

    public String applicationUrl;
    public final String restPath;

    public FNHttpUrl(String applicationUrl, String restPath) {
        this.applicationUrl = applicationUrl;
        this.restPath = restPath;
    }

    public boolean noUrl() {
        return FNObjectUtil.isEmptyStr(applicationUrl);
    }

    /**
     * The address with exactly one "/" between server and path.
     */
    public String fullUrl() {
        String base = applicationUrl.endsWith("/") ? applicationUrl : applicationUrl + "/";
        return restPath == null ? base : base + (restPath.startsWith("/") ? restPath.substring(1) : restPath);
    }
}
