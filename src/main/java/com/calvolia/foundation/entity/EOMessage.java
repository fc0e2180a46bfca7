/*
 * Holds one inbox message and binds it into a list row: sender icon, sender, subject, time and a
 * brief of the message body, styled by read state. Sender and icon prefer the app's name and icon
 * when present. The timestamp is parsed from createdAt on first use and the calendar date is
 * derived from it, so createdAt must be parseable before either is read. equals performs a text
 * search instead of an identity comparison.
 */
package com.calvolia.foundation.entity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;

import com.android.foundation.FNDate;
import com.android.foundation.FNTimestamp;
import com.android.foundation.FNTransient;
import com.android.foundation.ui.component.FNCircularImageLayout;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.util.FNConstants;
import com.android.foundation.util.FNTimeUtil;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;
import com.calvolia.foundation.HWEntityObject;
import com.calvolia.foundation.R;

public class EOMessage extends HWEntityObject {
    public String subject;
    public String from_objUrl;
    public String createdAt;
    public String altaMessage;
    public String sender;
    public long from;
    public boolean isRead;
    public boolean isForwardEmail;
    public boolean isChecked;
    public boolean isReplyDisabled;
    public String eoAppMain_appName;
    public String eoAppMain_iconPathName;
    @FNTransient
    FNTimestamp messageTime;
    @FNTransient
    FNDate messageDate;

    public String getSender() {
        return isEmptyStr(eoAppMain_appName) ? sender : eoAppMain_appName;
    }

    public String getAltaMessage() {
        return altaMessage == null ? "" : altaMessage;
    }

    public String getSubject() {
        return isNonEmptyStr(subject) ? FNUtil.unicodeToString(subject) : "";
    }

    public FNTimestamp messageTime() {
        if (messageTime == null)
            messageTime = FNTimeUtil.getTimestamp(createdAt);

        return messageTime;
    }

    public FNDate messageDate() {
        // Built from the business date of messageTime(), so it shares that parse and is cached
        // after the first call.
        if (messageDate == null)
            messageDate = new FNDate(Long.valueOf(messageTime().busiDate().getTime()));

        return messageDate;
    }

    public void getUIData(Context context, View rowView) {
        FNCircularImageLayout senderImgLayout = rowView.findViewById(R.id.imgViewFace);
        FNTextView senderTextView = rowView.findViewById(R.id.messageFrom);
        FNTextView subjectTextView = rowView.findViewById(R.id.messageSubject);
        FNTextView timeTextView = rowView.findViewById(R.id.messageTime);
        FNTextView altaTextView = rowView.findViewById(R.id.messageBrief);

        senderImgLayout.setImageUrl(getImgUrl());
        senderTextView.setText(getSender());
        subjectTextView.setText(getSubject());

        // Messages from today show only the time; older ones show the date.
        timeTextView.setText(messageDate().equals(currentDate()) ? messageTime().timeString() : messageTime().toDateFormat());
        // The plain text from one HTML pass is parsed again, so markup that arrives escaped is
        // rendered instead of shown as tags.
        if (isNonEmptyStr(getAltaMessage()))
            altaTextView.setText(FNUIUtil.fromHtml(FNUIUtil.fromHtml(getAltaMessage()).toString()));

        // Each branch sets colour and typeface on all four text views, so a row shown before in
        // the other read state is fully restyled.
        if (isRead) {
            int lightBlackColor = FNConstants.lightBlackColor;
            senderTextView.setTextColor(lightBlackColor);
            senderTextView.setTypeface(Typeface.DEFAULT);

            altaTextView.setTypeface(Typeface.DEFAULT);
            altaTextView.setTextColor(lightBlackColor);

            subjectTextView.setTextColor(lightBlackColor);
            subjectTextView.setTypeface(Typeface.DEFAULT);

            timeTextView.setTextColor(lightBlackColor);
            timeTextView.setTypeface(Typeface.DEFAULT);

        } else {
            senderTextView.setTextColor(Color.BLACK);
            senderTextView.setTypeface(null, Typeface.BOLD);

            altaTextView.setTypeface(null, Typeface.BOLD);
            altaTextView.setTextColor(Color.BLACK);

            subjectTextView.setTextColor(Color.BLACK);
            subjectTextView.setTypeface(null, Typeface.BOLD);

            timeTextView.setTextColor(Color.BLACK);
            timeTextView.setTypeface(null, Typeface.BOLD);
        }
    }



    @Override
    public boolean equals(Object prefix) {
        // Matches when the argument's text appears, in any case under the default locale, in the
        // sender or subject; the argument must not be null.
        return (getSender() != null && getSender().toLowerCase().contains(prefix.toString().toLowerCase()))
                || (getSubject() != null && getSubject().toLowerCase().contains(prefix.toString().toLowerCase()));
    }

    public String getHtmlAltaMessage() {
        // Prefixes an XML declaration naming UTF-8 to the body, which is empty when altaMessage is
        // null.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + getAltaMessage();
    }

    public String getImgUrl() {
        // The app icon path wins over the sender's image URL.
        return isEmptyStr(eoAppMain_iconPathName) ? from_objUrl : eoAppMain_iconPathName;
    }


}
