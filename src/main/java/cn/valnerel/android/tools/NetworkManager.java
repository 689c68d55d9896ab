/*
 * Downloads a URL to a file path and reports whether the whole body was written.
 */
package cn.valnerel.android.tools;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络下载管理
 */
public class NetworkManager {
	
	/**
	 * The context is not kept.
	 */
	public NetworkManager(Context context) {
	}
	
	/**
	 * 下载文件
	 * @param context
	 * @param url
	 * @param fileName 保存文件的完整路径
	 * @return 是否全部写入
	 */
	public boolean urlDownloadToFile(Context context, String url, String fileName) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			long total = conn.getContentLengthLong();
			long written = 0;
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(fileName);
			try {
				byte[] buf = new byte[4096];
				int len;
				while ((len = is.read(buf)) > 0) {
					fos.write(buf, 0, len);
					written += len;
				}
			} finally {
				fos.close();
				is.close();
			}
			// Without a Content-Length the length is -1 and any finished read counts as complete;
			// otherwise the byte count must match exactly.
			return total == -1 || written == total;
		} catch (Exception e) {
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
