package com.android.foundation.ui.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class FNImageView extends AppCompatImageView {

    public FNImageView(Context context) {
        super(context);
    }

    public FNImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
