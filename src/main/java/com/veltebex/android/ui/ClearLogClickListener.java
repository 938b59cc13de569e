/*
 * Dialog button handler that empties the activity's shared console log buffer and blanks the
 * EditText showing it, so the buffer and the text field stay in step.
 */
package com.veltebex.android.ui;

import android.content.DialogInterface;
import android.widget.EditText;

final class ClearLogClickListener implements DialogInterface.OnClickListener {
    private final EditText text;
    final BrowserActivity activity;

    ClearLogClickListener(BrowserActivity activity, EditText text) {
        super();
        this.activity = activity;
        this.text = text;
    }

    public final void onClick(final DialogInterface dialog, final int which) {
        activity.logBuffer.delete(0, activity.logBuffer.length());
        text.setText(null);
    }
}
