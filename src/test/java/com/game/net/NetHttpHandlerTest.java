/*
 * Checks that NetHttpHandler gives its listener the HTTP status of a POST to the stub server. The
 * stub answers 200, then 500 once failWith is set, and the handler gives -1 after the stub is
 * stopped.
 */
package com.game.net;

import static org.junit.Assert.assertEquals;

import com.sysaria.stub.StubServer;

import org.junit.Test;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class NetHttpHandlerTest {

	/**
	 * Sends one POST carrying a sid and waits up to 20 seconds for the code handed to the
	 * listener. The one-slot queue carries that code over from the thread that calls the listener.
	 * If poll times out it returns null, and unboxing null to int throws.
	 */
	private static int post(String url) throws InterruptedException {
		BlockingQueue<Integer> codes = new ArrayBlockingQueue<Integer>(1);
		NetHttpHandler http = new NetHttpHandler(null);
		http.addParam("sid", "x");
		http.setListener((code, status, data) -> codes.add(code));
		http.setRequest(url, HttpHandler.HttpRequestType.POST);
		http.start();
		return codes.poll(20, TimeUnit.SECONDS);
	}

	@Test
	public void handsAServerErrorAndAnUnreachableServerToItsListener() throws Exception {
		StubServer server = StubServer.start();
		try {
			assertEquals(200, post("http://www.gamehost.example:8091/account/userinfo"));
			server.failWith = 500;
			assertEquals(500, post("http://www.gamehost.example:8091/account/userinfo"));
		} finally {
			server.stop();
		}
		// The proxy settings point at the port of the stopped server, so nothing answers the
		// request and the listener gets -1.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		try {
			assertEquals(-1, post("http://www.gamehost.example:8091/account/userinfo"));
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}
}
