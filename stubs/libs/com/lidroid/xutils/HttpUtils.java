// Stand-in for xUtils 2's HttpUtils: send() posts the RequestParams over HttpURLConnection on a background
// thread (form-urlencoded, or multipart/form-data when there is a file part) and calls back on the main looper.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class HttpUtils {

	private static final int TIMEOUT = 15000;
	private static final String BOUNDARY = "----HttpUtilsBoundary7MA4YWxkTrZu0gW";
	/** 请求依次发出, 回调按发出的顺序到达 */
	private static final Executor EXECUTOR = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "HttpUtils");
		t.setDaemon(true);
		return t;
	});

	/** 不缓存任何响应(应用只用 POST), 直接返回自身 */
	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		// The expiry is ignored in this stub; in xUtils 2 it sets how long cached GET responses
		// are reused.
		return this;
	}

	/** 可在任意线程调用; 回调在主线程 */
	public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		// Unlike xUtils 2, which calls onStart before a request and onLoading while it runs, this
		// stub calls only onSuccess or onFailure, and send returns no handler to cancel with.
		EXECUTOR.execute(() -> {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				conn.setRequestMethod(method.name());
				if (params != null) writeBody(conn, params.getParts());
				int code = conn.getResponseCode();
				if (code == HttpURLConnection.HTTP_OK) {
					final String body = new String(readAll(conn.getInputStream()), "UTF-8");
					main.post(() -> callBack.onSuccess(new ResponseInfo<String>(body)));
				} else {
					final String msg = "HTTP " + code + " " + conn.getResponseMessage();
					main.post(() -> callBack.onFailure(new HttpException(msg), msg));
				}
			} catch (final IOException e) {
				main.post(() -> callBack.onFailure(new HttpException(e), String.valueOf(e.getMessage())));
			} finally {
				if (conn != null) conn.disconnect();
			}
		});
	}

	private static void writeBody(HttpURLConnection conn, List<Object[]> parts) throws IOException {
		List<Object[]> kept = new ArrayList<Object[]>();
		boolean multipart = false;
		for (Object[] p : parts) {
			if (p[1] instanceof File) {
				if (!((File) p[1]).exists()) continue; // 没有的文件不发
				multipart = true;
			}
			kept.add(p);
		}
		conn.setDoOutput(true);
		if (!multipart) {
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			StringBuilder sb = new StringBuilder();
			for (Object[] p : kept) {
				if (sb.length() > 0) sb.append('&');
				sb.append(URLEncoder.encode((String) p[0], "UTF-8")).append('=')
						.append(URLEncoder.encode(p[1] == null ? "" : (String) p[1], "UTF-8"));
			}
			OutputStream out = conn.getOutputStream();
			out.write(sb.toString().getBytes("UTF-8"));
			out.close();
			return;
		}
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		OutputStream out = conn.getOutputStream();
		for (Object[] p : kept) {
			String head = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"";
			if (p[1] instanceof File) {
				File file = (File) p[1];
				out.write((head + "; filename=\"" + file.getName() + "\"\r\nContent-Type: " + p[2] + "\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				out.write(readAll(in));
			} else {
				out.write((head + "\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + (p[1] == null ? "" : p[1])).getBytes("UTF-8"));
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.close();
	}

	/** 读完并关闭 */
	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) != -1;) buf.write(b, 0, n);
		in.close();
		return buf.toByteArray();
	}
}
