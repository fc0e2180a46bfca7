/*
 * Chat header that reads its arguments, binds its views from header_layout, and switches between a
 * title-and-avatar mode and a message-action mode that shows a selection count. Clicks on the
 * action icons come back through execute. execute hands them to the registered
 * ZCHeaderActionListener, or to the base header when no listener is set or the id is not one of
 * the six actions. Views bound in loadView are used by dataToView, setClickListeners and every
 * public setter, so none of those can run before loadView.
 */
package com.calvolia.zipchitchatlib.ui.fragment;

import android.view.View;

import com.android.foundation.resource.FNResources;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.util.FNUIUtil;
import com.calvolia.foundation.ui.fragment.HWHeaderFragment;
import com.calvolia.zipchitchatlib.R;
import com.calvolia.zipchitchatlib.entity.EOChatGroup;

public class ZChatHeaderFragment extends HWHeaderFragment {
    protected FNUserImage userProfileImage;
    protected FNImageView emojiIcon;
    protected FNTextView msgcount;
    /**
     * Action icons inside msgContainer; each is wired to this fragment in setClickListeners and
     * dispatched by its layout id in execute.
     */
    protected FNImageView replyEmail, forwardMsg, copyMsgText, deleteMsg, spamView;
    /**
     * Name of a drawable resource for the edit/logout icon; when null or empty, the icon gets no
     * background from dataToView and no click listener.
     */
    String editLogoutBtnTxt;
    FNImageView editlogouticon;
    EOChatGroup eoChatGroup;
    boolean isProfileVisible;
    protected View msgContainer;
    private ZCHeaderActionListener headerActionListener;

    /**
     * Argument key read in getArgs; when its value is true, dataToView shows the avatar, and
     * otherwise sets it to GONE.
     */
    public static final String willProfileImgVisible = "willProfileImgVisible";

    @Override
    protected void getArgs() {
        super.getArgs();
        editLogoutBtnTxt = getArgsString("editLogoutBtnTxt");
        eoChatGroup = (EOChatGroup) getParcelable("eoChatGroup");
        isProfileVisible = getArgsBoolean(willProfileImgVisible);
    }


    @Override
    protected int fragmentLayout() {
        return R.layout.header_layout;
    }

    @Override
    protected void loadView() {
        super.loadView();
        editlogouticon = (FNImageView) findViewById(R.id.editlogouticon);
        userProfileImage = (FNUserImage) findViewById(R.id.userProfileImage);
        msgcount = (FNTextView) findViewById(R.id.msgcount);
        // The reply icon's layout id is replayMsg; execute matches on these same ids, so renaming
        // one in the layout needs the same change there.
        replyEmail = (FNImageView) findViewById(R.id.replayMsg);
        copyMsgText = (FNImageView) findViewById(R.id.copyMsg);
        spamView = (FNImageView) findViewById(R.id.spamView);
        msgContainer = findViewById(R.id.msgacontionear);
        forwardMsg = (FNImageView) findViewById(R.id.forwardMsg);
        deleteMsg = (FNImageView) findViewById(R.id.deleteView);

    }

    @Override
    protected void dataToView() {
        super.dataToView();
        userProfileImage.setVisibility(isProfileVisible ? View.VISIBLE : View.GONE);
        // Without a group, the avatar's visibility still follows the flag but no image is loaded.
        if (eoChatGroup != null) userProfileImage.setURL(eoChatGroup.objUrl, eoChatGroup.name);
        // The text is used as a key into FNResources.drawable to pick the icon's background.
        if (isNonEmptyStr(editLogoutBtnTxt))

            FNUIUtil.setBackground(FNUIUtil.getDrawable(FNResources.drawable.get(editLogoutBtnTxt)), editlogouticon);

    }

