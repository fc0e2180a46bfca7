package com.android.foundation.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.foundation.R;
import com.android.foundation.util.FNUIUtil;

/**
 * A field showing the object chosen for it, by a text the caller gives, or its hint while nothing
 * is chosen, under an optional title (android:text in the layout; android:hint gives the hint).
 * The caller handles its clicks, usually by opening an FNSelectionPopup.
 */
public class FNDropDown extends LinearLayout {

    private final TextView titleView;
    private final TextView textView;
    private Object selectedObject;

    public FNDropDown(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.fn_drop_down, this);
        titleView = findViewById(R.id.fnDropDownTitle);
        textView = findViewById(R.id.fnDropDownText);
        TypedArray values = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text, android.R.attr.hint});
        if (values.getText(0) != null) {
            setTitle(values.getText(0).toString(), titleView.getCurrentTextColor());
        }
        textView.setHint(values.getText(1));
        values.recycle();
    }

    public Object getSelectedObject() {
        return selectedObject;
    }

    public <T> T getSelectedObject(Class<T> type) {
        return type.cast(selectedObject);
    }

    public void setSelectedObject(Object object, String text) {
        setSelectedObject(object, text, FNUIUtil.getColor(getContext(), R.color.text_color));
    }

    public void setSelectedObject(Object object, String text, int textColor) {
        selectedObject = object;
        textView.setText(text);
        textView.setTextColor(textColor);
    }

    /**
     * Nothing chosen: the hint shows again.
     */
    public void resetDropDown() {
        selectedObject = null;
        textView.setText(null);
    }

    public void setHint(String hint) {
        textView.setHint(hint);
    }

    /**
     * A null title keeps the current one and only colours it.
     */
    public void setTitle(String title, int titleColor) {
        if (title != null) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        titleView.setTextColor(titleColor);
    }
}
