/*
 * Fills the page from the "composeEmail" argument: the record's five display lines joined by
 * newlines, the preset subject and message, and a multiple-choice list of recipient titles in the
 * order of email.recipients. execute maps checked list positions back to that same list to collect
 * primary keys, so the two orders must match. It refuses to send when nobody is checked. The
 * edited subject and message go out trimmed, and the previous screen reloads when the request's
 * callback runs.
 */
package com.calvolia.foundation.ui.fragment;

import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.util.FNObjectUtil;
import com.calvolia.foundation.R;
import com.calvolia.foundation.bean.BNEComposeEmail;
import com.calvolia.foundation.entity.EOCustUser;
import com.calvolia.foundation.ui.base.HWFragment;

import java.util.ArrayList;

/**
 * Shares a record with the managers and supervisors the user picks: sends the compose e-mail's
 * action with the record's key (headerID), the picked people, the subject, the message and
 * whether it goes by e-mail too, then goes back.
 */
public class HWComposeMailFragment extends HWFragment {

    private BNEComposeEmail email;
    private ListView recipients;
    private TextView subject, message;

    @Override
    protected int fragmentLayout() {
        return R.layout.compose_mail;
    }

    @Override
    protected void getArgs() {
        email = getParcelable("composeEmail");
    }

    @Override
    protected void loadView() {
        recipients = findViewById(R.id.listView);
        subject = findViewById(R.id.mailSubject);
        message = findViewById(R.id.mailMessage);
        findViewById(R.id.submitButton).setOnClickListener(this);
    }

    @Override
    protected void dataToView() {
        ((TextView) findViewById(R.id.mailRecord)).setText(FNObjectUtil.join("\n", new Object[]{email.displayString1,
                email.displayString2, email.displayString3, email.displayString4, email.displayString5}));
        subject.setText(email.subject);
        message.setText(email.message);
        ArrayList<String> names = new ArrayList<>();
        // Row i of the list shows email.recipients.get(i), and execute relies on that index match.
        for (EOCustUser user : email.recipients) {
            names.add(user.getTitle());
        }
        recipients.setAdapter(new ArrayAdapter<>(getLifecycleActivity(), android.R.layout.simple_list_item_multiple_choice, names));
    }

    @Override
    public void execute(View view) {
        ArrayList<Long> picked = new ArrayList<>();
        // Positions the sparse array has no entry for read as false, so they count as not picked.
        SparseBooleanArray checked = recipients.getCheckedItemPositions();
        for (int i = 0; i < email.recipients.size(); i++) {
            if (checked.get(i)) {
                picked.add(email.recipients.get(i).primaryKey);
            }
        }
        // With nobody checked, an error shows and no request is made.
        if (picked.isEmpty()) {
            showErrorIndicator(R.string.selectEmployee);
            return;
        }
        // Both the action and its URL come from the argument, so this page posts to whatever
        // action the caller names.
        FNHttpRequest request = FNHttpUtil.initPostRequest(email.actionId, new FNView(view), application().actionURLs(email.actionId));
        // headerID travels as a query parameter; recipients, subject, message and the e-mail flag
        // go in the object hash.
        request.addToQueryParamHash("headerID", email.headerPk);
        request.addToObjectHash("recipients", picked);
        request.addToObjectHash("subject", getTextFromView(subject));
        request.addToObjectHash("message", getTextFromView(message));
        request.addToObjectHash("sendEmail", email.enableEmailFlag);
        FNHttpUtil.doRequest((req, response) -> reloadBackScreen(), request);
    }
}
