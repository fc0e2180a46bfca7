package com.android.foundation.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.android.foundation.R;
import com.android.foundation.util.FNUIUtil;

/**
 * A dashboard tile: a card with an icon, a title and an optional count badge, the icon above the
 * title or (changeDirection(HORIZONTAL)) beside it. The caller handles its clicks. Colours may be
 * given as colours or colour resources.
 */
public class FNTileView extends LinearLayout {

    private final CardView card;
    private final LinearLayout content;
    private final ImageView icon;
    private final TextView title;
    private final TextView count;

    public FNTileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.fn_tile_view, this);
        card = findViewById(R.id.fnTileCard);
        content = findViewById(R.id.fnTileContent);
        icon = findViewById(R.id.fnTileIcon);
        title = findViewById(R.id.fnTileTitle);
        count = findViewById(R.id.fnTileCount);
        FNUIUtil.setBackgroundRect(count, R.color.red3, getResources().getDimension(R.dimen._10dp));
    }

    /**
     * LinearLayout.HORIZONTAL (0) puts the icon beside the title, VERTICAL above it.
     */
    public void changeDirection(int orientation) {
        content.setOrientation(orientation);
    }

    public void hideCountField() {
        count.setVisibility(View.GONE);
    }

    public void setCount(int number) {
        count.setText(String.valueOf(number));
        count.setVisibility(View.VISIBLE);
    }

    public void setCardViewBg(int color) {
        card.setCardBackgroundColor(FNUIUtil.colorValue(color));
    }

    public void setImageResource(int drawableResId) {
        icon.setImageResource(drawableResId);
    }

    public void setTitle(int textResId) {
        title.setText(textResId);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setTitleBgColor(int color) {
        title.setBackgroundColor(FNUIUtil.colorValue(color));
    }

    public void setTitleColor(int color) {
        title.setTextColor(FNUIUtil.colorValue(color));
    }

    public void setTitleTextFontSize(int dimenResId) {
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(dimenResId));
    }
}
