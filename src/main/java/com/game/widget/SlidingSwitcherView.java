/*
 * Shows a horizontal carousel of full-width pages that the user can swipe and that also advances
 * itself on a timer. The first child must be a LinearLayout holding the pages, and the second a
 * RelativeLayout whose first child holds two TextView buttons and whose second child is the
 * indicator row; onLayout wires these up. Paging works by changing the first page's leftMargin,
 * which shifts the whole row. Touch drags set that margin directly, while background tasks animate
 * it in small steps and snap it to one of the per-page offsets. A handler message loop drives
 * auto-advance, and currentIndex, shared by the touch, handler and indicator code, records the
 * page shown.
 */
package com.game.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysaria.android.hvsm.R;

public class SlidingSwitcherView extends RelativeLayout implements
		View.OnTouchListener {

	/**
	 * Fling speed threshold in pixels per second, because getScrollVelocity computes velocity with
	 * a 1000 ms unit; a release faster than this changes page even when the drag covers less than
	 * half a page.
	 */
	public static final int MIN_SWIPE_VELOCITY = 80;
	private int viewWidth;
	/**
	 * Left margin of the first page that shows page i, equal to -i times viewWidth; e.g. with
	 * width 480 and three pages it holds 0, -480, -960.
	 */
	private int itemOffsets[];
	private float downX, moveX, upX;

	private static final int MSG_SCROLL_STEP = 0;
	private static final int MSG_AUTO_SCROLL = 1;

	private LinearLayout indicatorLayout;
	private ViewGroup.MarginLayoutParams firstItemParams;
	private VelocityTracker velocityTracker;
	private View firstItem;
	private LinearLayout contentLayout;
	int currentIndex, itemCount;
	/**
	 * Bounds for the first page's leftMargin: initItems sets minOffset to the last page's offset,
	 * while maxOffset stays 0; the drag and release checks treat both as exclusive.
	 */
	private int minOffset = 0;
	private int maxOffset = 0;

	/**
	 * Milliseconds: startAutoScroll passes this value to sendEmptyMessageDelayed, and
	 * setRefreshSeconds converts its seconds to them.
	 */
	private int refreshDelay = 3000;
	Handler handler = new Handler();
	TextView likeButton;
	TextView commitButton;

	public SlidingSwitcherView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Queues the first message with no delay; its handler only calls startAutoScroll, so the
		// first page change comes refreshDelay after construction.
		autoScrollHandler.sendEmptyMessage(MSG_AUTO_SCROLL);
	}

	public void setLikeNum(String likeNum) {
		this.likeNum = likeNum;
	}

	public void setCommitNum(String commitNum) {
		this.commitNum = commitNum;
	}

	String likeNum;
	String commitNum;
	OnTextClickListener textClickListener;

	public void setOnTextClickListener(OnTextClickListener textClickListener) {
		this.textClickListener = textClickListener;
	}

	public void setRefreshSeconds(int seconds) {
		refreshDelay = seconds * 1000;
	}

	public void scrollNext() {
		// Steps of -20 pixels move the row left, toward the next page; ScrollTask stops at the
		// first page offset it crosses.
		new ScrollTask().execute(-20);
	}

	public void scrollPrevious() {
		new ScrollTask().execute(20);
	}

	public void scrollToFirst() {
		// The step grows with the page count, so returning from the last page takes about the same
		// number of 20 ms frames whatever the count; e.g. three pages of width 480 go from -960 to
		// 0 in steps of 60, about 16 frames.
		new ScrollToFirstItemTask().execute(itemCount * 20);
	}

	public void startAutoScroll() {
		autoScrollHandler.sendEmptyMessageDelayed(MSG_SCROLL_STEP, refreshDelay);
	}

	public void stopAutoScroll() {
		// Removes only pending step messages, so a later startAutoScroll, as on ACTION_UP, resumes
		// the cycle.
		autoScrollHandler.removeMessages(MSG_SCROLL_STEP);
	}

	public interface OnTextClickListener {
		public abstract void onCommitClick();

		public abstract void onLikeClick();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Pages and controls are rebuilt only when the size or position changed, since every page
		// width and offset derives from getWidth().
		if (changed) {
			initItems();
			initControls();
		}
	}

	private void initItems() {
		viewWidth = getWidth();
		contentLayout = (LinearLayout) getChildAt(0);
		itemCount = contentLayout.getChildCount();
		itemOffsets = new int[itemCount];

		for (int i = 0; i < itemCount; i++) {
			itemOffsets[i] = -i * viewWidth;

			View childView = contentLayout.getChildAt(i);
			ViewGroup.MarginLayoutParams childParams = (ViewGroup.MarginLayoutParams) childView
					.getLayoutParams();
			// Each page is forced to the view's width, so one page fills the view and page i
			// starts at i times viewWidth.
			childParams.width = viewWidth;
			childView.setLayoutParams(childParams);
			// Touches are taken from the pages themselves, so onTouch sees events only on page
			// areas.
			childView.setOnTouchListener(this);

		}

		minOffset = itemOffsets[itemCount - 1];
		firstItem = contentLayout.getChildAt(0);
		firstItemParams = (ViewGroup.MarginLayoutParams) firstItem
				.getLayoutParams();
	}

	private void initControls() {
		RelativeLayout botLayout = (RelativeLayout) getChildAt(1);
		LinearLayout buttonLayout = (LinearLayout) botLayout.getChildAt(0);
		indicatorLayout = (LinearLayout) botLayout.getChildAt(1);

		likeButton = (TextView) buttonLayout.getChildAt(0);
		commitButton = (TextView) buttonLayout.getChildAt(1);

		likeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (textClickListener != null) {
					textClickListener.onLikeClick();
				}
			}
		});

		commitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (textClickListener != null) {
					textClickListener.onCommitClick();
				}
			}
		});

		refreshIndicator();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Every event, the down event included, is fed to the tracker so the release velocity
		// covers the whole gesture.
		trackVelocity(event);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getRawX();
			// Pending auto-advance is cancelled so the timer cannot move the row while the finger
			// holds it.
			stopAutoScroll();
			break;

		case MotionEvent.ACTION_MOVE:
			moveX = event.getRawX();
			// Adds the drag distance to the current page's offset; e.g. width 480 on page 1, a
			// finger moving from 300 to 200 gives -100 - 480 = -580. Margins at or past a bound
			// are ignored, so the first page cannot be pulled right, nor the last one further
			// left.
			int leftMargin = (int) (moveX - downX) - currentIndex * viewWidth;
			if (leftMargin < maxOffset && leftMargin > minOffset) {
				firstItemParams.leftMargin = leftMargin;
				firstItem.setLayoutParams(firstItemParams);
			}
			break;

		case MotionEvent.ACTION_UP:
			startAutoScroll();
			upX = event.getRawX();
			// A release whose margin sits exactly on a bound, such as a tap on the first page with
			// margin 0, changes nothing.
			if (isWithinBounds()) {

				if (isDraggingRight()) {
					// A rightward drag counts as a page change when it covers more than half the
					// width or is fast enough; otherwise scrollNext pulls the row back left to the
					// page it started from.
					if (shouldGoPrevious()) {
						currentIndex--;
						scrollPrevious();
						refreshIndicator();
					} else {
						scrollNext();
					}
				} else if (isDraggingLeft()) {
					if (shouldGoNext()) {
						currentIndex++;
						scrollNext();
						refreshIndicator();
					} else {
						scrollPrevious();
					}
				}

			}
			// The tracker is freed here and obtained again by trackVelocity on the next event.
			releaseVelocityTracker();
			break;

		default:
			break;
		}
		return false;
	}

	private boolean isWithinBounds() {
		return (firstItemParams.leftMargin < maxOffset && firstItemParams.leftMargin > minOffset);
	}

	private boolean isDraggingRight() {
		return (upX - downX) > 0;
	}

	private boolean isDraggingLeft() {
		return (upX - downX) < 0;
	}

	private boolean shouldGoNext() {
		// Velocity is compared as an absolute value; the direction has already been decided by
		// isDraggingLeft or isDraggingRight.
		return ((downX - upX) > (viewWidth / 2)) || getScrollVelocity() > MIN_SWIPE_VELOCITY;
	}

	private boolean shouldGoPrevious() {
		return (upX - downX) > (viewWidth / 2) || getScrollVelocity() > MIN_SWIPE_VELOCITY;
	}

	@SuppressLint("HandlerLeak")
	private Handler autoScrollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SCROLL_STEP:
				// Each MSG_SCROLL_STEP makes one step and queues the next one refreshDelay later.
				if (currentIndex < itemCount - 1) {
					scrollNext();
					currentIndex++;
				} else {
					scrollToFirst();
					currentIndex = 0;
				}
				refreshIndicator();
				// Requeueing after every step keeps the cycle running until stopAutoScroll removes
				// the pending message.
				startAutoScroll();
				break;
			case MSG_AUTO_SCROLL:
				startAutoScroll();
				break;
			}
		}
	};

	/**
	 * 刷新指示器
	 */
	final void refreshIndicator() {
		// indicatorLayout is assigned by initControls, so calls made before the first layout do
		// nothing.
		if (indicatorLayout == null) {
		} else {
			// All dots are rebuilt on each call: each page gets an equal-weight cell with a
			// centered image, and the selected drawable marks currentIndex.
			indicatorLayout.removeAllViews();
			for (int i = 0; i < itemCount; i++) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.MATCH_PARENT);
				layoutParams.weight = 1;

				RelativeLayout layout = new RelativeLayout(getContext());
				ImageView imageView = new ImageView(getContext());
				if (i == currentIndex) {
					imageView
							.setBackgroundResource(R.drawable.game_sel_translucence1);

				} else {
					imageView
							.setBackgroundResource(R.drawable.game_sel_translucence);
				}
				RelativeLayout.LayoutParams rlp = new LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
				layout.addView(imageView, rlp);

				indicatorLayout.addView(layout, layoutParams);
			}
		}
	}

	class ScrollToFirstItemTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			return animateToFirst(params);
		}

		@Override
		protected void onPostExecute(Integer newMargin) {
			showMargin(newMargin);
		}

		@Override
		protected void onProgressUpdate(Integer... margin) {
			updateMargin(margin);
		}

		protected Integer animateToFirst(Integer... params) {
			// Starts from wherever the row sits, for example mid-drag, and moves right until the
			// margin would pass 0.
			int newMargin = firstItemParams.leftMargin;
			while (true) {
				newMargin += params[0];
				if (newMargin > 0) {
					// Overshoot is clamped, so the final margin is exactly the first page's
					// offset.
					return 0;
				}
				// Progress values are applied on the UI thread through onProgressUpdate; the sleep
				// paces the animation.
				publishProgress(newMargin);
				sleepQuietly(20);
			}
		}

		protected void updateMargin(Integer... newMargin) {
			firstItemParams.leftMargin = newMargin[0];
			firstItem.setLayoutParams(firstItemParams);
		}

		protected void showMargin(Integer newMargin) {
			firstItemParams.leftMargin = newMargin;
			firstItem.setLayoutParams(firstItemParams);
		}
	}

	class ScrollTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			return animateScroll(params);
		}

		@Override
		protected void onPostExecute(Integer newMargin) {
			showMargin(newMargin);
		}

		@Override
		protected void onProgressUpdate(Integer... margin) {
			updateMargin(margin);
		}

		protected Integer animateScroll(Integer... params) {
			int newMargin = firstItemParams.leftMargin;
			while (true) {
				newMargin += params[0];
				// Stops at the first page offset crossed in the step's direction and snaps to the
				// nearest one, so the row ends aligned to a page.
				if (crossesOffset(newMargin, params[0])) {
					return findNearestOffset(newMargin);
				}
				publishProgress(newMargin);
				sleepQuietly(10);
			}
		}

		protected void updateMargin(Integer... newMargin) {
			firstItemParams.leftMargin = newMargin[0];
			firstItem.setLayoutParams(firstItemParams);
		}

		protected void showMargin(Integer newMargin) {
			firstItemParams.leftMargin = newMargin;
			firstItem.setLayoutParams(firstItemParams);
		}
	}

	private void trackVelocity(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
	}

	private int getScrollVelocity() {
		velocityTracker.computeCurrentVelocity(1000);
		int velocity = (int) velocityTracker.getXVelocity();
		return Math.abs(velocity);
	}

	private void releaseVelocityTracker() {
		velocityTracker.recycle();
		velocityTracker = null;
	}

	private void sleepQuietly(long milliseconds) {
		try {
			Thread.sleep(milliseconds);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	// True when the step from (currentLeftMargin - delta) to currentLeftMargin passes an item offset
	private boolean crossesOffset(int currentLeftMargin, int delta) {
		for (int offset : itemOffsets) {
			if (delta > 0) {
				if ((currentLeftMargin >= offset)
						&& ((currentLeftMargin - delta) < offset)) {
					return true;
				}
			} else {
				if ((currentLeftMargin <= offset)
						&& ((currentLeftMargin - delta) > offset)) {
					return true;
				}
			}
		}
		return false;
	}

	private int findNearestOffset(int currentLeftMargin) {
		// Compares by magnitude, which picks the closest page for negative margins because all
		// offsets are 0 or negative; e.g. -490 is 10 from 480 and 470 from 960, giving -480. On a
		// tie, the earlier offset wins because the comparison is strict.
		int currentDistance = Math.abs(currentLeftMargin);
		int nearestOffset = itemOffsets[0];
		int smallestDifference = Math.abs(Math.abs(nearestOffset)
				- currentDistance);

		for (int offset : itemOffsets) {
			int nextDifference = Math.abs(Math.abs(offset) - currentDistance);
			if (nextDifference < smallestDifference) {
				nearestOffset = offset;
				smallestDifference = nextDifference;
			}
		}
		return nearestOffset;
	}
}
