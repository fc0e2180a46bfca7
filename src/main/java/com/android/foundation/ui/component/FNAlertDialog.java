/*
 * Shows one message and sends the button click to one hook. show stores the message, sets the
 * layout from layoutID, then runs loadHeader, loadBody and loadFooter in that order before
 * displaying, so setPositiveBtnTxt and setNegativeBtnTxt take effect only when called before show.
 */
package com.android.foundation.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.R;

/**
 * A message with an OK button, or with OK and Cancel when it asks for a confirmation. OK ends in
 * onDefault, onWarningDismiss (a warning) or onConfirmation (a confirmation); Cancel in
 * onCancelConfirmation. Subclasses may bring their own layout, which includes the footer.
 */
public class FNAlertDialog extends Dialog implements View.OnClickListener {

    public FNButton okButton;
    public FNButton cancelButton;
    private final boolean isConfirmation;
    private final boolean isWarning;
    private String message;
    private String positiveText;
    private String negativeText;

    public FNAlertDialog() {
        this(false, false);
    }

    public FNAlertDialog(boolean isConfirmation, boolean isWarning) {
        // Uses the application's current activity as the context, so no context needs to be passed
        // in.
        this(FNApplicationHelper.application().getActivity(), isConfirmation, isWarning);
    }

    public FNAlertDialog(Context context) {
        this(context, false, false);
    }

    public FNAlertDialog(Context context, boolean isConfirmation, boolean isWarning) {
        super(context);
        this.isConfirmation = isConfirmation;
        this.isWarning = isWarning;
        // Window features have to be requested before any content is set; show sets the content,
        // so this step happens here in the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    protected int layoutID() {
        return R.layout.fn_alert_dialog;
    }

    public void show(int messageResId) {
        show(getContext().getString(messageResId));
    }

    public void show(String message) {
        this.message = message;
        // The layout is set again on each show, so the buttons and message view are looked up
        // afresh every time.
        setContentView(layoutID());
        loadHeader();
        loadBody();
        loadFooter();
        super.show();
    }

    protected void loadHeader() {
    }

    protected void loadBody() {
        TextView messageView = findViewById(R.id.alertMessage);
        // A subclass layout without alertMessage simply shows no message text.
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    protected void loadFooter() {
        // The layout must contain okButton, cancelButton and footerDivider, since their results
        // are used without a null check.
        okButton = findViewById(R.id.okButton);
        cancelButton = findViewById(R.id.cancelButton);
        okButton.setText(positiveText != null ? positiveText : getContext().getString(R.string.ok));
        okButton.setOnClickListener(this);
        cancelButton.setText(negativeText != null ? negativeText : getContext().getString(R.string.cancel));
        cancelButton.setOnClickListener(this);
        // When the dialog is not a confirmation, only OK is visible, with no divider.
        cancelButton.setVisibility(isConfirmation ? View.VISIBLE : View.GONE);
        findViewById(R.id.footerDivider).setVisibility(isConfirmation ? View.VISIBLE : View.GONE);
    }

    public void setPositiveBtnTxt(String text) {
        positiveText = text;
    }

    public void setNegativeBtnTxt(String text) {
        negativeText = text;
    }

    public float getDimension(int dimenResId) {
        return getContext().getResources().getDimension(dimenResId);
    }

    /**
     * A button closes the dialog, then tells the hook.
     */
    @Override
    public void onClick(View view) {
        // The dialog is already closed by the time any hook runs.
        dismiss();
        if (view == cancelButton) {
            onCancelConfirmation();
        } else if (isConfirmation) {
            onConfirmation();
        } else if (isWarning) {
            onWarningDismiss();
        } else {
            onDefault();
        }
    }

    public void onDefault() {
    }

    public void onWarningDismiss() {
    }

    public void onConfirmation() {
    }

    public void onCancelConfirmation() {
    }
}
