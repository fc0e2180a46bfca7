/*
 * Holds one evaluation action whose actionName is the sort key EOAltaEmpEvalType uses for its
 * action list.
 */
package com.calvolia.zipshiftbook.entity;

import com.calvolia.foundation.HWEntityObject;

public class EOLkEmpEvalAction
        extends HWEntityObject {

    public String id;
    public String actionName;
    public long eoAltaEmpEvalType;
    public long eoRedbookGroup;
    public boolean isActive;

}
