/*
 * The game's start under Robolectric, which stands in for the Android host (not app code): the
 * launcher splash, then the game screen. Robolectric's GL thread never draws, so this plays its
 * part with a stand-in GL10. Prints what comes up (the engine stand-in prints its calls) and saves
 * pictures of both windows. Run: mvn -B test -Dtest=GameStart -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.sysaria.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.sysaria.android.hvsm.SplashActivity1;
import com.sysaria.stub.Pictures;

import java.lang.reflect.Proxy;
import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameStart {
	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		SplashActivity1 splash = Robolectric.setupActivity(SplashActivity1.class);
		System.out.println("splash shown");
		Pictures.save(splash, "target/splash.png");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(splash).getNextStartedActivity();
		System.out.println("after 2 s: opened " + next.getComponent().getClassName() + ", splash closed: " + splash.isFinishing());

		ActivityController<Triniti2DActivity> controller = Robolectric.buildActivity(Triniti2DActivity.class, next).setup();
		Triniti2DActivity game = controller.get();
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (proxy, method, args) -> null);
		game.renderer.onSurfaceCreated(gl, null);
		game.renderer.onSurfaceChanged(gl, game.glView.getWidth(), game.glView.getHeight());
		long now = SystemClock.uptimeMillis();
		game.glView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, game.glView.getWidth() / 2f, game.glView.getHeight() / 2f, 0));
		game.renderer.onDrawFrame(gl);
		Pictures.save(game, "target/game.png");
		controller.pause().resume().pause().stop().destroy();
	}
}
