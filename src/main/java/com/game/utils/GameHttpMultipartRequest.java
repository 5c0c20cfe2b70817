/*
 * On its own thread, writes each params pair as a text part and then the file at filePath as a
 * part named image, closes the body and reads the answer. A status other than 200, or any
 * exception along the way, is logged with the URL and ends in UPLOAD_FAIL. Otherwise the handler
 * receives UPLOAD_OK with the body decoded as UTF-8.
 */
package com.game.utils;

import android.os.Handler;

import com.game.net.NetHttpHandler;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Posts fields and one file as multipart form data; the handler gets UPLOAD_OK with the answer's text, or UPLOAD_FAIL. */
public class GameHttpMultipartRequest {
	public static final int UPLOAD_OK = 1014;
	public static final int UPLOAD_FAIL = 1015;

	public static void post(final String url, final List<String[]> params, final String filePath, final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The current milliseconds make the boundary differ between uploads; the boundary
				// text must not appear inside any part.
				String boundary = "----game" + System.currentTimeMillis();
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					DataOutputStream out = new DataOutputStream(connection.getOutputStream());
					for (String[] param : params) {
						// param[0] is the field name and param[1] is its value, so each array
						// needs at least two entries.
						out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param[0]
								+ "\"\r\n\r\n" + param[1] + "\r\n").getBytes(StandardCharsets.UTF_8));
					}
					File file = new File(filePath);
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\""
							+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
							.getBytes(StandardCharsets.UTF_8));
					// The whole file is read into memory first, so memory use grows with the
					// file's size.
					out.write(NetHttpHandler.readAll(new FileInputStream(file)));
					out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
					out.close();
					// Throwing here sends a non-200 answer down the same UPLOAD_FAIL path as a
					// network error.
					if (connection.getResponseCode() != 200) {
						throw new java.io.IOException("HTTP " + connection.getResponseCode());
					}
					String answer = new String(NetHttpHandler.readAll(connection.getInputStream()), StandardCharsets.UTF_8);
					handler.obtainMessage(UPLOAD_OK, answer).sendToTarget();
				} catch (Exception e) {
					GameAuxiliaryUtils.log("upload " + url + ": " + e);
					handler.sendEmptyMessage(UPLOAD_FAIL);
				}
			}
		}).start();
	}
}
