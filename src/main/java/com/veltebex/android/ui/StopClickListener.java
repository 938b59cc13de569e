/*
 * Stops the current load and puts the toolbar back into the idle state that onPageFinished also
 * sets. Progress is hidden, reload and back are enabled, stop is disabled, and forward is enabled
 * only when there is forward history.
 */
package com.veltebex.android.ui;

import android.view.View;

final class StopClickListener implements View.OnClickListener {
    final BrowserActivity activity;

    StopClickListener(BrowserActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onClick(final View view) {
        activity.webView.stopLoading();

        activity.progressText.setVisibility(View.GONE);
        activity.progressBar.setVisibility(View.GONE);
        activity.reloadButton.setEnabled(true);
        activity.stopButton.setEnabled(false);
        activity.backButton.setEnabled(true);
        activity.forwardButton.setEnabled(activity.webView.canGoForward());
    }
}
