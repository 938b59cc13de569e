/*
 * OK-button listener of the sound error dialog. It releases the PlayView's sounds, clears its
 * loading flag, dismisses the dialog and finishes the hosting activity.
 */
package com.veltebex.android.pianotoneslite;

import android.content.DialogInterface;

final class SoundErrorDialogListener implements DialogInterface.OnClickListener {
	final SoundErrorHandler handler;
	
	SoundErrorDialogListener(SoundErrorHandler handler) {
		this.handler = handler;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		handler.view.releaseSounds();
		// Assumes the view's context is a MainActivity; any other context throws
		// ClassCastException.
		final MainActivity activity = (MainActivity) handler.view.getContext();
		handler.view.loading = false;
		dialog.dismiss();
		activity.finish();
	}
}
