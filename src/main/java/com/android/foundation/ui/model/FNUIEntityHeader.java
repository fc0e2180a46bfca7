package com.android.foundation.ui.model;

/**
 * The heading of a group of rows.
 */
public class FNUIEntityHeader extends FNUIEntity {

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
