package com.android.foundation.factory;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.ui.model.FNMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's menu, which the application sets at start-up.
 */
public class FNMenuFactory {

    private static final FNMenuFactory factory = new FNMenuFactory();

    private final List<FNMenuItem> menuItems = new ArrayList<>();

    public static FNMenuFactory factory() {
        return factory;
    }

    public void setMenuItems(List<FNMenuItem> items) {
        menuItems.clear();
        menuItems.addAll(items);
    }

    public List<FNMenuItem> menuItems() {
        return menuItems;
    }

    public FNMenuItem firstMenu() {
        return menuItems.get(0);
    }

    /**
     * Null when no entry has that id.
     */
    public FNMenuItem menuForId(String id) {
        for (FNMenuItem item : menuItems) {
            if (item.getId().equals(id)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Forgets the menu state of the last user; the entries stay.
     */
    public void reset() {
        FNApplicationHelper.application().removeStoredMenuData();
    }
}
