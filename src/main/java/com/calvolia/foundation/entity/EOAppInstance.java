package com.calvolia.foundation.entity;

import com.calvolia.foundation.HWEntityObject;

/**
 * EO class for AppInstance server call
 */
public class EOAppInstance extends HWEntityObject {

    public String HWUniqueID;
    public String redirectUrl;
    public EOSelectedObject selectedObjectHash;
}
