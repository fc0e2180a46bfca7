/*
 * Shows the comment thread of one log or journal entry and posts new comments to it. getArgs reads
 * the comment list and header key from the arguments, dataToView binds the list to comment_row,
 * and createRow styles each row as a bubble aligned by its author. execute checks the input, picks
 * the log or journal comment action from the target fragment's type, and posts the comment. On
 * success it appends the returned comment and scrolls to it, so the list field is shared by the
 * binding code and the callback.
 */
package com.calvolia.zipshiftbook.ui.fragment;

import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.sorting.FNListSort;
import com.android.foundation.ui.component.FNEditText;
import com.android.foundation.ui.component.FNFrameIcon;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.util.FNUIUtil;
import com.calvolia.foundation.entity.EOCommentDetail;
import com.calvolia.foundation.ui.base.HWFragment;
import com.calvolia.hwcloudlib.R;
import com.calvolia.zipshiftbook.helper.ZSBAjaxActionID;

import java.util.ArrayList;

public class AddCommentFragment extends HWFragment {
    private FNEditText commentInputView;
    private FNFrameIcon addCommentBttn;

    /**
     * Primary key of the entry being commented on, sent as the headerID query parameter.
     */
    private long headerPk;
    private ArrayList<EOCommentDetail> commentDetailArray;

    @Override
    protected int fragmentLayout() {
        return com.calvolia.zipshiftbook.activities.R.layout.add_comment;
    }

    @Override
    protected void getArgs() {
        // Sorting once here by primaryKey sets the display order; comments added later are
        // appended at the end and the list is not sorted again.
        commentDetailArray = getParcelableArrayList("commentDetailArray");
        FNListSort.sort(commentDetailArray, "primaryKey");
        headerPk = getArgsLong("headerPk");
    }

    @Override
    protected void loadView() {
        // Makes the window resize, rather than pan, when the soft keyboard opens.
        getHostActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        commentInputView = (FNEditText) findViewById(R.id.commentInputView);
        addCommentBttn = (FNFrameIcon) findViewById(com.calvolia.zipshiftbook.activities.R.id.addCommentBttn);
        addCommentBttn.setFrameColor(com.calvolia.foundation.R.color.submitButtonColor);
        addCommentBttn.setIconColor(android.R.color.white);
        float _5dp = getDimension(R.dimen._5dp);
        FNUIUtil.setBackgroundRound(commentInputView, R.color.bg_color, R.color.light_gray_color,
                2, _5dp, _5dp, _5dp, _5dp, _5dp, _5dp, _5dp, _5dp);
    }

    @Override
    protected void setClickListeners() {
        addCommentBttn.setOnClickListener(this);
    }

    @Override
    protected void setAccessibility() {

    }

    @Override
    protected void dataToView() {
        loadAltaListView(com.calvolia.zipshiftbook.activities.R.layout.comment_row, commentDetailArray());
    }

    /**
     * Returns a new empty list when no comments were passed; the field itself stays null.
     */
    private ArrayList<EOCommentDetail> commentDetailArray() {
        return commentDetailArray == null ? new ArrayList<EOCommentDetail>() : commentDetailArray;
    }

    @Override
    public <T> void loadAltaListView(int rowLayoutId, ArrayList<T> array) {
        super.loadAltaListView(rowLayoutId, array, false, false);
        setListViewDivider(android.R.color.transparent, 8);
        // Scrolls to the last comment; with an empty list the position passed is -1.
        setListItemPosition(commentDetailArray().size() - 1);
    }

    public String emptyPageText() {
        return getString(com.calvolia.zipshiftbook.activities.R.string.no_comments);
    }

    public int getListViewResId() {
        return com.calvolia.zipshiftbook.activities.R.id.commentList;
    }

