/*
 * Checks the home tab of the main screen: the ad carousel against the server's ad list, a screen
 * destroyed while its requests hang, and the category buttons on both the home screen and the
 * chooser screen.
 */
package com.belvirix.yirun;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import java.net.ServerSocket;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.belvirix.yirun.activity.MainActivity;
import com.belvirix.yirun.activity.MakeupActivity;
import com.belvirix.yirun.activity.OnlineBuyActivity;
import com.belvirix.yirun.activity.PoptypeActivity;
import com.belvirix.yirun.bean.Advertisement;
import com.lanrilor.custom.view.ViewFlow;
import com.lanrilor.util.BeanUtils;

/** The home tab's ad carousel, category buttons and the 预约服务 chooser. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void carouselShowsServerAdsAndOpensOne() throws Exception {
		List<Advertisement.Data> ads = BeanUtils.json2Bean(TestSupport.get(
				"/apiAppInfo/findAdInfoList.htm?typeId=1143295314314900&timeCon=1"), Advertisement.class).data;
		// The loop below relies on exactly three ads.
		assertEquals(3, ads.size());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewFlow flow = main.findViewById(R.id.main_viewflow);
		TestSupport.waitFor(() -> flow.getChildCount() > 0);
		// Runs one past the last ad: child 3 must show ad 0 again, so the carousel wraps around.
		for (int i = 0; i <= ads.size(); i++) {
			TextView title = flow.getChildAt(i).findViewById(R.id.title);
			assertEquals(ads.get(i % ads.size()).adName, title.getText().toString());
		}
		flow.getChildAt(1).performClick();
		Intent detail = TestSupport.next(main, OnlineBuyActivity.class);
		assertTrue(detail.getStringExtra("url").endsWith("app/adDetail.htm?adId=" + ads.get(1).adId));
		OnlineBuyActivity page = Robolectric.buildActivity(OnlineBuyActivity.class, detail).setup().get();
		assertEquals(detail.getStringExtra("url"),
				shadowOf((android.webkit.WebView) page.findViewById(R.id.detail_web_view)).getLastLoadedUrl());
	}

	@Test
	public void adsArrivingAfterTheScreenClosedAreDropped() throws Exception {
		// The current proxy port is saved so the finally block can put it back.
		String port = System.getProperty("socksProxyPort");
		try (ServerSocket silent = new ServerSocket(0)) {
			// the requests wait on a proxy that does not answer until the screen is gone
			System.setProperty("socksProxyPort", "" + silent.getLocalPort());
			// The screen is created and destroyed at once, while its requests are still waiting on
			// the proxy.
			Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		} finally {
			System.setProperty("socksProxyPort", port);
		}
		// Waits two seconds after the screen is gone, so a late response or failure for it
		// surfaces while this test is still running.
		long end = System.currentTimeMillis() + 2000;
		TestSupport.waitFor(() -> System.currentTimeMillis() > end);
	}

	@Test
	public void categoryButtonsAndChooserOpenTheirCategory() throws Exception {
		int[] buttons = { R.id.makeup_btn, R.id.main_Manicure, R.id.main_Cosmetology, R.id.main_Beauty };
		String[][] categories = { { "1143260595553400", "化妆造型" }, { "1143260574016700", "美甲" },
				{ "1143260584421400", "美容" }, { "1143260566727500", "美体" } };
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.yuyue_service).performClick();
		Activity chooser = Robolectric.buildActivity(PoptypeActivity.class, TestSupport.next(main, PoptypeActivity.class))
				.setup().get();
		// Both screens use the same four button ids and must open the same categories.
		for (Activity screen : new Activity[] { main, chooser }) {
			for (int i = 0; i < buttons.length; i++) {
				screen.findViewById(buttons[i]).performClick();
				Intent list = TestSupport.next(screen, MakeupActivity.class);
				assertEquals(categories[i][0], list.getStringExtra("classId"));
				assertEquals(categories[i][1], list.getStringExtra("title"));
			}
		}
	}
}
