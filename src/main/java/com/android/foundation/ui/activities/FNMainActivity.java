package com.android.foundation.ui.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.foundation.R;
import com.android.foundation.entity.FNUser;
import com.android.foundation.factory.FNMenuFactory;
import com.android.foundation.ui.base.FNActivity;
import com.android.foundation.ui.base.FNFragment;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.ui.fragment.HeaderFragment;
import com.android.foundation.ui.model.FNMenuItem;

import java.util.List;

/**
 * The app's main screen: a header, the page container and the side menu. Each menu entry opens a
 * page (the "tabs", by index) or runs an action; pages open further pages over themselves
 * (updateFragment) and back closes them. While the user is idle for timeOutSeconds the screen
 * times out.
 */
public abstract class FNMainActivity extends FNActivity {

    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = this::onScreenTimedOut;
    private DrawerLayout drawer;

    public FNMainActivity() {
    }

    @Override
    protected int layoutResID() {
        return R.layout.fn_main_activity;
    }

    @Override
    protected void setMainLayout() {
        mainView = findViewById(R.id.dataContainer);
        drawer = findViewById(R.id.drawer);
    }

    @Override
    protected void initView() {
        getSupportFragmentManager().beginTransaction().replace(R.id.headerFragment, headerFragmentInstance()).commitNow();
        getSupportFragmentManager().addOnBackStackChangedListener(this::onPageChanged);
        drawer.setDrawerLockMode(showSideNavigation() ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        notifySliderItemChange();
        if (showWizard()) {
            startWizard(getIntent().getExtras());
        } else {
            FNMenuItem menu = FNMenuFactory.factory().menuForId(getIntent().getStringExtra("defaultMenuID"));
            openMenu(menu != null && menu.isPage() ? menu : FNMenuFactory.factory().firstMenu(), null);
        }
    }

    protected abstract FNFragment headerFragmentInstance();

    protected boolean showSideNavigation() {
        return true;
    }

    protected boolean showWizard() {
        return false;
    }

    protected void startWizard(Bundle bundle) {
    }

    public void navigateToSettings() {
    }

    /**
     * A choice made in the header's filter (such as a site).
     */
    public void doFilter(Object filter) {
    }

    // ---- Menu and pages

    /**
     * Opens the menu entry's page as the home page, handing it the extra value (a Bundle joins its
     * arguments), or runs its action.
     */
    public void openMenu(FNMenuItem item, Object extraParam) {
        drawer.closeDrawers();
        if (!item.isPage()) {
            item.getAction().run(this);
            return;
        }
        application().lastClickedMenu = item;
        FragmentManager manager = getSupportFragmentManager();
        manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FNFragment page = item.newPage();
        Bundle bundle = new Bundle();
        bundle.putString("headerTxt", getString(item.getTitleResId()));
        // The notification the screen was opened for goes to the first page, which loads its record.
        bundle.putParcelable("notification", getIntent().getParcelableExtra("eoNotification"));
        getIntent().removeExtra("eoNotification");
        if (extraParam instanceof Bundle) {
            bundle.putAll((Bundle) extraParam);
        }
        page.setArguments(bundle);
        page.setExtraParam(extraParam);
        String tag = getString(R.string.RES_MENU_HOME);
        manager.beginTransaction().replace(R.id.dataContainer, page, tag).addToBackStack(tag).commit();
        manager.executePendingTransactions();
    }

    public void redirectToTab(int index, String extraParam) {
        openMenu(FNMenuFactory.factory().menuItems().get(index), extraParam);
    }

    public void redirectToHomeMenu() {
        openMenu(FNMenuFactory.factory().firstMenu(), null);
    }

    public void navigateToMenu(String menuId, boolean reload) {
        openMenu(FNMenuFactory.factory().menuForId(menuId), null);
    }

    /**
     * Opens a page over the one in front.
     */
    public void updateFragment(Fragment fragment, Bundle bundle) {
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.dataContainer, fragment, fragment.getClass().getSimpleName())
                .addToBackStack(fragment.getClass().getSimpleName()).commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Opens a page over the one in front for editing a value of it (such as a date); that page
     * stays as it is underneath and hears the result.
     */
    public void updateEditFragment(Fragment fragment, Bundle bundle) {
        if (fragment.getTargetFragment() == null) {
            fragment.setTargetFragment(findFragmentById(R.id.dataContainer), 0);
        }
        fragment.setArguments(bundle);
        String tag = fragment.getClass().getSimpleName();
        getSupportFragmentManager().beginTransaction().add(R.id.dataContainer, fragment, tag).addToBackStack(tag).commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The first page opens in onCreate, before the header has its view.
        onPageChanged();
    }

    private void onPageChanged() {
        FNFragment page = findFragmentById(R.id.dataContainer);
        if (page != null && headerFragment() != null && headerFragment().getView() != null) {
            String title = page.getArguments() != null ? page.getArguments().getString("headerTxt") : null;
            headerFragment().showPage(page, title, getSupportFragmentManager().getBackStackEntryCount() <= 1);
        }
    }

    public FNFragment findFragmentById(int id) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(id);
        return fragment instanceof FNFragment ? (FNFragment) fragment : null;
    }

