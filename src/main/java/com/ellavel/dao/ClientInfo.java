/*
 * Performs the app's HTTP requests with HttpURLConnection and returns each response body as UTF-8
 * text. getinfo is the single request path, and sendClient_UserInfo uses it to register the device
 * and store the returned uid through PerfHelper. Requests to Urls.main carry
 * ShareApplication.mainurl as extra query text when it is set.
 */
package com.ellavel.dao;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import android.content.Context;
import android.os.Build;

import com.ellavel.app.ShareApplication;
import com.utils.Urls;
import com.utils.cache.PerfHelper;

/**
 * 与服务器的通信。
 */
public class ClientInfo {

	/**
	 * 参数为空时 GET，否则以表单 POST；发往新闻服务器（Urls.main）的请求，查询串后附加 ShareApplication.mainurl。返回应答正文。
	 */
	public static String getinfo(String url, List<NameValuePair> params)
			throws Exception {
		// When the URL already contains '?', mainurl is appended directly after the existing text
		// with no '&' inserted, so its text has to supply any separator.
		if (ShareApplication.mainurl != null && url.startsWith(Urls.main)) {
			url = url + (url.indexOf('?') < 0 ? "?" : "")
					+ ShareApplication.mainurl;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();
		// Connecting and reading each wait at most 20 seconds before failing with an exception.
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(20000);
		try {
			// Null or empty params select GET; callers that want GET pass an empty list.
			if (params != null && params.size() > 0) {
				StringBuilder sb = new StringBuilder();
				for (NameValuePair p : params) {
					if (sb.length() > 0) {
						sb.append('&');
					}
					// Each name and value is URL-encoded as UTF-8, and the pairs are joined with
					// '&', for example a=1&b=2.
					sb.append(URLEncoder.encode(p.getName(), "UTF-8"))
							.append('=')
							.append(URLEncoder.encode(p.getValue(), "UTF-8"));
				}
				byte[] body = sb.toString().getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				// The body length is known in advance, so it is sent with a fixed Content-Length
				// instead of chunking.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = conn.getResponseCode();
			// Any status other than 200 becomes an exception naming the code and the URL.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + code + " " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int len;
			while ((len = in.read(b)) != -1) {
				bos.write(b, 0, len);
			}
			in.close();
			return new String(bos.toByteArray(), "UTF-8");
		} finally {
			// Runs on success and on every exception path, releasing the connection.
			conn.disconnect();
		}
	}

	/**
	 * 注册本机，保存服务器分配的 uid（set_user）。
	 */
	public static void sendClient_UserInfo(String pid, Context context)
			throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("pid", pid));
		params.add(new BasicNameValuePair("model", Build.MODEL));
		JSONObject obj = new JSONObject(getinfo(Urls.register_url, params));
		// Registration counts as successful only when code is the string "1"; a missing code or
		// uid field makes JSONObject throw.
		if (!"1".equals(obj.getString("code"))) {
			throw new Exception("register failed: " + obj);
		}
		PerfHelper.setInfo("set_user", obj.getString("uid"));
	}
}
