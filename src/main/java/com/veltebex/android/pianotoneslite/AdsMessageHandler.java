/*
 * Handles ad-load results sent as messages whose Bundle carries the flags isGetSuccess and
 * isTopAds. It shows or hides the activity's adView and switches the adsview1 AdsView's alternate
 * mode to match.
 */
package com.veltebex.android.pianotoneslite;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.veltebex.android.ui.ads.AdsView;

final class AdsMessageHandler extends Handler {
	final MainActivity activity;

	AdsMessageHandler(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		final Bundle data = msg.getData();

		// Only top-ad messages change anything. A failed load is ignored once activity.adsLoaded
		// is set, so an ad that is already shown stays visible.
		if (data.getBoolean("isGetSuccess")) {
			if (data.getBoolean("isTopAds")) {
				if (activity.adView != null) {
					activity.adView.setVisibility(View.VISIBLE);
				}

				((AdsView) activity.findViewById(R.id.adsview1)).setAlternate(true);
			}
		} else if (data.getBoolean("isTopAds") && !activity.adsLoaded) {
			if (activity.adView != null) {
				activity.adView.setVisibility(View.GONE);
			}

			((AdsView) activity.findViewById(R.id.adsview1)).setAlternate(false);
		}
	}
}
