/*
 * Checks the statement pages and the generic web page screen. statement verifies that an intent
 * targets StatementActivity, that the screen shows the expected title, and that it loads the named
 * page from the app's assets, which must exist. The disclaimer is reached from a category
 * catalogue's header action and the terms from the login screen's header action. The web page
 * screen takes its URL and title from extras and loads any link clicked inside its own web view.
 */
package com.belvirix.yirun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.belvirix.yirun.activity.LoginActivity;
import com.belvirix.yirun.activity.MakeupActivity;
import com.belvirix.yirun.activity.OnlineBuyActivity;
import com.belvirix.yirun.activity.StatementActivity;
import com.belvirix.yirun.net.service.BLConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The statement pages from their links, and the web page screen. */
@RunWith(RobolectricTestRunner.class)
public class StatementTest {

	@Test
	public void disclaimerOpensFromTheCatalogueAndTermsFromTheLoginScreen() throws Exception {
		// The catalogue needs a category id and a title to build.
		Intent category = new Intent().putExtra("classId", "1143260584421400").putExtra("title", "美容");
		Activity catalogue = Robolectric.buildActivity(MakeupActivity.class, category).setup().get();
		catalogue.findViewById(R.id.head_service).performClick();
		statement(shadowOf(catalogue).getNextStartedActivity(), "免责声明", "meizi.html");
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.head_service).performClick();
		statement(shadowOf(login).getNextStartedActivity(), "协议条款", "xieyi.html");
	}

	@Test
	public void webPageScreenOpensTheGivenPageUnderTheGivenTitleAndFollowsLinksInside() throws Exception {
		String url = BLConstant.httpPrefix + "app/newsDetail.htm?newsId=1", link = BLConstant.httpPrefix + "app/adDetail.htm";
		Intent intent = new Intent().putExtra("url", url).putExtra("head_name", "资讯详情");
		Activity a = Robolectric.buildActivity(OnlineBuyActivity.class, intent).setup().get();
		WebView web = (WebView) a.findViewById(R.id.detail_web_view);
		assertEquals("资讯详情", title(a));
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// Returning true means the app handles the link itself, and the following check shows it
		// loaded the link in the same view.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		assertEquals(link, shadowOf(web).getLastLoadedUrl());
	}

	/**
	 * Opening the asset throws if the page is not packaged, so the loaded URL cannot point at a
	 * missing file.
	 */
	private static void statement(Intent intent, String title, String page) throws Exception {
		assertEquals(StatementActivity.class.getName(), intent.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(StatementActivity.class, intent).setup().get();
		assertEquals(title, title(a));
		assertEquals("file:///android_asset/" + page, shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl());
		a.getAssets().open(page).close();
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.head_title)).getText().toString();
	}
}
