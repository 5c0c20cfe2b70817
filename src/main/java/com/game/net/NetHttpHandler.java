/*
 * addParam builds a URL-encoded form, setRequest names the url, and start posts the form to it on
 * a new thread. The cache type and request type change nothing, so every request is an uncached
 * POST. The params, listener and url must be set before start, because send reads them when the
 * thread runs.
 */
package com.game.net;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** A form POST on a background thread; the listener gets the HTTP status and the body. */
public class NetHttpHandler {
	private final StringBuilder form = new StringBuilder();
	private HttpHandler.HttpHandlerListener listener;
	private String url;

	public NetHttpHandler(Context context) {
	}

	public void addParam(String name, String value) {
		if (form.length() > 0) {
			form.append('&');
		}
		// For example, addParam("a","x y") then addParam("b",null) gives a=x+y&b=, since a null
		// value is sent empty.
		form.append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=')
				.append(URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8));
	}

	/** Only NOCACHE is asked for: nothing is kept. */
	public void setCacheType(HttpHandler.CacheType type) {
	}

	public void setListener(HttpHandler.HttpHandlerListener listener) {
		this.listener = listener;
	}

	public void setRequest(String url, HttpHandler.HttpRequestType type) {
		this.url = url;
	}

	public void start() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				send();
			}
		}).start();
	}

	/** Starts the request; the url with its query names it for a cache, which NOCACHE does without. */
	public void start(String cacheUrl) {
		start();
	}

	final void send() {
		int code;
		String status;
		byte[] data = null;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			}
			code = connection.getResponseCode();
			status = connection.getResponseMessage();
			// A status of 400 or above is read from the error stream, so the listener still gets
			// the server's body. That stream can be null, and data then stays null.
			InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			data = in == null ? null : readAll(in);
		} catch (IOException e) {
			// -1 marks that no answer came, and status carries the exception's text instead of a
			// status line.
			code = -1;
			status = String.valueOf(e);
		}
		// Runs on the background thread, so a listener that touches views must post back to the UI
		// thread itself.
		listener.onResponse(code, status, data);
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
