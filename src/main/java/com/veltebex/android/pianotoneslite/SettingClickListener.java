/*
 * Click listener that opens the SettingActivity preference screen from MainActivity.
 */
package com.veltebex.android.pianotoneslite;

import android.content.Intent;
import android.view.View;

final class SettingClickListener implements View.OnClickListener {
	final MainActivity activity;

    SettingClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Started through the activity, so the settings screen opens on top of it in the same
        // task.
        Intent intent = new Intent(activity.getApplication(), SettingActivity.class);
        activity.startActivity(intent);
    }
}
