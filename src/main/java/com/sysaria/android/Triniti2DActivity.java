/*
 * Shows the game as one GL surface and hands its work to the renderer. Every pointer of each touch
 * is queued on the renderer, and the pause, resume and destroy of the activity are passed on to
 * the view and the renderer in that order.
 */
package com.sysaria.android;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

/** The game screen: a GLView whose renderer hands drawing and touches to the native engine. */
public class Triniti2DActivity extends Activity {
	private static final String TAG = "Triniti2DActivity";

	static {
		// The static block loads the native library when the class is first used, before any
		// renderer is made.
		System.loadLibrary("triniti2d");
	}

	GLView glView;
	Triniti2DViewerRenderer renderer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		renderer = new Triniti2DViewerRenderer(this);
		renderer.setPath(getPackageName(), "assets");
		glView = new GLView(this) {
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				// Each pointer of a multi-touch event is queued separately, with the event's
				// masked action and integer coordinates.
				for (int i = 0; i < event.getPointerCount(); i++) {
					renderer.queueTouch(event.getPointerId(i), event.getActionMasked(), (int) event.getX(i), (int) event.getY(i));
				}
				// Returning true keeps the rest of the gesture coming to this view.
				return true;
			}
		};
		glView.setRenderer(renderer);
		setContentView(glView);
	}

	@Override
	protected void onPause() {
		super.onPause();
		glView.onPause();
		renderer.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		glView.onResume();
		renderer.resume();
	}

	@Override
	protected void onDestroy() {
		// The renderer is released before the activity's own teardown.
		renderer.destroy();
		super.onDestroy();
	}

	/** The engine's events, such as "100" once it has come up. */
	public static void notifyEvent(String event, String param) {
		Log.i(TAG, "event " + event + " " + param);
	}
}
