package com.calvolia.hwcloudlib.util;

import com.android.foundation.util.FNResponseUtil;

/**
 * The response messages of the company's apps, which store files in the cloud.
 */
public class HWCloudResponseUtil extends FNResponseUtil {

    public HWCloudResponseUtil() {
    }
}