    public FNFragment findFragmentByTag(String tag) {
        return (FNFragment) getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * The home page the menu opened.
     */
    public FNFragment getPageFragment() {
        return findFragmentByTag(getString(R.string.RES_MENU_HOME));
    }

    public HeaderFragment headerFragment() {
        return (HeaderFragment) getSupportFragmentManager().findFragmentById(R.id.headerFragment);
    }

    /**
     * The line under the title: the site the user works in, which the wizard may not have made
     * yet.
     */
    public String subTitle() {
        FNUser user = application().getLoggedInUser();
        return user != null && !showWizard() ? user.currentSiteName() : null;
    }

    /**
     * The header's menu button: back on an opened page, else the side menu.
     */
    public void onHeaderMenuButton() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            onBackPressed();
        } else if (showSideNavigation()) {
            drawer.openDrawer(GravityCompat.START);
        }
    }

    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawers();
            return;
        }
        FNFragment page = findFragmentById(R.id.dataContainer);
        if (page != null && !page.onBackPressed()) {
            return;
        }
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStackImmediate();
        } else {
            moveTaskToBack(true);
        }
    }

    /**
     * Loads the app's pages again from the first menu entry, or the wizard while the set-up is
     * not done, as after a change of site.
     */
    @Override
    public void reloadAppData(boolean showBusy) {
        notifySliderItemChange();
        headerFragment().updateSubTitle();
        if (showWizard()) {
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            startWizard(null);
        } else {
            redirectToHomeMenu();
        }
    }

    /**
     * Loads the home page again.
     */
    public void reloadSummaryFragment() {
        FNFragment page = getPageFragment();
        if (page != null) {
            page.makeServerCommunication(false);
        }
    }

    /**
     * Builds the side menu: the user, then an entry per menu item.
     */
    public void notifySliderItemChange() {
        LinearLayout slider = findViewById(R.id.sliderItems);
        slider.removeAllViews();
        FNUser user = application().getLoggedInUser();
        ((TextView) findViewById(R.id.sliderUserName)).setText(user != null ? user.getTitle() : null);
        if (user != null) {
            updateImageOnSlider(user.objUrl);
        }
        List<FNMenuItem> items = FNMenuFactory.factory().menuItems();
        for (FNMenuItem item : items) {
            if (!showMenuItem(item)) {
                continue;
            }
            TextView entry = (TextView) LayoutInflater.from(this).inflate(R.layout.fn_slider_row, slider, false);
            entry.setText(item.getTitleResId());
            entry.setTag(item.getId());
            entry.setOnClickListener(v -> openMenu(item, null));
            slider.addView(entry);
        }
    }

    protected boolean showMenuItem(FNMenuItem item) {
        return true;
    }

    public void updateImageOnSlider(String imageURL) {
        FNUserImage image = findViewById(R.id.sliderUserImage);
        FNUser user = application().getLoggedInUser();
        image.setURL(imageURL, user != null ? user.getTitle() : null, R.drawable.avatar);
    }

    // ---- Results and permissions

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FNFragment page = findFragmentById(R.id.dataContainer);
        if (page != null) {
            page.updateOnResult(requestCode, resultCode, data);
        }
    }

    /**
     * Asks for the phone permission (to call), then tells the page in front.
     */
    public void requestPermission(int requestCode) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            onPermissionGranted(requestCode);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onPermissionGranted(requestCode);
        }
    }

    private void onPermissionGranted(int requestCode) {
        FNFragment page = findFragmentById(R.id.dataContainer);
        if (page != null) {
            page.permissionGranted(requestCode);
        }
    }

    // ---- Session

    /**
     * The header's view is made only now, so it shows the page opened while the screen was created.
     */
    @Override
    protected void onStart() {
        super.onStart();
        onPageChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        onMainActivityResume();
        addTimeOutListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        shutdownTimeoutScheduler();
    }

    protected void onMainActivityResume() {
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        addTimeOutListener();
    }

    protected long timeOutSeconds() {
        return 0;
    }

    protected boolean isTimeoutDisabled() {
        return true;
    }

    protected void onScreenTimedOut() {
        shutdownTimeoutScheduler();
    }

    /**
     * Starts counting idle time again.
     */
    public void addTimeOutListener() {
        shutdownTimeoutScheduler();
        if (!isTimeoutDisabled() && timeOutSeconds() > 0) {
            timeoutHandler.postDelayed(timeout, timeOutSeconds() * 1000);
        }
    }

    /**
     * Stops counting idle time, as while a request runs.
     */
    public void shutdownTimeoutScheduler() {
        timeoutHandler.removeCallbacks(timeout);
    }

    /**
     * Logs the user out; the app's screen sends the log-out.
     */
    protected void logoutRequest() {
        shutdownTimeoutScheduler();
    }

    /**
     * The menu's log-out entry.
     */
    public void logout() {
        logoutRequest();
    }
}
