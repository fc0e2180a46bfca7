/*
 * Takes the site list and a shared-device flag from the arguments and shows each site's
 * description in a searchable list. A tap pops this page off the back stack, then hands the choice
 * to the main activity, either as the shared device's site or as the filter site.
 */
package com.calvolia.foundation.ui.fragment;

import android.view.View;
import android.widget.TextView;

import com.calvolia.foundation.R;
import com.calvolia.foundation.entity.EOSiteMain;
import com.calvolia.foundation.ui.activities.HWMainActivity;
import com.calvolia.foundation.ui.base.HWFragment;

import java.util.ArrayList;

/**
 * The user's sites, searchable by name: the chosen one becomes the site the user works in, or,
 * when the page picks a shared device's site, that device's site.
 */
public class SiteSearchFragment extends HWFragment {

    private ArrayList<EOSiteMain> sites;
    private boolean isSharedDevice;

    @Override
    protected int fragmentLayout() {
        return R.layout.fnlistview_layout;
    }

    @Override
    protected void getArgs() {
        super.getArgs();
        // Argument keys "siteArray" and "isSharedDevice" must match what the caller puts in the
        // bundle.
        sites = getParcelableArrayList("siteArray");
        isSharedDevice = getArgsBoolean("isSharedDevice");
    }

    @Override
    protected void dataToView() {
        loadAltaListView(R.layout.fn_slider_row, sites);
    }

    @Override
    public boolean isSearchEnable() {
        return true;
    }

    @Override
    public void createRow(View rowView, Object item) {
        EOSiteMain site = (EOSiteMain) item;
        ((TextView) rowView).setText(site.getTextDescription());
        rowView.setOnClickListener(v -> {
            // Assumes the host is HWMainActivity; any other host makes this cast throw.
            HWMainActivity activity = (HWMainActivity) getHostActivity();
            // Popped first, so the activity acts with this page already gone.
            getParentFragmentManager().popBackStackImmediate();
            if (isSharedDevice) {
                activity.updateSharedDevice(site.primaryKey, site.getTextDescription());
            } else {
                activity.doFilter(site);
            }
        });
    }
}
