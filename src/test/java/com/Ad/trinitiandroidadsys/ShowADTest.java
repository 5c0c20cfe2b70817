/*
 * Tests the ad screen against a stub server. The intent names the file to show, the page to open
 * and the click report address. A tap or the button should send a report, open the page in a view
 * intent and finish the screen. A refused report must not stop the page from opening, and back
 * closes without a report.
 */
package com.Ad.trinitiandroidadsys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.sysaria.android.hvsm.R;
import com.sysaria.stub.AdRoutes;
import com.sysaria.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowADTest {
	private static final String PAGE = "http://shop.example/offer";
	private StubServer server;
	private ShowAD ad;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		// The report address points at the stub server's click route, so the clicks it records can
		// be counted.
		Intent intent = new Intent().putExtra("fileLoad1", "/tmp/ad.html").putExtra("openUrl", PAGE)
				.putExtra("sendUrl2", server.url(AdRoutes.CLICK));
		ad = Robolectric.buildActivity(ShowAD.class, intent).setup().get();
	}

	@After
	public void tearDown() throws InterruptedException {
		server.stop();
	}

	@Test
	public void loadsTheGivenFile() {
		assertEquals("file:///tmp/ad.html", shadowOf((WebView) ad.findViewById(R.id.triniti_webView0)).getLastLoadedUrl());
	}

	@Test
	public void tapOnTheAdReportsAndOpensThePage() throws InterruptedException {
		WebView web = ad.findViewById(R.id.triniti_webView0);
		// A full down and up pair is dispatched, the same as a tap on the WebView.
		web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		assertOpensPage(1);
	}

	@Test
	public void buttonReportsAndOpensThePage() throws InterruptedException {
		ad.findViewById(R.id.triniti_imageButton1).performClick();
		assertOpensPage(1);
	}

	@Test
	public void refusedReportStillOpensThePage() throws InterruptedException {
		// The server answers the report with status 500.
		server.failWith = 500;
		ad.findViewById(R.id.triniti_imageButton1).performClick();
		assertOpensPage(0);
		// The report did reach the server, which logged it once, but it counts no click.
		assertEquals(1, server.log.size());
	}

	@Test
	public void backClosesWithoutReport() {
		// Back finishes the screen at once, so the test needs no wait.
		ad.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ad.isFinishing());
		assertNull(shadowOf(ad).getNextStartedActivity());
		assertTrue(server.log.isEmpty());
	}

	private void assertOpensPage(int reports) throws InterruptedException {
		// Polls for up to 10 seconds, idling the main looper so that the report's answer can
		// finish the screen.
		long deadline = System.currentTimeMillis() + 10000;
		while (!ad.isFinishing() && System.currentTimeMillis() < deadline) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Intent browser = shadowOf(ad).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(PAGE, browser.getDataString());
		assertTrue(ad.isFinishing());
		// The number of recorded clicks must match: 1 for an accepted report and 0 for a refused
		// one.
		assertEquals(reports, AdRoutes.of(server).clicks.size());
	}
}
