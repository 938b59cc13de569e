/*
 * Click listener that opens HelpListActivity on top of MainActivity.
 */
package com.veltebex.android.pianotoneslite;

import android.content.Intent;
import android.view.View;

import com.veltebex.android.ui.HelpListActivity;

final class HelpClickListener implements View.OnClickListener {
	final MainActivity activity;
    
    HelpClickListener(MainActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View view) {
        // The intent uses the application context, but it is started through the activity, so no
        // new-task flag is needed.
        Intent intent = new Intent(activity.getApplication(), HelpListActivity.class);
        activity.startActivity(intent);
    }
}
