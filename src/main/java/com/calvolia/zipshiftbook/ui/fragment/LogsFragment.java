/*
 * Shows two tiles and opens a screen for the one that is tapped. loadView keeps references to the
 * tiles, dataToView hides their count fields and sets icon, title and colours, and execute picks
 * NotesFragment or CustExpFragment by the clicked view's id.
 */
package com.calvolia.zipshiftbook.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.android.foundation.ui.component.FNTileView;
import com.android.foundation.util.FNStringUtil;
import com.calvolia.foundation.ui.base.HWFragment;
import com.calvolia.zipshiftbook.activities.R;

public class LogsFragment extends HWFragment {
    /**
     * Both are set in loadView and must be in place before dataToView styles them.
     */
    FNTileView notesTile, custExpTile;

    @Override
    protected int fragmentLayout() {
        return R.layout.logs;
    }

    @Override
    protected void loadView() {
        notesTile   = (FNTileView) findViewById(R.id.notesDetail);
        custExpTile = (FNTileView) findViewById(R.id.custExpDetail);
    }

    @Override
    protected void setClickListeners() {
        // The listeners are set on the same views as the tiles, looked up again by id.
        findViewById(R.id.notesDetail).setOnClickListener(this);
        findViewById(R.id.custExpDetail).setOnClickListener(this);

    }

    @Override
    protected void dataToView() {
        notesTile.hideCountField();
        notesTile.setImageResource(R.drawable.icon_notes);
        notesTile.setTitle(com.calvolia.foundation.R.string.Notes);
        notesTile.setCardViewBg(android.R.color.white);
        notesTile.setTitleColor(R.color.text_color);

        custExpTile.hideCountField();
        custExpTile.setImageResource(R.drawable.cust_exp);
        custExpTile.setTitle(R.string.cust_exp);
        custExpTile.setCardViewBg(android.R.color.white);
        custExpTile.setTitleColor(R.color.text_color);
    }

    @Override
    protected void setAccessibility() {

    }

    @Override
    public void execute(View view) {
        Bundle bundle = new Bundle();
        // Both target screens receive moveTaskBack set to false.
        bundle.putBoolean("moveTaskBack", false);
        int id = view.getId();
        // Any other id falls through, and the prepared bundle is discarded without opening a
        // screen.
        if (id == R.id.notesDetail) {
            bundle.putString("headerTxt", FNStringUtil.getStringForID(com.calvolia.foundation.R.string.Notes));
            updateFragment(new NotesFragment(), bundle);
        } else if (id == R.id.custExpDetail) {
            bundle.putString("headerTxt", FNStringUtil.getStringForID(R.string.cust_exp));
            updateFragment(new CustExpFragment(), bundle);
        }
    }
}
