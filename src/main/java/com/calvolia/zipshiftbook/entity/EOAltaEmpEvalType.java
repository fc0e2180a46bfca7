/*
 * Represents an evaluation type with its action and subtype lists, which the getters hand out
 * sorted.
 */
package com.calvolia.zipshiftbook.entity;

import com.android.foundation.sorting.FNListSort;
import com.calvolia.foundation.HWEntityObject;

import java.util.ArrayList;

public class EOAltaEmpEvalType
        extends HWEntityObject {

    public String textDescription;
    public String id;
    private ArrayList<EOLkEmpEvalAction> eoEmpEvalActionArray = new ArrayList<>();
    private ArrayList<EOLkEmpEvalSubType> eoEmpEvalSubTypeArray = new ArrayList<>();

    /**
     * Sorts the stored list by actionName on every call and returns that same list object, not a
     * copy, so caller changes reach this type.
     */
    public ArrayList<EOLkEmpEvalAction> getEoEmpEvalActionArray() {
        FNListSort.sort(eoEmpEvalActionArray, "actionName");
        return eoEmpEvalActionArray;
    }

    public ArrayList<EOLkEmpEvalSubType> getEoEmpEvalSubTypeArray() {
        FNListSort.sort(eoEmpEvalSubTypeArray, "textDescription");
        return eoEmpEvalSubTypeArray;
    }
}
