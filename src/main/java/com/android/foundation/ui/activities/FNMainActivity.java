package com.android.foundation.ui.activities;

import com.android.foundation.ui.base.FNActivity;

/**
 * The app's main screen: its menu, header and pages.
 */
public abstract class FNMainActivity extends FNActivity {

    public FNMainActivity() {
    }

    /**
     * Loads the current page again.
     */
    public void reloadSummaryFragment() {
    }

    /**
     * Stops counting idle time, as while a request runs.
     */
    public void shutdownTimeoutScheduler() {
    }

    /**
     * Starts counting idle time again.
     */
    public void addTimeOutListener() {
    }
}
