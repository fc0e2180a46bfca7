package com.android.foundation.bean;

import com.android.foundation.FNObject;

/**
 * The lookups the set-up wizard offers.
 */
public class BNELookup extends FNObject {
}
