/*
 * Reloads the current page, shows the progress widgets at once, and swaps the enabled state of
 * reload and stop. The page client restores these widgets when loading finishes.
 */
package com.veltebex.android.ui;

import android.view.View;

final class ReloadClickListener implements View.OnClickListener {
    final BrowserActivity activity;

    ReloadClickListener(BrowserActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onClick(final View view) {
        activity.webView.reload();

        activity.progressText.setVisibility(View.VISIBLE);
        activity.progressBar.setVisibility(View.VISIBLE);
        activity.reloadButton.setEnabled(false);
        activity.stopButton.setEnabled(true);
    }
}
