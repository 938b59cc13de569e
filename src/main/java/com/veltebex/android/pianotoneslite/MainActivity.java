/*
 * Hosts a two-row touch keyboard and a banner ad in one screen, and keeps the device awake while
 * it runs. onCreate wires the toolbar buttons, restores the saved keyboard width scale into
 * PlayView, checks two network permissions, and then sizes and requests an ad that fits the
 * display. Ad callbacks report their result as Bundle messages to the handler field. Sound loading
 * follows the lifecycle: onResume starts PlayView's loader thread, and onStop stops the sounds and
 * blocks until that thread ends. onDestroy releases the sound resources.
 */
package com.veltebex.android.pianotoneslite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.veltebex.android.ui.NaviBarImageButton;
import com.veltebex.android.ui.NaviBarImageToggleButton;
import com.veltebex.android.ui.ads.AdsView;

public class MainActivity extends Activity implements AdListener {

    /**
     * Created only in onCreate and only after both permission checks pass, so it stays null when a
     * permission is missing; the lifecycle methods check for null before using it.
     */
    AdView adView;
    PlayView playView;
	boolean adsLoaded = false;
	private ProgressDialog progressDialog;
    private boolean keyboardVisible = true;
    private boolean soundEnabled = true;
    private boolean firstRun = true;
	private int adHeight;

