/*
 * Runs the app's startup screen, which routes to the main screen, SAML login, auto login, a
 * notification handler or the login screen. initView first checks the install source. It then
 * shows the version and, when authentication is required but no network is found, either waits for
 * connectivity through a receiver or shows a dialog that closes the screen. Otherwise
 * proceedInitView clears the cache and sends stored error logs in the background. It then either
 * loads the app config, whose result reaches onAppUrlLoadTaskComplete, or goes straight to
 * onPostExecution for routing. The connectivity receiver is unregistered in onPause and registered
 * again in onResume while it still exists.
 */
package com.android.foundation.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.android.foundation.FNAppConfigLoadTask;
import com.android.foundation.FNTimestamp;
import com.android.foundation.R;
import com.android.foundation.bean.BNELoginInfo;
import com.android.foundation.bg.FNRunnable;
import com.android.foundation.bg.FNScheduler;
import com.android.foundation.entity.AppConfigObj;
import com.android.foundation.entity.EONotification;
import com.android.foundation.executor.FNAsyncTask;
import com.android.foundation.factory.FNLoginActivityFactory;
import com.android.foundation.factory.FNLoginServiceFactory;
import com.android.foundation.factory.FNMainActivityFactory;
import com.android.foundation.factory.FNNotifServicesFactory;
import com.android.foundation.helper.IAppUrlLoadTaskCallback;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.ui.base.FNActivity;
import com.android.foundation.ui.component.FNAlertDialog;
import com.android.foundation.ui.component.FNNotificationDialog;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.util.FNFileUtil;
import com.android.foundation.util.FNNetworkUtil;
import com.android.foundation.util.FNTimeUtil;
import com.android.foundation.util.FNUIUtil;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Splash Screen
 */
public class FNSplashScreen extends FNActivity implements IAppUrlLoadTaskCallback<ArrayList<AppConfigObj>> {

	/**
	 * Captured when the activity object is built, so remainSecOnSplashScreen measures elapsed time
	 * from construction rather than from the screen becoming visible.
	 */
	private final FNTimestamp startTime = FNTimestamp.currentTime();

	/**
	 * Kept so a repeated showNetworkError call returns early instead of stacking a second dialog;
	 * reset to null when the dialog is clicked.
	 */
	FNNotificationDialog altaNetworkErrorDialog;

	/**
	 * Starts from the "isError" intent extra (false if absent) and is set to true by
	 * onErrorOccurred.
	 */
	protected boolean isError;
	protected FNTextView versionCodeTxt;
	protected View noNetworkView;

	/**
	 * Non-null only while the screen is waiting for connectivity; onResume treats a non-null value
	 * as the signal to register again.
	 */
	private BroadcastReceiver broadcastReceiver;

	/**
	 * Subclasses may override this; it is the minimum that remainSecOnSplashScreen counts down
	 * from.
	 */
	protected int minSecOnSplashScreen() {
		return 2; // default 2 second
	}

	@Override
	protected void getArgs() {
		isError = getIntent().getBooleanExtra("isError", false);

	}

	@Override
	protected int layoutResID() {
		return R.layout.splash_screen;
	}

	@Override
	protected void setMainLayout() {
		this.mainView = findViewById(R.id.main);
	}

	@Override
	public void execute(final View view) {

	}

	@Override
	protected void initView() {
		// When this check fails, super.initView is skipped and no network or config work starts;
		// the dialog's default button finishes the activity.
		if (application().isRestrictNonPlayStoreApp() && application().isInstalledFromOtherSources()) {
			showInstalledFromOtherSourcesDialog();
		} else {
			super.initView();

			versionCodeTxt = findViewById(R.id.ssVerCodeText);
			noNetworkView = findViewById(R.id.noNetworkView);

			// Show version if exists
			if (versionCodeTxt != null) {
				versionCodeTxt.setText(application().versionNameString());
			}
			// The network is only required when authentication is; apps without authentication
			// proceed even when offline.
			if (application().isAuthenticationRequired() && !FNNetworkUtil.isNetworkAvailable()) {
				showNetworkError();
			} else {
				proceedInitView();
			}
		}
	}

