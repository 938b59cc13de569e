/*
 * Listener for the property dialog's OK button. Its onClick is empty, so pressing OK just
 * dismisses the dialog.
 */
package com.veltebex.android.ui;

import android.content.DialogInterface;

final class PropertyDialogOkListener implements DialogInterface.OnClickListener {
	
	final BrowserActivity activity;
	
	PropertyDialogOkListener(BrowserActivity activity) {
		super();
		this.activity = activity;
	}// PropertyDialogOkListener()

	@Override
	public final void onClick(DialogInterface arg0, int arg1) {}
}
