package com.Ad.trinitiandroidadsys;

import android.view.MotionEvent;
import android.view.View;

/** A tap on the ad counts as a click when the finger lifts: the click is reported. */
public class TouchListener implements View.OnTouchListener
{
	private final ShowAD showAD;

	public TouchListener(ShowAD showAD)
	{
		this.showAD = showAD;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			showAD.requestAd(showAD.sendUrl);
		}
		return false;
	}
}
