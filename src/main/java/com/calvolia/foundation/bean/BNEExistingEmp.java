package com.calvolia.foundation.bean;

import com.calvolia.foundation.HWObject;
import com.calvolia.foundation.entity.EOEmpMain;

/**
 * The server's answer to adding an employee whose e-mail it knows: an employee of another
 * organisation (to share) or an inactive one of this organisation (to rehire).
 */
public class BNEExistingEmp extends HWObject {

    public EOEmpMain employee;
    public boolean isExistingEmp;
    public boolean isInactiveEmp;
    public boolean empSharedWithRehire;

    public boolean isExistingEmp() {
        return isExistingEmp;
    }

    public boolean isInactiveEmp() {
        return isInactiveEmp;
    }

    public boolean empSharedWithRehire() {
        return empSharedWithRehire;
    }
}
