package com.android.foundation.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.foundation.R;
import com.android.foundation.ui.model.FNUIEntity;
import com.android.foundation.util.FNUIUtil;

import java.util.ArrayList;

/**
 * Chosen items shown as bubbles (chips) under a heading (android:text in the layout), each removed
 * by its cross. Below the heading is the field (addItemEditText) and the button (addMoreBttn,
 * whose clicks the caller handles) for adding one: addItem makes a bubble of the field's text.
 * A bubble shows its item's detail1 on the colour whose resource id detail2 holds, or on the item
 * background colour. Colours may be given as colours or colour resources.
 */
public class FNBubbleLayout extends LinearLayout {

    private final LinearLayout bubbleContainer;
    private final TextView addItemEditText;
    private final ArrayList<FNUIEntity> items = new ArrayList<>();
    private int itemTextColor;
    private int itemCrossColor;
    private int itemBgColor;

    public FNBubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.fn_bubble_layout, this);
        bubbleContainer = findViewById(R.id.fnBubbleContainer);
        addItemEditText = findViewById(R.id.addItemEditText);
        TypedArray values = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        ((TextView) findViewById(R.id.heading)).setText(values.getText(0));
        values.recycle();
        itemTextColor = FNUIUtil.colorValue(R.color.text_color);
        itemCrossColor = FNUIUtil.colorValue(R.color.red3);
        itemBgColor = FNUIUtil.colorValue(R.color.lighterGrey);
    }

    public void setItemTextColor(int color) {
        itemTextColor = FNUIUtil.colorValue(color);
    }

    public void setItemCrossColor(int color) {
        itemCrossColor = FNUIUtil.colorValue(color);
    }

    public void setItemBgColor(int color) {
        itemBgColor = FNUIUtil.colorValue(color);
    }

    /**
     * Shows these items as the bubbles, in place of any before.
     */
    public void setSelectedPositions(ArrayList<FNUIEntity> selectedItems) {
        items.clear();
        bubbleContainer.removeAllViews();
        for (FNUIEntity item : selectedItems) {
            addBubble(item);
        }
    }

    /**
     * The items of the bubbles left, in the order shown.
     */
    public ArrayList<FNUIEntity> getSelectedPositions() {
        return items;
    }

    /**
     * Adds a checked item named by the text in addItemEditText (the clicked view is not needed),
     * unless the text is empty or a bubble of that name, in any case, is there.
     */
    public void addItem(View clickedView) {
        String name = addItemEditText.getText().toString().trim();
        if (name.isEmpty()) {
            return;
        }
        for (FNUIEntity item : items) {
            if (name.equalsIgnoreCase(item.getDetail1())) {
                return;
            }
        }
        FNUIEntity item = new FNUIEntity();
        item.setDetail1(name);
        item.setChecked(true);
        addBubble(item);
    }

    private void addBubble(FNUIEntity item) {
        View bubble = LayoutInflater.from(getContext()).inflate(R.layout.fn_bubble_item, bubbleContainer, false);
        TextView text = bubble.findViewById(R.id.fnBubbleText);
        text.setText(item.getDetail1());
        text.setTextColor(itemTextColor);
        TextView cross = bubble.findViewById(R.id.fnBubbleRemove);
        cross.setTextColor(itemCrossColor);
        cross.setOnClickListener(view -> {
            item.setChecked(false);
            items.remove(item);
            bubbleContainer.removeView(bubble);
        });
        boolean hasColor = !TextUtils.isEmpty(item.getDetail2()) && TextUtils.isDigitsOnly(item.getDetail2());
        FNUIUtil.setBackgroundRect(bubble, hasColor ? FNUIUtil.colorValue(Integer.parseInt(item.getDetail2())) : itemBgColor,
                R.color.light_gray_color, 1, getResources().getDimension(R.dimen._14dp));
        items.add(item);
        bubbleContainer.addView(bubble);
    }
}
