/*
 * Performs one HTTP request on a worker thread and delivers the outcome on the main thread.
 * doHttpRequest walks the request's URLs in order, skipping empty ones. It re-logs in when the
 * response asks for it and moves to the next URL when a response asks for a retry. Exceptions
 * inside that work become error responses instead of propagating. onHttpResponse then routes the
 * result to success handling, error dialogs, screen reloads or device reset, and finally to the
 * callback. isBackgroundWorker switches off the re-login step and all error handling.
 */
package com.android.foundation.executor;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.factory.FNLoginServiceFactory;
import com.android.foundation.factory.FNResponseUtilFactory;
import com.android.foundation.httpworker.FNHttpClient;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUrl;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.logger.FNExceptionUtil;
import com.android.foundation.ui.activities.FNMainActivity;
import com.android.foundation.ui.activities.FNSplashScreen;
import com.android.foundation.ui.base.FNActivity;
import com.android.foundation.ui.component.FNAlertDialog;
import com.android.foundation.ui.component.FNNotificationDialog;
import com.android.foundation.util.FNNetworkUtil;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNResponseErrorCode;
import com.android.foundation.util.FNUtil;

import java.net.HttpURLConnection;

public class FNHttpRunnable extends FNBgRunnable {

    private FNAlertDialog              alertDialog;
    private final IHttpCallback        mCallback;
    private final IHTTPReq             mRequest;
    /**
     * When true, re-login is skipped. onError also returns before any logging, dialog or
     * onHttpFailure, and an upgrade prompt does not reach the callback.
     */
    public boolean                      isBackgroundWorker;
    private FNNotificationDialog altaNetworkErrorDialog;

    public FNHttpRunnable(ExecutorPriority priority, int sequence, IHTTPReq request, IHttpCallback callback, boolean showLoader) {
        super(priority, sequence, showLoader);
        mCallback = callback;
        mRequest = request;
        // Creating a runnable sets the application's upgrade detail to null before any request is
        // sent.
        FNApplicationHelper.application().setAppUpgradeDetail(null);
    }

    @Override
    protected void execute() {
        FNHttpResponse result = doHttpRequest();
        // The response is built on the worker thread; every dialog and callback in onHttpResponse
        // runs on the main thread.
        FNExecutorProvider.instance().executeMainThreadTask(() -> onHttpResponse(result));
    }

