/*
 * Wraps HttpURLConnection for two blocking requests. GET reads a whole response body as text, and
 * downloadFile streams a response body into a local file. Neither method throws. GET returns null
 * on any failure, while downloadFile returns null on success and an error message otherwise.
 */
package com.talvatia.lite.update;

import com.talvatia.lite.utils.Log;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtil {

	/**
	 * Connect and read timeout in milliseconds. GET applies it; downloadFile sets no timeouts.
	 */
	public static final int TIMEOUT = 25000;

	public static String GET(String url) {
		String result = null;

		try {
			URL res = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) res.openConnection();

			connection.setRequestMethod("GET");
			connection.setReadTimeout(TIMEOUT);
			connection.setConnectTimeout(TIMEOUT);
			connection.setDoInput(true);
			connection.setRequestProperty("Accept", "*/*");
			// getResponseCode sends the request. A non-200 code is only logged and the body is
			// still read, so a 4xx or 5xx status makes getInputStream throw, and GET returns null.
			int responseCode = connection.getResponseCode();

			Log.e("TAG", "\nSending 'GET' request to URL : " + url);
			Log.e("TAG", "Response Code : " + responseCode);

			StringBuffer stringBuffer = new StringBuffer();
			try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
				String line = "";
				// Lines are appended without their line breaks, so a multi-line body comes back as
				// a single line.
				while ((line = bufferedReader.readLine()) != null) {
					stringBuffer.append(line);
				}
			} finally {
				connection.disconnect();
			}
			result = stringBuffer.toString();

			Log.e("TAG", result);
		} catch(Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public static String downloadFile(String url, String targetFileName) {
		HttpURLConnection connection = null;
		InputStream input = null;
		OutputStream output = null;

		try {
			URL res = new URL(url);
			connection = (HttpURLConnection) res.openConnection();
			connection.connect();

			// expect HTTP 200 OK, so we don't mistakenly save error report
			// instead of the file
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();
			}

			// might be -1: server did not report the length
			int fileLength = connection.getContentLength();
			Log.e("TAG", "fileLength:" + fileLength);

			// download the file
			input = connection.getInputStream();
			// The target file is opened only after the 200 check, so an error status leaves any
			// existing file at that path untouched.
			output = new FileOutputStream(targetFileName);

			byte data[] = new byte[4096];
			long total = 0;
			int count;

			while ((count = input.read(data)) != -1) {
				total += count;
				Log.e("TAG", "total:" + total);
				output.write(data, 0, count);
			}
		} catch (Exception e) {
			// The exception's toString text is returned as the error message, and any partly
			// written file stays on disk.
			return e.toString();
		} finally {
			// This runs on every exit path, including the early non-200 return, where both streams
			// are still null and only the connection is released.
			try {
				if (output != null)
					output.close();
				if (input != null)
					input.close();
			} catch (IOException ignored) {
			}

			if (connection != null)
				connection.disconnect();
		}

		// Null is the success signal to callers.
		return null;
	}
}
