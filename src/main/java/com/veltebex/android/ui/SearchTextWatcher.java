package com.veltebex.android.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

final class SearchTextWatcher implements TextWatcher {
    private final NaviBarImageButton firstButton;
    private final NaviBarImageButton secondButton;
    private final EditText text;
    final BrowserActivity activity;

    SearchTextWatcher(final BrowserActivity activity, final EditText text,
            final NaviBarImageButton firstButton,
            final NaviBarImageButton secondButton) {
        super();
        this.activity = activity;
        this.text = text;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
    }

    public final void afterTextChanged(final Editable s) {
        if (text.getText().length() > 0) {
            firstButton.setEnabled(true);
            secondButton.setEnabled(true);
        } else {
            firstButton.setEnabled(false);
            secondButton.setEnabled(false);
        }
    }

    public final void beforeTextChanged(final CharSequence s, final int start,
            final int count,
            final int after) {
    }

    public final void onTextChanged(final CharSequence s, final int start,
            final int before,
            final int count) {
        activity.searchHighlighted = false;
    }
}
