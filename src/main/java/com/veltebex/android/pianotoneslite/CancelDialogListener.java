/*
 * Cancel listener bound to MainActivity; onCancel is empty, so cancelling only closes the dialog.
 */
package com.veltebex.android.pianotoneslite;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnCancelListener {
	final MainActivity activity;

	CancelDialogListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
	}
}