    @Override
    protected void setClickListeners() {
        super.setClickListeners();
        copyMsgText.setOnClickListener(this);
        replyEmail.setOnClickListener(this);
        spamView.setOnClickListener(this);
        forwardMsg.setOnClickListener(this);
        deleteMsg.setOnClickListener(this);

        // Registered only when a drawable name was given, so a header without one never routes
        // editlogouticon clicks to onEditDelAction.
        if (isNonEmptyStr(editLogoutBtnTxt)) editlogouticon.setOnClickListener(this);
    }


    @Override
    public void execute(View view) {
        // Clicks handled by the listener are consumed; everything else goes to the base header.
        if (headerActionListener != null) {
            int id = view.getId();
            if (id == R.id.replayMsg) { headerActionListener.replayMsg(); return; }
            else if (id == R.id.forwardMsg) { headerActionListener.openForwardMsgPage(); return; }
            else if (id == R.id.copyMsg) { headerActionListener.copyMsg(); return; }
            else if (id == R.id.spamView) { headerActionListener.addSpamMsg(view); return; }
            else if (id == R.id.editlogouticon) { headerActionListener.onEditDelAction(view); return; }
            else if (id == R.id.deleteView) { headerActionListener.onDeleteMsg(view); return; }
        }
        // Reached when no listener is set or the clicked id matches none of the six action ids.
        super.execute(view);
    }

    /**
     * Forces the avatar visible, whatever the willProfileImgVisible argument said.
     */
    public void setUserProfile(String Url, String alias) {
        userProfileImage.setURL(Url);
        userProfileImage.setVisibility(View.VISIBLE);
    }

    /**
     * The argument is a count, not a View constant: it is written to msgcount. Any value above
     * zero switches to action mode, with title and avatar GONE and the container VISIBLE; zero or
     * less restores title and avatar and hides the container. For example, 3 shows "3" with the
     * actions, while 0 sets "0" but hides the container.
     */
    public void setViewVisibility(int visibility) {
        msgcount.setText(String.valueOf(visibility));
        title.setVisibility(visibility > 0 ? View.GONE : View.VISIBLE);
        userProfileImage.setVisibility(visibility > 0 ? View.GONE : View.VISIBLE);
        msgContainer.setVisibility(visibility > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Same mode switch as the one-argument form, but it leaves the avatar untouched and also shows
     * or hides the reply, spam and forward icons; copy and delete keep their current visibility.
     */
    public void setViewVisibility(int visibility, boolean willEnableReplayBtn, boolean willEnableSpamBtn, boolean willEnableForwardBtn) {
        msgcount.setText(String.valueOf(visibility));
        title.setVisibility(visibility > 0 ? View.GONE : View.VISIBLE);

        msgContainer.setVisibility(visibility > 0 ? View.VISIBLE : View.GONE);
        if (willEnableReplayBtn) replyEmail.setVisibility(View.VISIBLE);
        else replyEmail.setVisibility(View.GONE);

        spamView.setVisibility(willEnableSpamBtn ? View.VISIBLE : View.GONE);
        forwardMsg.setVisibility(willEnableForwardBtn ? View.VISIBLE : View.GONE);

    }

    /**
     * Hides the action icons only; title and avatar keep whatever visibility they had.
     */
    public void hideMsgContainer() {
        msgContainer.setVisibility(View.GONE);
    }

    public void showTitle() {
        title.setVisibility(View.VISIBLE);
    }

    /**
     * Passing null sends every click back to the base header's handling.
     */
    public void setHeaderActionListener(ZCHeaderActionListener headerActionListener) {
        this.headerActionListener = headerActionListener;
    }

    /**
     * Callbacks for the header action icons, one per clickable id handled in execute; the last
     * three receive the clicked view.
     */
    public interface ZCHeaderActionListener {
        public void replayMsg();

        public void openForwardMsgPage();

        public void copyMsg();

        public void addSpamMsg(View view);

        public void onEditDelAction(View view);

        public void onDeleteMsg(View view);
    }


}