    private FNHttpResponse doHttpRequest() {
        FNHttpResponse result = null;

        try {
            int index = 0;
            // With checkInternet set and no network, no URL is tried and the result is a MOB000
            // error.
            if (mRequest.checkInternet() && !FNNetworkUtil.isNetworkAvailable()) {
                return new FNHttpResponse().evaluateError(-1, FNResponseErrorCode.MOB000);
            } else {
                // index advances only on an empty URL, an empty re-login result or a retry, and
                // every other path breaks. Each URL is thus tried once, plus one resend after a
                // successful re-login.
                while (index < mRequest.urlCount()) {

                    FNHttpUrl url = mRequest.urlForIndex(index);
                    if (url.noUrl()) {
                        index++;
                        continue;
                    }

                    FNHttpClient client =
                            new FNHttpClient(url, mRequest.postContent(), mRequest.requestHeaders(), mRequest.contentType(),
                                    mRequest.resultType(), mRequest.isVerifyHostName());

                    result = client.doRequest(mRequest.requestMethod());

                    // A request that opts out of response processing gets the first raw response
                    // back, with no re-login, retry or deserialisation.
                    if (mRequest.doResponseProcessing() == false) {
                        break;
                    }

                    boolean isSessionCheckRequired = !isBackgroundWorker;
                    if (isSessionCheckRequired && result.loginAgain()) {
                        // An empty re-login URL moves on to the next URL, and result keeps this
                        // URL's response.
                        String reLoginApplicationUrl = FNLoginServiceFactory.factory().reLogin(mRequest.actionId());
                        if (FNObjectUtil.isNonEmptyStr(reLoginApplicationUrl)) {
                            // Page-refresh and forbidden responses are not resent. They are
                            // deserialised and returned for onError to handle.
                            if (!result.isPageRefresh && !result.isForbidden()) {
                                // The URL object is changed in place, so the resend goes to the
                                // new application URL.
                                url.applicationUrl = reLoginApplicationUrl;
                                client = new FNHttpClient(url, mRequest.postContent(), mRequest.requestHeaders(),
                                        mRequest.contentType(), mRequest.resultType(), mRequest.isVerifyHostName());
                                result = client.doRequest(mRequest.requestMethod());
                            } else {
                                result.deserializeResult(mRequest.resultEntityType(), mRequest.resultKey());
                                break;
                            }
                        } else {
                            index++;
                            continue;
                        }
                    }

                    // A retry on the last URL ends the loop with an undeserialised response. For
                    // example, two URLs that both answer retry run index 0, 1, then 2, and the
                    // second response is returned as it came.
                    if (result.retry()) {
                        index++;
                    } else {
                        result.deserializeResult(mRequest.resultEntityType(), mRequest.resultKey());
                        break;
                    }
                }

            }

            // result is still null only when no request was sent, for instance when there are no
            // URLs or all of them are empty, so a MOB001 error is returned.
            if (result == null) {
                result = new FNHttpResponse().evaluateError(-1, FNResponseErrorCode.MOB001);
            }

        } catch (Exception e) {
            result = new FNHttpResponse().evaluateError(e.getMessage(), -1, FNResponseErrorCode.MOB001, e);
            FNExceptionUtil.logHttpException(e, mRequest, result);
        }
        // Any status other than 200 is logged, as is a 200 response whose custom error code the
        // request asks to log.
        if (result.getHttpStatusCode() != HttpURLConnection.HTTP_OK || mRequest.canLogException(result.customErrorCode)) {
            FNExceptionUtil.logHttpException(result.getException(mRequest), mRequest, result);
        }

        return result;
    }

