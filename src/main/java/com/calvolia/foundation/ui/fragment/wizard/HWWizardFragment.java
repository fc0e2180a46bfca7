/*
 * Reads the current step from the selected object and builds a global page or an employee page for
 * it inside the wizardPage container. page and shownIndex record what is displayed. Next validates
 * the page and sends its requests one by one, since each answer either calls sendPage again or
 * jumps to a changed step. Skip, and a page that has finished its requests, go through moveOn,
 * which saves shownIndex + 1 on the server before showing that step. Every step change passes
 * through showPage, which leaves for the main screen once the app is configured.
 */
package com.calvolia.foundation.ui.fragment.wizard;

import android.content.Intent;
import android.view.View;

import com.android.foundation.entity.FNView;
import com.android.foundation.factory.FNMainActivityFactory;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpUtil;
import com.calvolia.foundation.R;
import com.calvolia.foundation.ui.base.HWFragment;
import com.calvolia.foundation.ui.fragment.HWEmpWizardPage;
import com.calvolia.foundation.ui.fragment.HWGlbWizardPage;
import com.calvolia.foundation.ui.fragment.HWWizardPage;

/**
 * The set-up wizard, which the main screen shows while the app is not configured. It shows the
 * page of the user's wizard step (the business and its first site, then the first employees)
 * with next and skip, and opens the main screen again once the app is configured.
 */
public class HWWizardFragment extends HWFragment {

    private HWWizardPage page;
    private int shownIndex;

    @Override
    protected int fragmentLayout() {
        return R.layout.wizard_fragment;
    }

    @Override
    protected void setClickListeners() {
        findViewById(R.id.next_button).setOnClickListener(this);
        findViewById(R.id.skip_button).setOnClickListener(this);
        findViewById(R.id.back_button).setOnClickListener(this);
    }

    @Override
    protected void dataToView() {
        showPage(wizardIndex());
    }

    private int wizardIndex() {
        return selectedObject().getwIndex();
    }

    private void showPage(int index) {
        // Checked on every page change, so any step that completes configuration ends the wizard
        // here.
        if (hwApplication().isAppConfigured()) {
            application().startActivity(new Intent(getActivity(), FNMainActivityFactory.factory().activityClass()), false);
            return;
        }
        // With maxGlbWIndex 2, steps 0 to 2 get the global page and step 3 the employee page.
        boolean isGlobal = index <= hwApplication().maxGlbWIndex();
        page = isGlobal ? new HWGlbWizardPage() : new HWEmpWizardPage();
        page.menuComp = isGlobal ? new HWWizardPage.MenuComp(getString(R.string.wizard_glb_info1), getString(R.string.wizard_glb_info2))
                : new HWWizardPage.MenuComp(getString(R.string.wizard_emp_info), null);
        shownIndex = index;
        // commitNow swaps the page synchronously, so it is in place before the buttons are set
        // below.
        getChildFragmentManager().beginTransaction().replace(R.id.wizardPage, page).commitNow();
        findViewById(R.id.skip_button).setVisibility(page.showSkip() ? View.VISIBLE : View.GONE);
        findViewById(R.id.back_button).setVisibility(page.showBack() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void execute(View view) {
        if (view.getId() == R.id.next_button) {
            if (!page.isErrorOnPage()) {
                sendPage(view);
            }
        } else if (view.getId() == R.id.skip_button) {
            moveOn(view);
        } else if (view.getId() == R.id.back_button) {
            // Goes back locally, with no page check or server call.
            showPage(shownIndex - 1);
        }
    }

    /**
     * Sends the page's requests one after the other; a step the answers set shows its page.
     */
    private void sendPage(View view) {
        // The page is captured, so answers reach the page that sent the request even after
        // showPage replaces page.
        HWWizardPage sender = page;
        FNHttpRequest request = sender.requestQuery(view);
        if (request == null) {
            if (sender.setWizardIndexOnNext()) {
                moveOn(view);
            } else {
                // The page's own answers have set the step, so the stored index is shown again.
                showPage(wizardIndex());
            }
            return;
        }
        startHttpWorker((req, response) -> {
            sender.onAjaxComplete(response, view);
            // If an answer moves the stored step, say from 1 to 3, step 3 is shown and the rest of
            // this page's requests are not sent.
            if (wizardIndex() != shownIndex) {
                showPage(wizardIndex());
            } else {
                sendPage(view);
            }
        }, request);
    }

    /**
     * Stores the next step with the server and shows its page.
     */
    private void moveOn(View view) {
        HWWizardPage sender = page;
        // The next step counts from the shown step, not from the stored index.
        int next = shownIndex + 1;
        FNHttpRequest request = FNHttpUtil.initPostRequest("RIBWizardBean_updateWizardIndex", new FNView(view), application().actionURLs("RIBWizardBean_updateWizardIndex"));
        request.addToObjectHash("wIndex", next);
        startHttpWorker((req, response) -> {
            sender.onAjaxComplete(response, view);
            // The local index and page change only in the answer callback, after the server has
            // taken the new step.
            hwApplication().setWizardIndex(next);
            showPage(next);
        }, request);
    }
}
