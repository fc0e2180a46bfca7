/*
 * Lets the user pick a SAML-enabled environment and starts single sign-on against its SSO URL.
 * Each time the fragment becomes visible, it reloads the app configuration, keeps the entries with
 * SAML enabled, sorts them by environmentID and feeds them to an auto-complete field whose rows
 * createRow fills. Picking a suggestion stores the chosen AppConfigObj as the field's tag. On
 * login, typed text is resolved to an entry by environmentID when needed, and a missing tag shows
 * an invalid-selection dialog.
 */
package com.calvolia.foundation.ui.fragment;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.android.foundation.FNAppConfigLoadTask;
import com.android.foundation.entity.AppConfigObj;
import com.android.foundation.entity.SAMLConfig;
import com.android.foundation.factory.FNLoginServiceFactory;
import com.android.foundation.sorting.FNListSort;
import com.android.foundation.ui.adapter.FNListAdapter;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.util.FNUIUtil;
import com.calvolia.foundation.R;

import java.util.ArrayList;

public class HWSamlLoginFragment extends HWAuthFragment {

    private FNButton loginButton;
    private AutoCompleteTextView samlLoginInputView;
    /**
     * SAML-enabled configurations; replaced with a new list on each reload.
     */
    protected ArrayList<AppConfigObj> samlConfigList;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Reloads the list every time the fragment becomes visible, not only the first time.
            loadSamlConfigList();
        }
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.fragment_saml_login;
    }

    @Override
    protected void loadView() {
        samlLoginInputView = findViewById(R.id.samlLoginInputView);
        loginButton = findViewById(R.id.loginButton);
    }

    @Override
    protected void dataToView() {
        if (!isEmpty(samlConfigList)) {
            loadSamlInputView();
        }
    }

    @Override
    protected void setClickListeners() {
        loginButton.setOnClickListener(this);

        samlLoginInputView.setOnItemClickListener((adapterView, view, i, l) -> {
            // The tag holds the picked AppConfigObj, which execute reads to get the SSO URL.
            samlLoginInputView.setTag(adapterView.getAdapter().getItem(i));
        });
    }

    protected void loadSamlInputView() {
        final FNListAdapter mAdapter = new FNListAdapter(getLifecycleActivity(), samlConfigList, this, R.layout.saml_row);
        samlLoginInputView.setAdapter(mAdapter);
        // Suggestions appear after a single typed character.
        samlLoginInputView.setThreshold(1);
    }

    private void loadSamlConfigList() {
        samlConfigList = new ArrayList<>();
        new FNAppConfigLoadTask<AppConfigObj>(appUrlList -> {
            // An empty or missing configuration leaves the list empty, so login does nothing.
            if (isEmpty(appUrlList)) {
                return;
            }
            for (AppConfigObj appConfigObj : appUrlList) {
                if (appConfigObj.isSAMLEnabled) {
                    samlConfigList.add(appConfigObj);
                }
                // The sort and adapter rebuild run inside the loop, on each pass once at least one
                // entry is kept, so the list shown after the last pass is sorted.
                if (samlConfigList.size() > 0) {
                    FNListSort.sort(samlConfigList, "environmentID");
                    loadSamlInputView();
                }
            }
        }).loadAppUrlConfig();
    }

    @Override
    public int bottomText() {
        return R.string.back_to_normal_login;
    }

    @Override
    public String previousPageId() {
        return "LOGIN_PAGE";
    }

    @Override
    protected void resetViews() {
        // Clearing the tag as well as the text stops a previous pick from being reused.
        samlLoginInputView.setTag(null);
        samlLoginInputView.setText(null);
    }

    @Override
    protected void onGenerateOtp() {

    }

    @Override
    public void execute(View view) {
        if (view.getId() == R.id.loginButton) {
            // Login is ignored until at least one SAML configuration has loaded.
            if (isEmpty(samlConfigList)) {
                return;
            }
            final String samlName = getTextFromView(samlLoginInputView);
            // Typed text without a picked item, or edited after the pick, is matched
            // case-insensitively against environmentID.
            if ((samlLoginInputView.getTag() == null || !samlName.equalsIgnoreCase(samlLoginInputView.getTag().toString())) && isNonEmptyStr(samlName)) {
                // The first environmentID match wins; for example, typing prod selects an entry
                // whose environmentID is PROD.
                boolean isMatch = false;
                for (int i = 0; i < samlConfigList.size(); i++) {
                    final AppConfigObj appConfigObj = samlConfigList.get(i);
                    if (samlName.equalsIgnoreCase(appConfigObj.environmentID)) {
                        samlLoginInputView.setTag(appConfigObj);
                        isMatch = true;
                        break;
                    }
                }
                // With no match, any earlier pick is dropped, so edited non-empty text never
                // reaches a stale entry; empty text skips this block and keeps whatever tag is
                // set.
                if (!isMatch && samlLoginInputView.getTag() != null) {
                    samlLoginInputView.setTag(null);
                }
            }
            if (samlLoginInputView.getTag() == null){
                 FNUIUtil.showDialog(getLifecycleActivity(),getString(R.string.invalid_saml_selection));
                 return;
            }
            SAMLConfig samlConfig = new SAMLConfig();
            samlConfig.url = ((AppConfigObj) samlLoginInputView.getTag()).ssoUrl;
            // Passes the entry's SSO URL and the fixed cookie name userInfo to the SAML activity.
            samlConfig.cookieName = "userInfo";
            FNLoginServiceFactory.factory().openSAMLActivity(samlConfig);
        }
    }

    @Override
    public void createRow(View convertView, Object selectedItem) {
        TextView friendlyTextView = convertView.findViewById(com.android.foundation.R.id.friendlyTextView);
        TextView customerIdView = convertView.findViewById(com.android.foundation.R.id.customerIdView);
        AppConfigObj appConfigObj = (AppConfigObj) selectedItem;
        friendlyTextView.setText(appConfigObj.environmentID);
        customerIdView.setText(appConfigObj.id);
    }

}
