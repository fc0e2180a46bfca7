/*
 * Shows the web login page in a WebView with JavaScript on, starting from the address in the
 * SAMLConfig passed by intent(). After each page finishes loading, it reads the cookies the
 * WebView holds for that page's address and looks for the configured cookie name. Once that cookie
 * appears, the screen closes and the URL-decoded value goes to the login service.
 */
package com.android.foundation.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.foundation.entity.SAMLConfig;
import com.android.foundation.factory.FNLoginServiceFactory;
import com.android.foundation.ui.base.FNActivity;

/**
 * A web login: it shows the identity provider's page and, once a page has set the configured
 * cookie, hands the cookie's value to the login service.
 */
public class FNSAMLActivity extends FNActivity {

    private SAMLConfig config;
    private WebView webView;

    public static Intent intent(Context context, SAMLConfig config) {
        return new Intent(context, FNSAMLActivity.class).putExtra("samlConfig", config);
    }

    @Override
    protected void getArgs() {
        config = getIntent().getParcelableExtra("samlConfig");
    }

    @Override
    protected int layoutResID() {
        // setMainLayout makes the content view in code instead.
        return 0;
    }

    @Override
    protected void setMainLayout() {
        webView = new WebView(this);
        setContentView(webView);
        mainView = webView;
    }

    @Override
    protected void initView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                onLoginPageLoaded(url);
            }
        });
        String url = config.url;
        if (config.autoLoginInfo != null) {
            // encodedQuery replaces any query the address already had and uses the text as given,
            // so an address with query a=1 and info u=b ends with ?u=b.
            url = Uri.parse(url).buildUpon().encodedQuery(config.autoLoginInfo).build().toString();
        }
        webView.loadUrl(url);
    }

    /**
     * Ends the web login once the page has set the cookie.
     */
    protected void onLoginPageLoaded(String url) {
        // getCookie gives null when the page has no cookies, which cookieValue treats as not
        // found.
        String value = cookieValue(CookieManager.getInstance().getCookie(url), config.cookieName);
        if (value != null) {
            finish();
            FNLoginServiceFactory.factory().authenticateSAMLUser(Uri.decode(value), true);
        }
    }

    private static String cookieValue(String cookies, String name) {
        if (cookies == null) {
            return null;
        }
        for (String cookie : cookies.split(";")) {
            // The limit of 2 keeps any later '=' in the value, so "t=a=b" gives "a=b"; a cookie
            // with no '=' is skipped.
            String[] pair = cookie.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals(name)) {
                return pair[1];
            }
        }
        return null;
    }
}
