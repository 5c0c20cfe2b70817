/*
 * Pages through an adapter's views side by side, one view per position at left = position × width.
 * The scroll X decides which view shows. The views are kept in a SparseArray keyed by position.
 * fill adds and removes children so that only those within sideBuffer of current stay. switchTo
 * sets current, refills, and tells the indicator and the listener. snapTo then animates the scroll
 * with the Scroller, which computeScroll drives frame by frame. A drag moves the scroll directly,
 * and lifting the finger settles on the nearest or the swiped-to position. The auto-flow runnable
 * reposts itself every timeSpan ms.
 */
package com.game.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Scroller;

/**
 * Horizontal flow of an adapter's views, one full-width view per position. The views of the
 * positions within the side buffer around the current one are kept; a swipe or the timed
 * automatic flow moves to another position, and each switch is told to the listener and the
 * indicator.
 */
public class ViewFlow extends ViewGroup {

	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	/**
	 * Pixels per second, because the velocity is computed with a unit of 1000 ms.
	 */
	private static final int SWIPE_VELOCITY = 600;

	private Adapter adapter;
	private final SparseArray<View> views = new SparseArray<View>();
	private int sideBuffer = 2;
	private int current;
	private long timeSpan = 3000;
	private boolean autoFlow;
	private CircleFlowIndicator indicator;
	private ViewSwitchListener switchListener;
	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	private float lastX;
	private final Handler handler = new Handler();
	private final Runnable flowRunnable = new Runnable() {
		public void run() {
			// The position wraps: with 5 items, position 4 moves on to 0. With 0 or 1 items there
			// is no move, but the runnable still reposts itself below.
			if (getCount() > 1) {
				snapTo((current + 1) % getCount());
			}
			// Reposting here keeps the timer running until the runnable is removed. onTouchEvent
			// removes it on ACTION_DOWN.
			handler.postDelayed(this, timeSpan);
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}

	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		current = 0;
		fill();
	}

	public void setmSideBuffer(int sideBuffer) {
		this.sideBuffer = sideBuffer;
		fill();
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		this.indicator = indicator;
		indicator.setPosition(current, getCount());
	}

	public void setTimeSpan(long timeSpan) {
		this.timeSpan = timeSpan;
	}

	public void startAutoFlow() {
		autoFlow = true;
		// The pending run is removed first, so repeated calls leave only one scheduled run.
		handler.removeCallbacks(flowRunnable);
		handler.postDelayed(flowRunnable, timeSpan);
	}

	public void setSelection(int position) {
		// A running snap animation is stopped so that it cannot scroll away from the position set
		// here.
		scroller.forceFinished(true);
		switchTo(position);
		scrollTo(position * getWidth(), 0);
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		switchListener = listener;
	}

	private int getCount() {
		return adapter == null ? 0 : adapter.getCount();
	}

	private void switchTo(int position) {
		current = position;
		fill();
		if (indicator != null) {
			indicator.setPosition(position, getCount());
		}
		// The listener is only told when a view exists for the position. A position outside the
		// adapter's range has no view after fill.
		if (switchListener != null && views.get(position) != null) {
			switchListener.onSwitched(views.get(position), position);
		}
	}

	/** Keeps the views of the positions within the side buffer around the current one. */
	private void fill() {
		// Iterates backwards because removeAt shifts the later indices. Positions at or past the
		// count are dropped, as well as those too far from current.
		for (int i = views.size() - 1; i >= 0; i--) {
			int position = views.keyAt(i);
			if (position >= getCount() || Math.abs(position - current) > sideBuffer) {
				removeViewInLayout(views.valueAt(i));
				views.removeAt(i);
			}
		}
		// The kept range is clamped to the adapter. With current 5, sideBuffer 2 and 10 items, the
		// views for 3 to 7 are kept. With no adapter the count is 0, last is −1, and the loop
		// never asks the adapter for a view.
		int last = Math.min(getCount() - 1, current + sideBuffer);
		for (int position = Math.max(0, current - sideBuffer); position <= last; position++) {
			if (views.get(position) == null) {
				View view = adapter.getView(position, null, this);
				views.put(position, view);
				addViewInLayout(view, -1, new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT), true);
			}
		}
		// addViewInLayout and removeViewInLayout do not request a layout themselves, so one is
		// requested here so that the new children are measured and placed.
		requestLayout();
		invalidate();
	}

	private void snapTo(int position) {
		switchTo(position);
		// The distance is from the present scroll, which may be partway through a drag, to the
		// target position's left edge. The animation runs for 400 ms.
		int dx = position * getWidth() - getScrollX();
		scroller.startScroll(getScrollX(), 0, dx, 0, 400);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			// Keeps redrawing until the Scroller reports that it is finished. Each frame moves the
			// scroll one step.
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Every child is forced to the full width, and the flow takes the tallest child's
			// height.
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < views.size(); i++) {
			View child = views.valueAt(i);
			// Each child is placed at its position times the width. Position 2 in a 500 px wide
			// flow starts at 1000.
			int left = views.keyAt(i) * (r - l);
			child.layout(left, 0, left + (r - l), child.getMeasuredHeight());
		}
		// While the scroller is idle, for example after a size change, the scroll is realigned to
		// the current position. The check is skipped during an animation so the animation is not
		// cut short.
		if (scroller.isFinished()) {
			scrollTo(current * (r - l), 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no items or no width there is nothing to page, and the target computation below
		// would divide by zero.
		if (getCount() == 0 || getWidth() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			// Touching stops the auto flow. ACTION_UP or ACTION_CANCEL starts it again if it was
			// on.
			handler.removeCallbacks(flowRunnable);
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Keeps a scrolling parent from taking over a horizontal drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			scrollBy((int) (lastX - ev.getX()), 0);
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getXVelocity();
			// Rounds to the nearest position. With a scroll of 700 and a width of 500, (700 + 250)
			// / 500 gives 1.
			int target = (getScrollX() + getWidth() / 2) / getWidth();
			// A fast fling overrides the rounding. A positive velocity, with the finger moving
			// right, goes back one position, and a negative one goes forward.
			if (velocity > SWIPE_VELOCITY) {
				target = current - 1;
			} else if (velocity < -SWIPE_VELOCITY) {
				target = current + 1;
			}
			// The target is clamped to 0 through count − 1, so a fling past either end stays on
			// the end item.
			snapTo(Math.max(0, Math.min(getCount() - 1, target)));
			velocityTracker.recycle();
			velocityTracker = null;
			// Restarts the timer with a full delay after the touch.
			if (autoFlow) {
				startAutoFlow();
			}
			break;
		}
		return true;
	}
}
