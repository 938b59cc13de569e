/*
 * Runs a search when the keyboard's done action fires in the find field. Any visible toast is
 * cancelled and an empty query is ignored. Otherwise all matches are highlighted and
 * searchHighlighted is set, so the find buttons step between matches next. A query with no matches
 * shows the shared not-found toast.
 */
package com.veltebex.android.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.veltebex.android.pianotoneslite.R;

final class FindEditorActionListener implements TextView.OnEditorActionListener {
    private final EditText text;
    final BrowserActivity activity;

    FindEditorActionListener(BrowserActivity activity, EditText text) {
        super();
        this.activity = activity;
        this.text = text;
    }

    public final boolean onEditorAction(final TextView view,
            final int actionId, final KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (activity.toast != null) {
                activity.toast.cancel();
            }

            // An empty query returns before searchHighlighted changes, so the next button press
            // still begins with a full findAll.
            if (text.getText().length() <= 0) {
                return false;
            }

            activity.searchHighlighted = true;

            if (activity.webView.findAll(text.getText().toString()) == 0) {
                if (activity.toast != null) {
                    activity.toast.setText(R.string.search_text_not_found);
                } else {
                    activity.toast =
                            Toast.makeText(activity,
                                    R.string.search_text_not_found,
                                    Toast.LENGTH_SHORT);
                }
                activity.toast.show();
            }
        }

        // Returning false in every case lets the default editor handling run as well.
        return false;
    }
}
