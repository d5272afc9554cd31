package com.talvatia.lite.base;

import com.talvatia.lite.utils.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Reads the device's multipart/x-mixed-replace JPEG stream over a plain socket, as
 * Utils.readHttpBySocket does, so an "https://" URL is read without TLS. Each part is read by its
 * Content-Length header. The last opened socket is kept for closeConnection.
 */
public class MultipartJpegInputStream extends FilterInputStream {
	private static Socket mConnection = null;
	private final Socket mSocket;

	private MultipartJpegInputStream(Socket socket) throws IOException {
		super(new BufferedInputStream(socket.getInputStream()));
		mSocket = socket;
	}

	/**
	 * Connects and sends the GET request. Returns null when the device cannot be reached.
	 */
	public static MultipartJpegInputStream read(String url) {
		closeConnection();
		try {
			URL u = new URL(url);
			mConnection = new Socket();
			int port = u.getPort() == -1 ? u.getDefaultPort() : u.getPort();
			mConnection.connect(new InetSocketAddress(u.getHost(), port), 3000);
			OutputStream os = mConnection.getOutputStream();
			os.write(("GET " + u.getFile() + " HTTP/1.0\r\n"
					+ "Accept: */*\r\n"
					+ "Host: " + u.getHost() + "\r\n"
					+ "Connection: Close\r\n"
					+ "\r\n").getBytes());
			os.flush();
			return new MultipartJpegInputStream(mConnection);
		} catch (Exception e) {
			Log.e("MJPEG", e.toString(), e);
			closeConnection();
			return null;
		}
	}

	/**
	 * Returns one JPEG's bytes, or null when no part has begun within 100 ms. Once a part has
	 * begun, each read waits at most 5 s. A closed stream throws EOFException.
	 */
	public byte[] readMultipartJpegFrame() throws IOException {
		int c;
		mSocket.setSoTimeout(100);
		try {
			// the line end after the previous JPEG is skipped
			do {
				c = in.read();
			} while (c == '\r' || c == '\n');
		} catch (SocketTimeoutException e) {
			return null;
		}
		mSocket.setSoTimeout(5 * 1000);

		// Header lines are skipped up to the blank line that follows a Content-Length.
		int length = -1;
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		while (true) {
			if (c < 0) throw new EOFException();
			if (c == '\n') {
				String str = line.toString().trim();
				line.reset();
				if (str.toLowerCase().startsWith("content-length:")) {
					length = Integer.parseInt(str.substring("content-length:".length()).trim());
				} else if (str.length() == 0 && length >= 0) {
					break;
				}
			} else {
				line.write(c);
			}
			c = in.read();
		}

		byte[] frame = new byte[length];
		int read = 0;
		while (read < length) {
			int n = in.read(frame, read, length - read);
			if (n < 0) throw new EOFException();
			read += n;
		}
		return frame;
	}

	/**
	 * Closes the last opened socket. A second call does nothing.
	 */
	public static void closeConnection() {
		Socket s = mConnection;
		mConnection = null;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
