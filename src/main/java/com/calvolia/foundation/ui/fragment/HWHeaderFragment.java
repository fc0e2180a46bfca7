/*
 * Header fragment that adds a site filter for users with more than one site and reports the unread
 * message count. On tap, a user with more than 10 sites gets a searchable site list fragment.
 * Anyone else gets a popup menu with the selected site first and checked. Picking a site other
 * than the selected one calls the main activity's doFilter.
 */
package com.calvolia.foundation.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.ui.activities.FNMainActivity;
import com.android.foundation.ui.fragment.HeaderFragment;
import com.android.foundation.ui.model.FNMenuItem;
import com.android.foundation.util.FNStringUtil;
import com.calvolia.foundation.HWApplication;
import com.calvolia.foundation.R;
import com.calvolia.foundation.entity.EOCurrentUser;
import com.calvolia.foundation.entity.EOSiteMain;

public class HWHeaderFragment extends HeaderFragment {


    @Override
    public void showFilterIcon(FNMenuItem item){
        // Hidden by default, so it stays hidden when no user is logged in or the user has a single
        // site.
        filterButton.setVisibility(View.GONE);
        EOCurrentUser currentUser = hwApplication().getLoggedInUser();
        if(currentUser == null)
            return;
        if(!currentUser.isSingleSite()) {
            filterButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void filterButtonAction(View sender){
        EOCurrentUser currentUser = hwApplication().getLoggedInUser();
        // The number of sites picks the UI: 11 sites open SiteSearchFragment with the list in the
        // bundle and request code 101, while 10 or fewer use the popup.
        if(currentUser.noOfSites > 10) {
            Bundle bundle = new Bundle();
            bundle.putString("headerTxt",FNStringUtil.getStringForID(R.string.selectSite));
            bundle.putParcelableArrayList("siteArray",currentUser.sitesForCustApp);
            SiteSearchFragment siteSearchFragment = new SiteSearchFragment();
            siteSearchFragment.setTargetFragment(this, 101);
            updateFragment(siteSearchFragment, bundle);
        } else {
            Context popUpWrapper = new ContextThemeWrapper(getLifecycleActivity(), R.style.MyPopupTheme);
            PopupMenu popupMenu = new PopupMenu(popUpWrapper, sender);
            Menu menu = popupMenu.getMenu();
            int groupID = 0;
            int itemID = 1;
            int order = 1;
            // Moves the selected site to the front of the user's own list, keeping a single copy
            // of it. With no site selected the list stays as it is.
            if (currentUser.selectedSite() != null) {
                currentUser.sitesForCustApp.remove(currentUser.selectedSite());
                currentUser.sitesForCustApp.add(0, currentUser.selectedSite());
            }
            for (EOSiteMain site : currentUser.sitesForCustApp) {

                // Item ids and order both count up from 1. The site rides on a blank action view's
                // tag so the click handler can read it back.
                MenuItem item = menu.add(groupID, itemID, order, site.getTextDescription());
                View actionView = new View(getLifecycleActivity());
                actionView.setTag(site);
                item.setActionView(actionView);
                item.setCheckable(true);
                // Sites are matched by primary key, so a different object for the same site is
                // still checked.
                if(currentUser.selectedSite() != null && currentUser.selectedSite().primaryKey == site.primaryKey){
                    item.setChecked(true);
                }

                itemID++;
                order++;
            }
            // Makes the site items one exclusive checkable group.
            menu.setGroupCheckable(groupID,true,true);
            popupMenu.setOnMenuItemClickListener(menuItem -> {
                menuItem.setChecked(!menuItem.isChecked());
                EOSiteMain site = (EOSiteMain) menuItem.getActionView().getTag();
                // Choosing the site that is already selected only toggles its check and does not
                // filter again.
                if(currentUser.selectedSite() == null || currentUser.selectedSite().primaryKey != site.primaryKey) {
                    ((FNMainActivity) getHostActivity()).doFilter(site);
                }
                return true;
            });
            MenuInflater inflater = popupMenu.getMenuInflater();
            // The menu resource is inflated into the same menu after the site items.
            inflater.inflate(R.menu.altapopupmenu, menu);
            popupMenu.show();
        }

    }

    @Override
    public int notificationCount(){
      EOCurrentUser currentUser = hwApplication().getLoggedInUser();
      // Returns 0 when there is no user or the unread count is not positive.
      if(!isEmpty(currentUser) && currentUser.numOfUnReadMsgs > 0)
          return currentUser.numOfUnReadMsgs;
      return 0;
    }

    protected HWApplication hwApplication(){
        return FNApplicationHelper.application(HWApplication.class);
    }
}
