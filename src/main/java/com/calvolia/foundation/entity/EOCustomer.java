/*
 * Entity for a customer organisation, exposing only its name.
 */
package com.calvolia.foundation.entity;

import com.calvolia.foundation.HWEntityObject;

public class EOCustomer extends HWEntityObject {

    public String orgName;

    public String getOrgName() {
        return orgName;
    }
}