    public void createRow(View row, Object object) {
        EOCommentDetail eoCommentDetail = (EOCommentDetail) object;
        FNUserImage commentedByImg = (FNUserImage) row.findViewById(com.calvolia.foundation.R.id.userImage),
                myImg = (FNUserImage) row.findViewById(com.calvolia.zipshiftbook.activities.R.id.myImage);

        FNTextView userName = (FNTextView) row.findViewById(R.id.userName),
                commentedTime = (FNTextView) row.findViewById(com.calvolia.foundation.R.id.timing),
                commentDescription = (FNTextView) row.findViewById(com.calvolia.zipshiftbook.activities.R.id.commentDescription);

        // Own comments mirror the layout. The current user's rows get the left triangle and
        // myImage, and everyone else's get the right triangle and the other image, so each row
        // fills only one avatar.
        if (eoCommentDetail.isSameUser()) {
            row.findViewById(com.calvolia.zipshiftbook.activities.R.id.rightTrangle).setVisibility(View.GONE);
            row.findViewById(com.calvolia.zipshiftbook.activities.R.id.leftTrangle).setVisibility(View.VISIBLE);
            myImg.setURL(eoCommentDetail.commentedByMap.objUrl, eoCommentDetail.commentedByMap.getTitle());
        } else {
            row.findViewById(com.calvolia.zipshiftbook.activities.R.id.rightTrangle).setVisibility(View.VISIBLE);
            row.findViewById(com.calvolia.zipshiftbook.activities.R.id.leftTrangle).setVisibility(View.GONE);
            commentedByImg.setURL(eoCommentDetail.commentedByMap.objUrl, eoCommentDetail.commentedByMap.getTitle());
        }

        userName.setText(eoCommentDetail.commentedByMap.getTitle());
        commentedTime.setText(eoCommentDetail.timeString());
        commentDescription.setText(eoCommentDetail.getCommentText());

        // Fill and border use the same colour on each side: white for the user's own comments and
        // lightGreen1 for others.
        FNUIUtil.setBackgroundRect((LinearLayout) row.findViewById(com.calvolia.zipshiftbook.activities.R.id.commentDetail),
                eoCommentDetail.isSameUser() ? android.R.color.white : com.android.foundation.R.color.lightGreen1,
                !eoCommentDetail.isSameUser() ? com.android.foundation.R.color.lightGreen1 : android.R.color.white,
                getDimensionInt(R.dimen._2dp), getDimension(R.dimen._5dp));

        // Name and time align to opposite edges, and the sides swap between own and other
        // comments.
        userName.setGravity(eoCommentDetail.isSameUser() ? Gravity.END : Gravity.START);
        commentedTime.setGravity(eoCommentDetail.isSameUser() ? Gravity.START : Gravity.END);
    }

    @Override
    public void execute(View view) {
        String commentText = getTextFromView(commentInputView);
        // Empty input stops here with an error indicator and sends no request.
        if (isEmptyStr(commentText)) {
            showErrorIndicator(com.calvolia.zipshiftbook.activities.R.string.enterComment);
            return;
        }

        // Any target other than EditLogFragment, including no target at all, is treated as a
        // journal and gets the journal comment action.
        String ajaxAction = getTargetFragment() instanceof EditLogFragment ? ZSBAjaxActionID.Add_Log_Comment : ZSBAjaxActionID.Add_Journal_Comment;
        FNHttpRequest commentReq = FNHttpUtil.initPostRequest(ajaxAction, new FNView(view), application().actionURLs(ajaxAction));
        // The header key goes in the query string and the text goes in the object body; the reply
        // is parsed as an EOCommentDetail.
        commentReq.addToQueryParamHash("headerID", headerPk);
        commentReq.addToObjectHash("commentText", commentText);
        commentReq.setResultEntityType(EOCommentDetail.class);

        FNHttpUtil.doRequest((req, res) ->
        {
            EOCommentDetail eoCommentDetail = (EOCommentDetail) res.resultObject();
            // On success the input is cleared, the returned comment is appended to the argument
            // list, and the view is refreshed and scrolled to the new comment.
            commentInputView.setText("");
            commentDetailArray.add(eoCommentDetail);
            setListViewItems(commentDetailArray());
            setListItemPosition(commentDetailArray().size() - 1);
        }, commentReq);
    }

}
