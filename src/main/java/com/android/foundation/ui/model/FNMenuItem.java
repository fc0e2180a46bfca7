package com.android.foundation.ui.model;

/**
 * An entry of the main screen's menu: its id, its title and the page it opens.
 */
public class FNMenuItem {

    private final String id;
    private final int titleResId;
    private final Class<?> pageClass;

    public FNMenuItem(String id, int titleResId, Class<?> pageClass) {
        this.id = id;
        this.titleResId = titleResId;
        this.pageClass = pageClass;
    }

    public String getId() {
        return id;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public Class<?> getPageClass() {
        return pageClass;
    }
}
