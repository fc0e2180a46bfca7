package com.android.foundation.ui.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image or icon in the app's theme.
 */
public class FNImageView extends AppCompatImageView {

    public FNImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
