package com.calvolia.foundation.ui.activities;

import com.calvolia.foundation.HWObject;

/**
 * The server's current time, in the server's format.
 */
public class ServerTime extends HWObject {

    public String data;
}
