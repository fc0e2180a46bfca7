package com.calvolia.hwcloudlib.entity;

import com.calvolia.foundation.HWEntityObject;

/**
 * The link of a file to a record.
 */
public class EOFileDetail extends HWEntityObject {

    public EOFile eoFile;
}
