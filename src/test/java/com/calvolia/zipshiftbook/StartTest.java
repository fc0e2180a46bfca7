/*
 * Starts the app from the splash screen under different conditions, then checks where the app
 * stops and how many appConfig requests reach the test server. A normal start ends on the login
 * page, with the server's URL as ssoUrl. With no network the splash waits and starts once the
 * network is back. A sideloaded install stops at a message, and an empty environment list leads to
 * the maintenance message.
 */
package com.calvolia.zipshiftbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.android.foundation.ui.activities.FNSplashScreen;
import com.calvolia.foundation.R;
import com.calvolia.foundation.ui.activities.HWLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: the splash screen loads the configuration and opens the login page.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppHarness {

    @Test
    public void startLoadsTheConfigurationAndShowsTheLoginPage() {
        launch();
        assertTrue(screen() instanceof HWLoginActivity);
        // The configuration read from the server points SSO back at that same server.
        assertEquals(server.url(), ((HWLoginActivity) screen()).application().appConfigObj().ssoUrl);
        assertEquals(View.VISIBLE, view(R.id.loginID).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.loginPassword).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.loginButton).getVisibility());
        assertEquals(1, server.state.requests("appConfig").size());
    }

    @Test
    public void withoutNetworkTheSplashWaitsForIt() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so that it can be restored after the offline part.
        NetworkInfo network = manager.getActiveNetworkInfo();
        // A null active network is what the app sees as offline, so the splash neither moves on
        // nor asks for appConfig.
        shadowOf(manager).setActiveNetworkInfo(null);
        launch();
        assertTrue(screen() instanceof FNSplashScreen);
        assertEquals(View.VISIBLE, view(com.android.foundation.R.id.noNetworkView).getVisibility());
        assertEquals(0, server.state.requests("appConfig").size());

        // The network comes back, and the phone says so twice: the start runs once.
        shadowOf(manager).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        assertTrue(screen() instanceof HWLoginActivity);
        assertEquals(1, server.state.requests("appConfig").size());
        // liveScreens counts login activities still alive, so a second start would show as 2 here.
        assertEquals(1, liveScreens(HWLoginActivity.class));
    }

    @Test
    public void aSideloadedInstallStopsAtTheStoreMessage() {
        // The app is marked as installed by a package other than the Play Store.
        installFrom("com.example.sideloader");
        launch();
        assertTrue(screen() instanceof FNSplashScreen);
        assertTrue(dialogText().contains(string(R.string.not_from_play_store_message)));
        click(com.android.foundation.R.id.okButton);
        // Confirming the message leaves no screen, and the configuration is never fetched.
        assertTrue(screen() == null);
        assertEquals(0, server.state.requests("appConfig").size());
    }

    @Test
    public void anEmptyConfigurationShowsMaintenance() {
        // Clearing the environments makes the configuration empty.
        server.state.list("environments").asList().clear();
        launch();
        assertTrue(dialogText().contains(string(R.string.androidMaintenance)));
    }
}
