package com.sysaria.android.hvsm;

import android.app.Activity;
import android.content.Intent;

import com.sysaria.android.Triniti2DActivity;

/** Runs once the splash delay is over: opens the game screen and closes the splash. */
class SplashDelayRunnable implements Runnable {
	private final Activity activity;

	SplashDelayRunnable(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.startActivity(new Intent(activity, Triniti2DActivity.class));
		activity.finish();
	}
}
