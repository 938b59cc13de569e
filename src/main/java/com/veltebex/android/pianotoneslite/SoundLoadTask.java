/*
 * Runnable that reads the tone, percussion and octave settings and rebuilds the PlayView's
 * SoundPool when any setting differs or no pool exists yet. It builds each key's sound by patching
 * the shared PlayView.midiTemplate, writing it to a private file, loading that file and deleting
 * it. The finally block always dismisses the progress dialog and clears view.loading. It then
 * redraws the view, or finishes the activity when no pool exists.
 */
package com.veltebex.android.pianotoneslite;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.FileOutputStream;

//サウンド音源ロード用タスク
final class SoundLoadTask implements Runnable {
	private final MainActivity activity;
	final PlayView view;

	SoundLoadTask(PlayView view, MainActivity activity) {
		this.view = view;
		this.activity = activity;
	}

	@Override
	public final void run() {
		try {
			final Context context;
			final SharedPreferences pref;
			boolean isChanged = false;

			// Cleared first; it is set again only when building the sounds fails.
			view.loadFailed = false;

			context = view.getContext();
			pref = PreferenceManager.getDefaultSharedPreferences(context);

			//設定の音色の値と比較して
			//変更があった場合は、ロードを再度行う.
			try {
				// A stored value that is not a number is logged and leaves view.tone unchanged, so
				// on its own it does not force a reload. The same holds for the octave below.
				final int val = Integer.parseInt(pref.getString(
						context.getText(R.string.setting_list_tone_key).toString(),
						"1"));

				if (val != view.tone) {
					view.tone = val;
					isChanged = true;
				}
			} catch (Exception e) {
				Log.e(this.getClass().getName(), "Exception occurred", e);

			}

			//設定のパーカッションの値と比較して
			//変更があった場合は、ロードを再度行う.
			final boolean percussion = pref.getBoolean(
					context.getString(R.string.setting_check_percussion_key), false);

			if (percussion != view.percussion) {
				view.percussion = percussion;
				isChanged = true;
			}

			//設定よりオクターブの値と比較して
			//変更があった場合は、ロードを再度行う.
			try {
				final int val = Integer.parseInt(pref.getString(
						context.getText(R.string.setting_list_octave_key).toString(),
						"4"));

				if (val != view.octave) {
					view.octave = val;
					isChanged = true;
				}
			} catch (Exception e) {
				Log.e(this.getClass().getName(), "Exception occurred", e);

			}

			// Also rebuilds on the first run, while soundPool is still null.
			if (isChanged || view.soundPool == null) {
				view.unloadSounds();

				// Up to 26 streams can play at once on the music stream.
				view.soundPool = new SoundPool(26, AudioManager.STREAM_MUSIC, 0);
				final byte[] notes = PlayView.keys(view.octave);

				try {
					if (view.percussion) {
						// The percussion flag switches the same three template offsets between two
						// byte sets. Offset 62 is set, to tone minus one, only in the
						// non-percussion case.
						PlayView.midiTemplate[64] = (byte) 0x99;
						PlayView.midiTemplate[100] = (byte) 0x99;
						PlayView.midiTemplate[68] = (byte) 0xB9;
					} else {
						PlayView.midiTemplate[64] = (byte) 0x90;
						PlayView.midiTemplate[100] = (byte) 0x90;
						PlayView.midiTemplate[68] = (byte) 0xB0;
						PlayView.midiTemplate[62] = (byte) (view.tone - 1);
					}

					//キーに対応する音源の数だけループする.
					for (int i = 0; i < notes.length; i++) {
						// Both note offsets take this key's note, so the written files differ only
						// here.
						PlayView.midiTemplate[65] = notes[i];
						PlayView.midiTemplate[101] = notes[i];
						FileOutputStream o = null;
						final String fileName = "midi" + i + ".mid";

						try {
							o = context.openFileOutput(fileName, Context.MODE_PRIVATE);
							o.write(PlayView.midiTemplate);
						} catch (Exception e) {
							Log.e(this.getClass().getName(), "Exception occurred", e);
							// Rethrown so the outer catch stops the loop, sets loadFailed and
							// posts the error message.
							throw e;
						} finally {
							if (o != null) {
								try {
									o.close();
								} catch (Exception e) {
									//クローズの失敗は無視する
								}
							}
						}

						if (view.soundPool != null) {
							view.soundIds[i] = view.soundPool.load(
									context.getFileStreamPath(fileName).getAbsolutePath(), 1);
							view.keyPressed[i] = false;

							context.getFileStreamPath(fileName).delete();
						} else {
							// With no pool, the task returns here and the finally block finishes
							// the activity.
							return;
						}
					}
				} catch (Exception e) {
					Log.e(this.getClass().getName(), "Exception occurred", e);
					view.loadFailed = true;
					view.handler.sendMessage(new Message());
				}
			}

			// Key states and active pointers are reset even when nothing was reloaded, so no key
			// stays held after the task.
			for (int i = 0; i < view.keyPressed.length; i++) {
				view.keyPressed[i] = false;
			}

			view.activePointers.clear();
		} finally {
			activity.dismissProgress();

			view.loading = false;

			if (view.soundPool != null) {
				view.postInvalidate();
			} else {
				activity.finish();
				return;
			}
		}
	}
}
