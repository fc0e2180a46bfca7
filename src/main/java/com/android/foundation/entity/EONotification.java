package com.android.foundation.entity;

import com.android.foundation.FNEntityObject;

/**
 * A push notification: the organisation it belongs to and the record it names.
 */
public class EONotification extends FNEntityObject {

    public long customerPK;
    public String actionID;
    public long headerPK;
    public String message;
}
