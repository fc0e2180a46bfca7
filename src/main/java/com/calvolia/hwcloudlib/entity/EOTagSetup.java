package com.calvolia.hwcloudlib.entity;

import com.calvolia.foundation.HWEntityObject;

/**
 * A tag the site offers.
 */
public class EOTagSetup extends HWEntityObject {

    public String tagString;

    /**
     * The tag's name, as the name suggestions show it.
     */
    @Override
    public String toString() {
        return tagString;
    }
}
