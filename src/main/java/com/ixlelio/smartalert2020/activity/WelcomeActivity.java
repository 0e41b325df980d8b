package com.ixlelio.smartalert2020.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ixlelio.smartalert2020.R;
import com.ixlelio.smartalert2020.application.SmartalertApplication;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.IntentFactory;
import unnamed.PackageApiClient;
import unnamed.VersionChecker;
import unnamed.VersionInfo;

/**
 * The welcome splash activity that it's the first UI component the user sees. It shows the
 * app version, opens the login screen after a short delay and checks for updates.
 */
public class WelcomeActivity extends Activity {

    /**
     * The app field of the activity that hold a reference to the application object.
     */
	public SmartalertApplication app;
    
	/**
	 * The handler is created on the main thread, so handleMessage runs there even though
	 * SplashTask sends from the Timer thread. Only message 1 acts: it opens login and finishes the
	 * splash.
	 */
	public Handler navigateHandler = new Handler() {
        @Override
        public void handleMessage(Message mesg) {
            if (mesg.what == 1) {
            	Intent intent = IntentFactory.getInstance().createIntent(WelcomeActivity.this, LoginActivity.class);
                startActivityForResult(intent, 0);
                overridePendingTransition(2130771985, 2130771992);
                finish();
            }
        }
    };
    
	/**
	 * Handles the update information returned by the version check.
	 */
    public VersionChecker updateChecker;
    
    public TextView versionLabel;
    
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.totally_fish_splash_layout);
		
		this.app = (SmartalertApplication) this.getApplication();
		
		updateChecker = new VersionChecker(this);
		versionLabel = (TextView) findViewById(R.id.help_version);
		
		PackageManager manager = this.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            // If the package lookup fails, the label keeps its layout text.
            versionLabel.setText("Version " + info.versionName);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
		
		SplashTask task = new SplashTask();
        Timer splashTimer = new Timer();
        // The task fires once, 2000 ms after onCreate, on the Timer's own thread.
        splashTimer.schedule(task, 2000);
	}
	
    /* (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();  
            intent.setAction(Intent.ACTION_MAIN);  
            intent.addCategory(Intent.CATEGORY_HOME);  
            startActivity(intent);   
            // Back goes to the home screen instead of closing the splash. Returning false skips
            // the default back handling here.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();
	}

	/**
     * The splash task that runs as a thread to give some time for the splash to show. It
     * runs some initialization task such as checking for updates.
     *
     */
    public class SplashTask extends TimerTask {
        @Override
        public void run() {
            Message mesg = new Message();
            mesg.what = 1;
            // Navigation is sent before the version check, so the network call does not hold up
            // leaving the splash.
            navigateHandler.sendMessage(mesg);
            
            if (app.isConnected()) {
                // The stored version is sent, or "0" if none has been saved yet. The checker is
                // reset and the new version stored only when update details come back.
                VersionInfo info = PackageApiClient.getInstance().fetchVersionInfo(loadSavedVersion());
                if (info != null && info.getUpdateDetails() != null) {
                    updateChecker.reset();
                    updateChecker.handleUpdate(info.getUpdateDetails());
                    saveVersion("" + info.getVersion());
                }
            }
        }
    }
    
    public final String loadSavedVersion() {
        SharedPreferences myPrefs = getSharedPreferences("expressVersion",
                                                         Context.MODE_PRIVATE);
        return myPrefs.getString("version", "0");
    }
    
    public final void saveVersion(String version) {
        SharedPreferences myPrefs = getSharedPreferences("expressVersion",
                                                         Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = myPrefs.edit();
        editor.putString("version", version);
        // commit writes synchronously, which here happens on the Timer thread.
        editor.commit();
    }

}
