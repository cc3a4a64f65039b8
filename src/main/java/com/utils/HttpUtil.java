/*
 * Builds a multipart/form-data request body in memory and posts it, returning the response stream
 * only on status 200.
 */
package com.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * multipart/form-data 上传。
 */
public class HttpUtil {

	/**
	 * Each text field becomes a part with only a name header. Each file becomes a part with name,
	 * filename and Content-Type headers. Parts begin with a --boundary line and the body ends with
	 * --boundary--. The whole body is buffered first so its exact length is known. files may be
	 * null, but params must not be. Any status other than 200 throws, and the caller must close
	 * the returned stream.
	 */
	public static InputStream post(String actionUrl, Map<String, String> params,
			FormFile[] files) throws Exception {
		// The timestamp makes the boundary differ from one request to the next.
		String boundary = "---------" + System.currentTimeMillis();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			StringBuilder sb = new StringBuilder();
			sb.append("--").append(boundary).append("\r\n");
			sb.append("Content-Disposition: form-data; name=\"")
					.append(entry.getKey()).append("\"\r\n\r\n");
			sb.append(entry.getValue()).append("\r\n");
			// Field values are sent as UTF-8 text.
			body.write(sb.toString().getBytes("UTF-8"));
		}
		if (files != null) {
			for (FormFile file : files) {
				StringBuilder sb = new StringBuilder();
				sb.append("--").append(boundary).append("\r\n");
				sb.append("Content-Disposition: form-data; name=\"")
						.append(file.getFormname()).append("\"; filename=\"")
						.append(file.getFilename()).append("\"\r\n");
				sb.append("Content-Type: ").append(file.getContentType())
						.append("\r\n\r\n");
				body.write(sb.toString().getBytes("UTF-8"));
				body.write(file.getData());
				body.write("\r\n".getBytes("UTF-8"));
			}
		}
		body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));

		HttpURLConnection conn = (HttpURLConnection) new URL(actionUrl)
				.openConnection();
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type",
				"multipart/form-data; boundary=" + boundary);
		// Sets the exact byte length of the buffered body, so the connection streams it with a
		// fixed Content-Length.
		conn.setFixedLengthStreamingMode(body.size());
		OutputStream out = conn.getOutputStream();
		body.writeTo(out);
		out.close();
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new Exception("HTTP " + conn.getResponseCode());
		}
		return conn.getInputStream();
	}
}
