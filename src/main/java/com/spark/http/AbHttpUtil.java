/*
 * Shared helper that sends form POSTs on a cached thread pool and delivers the result on the main
 * thread. post calls onStart on the caller's thread, then a worker encodes the parameters, sends
 * them and reads the reply as UTF-8. The worker then posts exactly one of onSuccess or onFailure,
 * followed by onFinish, to the main looper.
 */
package com.spark.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP请求工具(单例): 后台线程发送请求, 主线程回调.
 */
public class AbHttpUtil {
	private static AbHttpUtil mInstance;
	private final ExecutorService mExecutor = Executors.newCachedThreadPool();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private AbHttpUtil() {
	}

	/** 获取实例 */
	public static synchronized AbHttpUtil getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new AbHttpUtil();
		}
		return mInstance;
	}

	/** 异步POST表单(UTF-8) */
	public void post(final String url, final Map<String, String> params, final AbStringHttpResponseListener listener) {
		// Runs synchronously on the calling thread before the request is queued.
		listener.onStart();
		mExecutor.execute(() -> {
			// Stays 0 when the failure happens before a response code is read.
			int statusCode = 0;
			String content;
			Throwable error = null;
			HttpURLConnection conn = null;
			try {
				StringBuilder sb = new StringBuilder();
				for (Map.Entry<String, String> entry : params.entrySet()) {
					if (sb.length() > 0) {
						sb.append('&');
					}
					// Keys and values are URL-encoded and null values sent as empty strings, e.g.
					// {a: "x y", b: null} becomes a=x+y&b=.
					sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
				}
				byte[] body = sb.toString().getBytes("UTF-8");
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				// The body length is known up front, so it is streamed with a fixed
				// Content-Length.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
				statusCode = conn.getResponseCode();
				// Only 2xx counts as success; e.g. 404 gives onFailure with code 404 and a message
				// that includes it.
				if (statusCode >= 200 && statusCode < 300) {
					content = read(conn.getInputStream());
				} else {
					content = "服务器繁忙,请稍后重试(" + statusCode + ")";
					error = new IOException("HTTP " + statusCode);
				}
			} catch (Exception e) {
				// Any exception, including the 15 s connect or 30 s read timeout, becomes a
				// failure with a generic network message.
				content = "网络连接失败,请检查网络";
				error = e;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			final int code = statusCode;
			final String result = content;
			final Throwable cause = error;
			// Callbacks always run on the main thread, whatever thread called post.
			mHandler.post(() -> {
				if (cause == null) {
					listener.onSuccess(code, result);
				} else {
					listener.onFailure(code, result, cause);
				}
				listener.onFinish();
			});
		});
	}

	/**
	 * Reads the whole stream into memory, closes it and decodes it as UTF-8.
	 */
	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
