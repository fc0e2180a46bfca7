package com.calvolia.foundation.entity;

import com.calvolia.foundation.HWEntityObject;

/**
 * A job code an employee holds, with its extra pay.
 */
public class EOEmpJobCode extends HWEntityObject {

    public long eoCustJobTitle;
    public long incrementedRate;
    public boolean isActive;
}
