package com.calvolia.foundation.cloud;

import com.calvolia.foundation.HWObject;

/**
 * How to reach one cloud storage.
 */
public class CloudConfigDetail extends HWObject {

    public String appKey;
    public String url;
}
