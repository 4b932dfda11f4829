/*
 * Sends one blocking HTTP request per call to host joined with url, a GET when there is no body
 * and otherwise a POST of the body as UTF-8 JSON, and returns the whole response body decoded as
 * UTF-8.
 */
package org.cocos2dx.lua;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** HTTP to the SDK server: host + url, JSON bodies, the answer's body as text. */
public class HTTPLogic {
	private static final int TIMEOUT_MS = 15000;

	public String Get(Context ctx, String host, String url) throws IOException {
		return request(host + url, null);
	}

	public String Post(Context ctx, String host, String url, String data) throws IOException {
		return request(host + url, data);
	}

	/**
	 * An error status (400 or above) makes getInputStream throw an IOException, which reaches the
	 * caller; finally disconnects in every case.
	 */
	private String request(String address, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		conn.setConnectTimeout(TIMEOUT_MS);
		conn.setReadTimeout(TIMEOUT_MS);
		try {
			if (body != null) {
				// With doOutput set, HttpURLConnection sends the request as a POST.
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// read on a non-empty buffer returns at least one byte or -1 at end of stream, so the
			// loop ends only at the end.
			for (int n; (n = in.read(buf)) > 0; ) {
				text.write(buf, 0, n);
			}
			in.close();
			return text.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
