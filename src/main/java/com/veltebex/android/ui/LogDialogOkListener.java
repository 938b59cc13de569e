/*
 * Listener for the log dialog's OK button. Its onClick is empty, so pressing OK only dismisses the
 * dialog.
 */
package com.veltebex.android.ui;

import android.content.DialogInterface;

final class LogDialogOkListener implements DialogInterface.OnClickListener {
	
	final BrowserActivity activity;
	
	LogDialogOkListener(BrowserActivity activity) {
		super();
		this.activity = activity;
	}// LogDialogOkListener()

	@Override
	public final void onClick(DialogInterface arg0, int arg1) {}
}
