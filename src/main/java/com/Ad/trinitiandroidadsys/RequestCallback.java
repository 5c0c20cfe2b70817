package com.Ad.trinitiandroidadsys;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/** Answer to the click report: the advertised page opens whether the server took the report or not. */
public class RequestCallback extends AsyncHttpResponseHandler
{
	private final ShowAD showAD;

	public RequestCallback(ShowAD showAD)
	{
		this.showAD = showAD;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
	{
		showAD.openBrowser(showAD.openUrl);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
	{
		showAD.openBrowser(showAD.openUrl);
	}
}
