package com.calvolia.foundation.ui.fragment.wizard;

import com.calvolia.foundation.R;
import com.calvolia.foundation.ui.base.HWFragment;

/**
 * The set-up wizard, which the main screen shows while the app is not configured.
 */
public class HWWizardFragment extends HWFragment {

    @Override
    protected int fragmentLayout() {
        return R.layout.appnotconfigured;
    }
}