	@Override
	protected boolean checkAppRequirements() {
		return false;
	}

	protected void showNetworkError() {
		// Waiting mode keeps the screen open and retries on connectivity, while the other mode
		// offers only a dialog that closes the screen.
		if (application().waitForNetworkOnAppStartup()) {
			registerReceiver();
			if (noNetworkView != null) {
				noNetworkView.setVisibility(View.VISIBLE);
			}
		} else {
			if (noNetworkView != null) {
				noNetworkView.setVisibility(View.GONE);
			}
			if (altaNetworkErrorDialog != null && altaNetworkErrorDialog.isShowing()) {
				return;
			}
			altaNetworkErrorDialog = new FNNotificationDialog(FNSplashScreen.this) {
				@Override
				public void onClick(View v) {
					super.onClick(v);
					// Clearing the field lets a later call build a fresh dialog; finish then
					// closes the splash screen.
					altaNetworkErrorDialog = null;
					finish();
				}
			};
			altaNetworkErrorDialog.show();
		}
	}

	protected void proceedInitView() {
		// clear the cache and send persisted error logs.
		FNAsyncTask.start(new FNAsyncTask.IAsyncTaskCallback() {
			@Override
			public Object onExecute(final Object[] parameters) {
				FNFileUtil.deleteDirectoryTree(getCacheDir());
				application().sendPersistedException(); // send error log
				return null;
			}

			@Override
			public void postExecute(final Object result) {
				// Config loading is skipped only when loadServerUrl is false and a non-empty
				// "ssoObj" string is persisted; every other case loads config with this activity,
				// which implements the config callback.
				if (!application().loadServerUrl()) {
					if (!isEmptyStr(application().getPersistedString("ssoObj"))) {
						FNSplashScreen.this.onPostExecution();
						return;
					}
				}
				loadAppConfigTask();
			}
		}, false);
	}

	protected void loadAppConfigTask() {
		new FNAppConfigLoadTask<ArrayList<AppConfigObj>>(FNSplashScreen.this, false).loadAppUrlConfig();
	}

