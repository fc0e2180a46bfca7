package com.android.foundation.entity;

import com.android.foundation.FNObject;

/**
 * A web login: the page to open, what to post to it, and the cookie that carries the result.
 */
public class SAMLConfig extends FNObject {

    public String url;
    public String autoLoginInfo;
    public String cookieName;

    public SAMLConfig() {
    }
}
