/*
 * Tests SlidingSwitcherView with three 720-pixel items in a row inside a 720 by 400 switcher. Its
 * second child is a bottom bar holding two text views and an empty layout. The first item's left
 * margin shows the switcher's position, -720 per index. Drag distance and speed decide whether a
 * swipe goes to the next item or snaps back, and a timer keeps stepping and wraps after the last
 * item.
 */
package com.game.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlidingSwitcherViewTest {
	private SlidingSwitcherView switcher;
	private View firstItem;

	@Before
	public void layOutThreeItems() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		switcher = new SlidingSwitcherView(activity, null);
		LinearLayout content = new LinearLayout(activity);
		for (int i = 0; i < 3; i++) {
			content.addView(new View(activity), new LinearLayout.LayoutParams(720, 300));
		}
		firstItem = content.getChildAt(0);
		RelativeLayout bottom = new RelativeLayout(activity);
		LinearLayout buttons = new LinearLayout(activity);
		buttons.addView(new TextView(activity));
		buttons.addView(new TextView(activity));
		bottom.addView(buttons);
		bottom.addView(new LinearLayout(activity));
		switcher.addView(content);
		switcher.addView(bottom);
		activity.setContentView(switcher, new ViewGroup.LayoutParams(720, 400));
		// Measuring and laying out by hand gives the switcher its full size before any touch
		// arrives.
		switcher.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		switcher.layout(0, 0, 720, 400);
	}

	/**
	 * Takes pairs of x and event time. The first pair is a down, the last an up and the rest
	 * moves, all at y 100 on the first item.
	 */
	private void drag(float... xAndTime) {
		for (int i = 0; i < xAndTime.length; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == xAndTime.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			firstItem.dispatchTouchEvent(MotionEvent.obtain(0, (long) xAndTime[i + 1], action, xAndTime[i], 100, 0));
		}
	}

	/**
	 * Sleeps and idles the main looper until the margin reaches -index × 720 or five seconds pass.
	 * For example, index 1 waits for -720. It then checks both the index and the margin.
	 */
	private void settlesAt(int index) throws InterruptedException {
		int margin = -index * 720;
		long deadline = System.currentTimeMillis() + 5000;
		while (((ViewGroup.MarginLayoutParams) firstItem.getLayoutParams()).leftMargin != margin
				&& System.currentTimeMillis() < deadline) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(index, switcher.currentIndex);
		assertEquals(margin, ((ViewGroup.MarginLayoutParams) firstItem.getLayoutParams()).leftMargin);
	}

	@Test
	public void aLongSlowSwipeGoesToTheNextItem() throws InterruptedException {
		// This moves 400 pixels left over two seconds: long but slow.
		drag(600, 0, 200, 1000, 200, 2000);
		settlesAt(1);
	}

	@Test
	public void aShortFastSwipeGoesToTheNextItem() throws InterruptedException {
		// This moves only 120 pixels, but within 40 ms.
		drag(400, 0, 300, 20, 280, 40);
		settlesAt(1);
	}

	@Test
	public void aShortSlowDragGoesBackToTheSameItem() throws InterruptedException {
		// This moves 100 pixels and holds for three seconds, too short and too slow to switch.
		drag(400, 0, 300, 1000, 300, 2000, 300, 3000);
		settlesAt(0);
	}

	@Test
	public void autoScrollKeepsSteppingAfterASwipe() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		drag(600, 0, 200, 1000, 200, 2000);
		settlesAt(1);
		// With no touch, three seconds of looper time step to index 2. The next three wrap back to
		// 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		settlesAt(2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		settlesAt(0);
	}

	@Test
	public void refreshSecondsAreSeconds() throws InterruptedException {
		switcher.setRefreshSeconds(2);
		// Two refresh seconds must not step at 1999 ms and must step at 2000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
		assertEquals(0, switcher.currentIndex);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		settlesAt(1);
	}

	@Test
	public void aDragPastTheFirstItemLeavesTheRowInPlace() throws InterruptedException {
		// Dragging 400 pixels right from the first item has nothing to go to, so the row settles
		// back at index 0.
		drag(200, 0, 600, 1000, 600, 2000);
		settlesAt(0);
	}
}
