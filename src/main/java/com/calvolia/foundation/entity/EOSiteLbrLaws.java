/*
 * Holds a site's minimum wage, read through a getter of the same name.
 */
package com.calvolia.foundation.entity;

import com.calvolia.foundation.HWEntityObject;

/**
 * A site's labour rules.
 */
public class EOSiteLbrLaws extends HWEntityObject {

    public long minWage;

    public long minWage() {
        return minWage;
    }
}
