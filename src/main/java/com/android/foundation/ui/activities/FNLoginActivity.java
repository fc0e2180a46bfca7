package com.android.foundation.ui.activities;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.foundation.R;
import com.android.foundation.ui.base.FNActivity;

/**
 * The login screen: its own login page, and the other pages (one-time code, password reset, web
 * login, sign-up, support) shown over it by id.
 */
public abstract class FNLoginActivity extends FNActivity {

    public static final String LOGIN_PAGE = "LOGIN_PAGE";

    private String pageId = LOGIN_PAGE;

    @Override
    protected int layoutResID() {
        return R.layout.login_activity;
    }

    @Override
    protected void setMainLayout() {
        mainView = findViewById(R.id.loginPage);
    }

    /**
     * The page for an id other than the login page's; null for an unknown id.
     */
    protected abstract Fragment pageForId(String pageId);

    /**
     * Shows the page with that id; an unknown id shows the login page.
     */
    public void openPageForId(String pageId) {
        Fragment page = LOGIN_PAGE.equals(pageId) ? null : pageForId(pageId);
        this.pageId = page != null ? pageId : LOGIN_PAGE;
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.pageContainer);
        if (page != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.pageContainer, page).commitNow();
            // Pages that load their data when shown (the web login's environments) hear it here.
            page.setUserVisibleHint(true);
        } else if (shown != null) {
            getSupportFragmentManager().beginTransaction().remove(shown).commitNow();
        }
        mainView.setVisibility(page != null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        if (!LOGIN_PAGE.equals(pageId)) {
            openPageForId(LOGIN_PAGE);
        } else {
            super.onBackPressed();
        }
    }
}
