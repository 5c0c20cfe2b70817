/*
 * Shows a full-screen ad page from a local file in a WebView. Layout and view ids are looked up by
 * name through reflection rather than through a compiled R reference. The launching Intent
 * supplies the file path, a URL to open and a URL to request. The WebView touch listener and the
 * button click listener are both built with this activity. A static field points at the showing
 * instance until it is destroyed, and AdManager sends GET requests through one shared
 * AsyncHttpClient.
 */
package com.Ad.trinitiandroidadsys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;

public class ShowAD extends Activity
{
	private WebView webView;
	private ImageButton clickButton;
	static Activity currentActivity;
	public String filePath;
	public String openUrl ;
	public String sendUrl;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);	
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// When a name is not found, getResourceId returns 0 instead of throwing.
		this.setContentView(ShowAD.getResourceId(ShowAD.this.getApplicationContext(), "layout", "triniti_ad_sys"));
		
		this.webView=(WebView)ShowAD.this.findViewById( getResourceId(ShowAD.this.getApplicationContext(), "id", "triniti_webView0"));
		this.clickButton=(ImageButton)ShowAD.this.findViewById(getResourceId(ShowAD.this.getApplicationContext(), "id", "triniti_imageButton1"));
		
			if(this.webView==null)
			{
				Log.e("", "----------------webView_center is null");
			}
			
			if(this.clickButton==null)
			{
				Log.e("", "----------------button_click is null");
			}
			
			
			// Static reference to the showing instance, cleared again when it is destroyed.
			currentActivity=this;
			Intent activityThatCalled = getIntent();
			filePath=activityThatCalled.getStringExtra("fileLoad1");
			openUrl=activityThatCalled.getStringExtra("openUrl");
			sendUrl=activityThatCalled.getStringExtra("sendUrl2");
		
		
		this.webView.loadUrl("file://"+filePath);		
		
		this.webView.setOnTouchListener(new TouchListener(ShowAD.this));
		
		this.clickButton.setOnClickListener(new ButtonClickListener(ShowAD.this));
		
	}
	




	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The field is cleared only if it still points here, so a newer ShowAD that replaced it
		// keeps its reference.
		if(currentActivity==this)
		{
			currentActivity=null;
		}
	}

	//监听返回
	 @Override public boolean onKeyDown(int keyCode, KeyEvent event) 
	    { 
	        switch(keyCode) 
	        { 
	            case KeyEvent.KEYCODE_BACK:
	            
	            // Back closes the ad. Returning false reports the key as not handled.
	            this.finish();
	            return false; 
	            default: return super.onKeyDown(keyCode, event); 
	        }  
	    }
	



// Looks up a resource id by reflection on the app's R class; 0 if not found.
public static int getResourceId(Context context, String dir, String name) {
	 String packageName = context.getPackageName();
	 Class r;
	 try {
	 r = Class.forName(packageName+".R");
	 Class[] classes = r.getClasses();
	 Class desireClass = null;

	 // Nested class names have the form com.app.R$layout, so splitting on the dollar sign and
	 // taking index 1 yields "layout", which is compared with dir.
	 for (int i = 0; i < classes.length; ++i) {
	 if (classes[i].getName().split("\\$")[1].equals(dir)) {
	 desireClass = classes[i];
	 break;
	 }
	 }

	 // getInt on a static field ignores its object argument. Any reflection exception is printed
	 // and falls through to return 0.
	 if (desireClass != null) return desireClass.getField(name).getInt(desireClass);
	 } 
	 catch (ClassNotFoundException e) {e.printStackTrace();} 
	 catch (IllegalArgumentException e) { e.printStackTrace();} 
	 catch (SecurityException e) { e.printStackTrace(); } 
	 catch (IllegalAccessException e) { e.printStackTrace();} 
	 catch (NoSuchFieldException e) { e.printStackTrace();}
	 return 0;
	}


final void openBrowser(String url) 
{
	Uri uriUrl = Uri.parse(url);
    Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
        
    startActivity(launchBrowser);
    
    // The ad closes once the browser is launched, so leaving the browser does not return to it.
    finish();
    
}


final void requestAd(final String sendUrl2) 
{
	Log.e("", "------------getRequest1---------onStart");
		
					// The GET runs asynchronously, and its result goes to a RequestCallback built
					// with this activity.
					AdManager.loadAd(sendUrl2, new RequestCallback(ShowAD.this));
	
}







static class AdManager 
	{
		public static AsyncHttpClient adClient = new AsyncHttpClient();

		static {
			// Runs once when the class is initialised, so every request through the shared client
			// gets the 11000 ms timeout.
			adClient.setTimeout(11000);
		}
		
		
		
		public static void loadAd(String url, AsyncHttpResponseHandler responseHandler) {
			adClient.get(url, responseHandler);
		}

		/**
		 * For a GET, the params are encoded into the query string of the URL.
		 */
		public static void loadAdWithOptions(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
			adClient.get(url, params, responseHandler);
		}

		public static void loadAdWithListener(String url, TextHttpResponseHandler responseHandler) {
			adClient.get(url, responseHandler);
		}

		public static void loadAdWithOptionsAndListener
		
		(String url, RequestParams params, TextHttpResponseHandler responseHandler) 
			{
				adClient.get(url, params, responseHandler);
			}

		public static void loadAdWithHandler(String url, ResponseHandlerInterface responseHandler) 
			{
				adClient.get(url, responseHandler);
			}
		
		
		/**
		 * Returns the shared HTTP client.
		 */
		public static AsyncHttpClient getAdClient() 
		{
			return adClient;
		}

		
	}
}
