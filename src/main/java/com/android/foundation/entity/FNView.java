package com.android.foundation.entity;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Where a request comes from: the page and control, and the control itself when there is one,
 * which stays disabled while the request runs.
 */
public class FNView {

    public final String pageID;
    public final String viewID;
    private final WeakReference<View> view;

    public FNView(View view) {
        this.view = new WeakReference<>(view);
        this.pageID = view != null && view.getContext() != null ? view.getContext().getClass().getSimpleName() : null;
        this.viewID = view != null && view.getId() != View.NO_ID && view.getContext() != null
                ? view.getResources().getResourceEntryName(view.getId()) : null;
    }

    public FNView(String viewID, String pageID) {
        this.view = new WeakReference<>(null);
        this.pageID = pageID;
        this.viewID = viewID;
    }

    public void setViewEnabled(boolean enabled) {
        View control = view.get();
        if (control != null) {
            control.setEnabled(enabled);
        }
    }
}
