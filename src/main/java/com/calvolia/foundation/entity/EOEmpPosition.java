package com.calvolia.foundation.entity;

import com.calvolia.foundation.HWEntityObject;

/**
 * A position an employee holds, with skill level and extra pay.
 */
public class EOEmpPosition extends HWEntityObject {

    public long eoLkJobPosition;
    public int skillLevel;
    public long payRateIncrement;
}
