/* Stand-in for xUtils 2's HttpUtils: sends the request with HttpURLConnection on a worker thread and calls
 * the RequestCallBack on the main looper. POST sends the body parameters form-encoded (UTF-8); GET puts
 * them in the query. A 2xx reply gives onSuccess with the body text (UTF-8); any other status gives
 * onFailure with that code; an I/O failure gives onFailure with it as cause, a connect time-out as
 * ConnectTimeoutException. */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class HttpUtils {
	private static final int TIMEOUT_MS = 15000;
	private static final Executor EXECUTOR = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "xutils-stand-in");
		t.setDaemon(true);
		return t;
	});

	/**
	 * Unlike xUtils 2, whose send returns an HttpHandler that can cancel the request, this stub
	 * returns nothing, so a request once sent cannot be cancelled.
	 */
	public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, null, callBack);
	}

	public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<T> callBack) {
		Handler main = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(() -> {
			// Each request is tried once here, while xUtils 2 by default retries a request that
			// fails with some I/O errors before it calls onFailure.
			try {
				ResponseInfo<T> info = request(method, url, params);
				main.post(() -> callBack.onSuccess(info));
			} catch (HttpException e) {
				main.post(() -> callBack.onFailure(e, e.getMessage()));
			}
		});
	}

	@SuppressWarnings("unchecked")
	private static <T> ResponseInfo<T> request(HttpRequest.HttpMethod method, String url, RequestParams params)
			throws HttpException {
		boolean post = method == HttpRequest.HttpMethod.POST;
		String body = params == null ? "" : encode(params.getBodyParams());
		if (!post && !body.isEmpty()) {
			url += (url.indexOf('?') < 0 ? "?" : "&") + body;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method.name());
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			if (post) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(bytes.length);
			}
			try {
				conn.connect();
			} catch (SocketTimeoutException e) {
				ConnectTimeoutException ce = new ConnectTimeoutException(e.getMessage());
				ce.initCause(e);
				throw ce;
			}
			if (post) {
				try (OutputStream out = conn.getOutputStream()) {
					out.write(bytes);
				}
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new HttpException(code, conn.getResponseMessage());
			}
			try (InputStream in = conn.getInputStream()) {
				return new ResponseInfo<T>(code, (T) new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		} catch (IOException | RuntimeException e) {
			throw new HttpException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String encode(List<NameValuePair> pairs) {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair p : pairs) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(p.getName(), StandardCharsets.UTF_8)).append('=');
			if (p.getValue() != null) {
				sb.append(URLEncoder.encode(p.getValue(), StandardCharsets.UTF_8));
			}
		}
		return sb.toString();
	}
}