	@SuppressWarnings("unchecked")
	protected void onPostExecution() {
		final EONotification eoNotification = getIntent().getParcelableExtra("eoNotification");
		// Branches are tried in order: no authentication, then SAML for a logged-out user, then
		// saved login info, then the plain login screen.
		if (!application().isAuthenticationRequired()) {
			// The delay is a fixed 3 seconds and does not use minSecOnSplashScreen.
			new FNScheduler(new FNRunnable() {
				@Override
				protected void execute() {
					FNSplashScreen.this.application().startActivityFinishOld(FNMainActivityFactory.factory().activityClass());
				}
			}).singleRun(3, TimeUnit.SECONDS);
		} else if (!getResources().getBoolean(R.bool.isCustomerBasedSAML) && isLoggedOut() && application().appConfigObj() != null && application().appConfigObj().isSAMLEnabled) {
			// Reached only when the customer-based SAML flag is false, no saved login is active
			// and the loaded config enables SAML; a pending notification takes priority over
			// starting SAML login.
			if (eoNotification != null) {
				FNNotifServicesFactory.service().onCreate(FNSplashScreen.this, eoNotification);
			} else {
				FNLoginServiceFactory.factory().startSAMLLogin();
			}
		} else {
			// Saved info is read only when auto login is enabled, so with it disabled this branch
			// always opens the login screen.
			BNELoginInfo loginInfo = null;
			if (application().autoLoginEnabled()) {
				loginInfo = application().savedLoginInfo();
			}
			if (loginInfo != null && loginInfo.isLoggedIn()) {
				if (eoNotification != null) {
					FNNotifServicesFactory.service().onCreate(FNSplashScreen.this, eoNotification);
				} else {
					FNLoginServiceFactory.factory().autoLogin(loginInfo, false);
				}
			} else {
				startLoginActivity();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only a receiver created by registerReceiver and not yet consumed by a CONNECTED
		// broadcast is registered again.
		if (broadcastReceiver != null) {
			registerReceiver();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver();
	}

	/**
	 * True when auto login is disabled, when no login info is saved, or when the saved info is not
	 * marked logged in.
	 */
	private boolean isLoggedOut() {
		BNELoginInfo loginInfo = null;
		if (application().autoLoginEnabled()) {
			loginInfo = application().savedLoginInfo();
		}

		if (loginInfo == null || !loginInfo.isLoggedIn()) {
			return true;
		}

		return false;
	}

	public void startLoginActivity() {
		// If no login activity class is configured, a warning is shown and dismissing it finishes
		// the splash screen.
		final Class activityClass = FNLoginActivityFactory.factory().activityClass();
		if (activityClass != null) {
			application().startActivity(activityClass, null, false);
		} else {
			new FNAlertDialog(FNSplashScreen.this, false, true) {
				public void onWarningDismiss() {
					dismiss();
					finish();
				}
			}.show("Login activity is not defined");
		}
	}

	/**
	 * Subclasses can override loadErrorUI; by default an error leads straight to the login screen.
	 */
	public void onErrorOccurred(final FNHttpResponse response) {
		isError = true;
		loadErrorUI(response);
	}

	protected void loadErrorUI(final FNHttpResponse response) {
		startLoginActivity();
	}

	@Override
	public void onAppUrlLoadTaskComplete(ArrayList<AppConfigObj> appConfigObj) {
		// An empty config list shows the maintenance dialog, but onPostExecution still runs
		// afterwards, so routing continues either way.
		if (application().loadSSOConfig()) {
			if (isEmpty(appConfigObj)) {
				FNUIUtil.showDialog(FNSplashScreen.this, R.string.androidMaintenance);
			} else {
				application().setDefaultSSOConfig(appConfigObj);
			}
		}
		FNSplashScreen.this.onPostExecution();
	}

	private void showInstalledFromOtherSourcesDialog() {
		new FNAlertDialog(this){
			@Override
			public void onDefault() {
				super.onDefault();
				finish();
			}
		}.show(R.string.not_from_play_store_message);
	}

	protected void registerReceiver() {
		// A receiver is only created when waiting for the network is enabled, so with waiting
		// disabled nothing is registered.
		if (application().waitForNetworkOnAppStartup()) {
			if (broadcastReceiver == null) {
				broadcastReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
						if (connectivityManager == null) {
							return;
						}
						NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
						// Registered at create and again at resume, the receiver may hear one
						// broadcast twice; only the first CONNECTED one, while it is kept, counts.
						if (activeNetworkInfo != null && activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED && broadcastReceiver != null) {
							// It reruns the whole of initView, including the install check, the
							// network check and proceedInitView; the receiver is dropped first, so
							// later broadcasts don't start it again.
							unregisterReceiver();
							broadcastReceiver = null;
							initView();
						}
					}
				};
			}
		}
		try {
			if (broadcastReceiver != null) {
				registerReceiver(broadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			}
		} catch (Exception ignored) {

		}
	}

	/**
	 * The field is not cleared here, so onResume can register the same receiver again; Android
	 * throws when unregistering a receiver that isn't registered, and that exception is swallowed.
	 */
	private void unregisterReceiver() {
		try {
			if (broadcastReceiver != null) {
				unregisterReceiver(broadcastReceiver);
			}
		} catch (Exception ignored) {

		}
	}

	/**
	 * With the default 2 seconds, 1 elapsed second gives 1 and 5 elapsed seconds give -3, which is
	 * clamped to 0.
	 */
	protected int remainSecOnSplashScreen() {
		final FNTimestamp currentTime = FNTimeUtil.currentTime();
		int remainSeconds = minSecOnSplashScreen() - FNTimeUtil.secondsDifference(currentTime, startTime);
		return Math.max(remainSeconds, 0);
	}
}
