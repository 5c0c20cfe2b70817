package com.sysaria.android.hvsm;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

public class SplashActivity1 extends Activity {

	private static final int splashDelayMillis =2000;

	private Handler h;


@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.splash_activity2);



h = new Handler();

Runnable r = new SplashDelayRunnable(SplashActivity1.this);

// After 2000 ms the runnable runs on this thread's looper, unless onDestroy cancels it.
h.postDelayed(r, splashDelayMillis);

}

@Override
protected void onDestroy() {
	super.onDestroy();
	h.removeCallbacksAndMessages(null);
}


}
