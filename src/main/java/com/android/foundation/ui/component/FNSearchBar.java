package com.android.foundation.ui.component;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.android.foundation.R;
import com.android.foundation.util.FNUIUtil;

/**
 * A search field with a back button and a clear button. Each change of the text goes to the
 * listener's startSearch (byUser false when the clear button emptied it, which also calls
 * onClearText); the back button calls onBackBtnClicked. The keyboard is hidden through the
 * container fragment's activity on back and on the keyboard's search key.
 */
public class FNSearchBar extends LinearLayout implements TextWatcher {

    public interface OnSearchActionListener {

        void startSearch(String text, boolean byUser);

        void onClearText();

        void onBackBtnClicked();
    }

    /**
     * The box around the text field and its clear button, for the screen to style.
     */
    public final View searchEditTextLayout;
    private final EditText searchText;
    private final View clearButton;
    private OnSearchActionListener listener;
    private Fragment containerFragment;
    private boolean isClearing;
    private boolean isResetting;

    public FNSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.fn_search_bar, this);
        searchEditTextLayout = findViewById(R.id.fnSearchEditLayout);
        searchText = findViewById(R.id.fnSearchText);
        clearButton = findViewById(R.id.fnSearchClear);
        searchText.addTextChangedListener(this);
        searchText.setOnEditorActionListener((view, actionId, event) -> {
            hideKeyboard();
            return true;
        });
        clearButton.setOnClickListener(view -> {
            isClearing = true;
            searchText.setText("");
            isClearing = false;
            listener.onClearText();
        });
        findViewById(R.id.fnSearchBack).setOnClickListener(view -> {
            hideKeyboard();
            listener.onBackBtnClicked();
        });
    }

    /**
     * The text typed, without surrounding spaces.
     */
    public String getText() {
        return searchText.getText().toString().trim();
    }

    /**
     * Empties the field without telling the listener.
     */
    public void resetSearch() {
        isResetting = true;
        searchText.setText("");
        isResetting = false;
    }

    public void setContainerFragment(Fragment containerFragment) {
        this.containerFragment = containerFragment;
    }

    public void setOnSearchActionListener(OnSearchActionListener listener) {
        this.listener = listener;
    }

    private void hideKeyboard() {
        FNUIUtil.hideSoftKeyboard(containerFragment.requireActivity());
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable text) {
        clearButton.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
        if (listener != null && !isResetting) {
            listener.startSearch(getText(), !isClearing);
        }
    }
}
