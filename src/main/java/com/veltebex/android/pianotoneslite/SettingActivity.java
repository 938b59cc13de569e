/*
 * Preference screen built from the setting XML resource. It also takes over the hardware volume
 * keys so they always change the music stream, which is the stream SoundLoadTask's SoundPool plays
 * on.
 */
package com.veltebex.android.pianotoneslite;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;

public class SettingActivity extends PreferenceActivity {
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		AudioManager manager;
		int volume;
		int maxLevel;

		// The volume keys are consumed here, so result stays true; any other key goes to the
		// default handling.
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				manager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
				maxLevel = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				// Raises the level by one and clamps it at the stream maximum: with a maximum of
				// 15, a current 15 gives 16, which is sent as 15. FLAG_SHOW_UI shows the system
				// volume panel.
				volume = manager.getStreamVolume(AudioManager.STREAM_MUSIC) + 1;
				manager.setStreamVolume(
						AudioManager.STREAM_MUSIC, volume <= maxLevel ? volume : maxLevel,
						AudioManager.FLAG_SHOW_UI);
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				manager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
				// Lowers the level by one and clamps it at zero, so a muted stream stays at 0.
				volume = manager.getStreamVolume(AudioManager.STREAM_MUSIC) - 1;
				manager.setStreamVolume(AudioManager.STREAM_MUSIC, volume >= 0 ? volume : 0,
				                        AudioManager.FLAG_SHOW_UI);
				break;
			default:
				result = super.onKeyDown(keyCode, event);
		}

		return result;
	}
}
