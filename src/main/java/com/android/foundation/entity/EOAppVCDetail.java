package com.android.foundation.entity;

import com.android.foundation.FNObject;

/**
 * The server's answer that a newer app version exists.
 */
public class EOAppVCDetail extends FNObject {

    public String versionName;
    public boolean isStopPrevVersion;
}
