/*
 * Sends one HTTP request and returns the body as UTF-8 text. It returns null on any exception or
 * on a status other than 200.
 */
package cn.valnerel.android.tools;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP请求帮助类
 */
public class HttpHelper {
	
	/**
	 * 获取请求的返回内容
	 * @param context
	 * @param url
	 * @param params 为空时GET，否则POST此参数
	 * @return 返回内容，失败时为null
	 */
	public static String GetHttpResponse(Context context, String url, String params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Blank or whitespace-only params mean GET; otherwise the params are sent as a
			// form-encoded POST body.
			if (params != null && params.trim().length() > 0) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream os = conn.getOutputStream();
				os.write(params.getBytes("UTF-8"));
				os.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			// Reads in 1 KB chunks until the stream reports no more bytes.
			while ((len = is.read(buf)) > 0) {
				baos.write(buf, 0, len);
			}
			is.close();
			return baos.toString("UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			// The connection is released on every path, including the early returns.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
