/*
 * Dialog button listener that finishes the owning MainActivity whichever button was pressed, since
 * the which argument is ignored.
 */
package com.veltebex.android.pianotoneslite;

import android.content.DialogInterface;

final class FinishDialogListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	FinishDialogListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
