package com.android.foundation.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.android.foundation.FNApplication;
import com.android.foundation.FNApplicationHelper;
import com.android.foundation.FNObject;
import com.android.foundation.ui.activities.FNSplashScreen;

/**
 * Base screen: onCreate reads the arguments, shows layoutResID, finds the main view and builds
 * the rest in initView. Clicks on views that use this activity as listener reach execute.
 */
public abstract class FNActivity extends AppCompatActivity implements View.OnClickListener {

    protected View mainView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (checkAppRequirements() && application().appConfigObj() == null) {
            // The app was restarted behind this screen: start over from the splash screen.
            startActivity(new Intent(this, FNSplashScreen.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
            finish();
            return;
        }
        if (savedInstanceState != null) {
            getSavedInstance(savedInstanceState);
        }
        getArgs();
        if (layoutResID() != 0) {
            setContentView(layoutResID());
        }
        setMainLayout();
        initView();
    }

    /**
     * Whether this screen needs the app's configuration, which the splash screen loads.
     */
    protected boolean checkAppRequirements() {
        return true;
    }

    protected void getSavedInstance(Bundle bundle) {
    }

    protected void getArgs() {
    }

    /**
     * The screen's layout; 0 for a screen that builds its view in setMainLayout.
     */
    protected abstract int layoutResID();

    protected void setMainLayout() {
    }

    protected void initView() {
    }

    @Override
    public void onClick(View view) {
        execute(view);
    }

    public void execute(View view) {
    }

    public FNApplication application() {
        return FNApplicationHelper.application();
    }

    public boolean isEmpty(Object value) {
        return FNObject.isEmptyObject(value);
    }

    public boolean isEmptyStr(Object value) {
        return value == null || FNObject.isEmptyObject(value.toString());
    }

    /**
     * Asks the app's main screen to load everything again; screens that have no such data ignore
     * it.
     */
    public void reloadAppData(boolean showBusy) {
    }
}
