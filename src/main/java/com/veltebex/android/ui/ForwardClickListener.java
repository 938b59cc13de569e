/*
 * Moves the activity's WebView one step forward in its history when the forward button is clicked.
 */
package com.veltebex.android.ui;

import android.view.View;

final class ForwardClickListener implements View.OnClickListener {
    final BrowserActivity activity;

    ForwardClickListener(BrowserActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onClick(final View view) {
        activity.webView.goForward();
    }
}
