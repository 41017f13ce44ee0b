/*
 * Simulates text-message pushes and checks the notification each one leaves. push builds the
 * broadcast with title, content and optional custom_content, resolves the one receiver the
 * manifest declares for it, creates that receiver by reflection and calls onReceive directly. It
 * then expects exactly one notification with the same title, whose content intent starts with
 * MainActivity, and returns every intent saved in that PendingIntent. The second test calls push
 * three times, so the one-notification check requires each push to leave a single notification in
 * the manager.
 */
package com.belvirix.yirun;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.belvirix.yirun.activity.MainActivity;
import com.belvirix.yirun.activity.OnlineBuyActivity;
import com.belvirix.yirun.activity.WelcomeActivity;

/** A push text message, handed to the manifest's receiver, posts a notification opening the right screen. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * Returns the saved intents in order: MainActivity first, then any screen stacked on top of
	 * it.
	 */
	private static List<Intent> push(String title, String custom) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent message = new Intent("com.tencent.android.tpush.action.TEXT_MESSAGE").putExtra("title", title)
				.putExtra("content", "内容").putExtra("custom_content", custom);
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(message, 0);
		// Exactly one receiver must match the action, so a missing or duplicated manifest entry
		// fails here.
		assertEquals(1, receivers.size());
		((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, message);
		List<Notification> all = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
		assertEquals(1, all.size());
		assertEquals(title, shadowOf(all.get(0)).getContentTitle().toString());
		List<Intent> opens = Arrays.asList(shadowOf(all.get(0).contentIntent).getSavedIntents());
		assertEquals(MainActivity.class.getName(), opens.get(0).getComponent().getClassName());
		return opens;
	}

	@Test
	public void noticePushOpensTheNoticePage() throws Exception {
		// A notice push carries a relative path, and the opened page's URL only has to end with
		// it.
		String path = "app/newsDetail.htm?newsId=1145000000000003";
		List<Intent> opens = push("新通知", "{\"type\":\"notice\",\"url\":\"" + path + "\"}");
		assertEquals(2, opens.size());
		Intent notice = opens.get(1);
		assertEquals(OnlineBuyActivity.class.getName(), notice.getComponent().getClassName());
		assertTrue(notice.getStringExtra("url").endsWith(path));
		// Building the page from the notification's own intent confirms the URL reaches the web
		// view unchanged.
		OnlineBuyActivity page = Robolectric.buildActivity(OnlineBuyActivity.class, notice).setup().get();
		WebView web = page.findViewById(R.id.detail_web_view);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith(path));
	}

	@Test
	public void plainPushOpensMain_malformedCustomContentOpensWelcome() throws Exception {
		assertEquals(1, push("无附加", null).size());
		assertEquals(1, push("其他类型", "{\"type\":\"other\"}").size());
		List<Intent> opens = push("坏内容", "{not json");
		assertEquals(2, opens.size());
		assertEquals(WelcomeActivity.class.getName(), opens.get(1).getComponent().getClassName());
	}
}
