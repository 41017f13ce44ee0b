/*
 * Tests the orders tab of user 1 against the server using fixed order ids from its data.
 * openOrders logs in, opens the tab and stores main and list; adapter unwraps the list's
 * HeaderViewListAdapter to reach OrderListAdapter, whose resultsList ids, states and row read. The
 * tests cover filter buttons by stateId, a failed and a successful payment through a test switch,
 * delete after a confirm, the comment screen's result and the order details labels. Each test
 * calls openOrders first, since the fields start null.
 */
package com.belvirix.yirun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.alipay.android.msp.AlipayUtils;
import com.belvirix.yirun.activity.CommentActivity;
import com.belvirix.yirun.activity.CommodityDetailsActivity;
import com.belvirix.yirun.activity.MainActivity;
import com.belvirix.yirun.activity.OrderDetailsActivity;
import com.belvirix.yirun.adapter.OrderListAdapter;
import com.belvirix.yirun.bean.Order;
import com.lanrilor.custom.view.ZDevListView;

/** Orders tab of user 1: list, filters, pay, delete, comment; and the order details screen. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
	/**
	 * Order ids in user 1's data, each used by the one test that acts on it.
	 */
	private static final String PAY = "1146000000000001", DEL = "1146000000000002", REVIEW = "1146000000000004";
	private MainActivity main;
	private ZDevListView list;

	@Test
	public void tabListsFiltersAndOpensCommodity() throws Exception {
		openOrders();
		assertTrue(ids().containsAll(Arrays.asList(PAY, "1146000000000003", "1146000000000006")));
		main.findViewById(R.id.radioB_xl).performClick();
		// radioB_xl must leave only stateId "0", radioB_jg only "2", and radioB_zh a list that
		// again includes "1".
		TestSupport.waitFor(() -> states().equals(Collections.singleton("0")));
		assertTrue(ids().contains(PAY));
		main.findViewById(R.id.radioB_jg).performClick();
		TestSupport.waitFor(() -> states().equals(Collections.singleton("2")));
		assertTrue(ids().contains("1146000000000005"));
		main.findViewById(R.id.radioB_zh).performClick();
		TestSupport.waitFor(() -> states().contains("1"));
		int i = ids().indexOf(PAY);
		// Earlier started activities are cleared so next() finds the one started by this tap.
		shadowOf(main).clearNextStartedActivities();
		list.performItemClick(row(PAY), i, i);
		Intent next = TestSupport.next(main, CommodityDetailsActivity.class);
		// The extra must carry the commodity of order PAY.
		assertEquals("1144000000000001", next.getStringExtra("commodityId"));
	}

	@Test
	public void unpaidOrderShowsErrorAndPaidOneReloads() throws Exception {
		openOrders();
		View pay = row(PAY).findViewById(R.id.payment_btn);
		pay.performClick();
		TestSupport.waitFor(() -> "支付出错,请重试.".equals(TestSupport.toast()));
		// The reload is detected by the adapter holding a new list object (reference, not content,
		// comparison).
		List<Order.Resultslist> before = adapter().resultsList;
		AlipayUtils.setPaidForTest(true);
		try {
			pay.performClick();
			TestSupport.waitFor(() -> "支付成功".equals(TestSupport.toast()) && adapter().resultsList != before);
		} finally {
			AlipayUtils.setPaidForTest(false);
		}
		assertTrue(ids().contains(PAY));
	}

	@Test
	public void deleteAsksFirstThenLeavesListAndServer() throws Exception {
		openOrders();
		row(DEL).findViewById(R.id.delete_order).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("是否删除？", ((TextView) ask.findViewById(com.lanrilor.framework.R.id.dialog_message)).getText());
		// Dismissing must close the dialog and leave the order in the list.
		ask.findViewById(com.lanrilor.framework.R.id.right_button).performClick();
		assertFalse(ask.isShowing());
		assertTrue(ids().contains(DEL));
		row(DEL).findViewById(R.id.delete_order).performClick();
		ShadowDialog.getLatestDialog().findViewById(com.lanrilor.framework.R.id.left_button).performClick();
		TestSupport.waitFor(() -> !ids().contains(DEL));
		// The id is matched with its quotes so that a longer id containing it cannot match; 250
		// per page is meant to cover all of user 1's finished orders.
		assertFalse(TestSupport.get("/apiOrder/findOrderByPage.htm?regUserId=1142000000000001&typeName=1"
				+ "&countPerPages=250&pageNumbers=1").contains("\"" + DEL + "\""));
	}

	@Test
	public void commentRefusesEmptyThenPostsAndListShowsFinished() throws Exception {
		openOrders();
		row(REVIEW).findViewById(R.id.id_pj).performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		// 2 << 16 is 131072, plus 3 gives 131075: 2 in the high bits and 3 in the low 16 bits.
		assertEquals((2 << 16) + 3, started.requestCode);
		CommentActivity c = Robolectric.buildActivity(CommentActivity.class, started.intent).setup().get();
		c.findViewById(R.id.commit).performClick();
		assertEquals("说点什么吧", TestSupport.toast());
		// nanoTime makes the text unique so the server check cannot match an earlier run's
		// comment.
		String text = "t4 评价 " + System.nanoTime();
		((EditText) c.findViewById(R.id.comtext)).setText(text);
		((RatingBar) c.findViewById(R.id.rb_service_zl)).setRating(5);
		((RatingBar) c.findViewById(R.id.rb_service_td)).setRating(3);
		((RatingBar) c.findViewById(R.id.rb_service_sd)).setRating(1);
		c.findViewById(R.id.commit).performClick();
		TestSupport.waitFor(c::isFinishing);
		assertEquals(111, shadowOf(c).getResultCode());
		// The three ratings 5, 3 and 1 average to 3.0, which must appear before the text in the
		// commodity's details.
		assertTrue(TestSupport.get("/apiCommodity/findCommodityDetails.htm?commodityId=1144000000000015")
				.contains("（3.0分）：" + text));
		// Result code 111 is handed back to main so that the reviewed row updates its state.
		shadowOf(main).receiveResult(started.intent, 111, new Intent());
		// row builds a new view on every poll, so it reflects the adapter's current data.
		TestSupport.waitFor(() -> "已完成".equals(((TextView) row(REVIEW).findViewById(R.id.stateName)).getText().toString()));
	}

	@Test
	public void detailsShowWhatTheyAreGiven() {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class)
				.putExtra("receivingUserName", "小美").putExtra("commodityName", "经典法式美甲")
				.putExtra("starttimeStamp", "1796968171488").putExtra("receivingAddress", "文三路100号")
				.putExtra("stateName", "待付款");
		Activity a = Robolectric.buildActivity(OrderDetailsActivity.class, in).setup().get();
		// The expected time is formatted in the JVM's default zone from the same millisecond value
		// passed as a string extra.
		String time = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneId.systemDefault())
				.format(Instant.ofEpochMilli(1796968171488L));
		// Name, commodity and time labels begin with eight spaces; address and state have none.
		assertEquals("        姓名：小美", text(a, R.id.receivingUserName_tv));
		assertEquals("        商品：经典法式美甲", text(a, R.id.commodityName_tv));
		assertEquals("        时间：" + time, text(a, R.id.starttimeStamp_tv));
		assertEquals("收货地址：文三路100号", text(a, R.id.receivin1gAddress_tv));
		assertEquals("订单状态：待付款", text(a, R.id.stateName_tv));
	}

	private void openOrders() throws Exception {
		TestSupport.login("13800138000", "123456");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.navig_btn_order).performClick();
		// The field is assigned on each poll and kept once the list exists with an adapter.
		TestSupport.waitFor(() -> (list = (ZDevListView) main.findViewById(R.id.order_list)) != null
				&& list.getAdapter() != null);
	}

	private OrderListAdapter adapter() {
		// Throws ClassCastException if the list's adapter is not wrapped in a
		// HeaderViewListAdapter.
		return (OrderListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private List<String> ids() {
		return adapter().resultsList.stream().map(o -> o.orderId).collect(Collectors.toList());
	}

	private Set<String> states() {
		return adapter().resultsList.stream().map(o -> o.stateId).collect(Collectors.toSet());
	}

	private View row(String orderId) {
		// With no convertView a new row is inflated; the order must be in resultsList, since
		// indexOf gives -1 otherwise.
		return adapter().getView(ids().indexOf(orderId), null, list);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

}
