/*
 * Checks that SplashActivity1 starts Triniti2DActivity and finishes itself exactly two seconds
 * after it is created, by moving the main looper's clock forward. It also checks that pressing
 * back before then finishes the splash, and that no game screen is started later.
 */
package com.sysaria.android.hvsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.sysaria.android.Triniti2DActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivity1Test {
	@Test
	public void opensTheGameScreenAfterTwoSecondsAndCloses() {
		SplashActivity1 splash = Robolectric.buildActivity(SplashActivity1.class).create().get();
		// At 1999 ms nothing has started and the splash is still open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());

		// The last millisecond brings the start of the game screen and the finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		Intent started = shadowOf(splash).getNextStartedActivity();
		assertEquals(Triniti2DActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void backDuringTheSplashOpensNoGameScreenLater() {
		ActivityController<SplashActivity1> controller = Robolectric.buildActivity(SplashActivity1.class).setup();
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
		// After back and destroy, moving two seconds on must start nothing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}
}
