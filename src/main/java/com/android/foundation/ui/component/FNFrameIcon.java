package com.android.foundation.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.foundation.R;
import com.android.foundation.util.FNUIUtil;

/**
 * An icon glyph (android:text in the layout) in a coloured, rounded frame, used as a button; the
 * caller handles its clicks. Colours may be given as colours or colour resources.
 */
public class FNFrameIcon extends LinearLayout {

    private final TextView glyph;

    public FNFrameIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        inflate(context, R.layout.fn_frame_icon, this);
        glyph = findViewById(R.id.fnFrameIconGlyph);
        TypedArray values = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        glyph.setText(values.getText(0));
        values.recycle();
    }

    public void setFrameColor(int color) {
        FNUIUtil.setBackgroundRect(this, color, getResources().getDimension(R.dimen._5dp));
    }

    public void setIconColor(int color) {
        glyph.setTextColor(FNUIUtil.colorValue(color));
    }
}
