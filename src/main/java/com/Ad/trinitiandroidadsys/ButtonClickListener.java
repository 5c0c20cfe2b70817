package com.Ad.trinitiandroidadsys;

import android.view.View;

/** A press on the ad's button counts as a click on the ad: the click is reported. */
public class ButtonClickListener implements View.OnClickListener
{
	private final ShowAD showAD;

	public ButtonClickListener(ShowAD showAD)
	{
		this.showAD = showAD;
	}

	@Override
	public void onClick(View v)
	{
		showAD.requestAd(showAD.sendUrl);
	}
}
