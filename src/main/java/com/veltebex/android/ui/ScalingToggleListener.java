/*
 * Handles taps on the zoom toggle. It copies the button's checked state into
 * BrowserActivity.scalingEnabled, applies it to the WebView's built-in zoom controls and shows a
 * short toast.
 */
package com.veltebex.android.ui;

import android.view.View;
import android.webkit.WebSettings;
import android.widget.Toast;

import com.veltebex.android.pianotoneslite.R;

final class ScalingToggleListener implements View.OnClickListener {
	
	final BrowserActivity activity;
	private final NaviBarImageToggleButton toggleButton;
	private final WebSettings settings;
	
	ScalingToggleListener(BrowserActivity activity, NaviBarImageToggleButton toggleButton, WebSettings settings) {
		super();
		this.activity = activity;
		this.toggleButton = toggleButton;
		this.settings = settings;
	}// ScalingToggleListener()

	/**
	 *
	 * {@inheritDoc}<br>
	 *
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public final void onClick(View argV) {
		// The toggle flips its checked flag before performClick, so isChecked already holds the
		// new state here.
		activity.scalingEnabled = toggleButton.isChecked();
		settings.setBuiltInZoomControls(activity.scalingEnabled);

		// トースト表示
		if (activity.toast != null) {
			// An existing toast is cancelled and reused with new text rather than queuing another
			// one.
			activity.toast.cancel();
			if (activity.scalingEnabled) {
				activity.toast.setText(R.string.browser_scaling_on);
			}
			else {
				activity.toast.setText(R.string.browser_scaling_off);
			}
		}
		else {
			if (activity.scalingEnabled) {
				activity.toast = Toast.makeText(activity, R.string.browser_scaling_on, Toast.LENGTH_SHORT);
			}
			else {
				activity.toast = Toast.makeText(activity, R.string.browser_scaling_off, Toast.LENGTH_SHORT);
			}
		}

		activity.toast.show();
	}
}
