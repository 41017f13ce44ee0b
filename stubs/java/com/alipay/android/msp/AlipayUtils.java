// Stand-in for the payment app's SDK (Alipay), which can't be had here. Only what the app calls.
package com.alipay.android.msp;

import android.app.Activity;
import android.os.Handler;

/**
 * Hands an order to the payment app. There is no payment app here: the answer is the one for a
 * payment the user did not complete (resultStatus 6001), unless a test has called
 * {@link #setPaidForTest(boolean)} with true, which makes it the answer for a paid order (9000).
 * The answer reaches the handler as a Message whose obj is the result string.
 */
public class AlipayUtils {

	private static volatile boolean paid;

	/** For tests only: true makes doPay answer 9000, false (the default) 6001. */
	public static void setPaidForTest(boolean paidAnswer) {
		paid = paidAnswer;
	}

	/**
	 * activity is ignored here; the real SDK opens its payment screen.
	 */
	public static void doPay(String orderInfo, Activity activity, Handler handler) {
		String answer = paid
				? "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}"
				: "resultStatus={6001};memo={用户中途取消};result={}";
		handler.sendMessage(handler.obtainMessage(1, answer));
	}
}
