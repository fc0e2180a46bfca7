package com.android.foundation.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.R;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * An amount of money, held in cents and shown in the currency of the logged-in user's country,
 * e.g. 800 as "$ 8.00". The user types the amount in units ("8.5" is 850 cents).
 */
public class FNCurrencyField extends LinearLayout {

    private final EditText amountText;

    public FNCurrencyField(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.fn_currency_field, this);
        ((TextView) findViewById(R.id.fnCurrencySymbol)).setText(FNApplicationHelper.application().getLoggedInUser().currenyCode());
        amountText = findViewById(R.id.fnCurrencyText);
    }

    /**
     * The amount in cents; 0 while the field holds no number.
     */
    public Long getValue() {
        try {
            return new BigDecimal(amountText.getText().toString().trim()).movePointRight(2)
                    .setScale(0, RoundingMode.HALF_UP).longValue();
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public void setValue(long cents) {
        amountText.setText(BigDecimal.valueOf(cents, 2).toPlainString());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        amountText.setEnabled(enabled);
    }
}
