/*
 * Opens the commodity detail screen and drives its collect button, its popup for logged-out users
 * and the JavaScript order interface that the page's WebView calls. WebView invokes such
 * interfaces on a background thread, so a HandlerThread is started before each test; onBridge runs
 * calls on it, waits, and rethrows any failure on the test thread. Results are checked both in the
 * UI (toasts, dialogs, started activities) and through direct server queries for collection and
 * order state. Dialogs shown from the bridge are checked to have been built on the main looper.
 */
package com.belvirix.yirun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvirix.yirun.activity.CommodityDetailsActivity;
import com.belvirix.yirun.activity.LoginActivity;
import com.belvirix.yirun.activity.RegistrationActivity;
import com.belvirix.yirun.bean.Order;
import com.lanrilor.util.BeanUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The commodity page, its 收藏 button and its booking call. */
@RunWith(RobolectricTestRunner.class)
public class CommodityDetailsTest {

	private static final String USER = "1142000000000002", BOOKED = "1144000000000013";
	/**
	 * One thread per test instance; startBridge and stopBridge tie its life to a single test.
	 */
	private final HandlerThread bridge = new HandlerThread("JavaBridge");

	@Before
	public void startBridge() {
		bridge.start();
	}

	@After
	public void stopBridge() {
		bridge.quitSafely();
	}

