/*
 * Checks the framework's custom widgets directly on a bare activity. ZDevListView asks for more
 * rows once each time it reaches the end, and asks again only after finishedOpen. finishedLoad
 * with a message stops the asking and shows the message in the footer. ViewFlow reports each
 * switch to its listener and indicator and wraps around when auto-flowing, and MyGridViewAdapter
 * splits categories into pages of eight.
 */
package com.lanrilor.custom.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import com.belvirix.yirun.adapter.MyGridViewAdapter;
import com.belvirix.yirun.bean.CommodityClassEO;
import com.lanrilor.framework.R;

/** Rules of the framework's list, flow and indicator widgets and the category grid's pages. */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

	/**
	 * JUnit makes a new instance per test, so each test gets its own activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void listAsksOnceUntilAnswered() {
		List<String> items = new ArrayList<>();
		for (int i = 0; i < 30; i++) {
			items.add("row " + i);
		}
		ZDevListView list = new ZDevListView(activity, null);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items);
		list.setAdapter(adapter);
		int[] asked = {0};
		list.setOnLoadMoreListener(view -> asked[0]++);
		activity.setContentView(list);
		scroll(list, 0);
		assertEquals(0, asked[0]);
		// Reaching the last row triggers the first request; further scrolls to the end do not
		// repeat it while it is unanswered.
		scroll(list, 30);
		assertEquals(1, asked[0]);
		scroll(list, 0);
		scroll(list, 30);
		assertEquals(1, asked[0]);
		list.finishedOpen();
		scroll(list, 0);
		scroll(list, 30);
		// After finishedOpen the next arrival at the end asks again, making two requests.
		assertEquals(2, asked[0]);
		adapter.addAll("row 30", "row 31");
		// After finishedLoad the list stops asking even when new rows reach the end, and the
		// footer shows the given text.
		list.finishedLoad("没有更多了");
		scroll(list, 0);
		scroll(list, 32);
		assertEquals(2, asked[0]);
		assertEquals("没有更多了", ((TextView) list.footerView.findViewById(R.id.footer_loadMoreButton)).getText().toString());
	}

	@Test
	public void flowWrapsAndTellsIndicator() {
		ViewFlow flow = new ViewFlow(activity);
		CircleFlowIndicator indicator = new CircleFlowIndicator(activity, null);
		flow.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("0", "1", "2")));
		// The indicator is set up with three circles to match the three items.
		indicator.setCircleCount(320, 3);
		flow.setFlowIndicator(indicator);
		String[] told = {null};
		flow.setOnViewSwitchListener((view, position) -> told[0] = position + ":" + ((TextView) view).getText());
		flow.setSelection(2);
		assertEquals("2:2", told[0]);
		assertEquals(2, (int) ReflectionHelpers.getField(indicator, "mCurrent"));
		flow.setTimeSpan(1000);
		flow.startAutoFlowTimer();
		// One tick of the 1000 ms timer moves on from the last item, 2, and wraps to 0.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("0:0", told[0]);
		assertEquals(0, (int) ReflectionHelpers.getField(indicator, "mCurrent"));

		flow.setAdapter(new BaseAdapter() {
			public int getCount() {
				return Integer.MAX_VALUE;
			}

			public Object getItem(int position) {
				return position;
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convert, ViewGroup parent) {
				TextView view = convert != null ? (TextView) convert : new TextView(activity);
				view.setText("" + position);
				return view;
			}
		});
		// A side buffer of 2 keeps two views on each side of the selection, so 2 + 1 + 2 gives the
		// five children checked next.
		flow.setmSideBuffer(2);
		flow.setSelection(1000);
		assertEquals(5, flow.getChildCount());
		assertEquals("1000:1000", told[0]);
		// The indicator still has three circles, so it shows 1000 mod 3 = 1.
		assertEquals(1, (int) ReflectionHelpers.getField(indicator, "mCurrent"));
	}

	@Test
	public void gridPagesHoldEight() {
		List<CommodityClassEO> classes = new ArrayList<>();
		for (int i = 1; i <= 10; i++) {
			CommodityClassEO c = new CommodityClassEO();
			c.className = "c" + i;
			classes.add(c);
		}
		// Page 0 holds the first eight of the ten classes.
		assertEquals(8, new MyGridViewAdapter(activity, classes, 0).getCount());
		MyGridViewAdapter second = new MyGridViewAdapter(activity, classes, 1);
		assertEquals(2, second.getCount());
		for (int i = 0; i < 2; i++) {
			View cell = second.getView(i, null, null);
			TextView name = cell.findViewById(com.belvirix.yirun.R.id.name);
			// Page 1 starts at index 8, so its cells show c9 and c10, since the names are
			// one-based.
			assertEquals("c" + (9 + i), name.getText().toString());
		}
	}

	/**
	 * Idling 50 ms lets the list's scroll callbacks run before the request count is read.
	 */
	private static void scroll(ZDevListView list, int position) {
		list.setSelection(position);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
	}
}
