package com.android.foundation.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.foundation.R;

/**
 * A label (android:text in the layout) with an on/off switch beside it. The listener hears every
 * change of the switch, the user's and setChecked's.
 */
public class FNTextSwitch extends LinearLayout {

    public interface OnSwitchChangeListener {
        void onCheckedChanged(boolean isChecked);
    }

    private final CompoundButton switchView;
    private OnSwitchChangeListener listener;
    private boolean isQuiet;

    public FNTextSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.fn_text_switch, this);
        TypedArray values = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        ((TextView) findViewById(R.id.fnSwitchTitle)).setText(values.getText(0));
        values.recycle();
        switchView = findViewById(R.id.fnSwitch);
        switchView.setOnCheckedChangeListener((button, isChecked) -> {
            if (listener != null && !isQuiet) {
                listener.onCheckedChanged(isChecked);
            }
        });
    }

    public boolean isChecked() {
        return switchView.isChecked();
    }

    public void setChecked(boolean checked) {
        switchView.setChecked(checked);
    }

    /**
     * Turns the switch off for true and on for false, without telling the listener. SupportFragment
     * passes the opposite of its crew-member flag here, as it sends the opposite to the server.
     */
    public void changeSelection(boolean isOff) {
        isQuiet = true;
        switchView.setChecked(!isOff);
        isQuiet = false;
    }

    public void setOnSwitchChangeListener(OnSwitchChangeListener listener) {
        setOnSwitchChangeListener(listener, false);
    }

    /**
     * With notifyNow the listener hears the current state at once.
     */
    public void setOnSwitchChangeListener(OnSwitchChangeListener listener, boolean notifyNow) {
        this.listener = listener;
        if (notifyNow) {
            listener.onCheckedChanged(isChecked());
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        switchView.setEnabled(enabled);
    }

    /**
     * A switch that is not clickable cannot be turned by the user.
     */
    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        switchView.setClickable(clickable);
    }
}
