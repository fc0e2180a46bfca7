/*
 * Shows the counts of added, updated and deleted employees from a sync in a rounded dialog. The
 * counts are fixed at construction and written as decimal text by loadBody. loadHeader must run
 * before loadFooter, because the footer corners reuse the radius it sets.
 */
package com.calvolia.foundation.ui.dialog;

import android.content.Context;
import android.view.View;

import com.android.foundation.ui.component.FNAlertDialog;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.util.FNUIUtil;
import com.calvolia.foundation.R;

public class SyncEmpCloverDataDialog extends FNAlertDialog {
    private int addCount;
    private int delCount;
    private int updateCount;
    /**
     * Set in loadHeader; it stays 0 until then, which would leave the footer corners square.
     */
    private float dialogRadius ;

    public SyncEmpCloverDataDialog(Context context, int addCount, int delCount, int updateCount) {
        super(context);
        this.addCount = addCount;
        this.delCount = delCount;
        this.updateCount = updateCount;
    }

    @Override
    protected int layoutID() {
        return R.layout.sync_emp_clover_dialog;
    }

    @Override
    protected void loadHeader() {
        dialogRadius = getDimension(R.dimen._10dp);
        View llDialog = findViewById(R.id.DialogLayout);

        FNUIUtil.setBackgroundRound(llDialog, R.color.bg_color, dialogRadius, dialogRadius, dialogRadius, dialogRadius, dialogRadius, dialogRadius, dialogRadius, dialogRadius);
    }

    @Override
    protected void loadBody() {

        FNTextView numberOfAddedEmp = (FNTextView) findViewById(R.id.numberOfAddedEmp);
        FNTextView numberOfUpdatedEmp = (FNTextView) findViewById(R.id.numberOfUpdatedEmp);
        FNTextView numberOfDeletedEmp = (FNTextView) findViewById(R.id.numberOfDeletedEmp);

        // Each count view gets the same light grey rounded background.
        FNUIUtil.setBackgroundRect(numberOfAddedEmp, R.color.lighterGrey, 0,0,getDimension(R.dimen._5dp));
        FNUIUtil.setBackgroundRect(numberOfUpdatedEmp, R.color.lighterGrey, 0,0,getDimension(R.dimen._5dp));
        FNUIUtil.setBackgroundRect(numberOfDeletedEmp, R.color.lighterGrey, 0,0,getDimension(R.dimen._5dp));
        // String.valueOf gives plain decimal text. For example, an addCount of 3 shows "3", and a
        // negative count keeps its minus sign.
        numberOfAddedEmp.setText(String.valueOf(addCount));
        numberOfDeletedEmp.setText(String.valueOf(delCount));
        numberOfUpdatedEmp.setText(String.valueOf(updateCount));
    }

    @Override
    protected void loadFooter() {
        View view = findViewById(R.id.pop_up_footer);
        // Only the last four radius values are rounded, matching the dialog's corners on that side
        // while the other side stays square.
        FNUIUtil.setBackgroundRound(view, android.R.color.white, 0f, 0f, 0f, 0f, dialogRadius, dialogRadius, dialogRadius, dialogRadius);
        super.loadFooter();

        float buttonHeight = getDimension(R.dimen._50dp);
        FNUIUtil.setBackgroundRect(okButton, R.color.new_green_color, buttonHeight);
        findViewById(R.id.footerDivider).setVisibility(View.GONE);
    }
}
