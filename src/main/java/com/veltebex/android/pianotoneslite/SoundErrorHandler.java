/*
 * Shows an error dialog when the sound sources cannot be prepared. Any message triggers it,
 * whatever its content, because the message is not read.
 */
package com.veltebex.android.pianotoneslite;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

//サウンド音源読みこみエラーハンドラ
final class SoundErrorHandler extends Handler {
	final PlayView view;

	SoundErrorHandler(PlayView view) {
		this.view = view;
	}

	//エラー発生時にメッセージダイアログを表示する
	@Override
	public final void handleMessage(Message msg) {
		final AlertDialog dlg = 
			new AlertDialog.Builder(view.getContext())
				.setTitle(R.string.sound_file_access_error_dialog_title)
				.setMessage(R.string.sound_file_access_error_dialog_description)
				.setPositiveButton(R.string.dialog_ok, new SoundErrorDialogListener(this))
				.setIcon(android.R.drawable.ic_dialog_alert).create();
		
		// Not cancelable, so OK is the only way out, and its listener finishes the activity.
		dlg.setCancelable(false);
		dlg.show();	
	}
}
