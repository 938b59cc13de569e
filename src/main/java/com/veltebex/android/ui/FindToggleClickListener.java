/*
 * Shows or hides the find bar to match the toggle button's checked state. Showing the bar focuses
 * the query field and selects its text, so typing replaces the old query. Hiding it searches for
 * searchMarker and resets searchHighlighted, so the next search begins with findAll.
 */
package com.veltebex.android.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

final class FindToggleClickListener implements View.OnClickListener {
    private final LinearLayout layout;
    private final EditText text;
    private final NaviBarImageToggleButton button;
    final BrowserActivity activity;

    FindToggleClickListener(BrowserActivity activity,
            NaviBarImageToggleButton button, LinearLayout layout,
            EditText text) {
        super();
        this.activity = activity;
        this.button = button;
        this.layout = layout;
        this.text = text;
    }

    public final void onClick(final View view) {
        if (button.isChecked()) {
            layout.setVisibility(View.VISIBLE);
            text.requestFocus();
            text.selectAll();
        } else {
            layout.setVisibility(View.GONE);
            activity.webView.findAll(activity.searchMarker);
            activity.searchHighlighted = false;
        }
    }
}
