/*
 * Shows an invitation link in a rounded dialog with a copy-to-clipboard control and share and
 * cancel buttons. loadHeader, loadBody and loadFooter each style one section of the
 * emp_invitation_dialog layout. loadHeader must run before loadFooter, because it sets
 * dialogRadius, which the footer reuses for its corners.
 */
package com.calvolia.foundation.ui.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.android.foundation.ui.component.FNAlertDialog;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.util.FNFontUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.calvolia.foundation.R;

public class HWEmpInvitationDialog extends FNAlertDialog {
    public float dialogRadius;
    /**
     * Defaults to an empty string, but the constructor overwrites it with whatever is passed, null
     * included.
     */
    public String invitationLink="";

    public FNTextView messageView1,messageView2,invitationLinkView;
    public FNFontViewField copyToClipboard;

    public HWEmpInvitationDialog(Context context, String invitationLink) {
        super(context, true, false);
        this.invitationLink = invitationLink;
    }

    @Override
    protected int layoutID() {
        return R.layout.emp_invitation_dialog;
    }

    @Override
    protected void loadHeader() {
        // Kept in a field so loadFooter can round its corners to match. Until this line runs, the
        // value is 0.
        dialogRadius = getDimension(R.dimen._10dp);
        View llDialog = findViewById(R.id.DialogLayout);

        // All eight radius values are equal, which gives evenly rounded corners.
        FNUIUtil.setBackgroundRound(llDialog, R.color.bg_color, dialogRadius, dialogRadius, dialogRadius, dialogRadius, dialogRadius, dialogRadius, dialogRadius, dialogRadius);
    }

    @Override
    protected void loadBody() {
        messageView1 = (FNTextView) findViewById(R.id.messageView1);
        messageView2 = (FNTextView) findViewById(R.id.messageView2);
        invitationLinkView = (FNTextView) findViewById(R.id.invitationLinkView);
        copyToClipboard = (FNFontViewField) findViewById(R.id.copyToClipboard);

        messageView1.setTypeFace(FNFontUtil.FontType.FONT_SEMIBOLD);
        messageView2.setTypeFace(FNFontUtil.FontType.FONT_SEMIBOLD);
        invitationLinkView.setText(invitationLink);

        copyToClipboard.setOnClickListener(new FNOnClickListener() {
            @Override
            public void execute(View v) {
                // Recolouring the copy control shows that a copy happened. Nothing resets the
                // colour while the dialog stays open.
                copyToClipboard.setTextColor(FNUIUtil.getColor(R.color.appTheamColor));
                saveTextToClipboard();
            }
        });

        FNUIUtil.setBackgroundRect(invitationLinkView, R.color.menu_row_background_color, getDimension(R.dimen._50dp));
    }

    @Override
    protected void loadFooter() {
        View view = findViewById(com.android.foundation.R.id.pop_up_footer);

        // Only the last four radius values are non-zero, so the footer matches the dialog's
        // rounding on one side and stays square on the other.
        FNUIUtil.setBackgroundRound(view, android.R.color.white, 0f, 0f, 0f, 0f, dialogRadius, dialogRadius, dialogRadius, dialogRadius);
        // The button labels are set before the base footer is built.
        setPositiveBtnTxt(FNStringUtil.getStringForID(R.string.share));
        setNegativeBtnTxt(FNStringUtil.getStringForID(R.string.cancel));

        super.loadFooter();

        // The ok button background is applied after super.loadFooter, and the footer divider is
        // hidden.
        float buttonHeight = getDimension(com.android.foundation.R.dimen._50dp);
        FNUIUtil.setBackgroundRect(okButton, com.android.foundation.R.color.new_green_color, buttonHeight);
        findViewById(R.id.footerDivider).setVisibility(View.GONE);
    }

    @Override
    public void onConfirmation() {
    }

    private void saveTextToClipboard(){
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The link is copied as plain text under a fixed label, replacing the primary clip, and a
        // short toast confirms the copy.
        ClipData clip = ClipData.newPlainText("text label", invitationLink);
        clipboard.setPrimaryClip(clip);

        Toast.makeText(getContext(),R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
    }
}
