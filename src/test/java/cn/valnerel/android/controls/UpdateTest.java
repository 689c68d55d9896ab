/*
 * Serves update files from a local HttpServer on a free port and points
 * ControlTools.URL_UPDATE_BASE at it, then runs CheckApkUpdate on the activity and follows its
 * dialogs, download and toasts through Robolectric shadows. The server answers a request path with
 * the bytes held for it in the files map, or with 404 if there are none. A test changes the reply,
 * or removes the apk, by editing the map before the check.
 */
package cn.valnerel.android.controls;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/** Job 12 against the files of stubs/update-server, served on 127.0.0.1. */
public class UpdateTest extends TestBase {
	private static final String DIR = "/androidapk/update/cn.valnerel.android.controls/";
	private final Map<String, byte[]> files = new HashMap<>();
	private HttpServer server;

	@Before
	public void StartServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below to build the base URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = files.get(exchange.getRequestURI().getPath());
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		ControlTools.URL_UPDATE_BASE = "http://127.0.0.1:" + server.getAddress().getPort() + "/androidapk/update/";
		for (String name : new String[]{"index.html", "1.apk"}) {
			// index.html is stored under the directory path itself, so a request for DIR returns
			// it, while 1.apk keeps its own name.
			files.put(DIR + name.replace("index.html", ""), Files.readAllBytes(Paths.get("stubs/update-server" + DIR + name)));
		}
	}

	@After
	public void StopServer() {
		server.stop(0);
	}

	private AlertDialog WaitDialog(String title) throws InterruptedException {
		// Until a dialog with this title exists, the lookup throws or differs, and Poll keeps
		// retrying.
		assertTrue(Poll(() -> title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()))));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void CheckToast(String reply, String toast) throws InterruptedException {
		// The reply replaces what the directory path returns before the check runs.
		files.put(DIR, reply.getBytes());
		ControlTools.CheckApkUpdate(activity);
		assertTrue(Poll(() -> toast.equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void NewerVersionDownloadedAndInstalled() throws Exception {
		ControlTools.CheckApkUpdate(activity);
		WaitDialog("更新提示").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		WaitDialog("安装提示").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		File apk = new File(activity.getCacheDir(), "updateTmp.apk");
		// The download lands in the cache dir as updateTmp.apk, byte for byte the served file.
		assertArrayEquals(files.get(DIR + "1.apk"), Files.readAllBytes(apk.toPath()));
		ShadowLooper.idleMainLooper();
		// After the looper runs, the next started activity is the install intent, with a file URI
		// and the apk MIME type.
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("file://" + apk.getAbsolutePath(), install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void SameVersionBadReplyAndMissingApkToast() throws Exception {
		CheckToast("&quot;1.0", "当前使用版本已经是最新版本");
		CheckToast("1.1", "服务器数据有误，操作失败!");
		// With the apk removed the server answers 404, so confirming the update leads to the
		// failed-download toast.
		files.remove(DIR + "1.apk");
		files.put(DIR, "&quot;1.2".getBytes());
		ControlTools.CheckApkUpdate(activity);
		WaitDialog("更新提示").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Poll(() -> "新版本下载失败!".equals(ShadowToast.getTextOfLatestToast())));
	}
}
