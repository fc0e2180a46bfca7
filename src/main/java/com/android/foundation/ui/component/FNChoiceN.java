package com.android.foundation.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.foundation.R;
import com.android.foundation.util.FNUIUtil;

/**
 * One option of a choice between a few (such as corporate or site): a selection mark, an icon
 * glyph and a title. The screen selects it with setSelected. A click on its content reaches the
 * listener as the option itself, with the option's current id; a read-only option ignores it.
 */
public class FNChoiceN extends LinearLayout {

    private final View content;
    private final TextView mark;
    private final TextView icon;
    private final TextView title;
    private boolean isReadOnly;
    private boolean isRadio;

    public FNChoiceN(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.fn_choice_n, this);
        content = getChildAt(0);
        mark = content.findViewById(R.id.fnChoiceMark);
        icon = content.findViewById(R.id.fnChoiceIcon);
        title = content.findViewById(R.id.fnChoiceTitle);
        showSelection();
    }

    /**
     * The glyph string shown as the icon, such as icon_store.
     */
    public void setIcon(int glyphResId) {
        icon.setText(glyphResId);
    }

    /**
     * A colour or a colour resource.
     */
    public void setIconColor(int color) {
        icon.setTextColor(FNUIUtil.colorValue(color));
    }

    public void setIconFontSize(int dimenResId) {
        icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(dimenResId));
    }

    public void setTitle(int textResId) {
        title.setText(textResId);
    }

    public void setReadOnly(boolean isReadOnly) {
        this.isReadOnly = isReadOnly;
    }

    /**
     * Whether the selection mark is a radio dot (true) or a check box (false, the default).
     */
    public void setSelectionType(boolean isRadio) {
        this.isRadio = isRadio;
        showSelection();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        showSelection();
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        content.setOnClickListener(listener == null ? null : view -> {
            if (!isReadOnly) {
                listener.onClick(this);
            }
        });
    }

    @Override
    public boolean performClick() {
        return content.performClick();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        content.setEnabled(enabled);
    }

    private void showSelection() {
        if (isRadio) {
            mark.setText(isSelected() ? R.string.fn_icon_radio_on : R.string.fn_icon_radio_off);
        } else {
            mark.setText(isSelected() ? R.string.fn_icon_checked : R.string.fn_icon_unchecked);
        }
    }
}
