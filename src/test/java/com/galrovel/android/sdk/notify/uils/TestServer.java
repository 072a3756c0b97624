package com.galrovel.android.sdk.notify.uils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/** Serves one body over HTTP on 127.0.0.1, honouring "Range: bytes=N-"; can cut the body short. */
public class TestServer implements AutoCloseable {
	/** The Range header of each request, null where it had none. */
	public final List<String> ranges = new CopyOnWriteArrayList<String>();
	/** When at least 0, responses send only this many bytes of what they announce, then close. */
	public volatile int cutAfter = -1;
	/** When set, a response cut by cutAfter waits for it, then sends the rest. */
	public volatile CountDownLatch pause;
	/** When true, Range is ignored and every response is a whole 200. */
	public volatile boolean ignoreRange;
	private final byte[] body;
	private final ServerSocket server;

	public TestServer(byte[] body) throws IOException {
		this.body = body;
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread thread = new Thread(() -> {
			while (!server.isClosed()) {
				try (Socket socket = server.accept()) {
					answer(socket);
				} catch (IOException closed) {
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	private void answer(Socket socket) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(),
				StandardCharsets.ISO_8859_1));
		String range = null;
		for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
			if (line.toLowerCase().startsWith("range:")) {
				range = line.substring(6).trim();
			}
		}
		ranges.add(range);
		int from = range == null || ignoreRange ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
		int length = body.length - from;
		OutputStream out = socket.getOutputStream();
		out.write(((from > 0 ? "HTTP/1.1 206 Partial Content" : "HTTP/1.1 200 OK")
				+ "\r\nContent-Length: " + length + "\r\nConnection: close\r\n\r\n")
				.getBytes(StandardCharsets.ISO_8859_1));
		int sent = cutAfter < 0 ? length : Math.min(cutAfter, length);
		out.write(body, from, sent);
		out.flush();
		if (pause != null) {
			try {
				pause.await();
			} catch (InterruptedException e) {
				return;
			}
			out.write(body, from + sent, length - sent);
		}
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getLocalPort() + path;
	}

	@Override
	public void close() throws IOException {
		server.close();
	}
}
