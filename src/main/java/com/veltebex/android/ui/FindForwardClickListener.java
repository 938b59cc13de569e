/*
 * Handles the find-next button. The first press after the query or page changes highlights every
 * match with findAll, and later presses step forward through the matches with findNext(true). The
 * searchHighlighted flag, shared with the other find listeners and the page client, chooses
 * between the two.
 */
package com.veltebex.android.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.veltebex.android.pianotoneslite.R;

final class FindForwardClickListener implements View.OnClickListener {
    private final EditText text;
    final BrowserActivity activity;

    FindForwardClickListener(BrowserActivity activity, EditText text) {
        super();
        this.activity = activity;
        this.text = text;
    }

    public final void onClick(final View view) {
        if (activity.toast != null) {
            activity.toast.cancel();
        }

        if (activity.searchHighlighted == false) {
            activity.searchHighlighted = true;

            // A count of zero shows the not-found toast, reusing the activity's single Toast
            // instead of creating another.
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
        } else {
            activity.webView.findNext(true);
        }
    }
}
