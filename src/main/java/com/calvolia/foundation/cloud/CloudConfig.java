package com.calvolia.foundation.cloud;

import com.calvolia.foundation.HWObject;

/**
 * The cloud storages the organisation may connect.
 */
public class CloudConfig extends HWObject {

    public CloudConfigDetail dropbox;
    public CloudConfigDetail googleDrive;
    public CloudConfigDetail amazon;
}