	/**
	 * The dialog cannot be cancelled, so it closes only through its single button, whose listener
	 * receives this activity.
	 */
	private void showPermissionError() {
		AlertDialog dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.error_dialog_title)
			.setMessage(R.string.unjust_permission_error)
			.setPositiveButton(R.string.dialog_ok, new FinishDialogListener(this))
        	.setIcon(android.R.drawable.ic_dialog_alert).create();
		dialog.setCancelable(false);
		dialog.show();		
	}

	@Override
	public final void onReceiveAd() {
		adsLoaded = true;

		// The handler receives isGetSuccess=true and isTopAds=true; onFailedToReceiveAd sends the
		// same keys with isGetSuccess=false.
		Message message = new Message();
        Bundle arguments = new Bundle();
        arguments.putBoolean("isGetSuccess", true);
        arguments.putBoolean("isTopAds", true);
      
        message.setData(arguments);
        this.handler.sendMessage(message);
	}

	@Override
	public final void onFailedToReceiveAd() {
        Message message = new Message();
        Bundle arguments = new Bundle();
        arguments.putBoolean("isGetSuccess", false);
        arguments.putBoolean("isTopAds", true);
      
        message.setData(arguments);        
        this.handler.sendMessage(message);		
	}

	@Override
	public final void onPresentScreen() {
		
	}

	@Override
	public final void onDismissScreen() {
		
	}

	@Override
	public final void onLeaveApplication() {
		
	}
	
	  
    /**
     * Stores PlayView's current width scale under "keyboard_ratio_w" in the private "stores"
     * preferences, the same key onCreate reads back.
     */
    protected final void saveSettings() {
    	SharedPreferences savedValues = getApplicationContext().getSharedPreferences("stores", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = savedValues.edit();
    	editor.putFloat("keyboard_ratio_w", this.playView.getRatioScale());
    	editor.commit();
    }

	protected final void dismissProgress() {
        // Any Throwable is swallowed, including the NullPointerException when no dialog was shown,
        // so the field is always cleared afterwards.
        try {
        	this.progressDialog.dismiss();
		} catch (Throwable e) {
		}
		progressDialog = null;
	}
	
	protected final void showProgress() {
        try {
			// A new dialog is built on every call; PlayView.startLoading calls dismissProgress
			// first so the earlier dialog is not left on screen.
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(this.getString(R.string.now_loading));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new CancelDialogListener(this));
	        progressDialog.show();
		} catch (Throwable e) {
		}
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.main);
        this.playView = (PlayView)this.findViewById(R.id.PlayView);
        NaviBarImageToggleButton ratioToggleButton = (NaviBarImageToggleButton)this.findViewById(R.id.ratio_w_button);
        ratioToggleButton.setOnClickListener(new ToggleButtonClickListener(
        		this, ratioToggleButton));
                
        NaviBarImageButton helpButton = (NaviBarImageButton)this.findViewById(R.id.help_button);
        helpButton.setOnClickListener(new HelpClickListener(this));
        
        NaviBarImageButton settingsButton = (NaviBarImageButton)this.findViewById(R.id.settings_button);
        settingsButton.setOnClickListener(new SettingClickListener(this));        
                
        final SharedPreferences savedValues = getApplicationContext().getSharedPreferences("stores", Context.MODE_PRIVATE);
        // When nothing has been saved the default 0 is used, and PlayView.layoutKeyboard treats a
        // ratio of 0 or less as "stretch to the view width".
        float keyboardRatioW = savedValues.getFloat("keyboard_ratio_w", 0);
        this.playView.setRatioScale(keyboardRatioW);
        
        PackageManager packages = getApplicationContext().getPackageManager();
        // Either missing permission shows the error dialog and returns before any ad view is
        // created and before the keep-screen-on flag is set.
        int ret=packages.checkPermission(android.Manifest.permission.INTERNET, getPackageName());
        if (ret != PackageManager.PERMISSION_GRANTED) {
        	showPermissionError();
        	return;
        } 
        
        ret=packages.checkPermission(android.Manifest.permission.ACCESS_NETWORK_STATE, getPackageName());
        if (ret != PackageManager.PERMISSION_GRANTED) {
        	showPermissionError();
        	return;
        } 
        
        AdsView topAdsView = (AdsView)this.findViewById(R.id.adsview1);
        this.adHeight = topAdsView.getAdHeight();
        LinearLayout layout = (LinearLayout)this.findViewById(R.id.ads_top_linearlayout);
                
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        Configuration config = this.getResources().getConfiguration();

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        
        // In landscape, width and height are swapped, so height always holds the
        // portrait-orientation height that is passed to the ad view's layout calls.
        if(config.orientation!=Configuration.ORIENTATION_PORTRAIT) {
            width = metrics.heightPixels;
            height = metrics.widthPixels;        	
        }
        
        // Each threshold applies to both screen sides. For example, at density 2.0 the thresholds
        // are 936 and 1456 px, so a 1080x1920 display passes the 936 check but fails the 1456
        // check and gets type 2.
        int largeAdWidth = Math.round(728 * metrics.density);
        int mediumAdWidth = Math.round(468 * metrics.density);
        
        int adsType = 0;
        
        if(metrics.widthPixels < mediumAdWidth || metrics.heightPixels < mediumAdWidth) {
        	adsType = 0;
        }
        else
        if(metrics.widthPixels < largeAdWidth || metrics.heightPixels < largeAdWidth) {
        	adsType = 2;
        }
        else {
        	adsType = 3;        	
        }
        
        if(adsType==3) {
        	// The leaderboard size overrides the height reported by AdsView with 90.
        	adHeight=90;
        	topAdsView.fitWidth(metrics.widthPixels, height);
        }
        else{        	
        	topAdsView.alignRight(height);        	        
        }
              
        // Type 0 (the default branch) uses the smallest banner, type 2 uses the medium banner, and
        // type 3 uses the leaderboard.
        switch(adsType){
        case 2:
        	this.adView = new AdView(this, AdSize.IAB_BANNER, "ADMOB_PUBLISHER_ID");
        	break;
        case 3:
            this.adView = new AdView(this, AdSize.IAB_LEADERBOARD, "ADMOB_PUBLISHER_ID");
        	break;
        default:
            this.adView = new AdView(this, AdSize.BANNER, "ADMOB_PUBLISHER_ID");
        	break;        	
        }
        
        // The ad view is added before its listener is set and before loadAd, so the callbacks
        // above can report results for this request.
        layout.addView(this.adView);
        this.adView.setAdListener(this);
        
        AdRequest adRequest = new AdRequest();
        this.adView.loadAd(adRequest);
        
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
        // Clearing the field makes a later null check skip the ad view.
        if(this.adView!=null) {
        	this.adView.destroy();        
        	this.adView = null;
        }
        
        // Called without a null check on soundPool; PlayView.unloadSounds returns immediately when
        // the pool was already released in onStop.
        this.playView.releaseSounds();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
    	
    	switch (keyCode)
    	{
    	// Both volume keys change the music stream one step at a time, clamped to the range 0 to
    	// the stream maximum. FLAG_SHOW_UI shows the system volume panel. Returning true consumes
    	// the key, so the default volume handling does not also run.
    	case KeyEvent.KEYCODE_VOLUME_UP:
    		AudioManager audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
    		int max_volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    		int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)+1;
    		if(volume > max_volume){
    			volume=max_volume;
    		}
    		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);
    		return true;
    	case KeyEvent.KEYCODE_VOLUME_DOWN:
    		audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
    		volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)-1;
    		if(volume < 0){
    			volume=0;
    		}
    		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);
    		return true;
    	default:
    		return super.onKeyDown(keyCode, keyEvent);
    	}
    }
    
    @Override
    protected void onPause() {
        // Sounds are released here only while PlayView's loading flag is set.
        this.playView.pauseSounds();
    	super.onPause();
    }

    @Override
    protected void onRestart() {
    	super.onRestart();
    	
        // Requests a fresh ad when returning from the stopped state, unless the ad view has been
        // hidden with GONE.
        if(this.adView!=null && this.adView.getVisibility() != View.GONE) {
        	AdRequest adRequest = new AdRequest();
        	adView.loadAd(adRequest);
        }
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
        // Each resume starts a new loader thread and shows the progress dialog; onStop joins and
        // clears the thread started here.
        playView.startLoading(this);
    }
	  
    @Override
    protected void onStop()
    {
    	super.onStop();
        playView.stopSounds();
        
        if(this.adView!=null) {
        	this.adView.destroy();
        }
        
        if (this.playView.loadThread != null) {
        	// join is retried after any Throwable, such as an interruption, so onStop returns only
        	// after the loader thread has finished.
        	boolean retry = true;
        	while(retry) {
		        try {
		        	this.playView.loadThread.join();
		            retry = false;
		        } catch (Throwable e) {
		            retry = true;
		        }
        	}
        	this.playView.loadThread = null;
        }
    }
    
    /**
     * The field initializer runs during construction, before onCreate, so the handler exists
     * before any ad callback can post to it.
     */
    private Handler handler = new AdsMessageHandler(this);
}
