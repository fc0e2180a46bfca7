/*
 * Base fragment that can replace its normal content with a not-configured placeholder while
 * web-based configuration is pending. It also keeps the selected date and language on the current
 * user, runs field access checks, and loads data driven by a notification. Subclasses opt in to
 * the placeholder by overriding showWebConfigPending. onCreateView, makeServerCommunication and
 * changeSite then compare the configuration state with whether the placeholder layout is present,
 * and rebuild or reload when the two disagree. The notification parcel read in getArgs drives both
 * getNotifData and the back navigation in reloadBackScreen.
 */
package com.calvolia.foundation.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.android.foundation.FNDate;
import com.android.foundation.entity.EONotification;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.ui.activities.FNMainActivity;
import com.android.foundation.ui.base.FNActivity;
import com.android.foundation.ui.base.FNFragment;
import com.android.foundation.util.FNEnum;
import com.calvolia.foundation.R;
import com.calvolia.foundation.ui.activities.HWMainActivity;
import com.calvolia.foundation.util.HWUtil;
import com.calvolia.foundation.util.IHWApplicationHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;

public abstract class HWFragment extends FNFragment implements IHWApplicationHelper {
    /**
     * Read from the "notification" argument in getArgs; null when the fragment was opened without
     * one.
     */
    protected EONotification eoNotification;

    /**
     * The default of false keeps isWebPageConfigPending false, so the placeholder never appears
     * unless a subclass returns true.
     */
    protected boolean showWebConfigPending() {
        return false;
    }

    @Override
    protected void getArgs() {
        super.getArgs();
        eoNotification = (EONotification) getParcelable("notification");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance){
        // When configuration is pending, the placeholder is inflated and stored in mView directly
        // instead of running the base view setup.
        return !isWebPageConfigPending() ? super.onCreateView(inflater, container, savedInstance) :
                (mView = inflater.inflate(R.layout.appnotconfigured, container, false));
    }

    @Override
    public void makeServerCommunication(boolean isRetry) {
        // There are two transitions. If configuration is done but the placeholder still shows, the
        // real content is rebuilt before the request. If configuration is pending but the
        // placeholder is missing, the placeholder is built and no request is made.
        if(!isWebPageConfigPending()){
            if (mView != null && (getContext() != null) && findViewById(R.id.appNotConfiguredLayout) != null) {
                ViewGroup viewContainer = (ViewGroup) mView;
                // The old root is emptied, onCreateView runs with that root as its container, and
                // the resulting mView is added inside it.
                viewContainer.removeAllViews();
                onCreateView(LayoutInflater.from(getContext()), viewContainer, null);
                viewContainer.addView(mView);
            }
            super.makeServerCommunication(isRetry);
        } else if (mView != null && (getContext() != null) && findViewById(R.id.appNotConfiguredLayout) == null) {
            ViewGroup viewContainer = (ViewGroup) mView;
            viewContainer.removeAllViews();
            onCreateView(LayoutInflater.from(getContext()), viewContainer, null);
            viewContainer.addView(mView);
        }
    }

    protected boolean isWebPageConfigPending(){
        return (showWebConfigPending() && !hwApplication().isWebBasedConfigurationDone());
    }

    @Override
    public void changeSite(long siteId){
        FNActivity activity = getHostActivity();
        // The summary fragment is reloaded only when the shown layout no longer matches the
        // configuration state, for example when configuration is pending but no placeholder is
        // found. A matching state falls through to the normal site change.
        if((activity instanceof FNMainActivity) && ((isWebPageConfigPending() && (isEmpty(findViewById(R.id.appNotConfiguredLayout)))) ||
                ((!isWebPageConfigPending() && (isNonEmpty(findViewById(R.id.appNotConfiguredLayout)))) ))){

            FNMainActivity mainActivity = (FNMainActivity) activity;
            mainActivity.reloadSummaryFragment();
        } else {
            super.changeSite(siteId);
        }
    }

    @Override
    protected void setGlobalDate(FNDate date) {
        // The date selection lives on the current user object, so every fragment that calls
        // getGlobalDate sees the same value.
        currentUser().selectedDate = date;
    }

    @Override
    protected FNDate getGlobalDate(FNEnum dateType) {
        return currentUser().getSelectedDate(dateType);
    }

    public void updateImageOnSlider(String imageURL) {
        currentUser().objUrl = imageURL;
        ((HWMainActivity) getHostActivity()).updateImageOnSlider(imageURL);
    }

    /**
     * The results of the single-field checks are discarded here.
     */
    protected void checkAccessDetail(ArrayList<View> fields) {
        for(View field : fields) {
            checkAccessDetail(field);
        }
    }

    /**
     * The element name is the resource name of the view's id. A null field returns false without
     * reaching HWUtil.
     */
    protected boolean checkAccessDetail(View field, View view) {
        if(field == null) return false;
        return checkAccessDetail(field, application().resourceNameById(field.getId()), view);
    }

    protected boolean checkAccessDetail(View field) {
        if(field == null) return false;
        return checkAccessDetail(field, application().resourceNameById(field.getId()));
    }

    protected boolean checkAccessDetail(View field, String element) {
        return checkAccessDetail(field, element, null);
    }

    protected boolean checkAccessDetail(View field, String element, View view) {
        return HWUtil.checkAccessDetail(field, element, view);
    }

    @Override
    protected boolean checkUserLanguage(String newLangID) {
        // The user's formatter is reset and langId updated only after the base class accepts the
        // change. When there is no current user, the method still returns true.
        if(!super.checkUserLanguage(newLangID)) return false;

        if((currentUser() != null)) {
            currentUser().resetDateTimeFormatter();
            currentUser().langId = newLangID;
        }
        return true;
    }

    @Override
    protected void doProjectBaseOps(FNHttpResponse response) {
        // Any response that carries a non-empty language id triggers the language check.
        if((response != null) && isNonEmptyStr(response.langID)) {
            checkUserLanguage(response.langID);
        }
    }

    protected void getNotifData(Type resultEntityType) {
        // Without a notification, or with an empty action id, nothing is requested and
        // onNotifDataReceived is never called.
        if(eoNotification == null || isEmptyStr(eoNotification.actionID)) return;

        // The action id selects both the request and its URL, and the notification's header key is
        // sent as headerID. The response is parsed into the caller's type before it reaches
        // onNotifDataReceived.
        FNHttpRequest request = FNHttpUtil.initPostRequest(eoNotification.actionID,
                new FNView("PAGE_LOAD", "PAGE_LOAD"), application().actionURLs(eoNotification.actionID));
        request.addToQueryParamHash("headerID", eoNotification.headerPK);
        request.setResultEntityType(resultEntityType);

        this.startHttpWorker((req, response) -> onNotifDataReceived(response), request);
    }

    /**
     * Empty hook for subclasses that call getNotifData.
     */
    protected void onNotifDataReceived(FNHttpResponse response) {

    }

    @Override
    public boolean reloadBackScreen(Intent intent, Integer requestCode) {
        // The fragment's own target is preferred, then the target of the host page fragment. If
        // either exists, back navigation is handed to the base class.
        Fragment targetFragment = isEmpty(getTargetFragment()) ? getHostActivity().getPageFragment().getTargetFragment() : getTargetFragment();
        if(targetFragment != null) {
            return super.reloadBackScreen(intent, requestCode);
        }

        // With no target, a screen opened from an actionable notification sends the user to the
        // home menu. This path returns false in every case.
        EONotification notification = (EONotification) getParcelable("notification");
        if(notification != null && isNonEmptyStr(notification.actionID)) {
            getHostActivity().redirectToHomeMenu();
        }

        return false;
    }
}
