package com.calvolia.foundation.bean;

import com.calvolia.foundation.HWObject;

/**
 * Whether the user may use one element of a screen.
 */
public class BNEAccessDetail extends HWObject {

    public String id;
    public boolean isEnable;
}
