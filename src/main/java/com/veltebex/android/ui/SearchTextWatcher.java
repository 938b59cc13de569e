/*
 * Watches the find field. Any edit resets searchHighlighted, so the next find press runs a fresh
 * findAll for the new text. After each change, the next and previous buttons are enabled only
 * while the field holds at least one character.
 */
package com.veltebex.android.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

final class SearchTextWatcher implements TextWatcher {
    private final NaviBarImageButton nextButton;
    private final NaviBarImageButton prevButton;
    private final EditText text;
    final BrowserActivity activity;

    SearchTextWatcher(final BrowserActivity activity, final EditText text,
            final NaviBarImageButton nextButton,
            final NaviBarImageButton prevButton) {
        super();
        this.activity = activity;
        this.text = text;
        this.nextButton = nextButton;
        this.prevButton = prevButton;
    }

    public final void afterTextChanged(final Editable s) {
        // Reads the field itself rather than s. For example, deleting the last character leaves
        // length 0 and disables both buttons.
        if (text.getText().length() > 0) {
            nextButton.setEnabled(true);
            prevButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
            prevButton.setEnabled(false);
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
