/*
 * Runs form-encoded POSTs on daemon worker threads and hands each outcome back on the main looper.
 * post queues a task that calls execute and maps a timeout, any other I/O error or any other
 * exception to code 2, 5 or -10. It then posts the Callback with the code and the body, and the
 * body is null whenever the code is not 0. execute opens the connection with this client's
 * timeouts, writes the UTF-8 form built from params and reads the whole response into a string.
 */
package com.galvolin.network;

import android.os.Handler;
import android.os.Looper;

import com.galvolin.utils.Debug;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * HTTP 客户端：表单 POST（application/x-www-form-urlencoded）在后台线程执行，结果交回主线程。
 */
public class NetworkClient {

	public interface Callback {
		/** code 0 with the body, or a common error code (2 timeout, 5 I/O, -10 other) and null. */
		void onComplete(int code, String body);
	}

	/**
	 * A cached pool reuses idle threads and starts new ones when none are free, so requests run
	 * side by side with no fixed limit.
	 */
	private final Executor executor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "galvolin-network");
			// Requests never keep the process alive.
			thread.setDaemon(true);
			return thread;
		}
	});
	/**
	 * Bound to the main looper, so every callback runs on the UI thread no matter which thread
	 * called post.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Both timeouts are in milliseconds, as setConnectTimeout and setReadTimeout take them.
	 */
	private final int connectTimeout;
	private final int readTimeout;

	NetworkClient(int connectTimeout, int readTimeout) {
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
	}

	public void post(final String url, final Map<String, String> params, final Callback callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				int code = 0;
				String body = null;
				try {
					// SocketTimeoutException is itself an IOException, so its catch must come
					// first or timeouts would be reported as 5.
					body = execute(url, params);
				} catch (SocketTimeoutException e) {
					Debug.w("NetworkClient", "timeout " + url);
					code = 2;
				} catch (IOException e) {
					Debug.w("NetworkClient", "I/O " + url + " " + e);
					code = 5;
				} catch (Exception e) {
					Debug.w(e);
					code = -10;
				}
				// Copied into final locals so the Runnable posted to the main thread can capture
				// them.
				final int resultCode = code;
				final String resultBody = body;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onComplete(resultCode, resultBody);
					}
				});
			}
		});
	}

	protected String execute(String url, Map<String, String> params) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// An empty map sends an empty body and does not call the query builder.
			String form = params.isEmpty() ? "" : GetDeviceOpenStatusRequest.buildQueryString(params).toString();
			OutputStream out = connection.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			// Status 400 and above throws here and counts as an I/O failure.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1; ) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			// The body is decoded as UTF-8 whatever charset the server declares.
			String body = bytes.toString("UTF-8");
			Debug.d("NetworkClient", url + " -> " + connection.getResponseCode() + " " + body);
			return body;
		} finally {
			// disconnect sits in finally so the connection is released when writing or reading
			// throws, too.
			connection.disconnect();
		}
	}
}
