/*
 * Click listener for the ratio-mode toggle. It passes the button's checked state to the play view
 * and saves the settings when the mode is switched off.
 */
package com.veltebex.android.pianotoneslite;

import android.view.View;

import com.veltebex.android.ui.NaviBarImageToggleButton;

final class ToggleButtonClickListener implements View.OnClickListener {
	private final NaviBarImageToggleButton ratioModeButton;
	final MainActivity activity;

	ToggleButtonClickListener(MainActivity activity, NaviBarImageToggleButton button) {
		this.activity = activity;
		this.ratioModeButton = button;
	}

	@Override
	public final void onClick(View view) {
		activity.playView.setRatioMode(ratioModeButton.isChecked());
		
		// Turning the mode on saves nothing.
		if (!ratioModeButton.isChecked()) {
			activity.saveSettings();
		}
	}
}
