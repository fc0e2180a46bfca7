package com.calvolia.foundation.ui.fragment;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.calvolia.foundation.entity.EOLoginResponse;
import com.calvolia.foundation.ui.base.HWFragment;

/**
 * A step of the set-up wizard (HWWizardFragment runs them). On next the wizard checks the page
 * (isErrorOnPage), sends what requestQuery gives until it gives null or the wizard step changes,
 * and then, when setWizardIndexOnNext, moves on a step; skip moves on without the page's
 * requests. menuComp holds the step's info texts.
 */
public abstract class HWWizardPage extends HWFragment {

    /**
     * The info texts the wizard shows for its step.
     */
    public static class MenuComp {
        private final String infoText1;
        private final String infoText2;

        public MenuComp(String infoText1, String infoText2) {
            this.infoText1 = infoText1;
            this.infoText2 = infoText2;
        }

        public String getInfoText1() {
            return infoText1;
        }

        public String getInfoText2() {
            return infoText2;
        }
    }

    public MenuComp menuComp;

    /**
     * Whether the page's input is wrong; the page has said why.
     */
    public abstract boolean isErrorOnPage();

    /**
     * The page's next request for the clicked button, or null once it has sent all it needs.
     */
    public abstract FNHttpRequest requestQuery(View clickedView);

    /**
     * An answer to one of the page's requests, or to the skip button's.
     */
    public void onAjaxComplete(FNHttpResponse response, View sender) {
    }

    /**
     * Whether the wizard moves on a step after the page's requests; false when their answer sets
     * the step.
     */
    public boolean setWizardIndexOnNext() {
        return true;
    }

    public boolean showBack() {
        return false;
    }

    public boolean showSkip() {
        return true;
    }

    /**
     * The login answer; a sign-up has none, so an empty one stands for it.
     */
    @Override
    public EOLoginResponse loginResponse() {
        EOLoginResponse loginResponse = hwApplication().getLoginResponse();
        return loginResponse != null ? loginResponse : new EOLoginResponse();
    }

    public boolean isDoneOnEnter(KeyEvent event, int actionId) {
        return actionId == EditorInfo.IME_ACTION_DONE
                || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN;
    }
}
