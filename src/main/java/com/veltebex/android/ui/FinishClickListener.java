/*
 * A dialog button listener that finishes the given BrowserActivity. onCreate attaches it to the
 * error dialog shown when no URI is given.
 */
package com.veltebex.android.ui;

import android.content.DialogInterface;

final class FinishClickListener implements DialogInterface.OnClickListener {
	
	final BrowserActivity activity;
	
	FinishClickListener(BrowserActivity activity) {
		super();
		this.activity = activity;
	}// FinishClickListener()

	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
		activity.finish();
	}
}
