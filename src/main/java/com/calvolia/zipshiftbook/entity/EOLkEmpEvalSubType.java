/*
 * Evaluation subtype inheriting id and textDescription, the key subtype lists are sorted by.
 */
package com.calvolia.zipshiftbook.entity;

public class EOLkEmpEvalSubType
        extends EOAltaEmpEvalType {

    public long eoAltaEmpEvalType;
    public boolean isActive;
    public long eoRedbookGroup;

}
