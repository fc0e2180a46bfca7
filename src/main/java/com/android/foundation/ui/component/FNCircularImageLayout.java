/*
 * Wraps a single FNUserImage that fills the whole layout and passes it the address given to
 * setImageUrl.
 */
package com.android.foundation.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A round picture loaded from an address.
 */
public class FNCircularImageLayout extends LinearLayout {

    private final FNUserImage imageView;

    public FNCircularImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Built with no attributes, so the layout's attributes style only this wrapper.
        imageView = new FNUserImage(context, null);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageUrl(String url) {
        imageView.setURL(url);
    }
}
