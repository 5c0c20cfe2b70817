package com.sysaria.android.hvsm;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

public class SplashActivity1 extends Activity {

	private static final int splashDelayMillis =2000;

	private Handler handler;


@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.splash_activity2);



handler = new Handler();

// After 2000 ms the runnable runs on this thread's looper, unless onDestroy cancels it.
handler.postDelayed(new SplashDelayRunnable(SplashActivity1.this), splashDelayMillis);

}

@Override
protected void onDestroy() {
	super.onDestroy();
	handler.removeCallbacksAndMessages(null);
}


}