    private void onHttpResponse(final FNHttpResponse result) {
        // Drop the response when the requesting fragment is gone or no longer attached
        if(mCallback != null && mCallback.currentFragmentRef() != null) {
            // Read once: a second read could find the reference cleared in between.
            Fragment fragment = mCallback.currentFragmentRef().get();
            if (fragment == null || !fragment.isAdded())
                return;
        }
        try {
            // A pending upgrade prompt takes precedence over the response. Success handling is
            // skipped and only onHttpFailure is called, and only for foreground workers.
            if (FNApplicationHelper.application().isAppUpgradeAvailable() && FNApplicationHelper.application().showAppUpgradeDlg()) {
                if (mCallback != null && !isBackgroundWorker) {
                    mCallback.onHttpFailure(mRequest, result);
                }
            } else {
                if (result.isError()) {
                    onError(result);
                } else {
                    // On success the info dialog is requested before onHttpSuccess runs.
                    // showAlertDialog returns early when there is no message to show.
                    if (mRequest.showInfo()) {
                        showAlertDialog(result);
                    }
                    if (mCallback != null) {
                        mCallback.onHttpSuccess(mRequest, result);
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions thrown by callbacks or dialogs are logged against this request instead of
            // escaping on the main thread.
            FNExceptionUtil.logHttpException(e, mRequest, result);
        }
    }

    private void onError(final FNHttpResponse result) {
        if (isBackgroundWorker) {
            return;
        }

        // Non-200 statuses are logged as a Throwable carrying the code in its message, except when
        // the session was dropped.
        if (result.getHttpStatusCode() != HttpURLConnection.HTTP_OK && !result.isSessionDropped()) {
            FNExceptionUtil.logHttpException(new Throwable(String.format("Response code from server is :: %s", result.getHttpStatusCode())),
                    mRequest, result);
        }

        // Only the first matching branch runs, in this order: no network, page refresh, forbidden
        // on the main screen, device reset, then a generic message. onHttpFailure follows
        // whichever branch ran.
        if (result.isNetworkUnavailable()) {
            if (mRequest.showInternetError()) {
                showInternetError();
            }
        } else if (result.isPageRefresh) {
            FNActivity activity = FNApplicationHelper.application().getActivity();
            if (activity instanceof FNMainActivity) {
                ((FNMainActivity) activity).reloadSummaryFragment();
            }
        }  else if (result.isForbidden() && FNApplicationHelper.application().getActivity() instanceof FNMainActivity) {
            FNApplicationHelper.application().getActivity().reloadAppData(false);
        } else if (mRequest.allowResetDevice() && result.resetDevice()) {
            if (mRequest.showError()) {
                new FNAlertDialog() {
                    @Override
                    public void onClick(View v) {
                        FNUtil.resetDeviceData(!result.doUnRegisterClient);
                        dismiss();
                    }
                }.show(result.message());
            } else {
                FNUtil.resetDeviceData(!result.doUnRegisterClient);
            }
        } else if (FNResponseUtilFactory.util().showMessageOnError(mRequest.actionId())) {
            if (mRequest.showError() && FNObjectUtil.isNonEmptyStr(result.message())) {
                showAlertDialog(result);
            }
        }

        if (mCallback != null) {
            mCallback.onHttpFailure(mRequest, result);
        }
    }

    protected void showAlertDialog(final FNHttpResponse result) {
        if (result.isNetworkUnavailable()) {
            if (!mRequest.showInternetError()) {
                return;
            }
        }
        final String message = result.displayMessage(mRequest);
        if (FNObjectUtil.isEmptyStr(message)) {
            return;
        }
        // At most one alert shows per runnable. A new message is dropped, not queued, while the
        // previous dialog is still visible.
        if (alertDialog == null || !alertDialog.isShowing()) {
            alertDialog = new FNAlertDialog(false, result.isError()) {
                @Override
                public void onDefault() {
                    // Both dismiss paths, onDefault and onWarningDismiss, report
                    // onHttpMsgDlgDismiss, so the callback hears of the dismissal either way.
                    super.onDefault();
                    if (mCallback != null) {
                        mCallback.onHttpMsgDlgDismiss(mRequest, result);
                    }
                }

                @Override
                public void onWarningDismiss() {
                    super.onWarningDismiss();
                    if (mCallback != null) {
                        mCallback.onHttpMsgDlgDismiss(mRequest, result);
                    }
                }
            };
            alertDialog.show(message);
        }
    }

    protected void showInternetError() {
        if (altaNetworkErrorDialog == null || !altaNetworkErrorDialog.isShowing()) {
            altaNetworkErrorDialog = new FNNotificationDialog() {
                @Override
                public void onConfirmation() {
                    // On the splash screen, confirming resets device data with true. Elsewhere the
                    // dialog's default confirmation runs. Clearing the field afterwards lets the
                    // next network error build a new dialog.
                    if (FNApplicationHelper.application().getActivity() instanceof FNSplashScreen) {
                        FNUtil.resetDeviceData(true);
                        dismiss();
                    } else {
                        super.onConfirmation();
                    }
                    altaNetworkErrorDialog = null;
                }
            };
            altaNetworkErrorDialog.show();
        }
    }

    @Override
    protected void onBusy(boolean show) {
        // The request's view is disabled while the loader shows and enabled again when it goes
        // away.
        if (mRequest != null)
            mRequest.setViewEnabled(!show);

        FNActivity activity = FNApplicationHelper.application().getActivity();
        // On the main activity, the timeout scheduler is shut down while the loader is visible and
        // the timeout listener is added back once it hides.
        if (activity instanceof FNMainActivity) {
            if (show) {
                ((FNMainActivity) activity).shutdownTimeoutScheduler();
            } else {
                ((FNMainActivity) activity).addTimeOutListener();
            }
        }
    }
}
