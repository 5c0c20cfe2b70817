package com.sysaria.android;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The game screen against the engine stand-in, whose printed lines tell what reached the engine. */
@RunWith(RobolectricTestRunner.class)
public class Triniti2DActivityTest {
	private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			(proxy, method, args) -> null);
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private PrintStream out;
	private ActivityController<Triniti2DActivity> controller;
	private Triniti2DActivity activity;

	@Before
	public void openGameScreen() {
		out = System.out;
		// The print stream flushes on each line, so the buffer holds every line printed so far.
		System.setOut(new PrintStream(printed, true));
		controller = Robolectric.buildActivity(Triniti2DActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void restoreOut() {
		System.setOut(out);
	}

	private List<String> engineLines() {
		// Resets the buffer after reading, so each call returns only the lines printed since the
		// last call.
		List<String> lines = Arrays.stream(printed.toString().split("\n")).filter(l -> l.startsWith("engine: "))
				.collect(Collectors.toList());
		printed.reset();
		return lines;
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		activity.glView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void touchesReachTheEngineRemappedAndAtMostTenBetweenFrames() {
		engineLines();
		activity.renderer.onSurfaceCreated(gl, null);
		activity.renderer.onSurfaceChanged(gl, 960, 640);
		assertEquals(Arrays.asList("engine: init", "engine: resize 960 x 640"), engineLines());

		touch(MotionEvent.ACTION_MOVE, 480, 320);
		touch(MotionEvent.ACTION_UP, 960, 640);
		touch(MotionEvent.ACTION_DOWN, 0, 0);
		activity.renderer.onDrawFrame(gl);
		// At 960 × 640 coordinates are halved: (480, 320) becomes (240, 160). Queued touches
		// arrive in order before the render. The action codes come out remapped: move 2 becomes 1,
		// up 1 becomes 2, and down stays 0.
		assertEquals(Arrays.asList("engine: touch pointer 0 action 1 at 240,160", "engine: touch pointer 0 action 2 at 480,320",
				"engine: touch pointer 0 action 0 at 0,0", "engine: render"), engineLines());

		for (int i = 0; i < 12; i++) {
			touch(MotionEvent.ACTION_MOVE, i, i);
		}
		activity.renderer.onDrawFrame(gl);
		List<String> lines = engineLines();
		// Twelve moves give ten touches plus the render. The tenth line is at 4,4, which is i = 9
		// halved, so the first ten are kept and the last two dropped.
		assertEquals(11, lines.size());
		assertEquals("engine: touch pointer 0 action 1 at 4,4", lines.get(9));
		assertEquals("engine: render", lines.get(10));
	}

	@Test
	public void touchesAndPauseBeforeTheEngineIsReadyAreDroppedAndResumeOnlyFollowsAPause() {
		touch(MotionEvent.ACTION_DOWN, 10, 10);
		controller.pause().resume();
		activity.renderer.onSurfaceCreated(gl, null);
		activity.renderer.onSurfaceChanged(gl, 480, 320);
		activity.renderer.onDrawFrame(gl);
		controller.pause();
		controller.resume();
		controller.resume();
		controller.pause().stop().destroy();
		// The early touch and the first pause and resume never reach the engine, and neither does
		// the second resume in a row. Setting the path comes from setup, and destroying after the
		// last pause gives done.
		assertEquals(Arrays.asList("engine: set path com.sysaria.android.hvsm assets", "engine: init",
				"engine: resize 480 x 320", "engine: render", "engine: pause", "engine: resume", "engine: pause",
				"engine: done"), engineLines());
	}
}