	@Test
	public void detailLoadsAndCollectAsksLogsInCollectsAndRemoves() throws Exception {
		String id = "1144000000000016", q = "?commodityId=" + id + "&regUserId=" + USER;
		// Resets server state: a response containing "0001" means the commodity is already
		// collected, which would make the first tap ask to cancel instead of collecting.
		if (TestSupport.get("/apiCommodity/isCollection.htm" + q).contains("\"0001\"")) {
			TestSupport.get("/apiCommodity/delCollection.htm" + q);
		}
		CommodityDetailsActivity a = open(id);
		String url = shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl();
		assertTrue(url, url.contains("findCommodityDetails") && url.contains("commodityId=" + id));
		a.findViewById(R.id.head_service).performClick();
		// While logged out, the collect button opens a popup whose button leads to login.
		popupButton(a, R.id.item_popupwindows_camera).performClick();
		started(a, LoginActivity.class);
		TestSupport.login("13900139000", "654321");
		a.findViewById(R.id.head_service).performClick();
		TestSupport.waitFor(() -> "收藏成功".equals(TestSupport.toast()));
		assertTrue(TestSupport.get("/apiCommodity/isCollection.htm" + q).contains("\"0001\""));
		a.findViewById(R.id.head_service).performClick();
		// A second tap on an already collected commodity asks for confirmation in a dialog rather
		// than removing it at once.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && "你已经收藏该商品，是否取消该收藏？"
				.equals(text(ShadowDialog.getLatestDialog(), com.lanrilor.framework.R.id.dialog_message)));
		ShadowDialog.getLatestDialog().findViewById(com.lanrilor.framework.R.id.left_button).performClick();
		TestSupport.waitFor(() -> "已取消收藏".equals(TestSupport.toast()));
		assertTrue(TestSupport.get("/apiCommodity/isCollection.htm" + q).contains("\"0002\""));
		// Only the back key closes the screen; another key goes unhandled and leaves it open.
		a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}

	@Test
	public void pageOrderCallCreatesAnOrderAndHandsItToPayment() throws Exception {
		TestSupport.login("13900139000", "654321");
		CommodityDetailsActivity a = open(BOOKED);
		String address = "t3 booking " + System.nanoTime();
		// The booking time is a millisecond timestamp one day ahead; the address is unique, so
		// awaitingPayment finds only this order.
		order(a, String.valueOf(System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS), address);
		// The order is created but the payment step fails in this environment, as this toast
		// shows; the order stays with stateId "0".
		TestSupport.waitFor(() -> "支付出错,请重试.".equals(TestSupport.toast()));
		Order.Resultslist o = awaitingPayment(address);
		assertEquals(BOOKED, o.commodity_id);
		assertEquals("0", o.stateId);
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			// Dialogs shown from the bridge thread must own a Handler on the main looper, or their
			// UI work would run on the bridge thread.
			assertSame(Looper.getMainLooper(), ((Handler) ReflectionHelpers.getField(shown, "mHandler")).getLooper());
		}
	}

	@Test
	public void orderCallAsksLoggedOutUsersAndARefusedOrderReachesNoPayment() throws Exception {
		CommodityDetailsActivity a = open(BOOKED);
		order(a, "1800000000000", "t3 logged out");
		// The order call posts its UI work, so the main looper is run before the popup is looked
		// up.
		ShadowLooper.idleMainLooper();
		View register = popupButton(a, R.id.item_popupwindows_Photo);
		assertSame(Looper.getMainLooper(), register.getHandler().getLooper());
		register.performClick();
		started(a, RegistrationActivity.class);
		// The one-argument order shows a dialog asking whether to call the given number.
		onBridge(() -> js(a).order("10086"));
		ShadowLooper.idleMainLooper();
		Dialog call = ShadowDialog.getLatestDialog();
		assertEquals("是否拨打: 10086", text(call, com.lanrilor.framework.R.id.dialog_message));
		assertSame(Looper.getMainLooper(), ((Handler) ReflectionHelpers.getField(call, "mHandler")).getLooper());
		TestSupport.login("13900139000", "654321");
		String address = "t3 refused " + System.nanoTime();
		// A time that is not a timestamp is refused, so some other toast appears and no order with
		// this address is listed.
		order(a, "明天下午", address);
		TestSupport.waitFor(() -> TestSupport.toast() != null);
		assertNotEquals("支付出错,请重试.", TestSupport.toast());
		assertNull(awaitingPayment(address));
	}

	private static CommodityDetailsActivity open(String commodityId) {
		Intent intent = new Intent().putExtra("commodityId", commodityId).putExtra("shopId", "1143000000000001");
		return Robolectric.buildActivity(CommodityDetailsActivity.class, intent).setup().get();
	}

	/** Calls the page's orderInterface.order as the WebView does, on its JavaBridge thread. */
	private void order(CommodityDetailsActivity a, String time, String address) throws Exception {
		onBridge(() -> js(a).order(BOOKED, time, address));
	}

	private static CommodityDetailsActivity.OrderInterface js(CommodityDetailsActivity a) {
		return (CommodityDetailsActivity.OrderInterface) shadowOf((WebView) a.findViewById(R.id.webView))
				.getJavascriptInterface("orderInterface");
	}

	private void onBridge(Runnable action) throws Exception {
		// The array carries an exception out of the lambda; the latch is counted down after the
		// catch, so a failing action still releases the wait.
		Throwable[] failure = new Throwable[1];
		CountDownLatch done = new CountDownLatch(1);
		new Handler(bridge.getLooper()).post(() -> {
			try {
				action.run();
			} catch (Throwable t) {
				failure[0] = t;
			}
			done.countDown();
		});
		// Fails if the bridge action takes more than 20 seconds.
		assertTrue(done.await(20, TimeUnit.SECONDS));
		if (failure[0] != null) {
			throw new AssertionError(failure[0]);
		}
	}

	private static View popupButton(CommodityDetailsActivity a, int button) {
		PopupWindow popup = shadowOf(a.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup.getContentView().findViewById(button);
	}

	private static void started(CommodityDetailsActivity a, Class<?> next) {
		assertEquals(next.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	private static Order.Resultslist awaitingPayment(String address) throws Exception {
		// Reads the first page of 20 of the user's orders with typeName=2 and returns the one with
		// this address, or null when none matches.
		Order orders = BeanUtils.json2Bean(TestSupport.get("/apiOrder/findOrderByPage.htm?regUserId=" + USER
				+ "&typeName=2&countPerPages=20&pageNumbers=1"), Order.class);
		for (Order.Resultslist o : orders.data.resultsList) {
			if (address.equals(o.receivingAddress)) {
				return o;
			}
		}
		return null;
	}

	private static String text(Dialog dialog, int id) {
		TextView view = (TextView) dialog.findViewById(id);
		return view == null ? null : view.getText().toString();
	}

}
