package com.android.foundation.ui.model;

import androidx.fragment.app.Fragment;

import com.android.foundation.ui.activities.FNMainActivity;
import com.android.foundation.ui.base.FNFragment;

/**
 * An entry of the main screen's menu: a page it opens, or an action it runs on the main screen.
 */
public class FNMenuItem {

    /**
     * What an entry without a page does.
     */
    public interface Action {
        void run(FNMainActivity activity);
    }

    private final String id;
    private final int titleResId;
    private final Class<? extends Fragment> pageClass;
    private final Action action;

    public FNMenuItem(String id, int titleResId, Class<? extends Fragment> pageClass) {
        this(id, titleResId, pageClass, null);
    }

    public FNMenuItem(String id, int titleResId, Action action) {
        this(id, titleResId, null, action);
    }

    private FNMenuItem(String id, int titleResId, Class<? extends Fragment> pageClass, Action action) {
        this.id = id;
        this.titleResId = titleResId;
        this.pageClass = pageClass;
        this.action = action;
    }

    public String getId() {
        return id;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public boolean isPage() {
        return pageClass != null;
    }

    public Action getAction() {
        return action;
    }

    public FNFragment newPage() {
        try {
            return (FNFragment) pageClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The header this entry's pages show; null for the main screen's own.
     */
    public FNFragment headerFragmentInstance() {
        return null;
    }
}
