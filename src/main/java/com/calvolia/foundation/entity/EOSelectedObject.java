/*
 * Holds the current selection as nullable keys and a window index; getwIndex reports 1 while the
 * index is unset.
 */
package com.calvolia.foundation.entity;

import com.android.foundation.FNObject;

public class EOSelectedObject extends FNObject {

    public Integer wIndex;
    public Long scPK;
    public Long ssPK;
    public Long scuPK;
    public Long scaPK;
    public Long sccPK;
    public Long smobuPK;
    public Long sauPK;
    public Long saPK;

    public Integer getwIndex() {
        return wIndex != null ? wIndex : 1;
    }

    public void setwIndex(int wIndex) {
        this.wIndex = wIndex;
    }
}
