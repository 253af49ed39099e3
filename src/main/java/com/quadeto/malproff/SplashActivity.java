package com.quadeto.malproff;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quadeto.malproff.library.Global;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This is used to show the Splash image for 1.5 seconds
 * before starting the main activity.
 */
public class SplashActivity extends Activity {

	/**
	 * Variable for debugging 
	 */
	static final String TAG = "SplashActivity - ";
	/**
	 * The splashDelay variable is used to assign splash delay time in milliseconds.
	 */
	private long splashDelay = 1500;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 		
		setContentView(R.layout.splash_layout);		
		
		Global.logInfo(TAG+"onCreate - set language - ");
		
		// Runs on the Timer's own thread after splashDelay (1500 ms). finish keeps the splash out
		// of the back stack.
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Intent hackbookIntent = new Intent().setClass(SplashActivity.this, MainActivity.class); 				
				SplashActivity.this.startActivity(hackbookIntent);
				SplashActivity.this.finish();
			}
		};
		
		Timer timer = new Timer();
		timer.schedule(task, splashDelay);
	}
}
