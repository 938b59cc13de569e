/*
 * Closes the help list screen by finishing its activity when the attached view is clicked.
 */
package com.veltebex.android.ui;

import android.view.View;

final class HelpCloseClickListener implements View.OnClickListener {
    final HelpListActivity activity;

    HelpCloseClickListener(HelpListActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onClick(final View view) {
        activity.finish();
    }
}
