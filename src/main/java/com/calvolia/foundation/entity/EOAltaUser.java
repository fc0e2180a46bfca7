/*
 * Entity holding a single field, a user's e-mail address.
 */
package com.calvolia.foundation.entity;

import com.calvolia.foundation.HWEntityObject;

public class EOAltaUser extends HWEntityObject {

    public String emailID;
}
