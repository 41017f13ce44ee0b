/*
 * Drives the news screen under Robolectric and checks what it shows against the same server
 * endpoints, which the test queries itself. The first test reaches the news screen from the
 * account tab. It checks the first page of 20 ids, scrolls to the end for more, pulls to refresh,
 * checks the banner title against the served ad names, and taps a row. The second test builds the
 * screen offline and then refreshes online. rows reads ids from the list's adapter, ids and ads
 * read the server JSON, and pull sends a synthetic drag gesture.
 */
package com.belvirix.yirun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.belvirix.yirun.activity.InformationActivity;
import com.belvirix.yirun.activity.MainActivity;
import com.belvirix.yirun.activity.OnlineBuyActivity;
import com.belvirix.yirun.bean.Information;
import com.lanrilor.custom.view.PullRefreshView;
import com.lanrilor.custom.view.ViewFlow;
import com.lanrilor.custom.view.ZDevListView;

/** The news list, its next page, pull to refresh with the ad banner, and a tap. */
@RunWith(RobolectricTestRunner.class)
public class InformationTest {

	@Test
	public void newsListPagesRefreshesAndOpens() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.navig_btn_my).performClick();
		// The item exists only after the account tab's content is inflated, so the test waits for
		// it before clicking.
		TestSupport.waitFor(() -> main.findViewById(R.id.information_lin) != null);
		main.findViewById(R.id.information_lin).performClick();
		Intent next = TestSupport.next(main, InformationActivity.class);
		InformationActivity news = Robolectric.buildActivity(InformationActivity.class, next).setup().get();
		ZDevListView list = news.findViewById(R.id.activity_list);
		// One request for 24 items on page 1 gives the full expected order; its first 20 are what
		// the screen's first page must match.
		List<String> all = ids(1, 24);

		TestSupport.waitFor(() -> rows(list).size() == 20);
		assertEquals(all.subList(0, 20), rows(list));
		// Reaching the last position is what the test expects to load the next page. The wait
		// accepts 24 or more, and the assert then requires exactly all 24 in order.
		list.setSelection(list.getCount() - 1);
		TestSupport.waitFor(() -> rows(list).size() >= 24);
		assertEquals(all, rows(list));

		list.setSelection(0);
		// The pull is sent only once the first row is visible again.
		TestSupport.waitFor(() -> list.getFirstVisiblePosition() == 0);
		pull(news.findViewById(R.id.pullRefreshView));
		ViewFlow banner = news.findViewById(R.id.main_viewflow);
		// The refresh must both fill the banner and reset the list to one page of 20, so both are
		// awaited together.
		TestSupport.waitFor(() -> banner.getChildCount() > 0 && rows(list).size() == 20);
		assertEquals(all.subList(0, 20), rows(list));
		String ad = ((TextView) banner.getChildAt(0).findViewById(R.id.title)).getText().toString();
		assertTrue(ad, ads().contains(ad));

		// Position and id are both 1, and the opened URL must end with the second server id,
		// all.get(1).
		list.performItemClick(null, 1, 1);
		Intent page = TestSupport.next(news, OnlineBuyActivity.class);
		assertTrue(page.getStringExtra("url").endsWith("newsDetail.htm?newsId=" + all.get(1)));
	}

	@Test
	public void refreshAfterAFailedFirstLoadShowsTheNews() throws Exception {
		// A one-element array lets the lambda assign the activity, since a lambda can capture only
		// effectively final locals.
		InformationActivity[] news = new InformationActivity[1];
		// Only the build and the first load run offline, so the failure toast appears; the pull
		// afterwards runs online and must bring a full page.
		TestSupport.offline(() -> {
			news[0] = Robolectric.buildActivity(InformationActivity.class).setup().get();
			TestSupport.waitFor(() -> "加载失败，请重试...".equals(TestSupport.toast()));
			return null;
		});
		ZDevListView list = news[0].findViewById(R.id.activity_list);
		pull(news[0].findViewById(R.id.pullRefreshView));
		TestSupport.waitFor(() -> rows(list).size() == 20);
		assertEquals(ids(1, 20), rows(list));
	}

	private static List<String> rows(ZDevListView list) {
		List<String> ids = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		// Footer views are counted by the adapter but hold no news, so they are excluded; with 21
		// items and one footer, 20 ids are read. A null adapter stops the loop at once and gives
		// an empty list.
		for (int i = 0; adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			ids.add(((Information.Results) adapter.getItem(i)).newsId);
		}
		return ids;
	}

	private static List<String> ids(int page, int count) throws Exception {
		// For page 1 and count 20 the query is pageNumbers=1&countPerPages=20; ids keep the
		// server's order.
		JSONArray items = new JSONObject(TestSupport.get("/apiAppInfo/findNewsInfoByPage.htm?pageNumbers="
				+ page + "&countPerPages=" + count)).getJSONObject("data").getJSONArray("resultsList");
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < items.length(); i++) {
			ids.add(items.getJSONObject(i).getString("newsId"));
		}
		return ids;
	}

	private static List<String> ads() throws Exception {
		JSONArray items = new JSONObject(TestSupport.get("/apiAppInfo/findAdInfoList.htm?typeId=1142925990953200&timeCon=1"))
				.getJSONArray("data");
		List<String> names = new ArrayList<>();
		for (int i = 0; i < items.length(); i++) {
			names.add(items.getJSONObject(i).getString("adName"));
		}
		return names;
	}

	/** DOWN, a MOVE past the slop (intercepted), a MOVE and an UP pulled 300 px down. */
	private static void pull(PullRefreshView view) {
		// Every event shares the down time t and is 20 ms after the one before, at x = 100; y runs
		// 10, 40, 200, 310, ending 300 px below the down.
		long t = SystemClock.uptimeMillis();
		float[] ys = {10, 40, 200, 310};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < ys.length; i++) {
			MotionEvent ev = MotionEvent.obtain(t, t + i * 20, actions[i], 100, ys[i], 0);
			view.dispatchTouchEvent(ev);
			// dispatchTouchEvent has returned by here, so the event can go back to the pool.
			ev.recycle();
		}
	}
}
