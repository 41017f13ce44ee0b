package com.belvirix.yirun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.Callable;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.belvirix.yirun.app.AppContext;
import com.belvirix.yirun.bean.LoginSuccess;
import com.lanrilor.util.BeanUtils;

/**
 * Shared test helpers: waiting for work on other threads, and the backend stand-in's plain port.
 */
public final class TestSupport {

	/**
	 * Static helpers only; never instantiated.
	 */
	private TestSupport() {
	}

	/** Idles the main looper and sleeps briefly until the condition holds, for at most 20 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// When the backend is down, this fails with the backend message instead of the 20 s
		// timeout.
		waitForBackend();
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Idling runs callbacks posted by background work, so their UI changes are visible to
			// the condition.
			ShadowLooper.idleMainLooper();
			// A null answer counts as not yet.
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			// The pause gives background threads time to progress.
			Thread.sleep(50);
		}
	}

	/** Waits until the backend stand-in's plain HTTP port answers. */
	public static void waitForBackend() throws Exception {
		// Up to 300 tries, 100 ms apart; each connect waits at most 1 s.
		for (int i = 0; i < 300; i++) {
			// NO_PROXY bypasses the socks proxy properties that tests change to break the app's
			// network.
			try (Socket socket = new Socket(Proxy.NO_PROXY)) {
				socket.connect(new java.net.InetSocketAddress("127.0.0.1", 18081), 1000);
				return;
			} catch (java.io.IOException e) {
				Thread.sleep(100);
			}
		}
		throw new AssertionError("backend stand-in not running");
	}

	/** GET on the backend stand-in's plain port, e.g. get("/sms?mobileNo=13800000000"). */
	public static String get(String pathAndQuery) throws Exception {
		waitForBackend();
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:18081"
				+ pathAndQuery).openConnection(Proxy.NO_PROXY);
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			// Responses are decoded as UTF-8, so Chinese text compares as written.
			return out.toString("UTF-8");
		}
	}

	/** Logs a seeded user in as the login screen does, through the app's own AppContext. */
	public static AppContext login(String phone, String password) throws Exception {
		LoginSuccess answer = BeanUtils.json2Bean(get("/apiRegUser/login.htm?mobileNo=" + phone
				+ "&password=" + password), LoginSuccess.class);
		AppContext app = (AppContext) AppContext.getInstance();
		// Sets the user through the app's own loginInfo, as the login screen does.
		app.loginInfo(answer.data);
		return app;
	}

	/** Runs action with the device's proxy at a closed port, so that the app's requests fail. */
	public static void offline(Callable<?> action) throws Exception {
		String port = System.getProperty("socksProxyPort");
		// Binding port 0 picks a free port. Once it is closed, connections to it are refused.
		try (ServerSocket freePort = new ServerSocket(0)) {
			System.setProperty("socksProxyPort", "" + freePort.getLocalPort());
		}
		// The previous port is restored even if the action throws.
		try {
			action.call();
		} finally {
			System.setProperty("socksProxyPort", port);
		}
	}

	/** The text of the latest NewDataToast, or null when none was shown. */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		// Reads toast_message from the custom toast view; a toast without that view would fail
		// here.
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_message)).getText().toString();
	}

	/** The next activity that {@code from} started, checked to be of class {@code expected}. */
	public static Intent next(Activity from, Class<?> expected) {
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
