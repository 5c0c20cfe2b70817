/*
 * Start of the ad screen under Robolectric (not a test; run it with
 * mvn -B test -Dtest=AdStart -Dsurefire.failIfNoSpecifiedTests=false): starts the stub server,
 * writes an ad page, opens ShowAD as its caller does, saves a picture of the window to
 * target/ad.png, taps the ad and prints what happens.
 */
package com.sysaria.stub;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.Ad.trinitiandroidadsys.ShowAD;
import com.sysaria.android.hvsm.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdStart {
	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start();
		File page = new File("target/ad.html").getAbsoluteFile();
		Files.writeString(page.toPath(), "<html><body><h1>Play more levels!</h1></body></html>");
		Intent intent = new Intent().putExtra("fileLoad1", page.getPath()).putExtra("openUrl", "http://shop.example/offer")
				.putExtra("sendUrl2", server.url(AdRoutes.CLICK));
		ShowAD ad = Robolectric.buildActivity(ShowAD.class, intent).setup().get();
		WebView web = ad.findViewById(R.id.triniti_webView0);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("page loaded: " + shadowOf(web).getLastLoadedUrl());

		Pictures.save(ad, "target/ad.png");

		System.out.println("tap on the ad, report to " + server.url(AdRoutes.CLICK));
		web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		long deadline = System.currentTimeMillis() + 10000;
		while (!ad.isFinishing() && System.currentTimeMillis() < deadline) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("report answered: reports taken by the server = " + AdRoutes.of(server).clicks.size());
		Intent browser = shadowOf(ad).getNextStartedActivity();
		System.out.println("browser opened: " + (browser == null ? "no" : browser.getAction() + " " + browser.getDataString()));
		System.out.println("ad closed: " + ad.isFinishing());
		server.stop();
	}
}
