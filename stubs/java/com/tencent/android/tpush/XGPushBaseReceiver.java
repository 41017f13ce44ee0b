// Stand-in for the push service's SDK (XG push), which can't be had here. Only what the app calls.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the app's push receiver. A push arrives as a broadcast with the action
 * {@link #ACTION_TEXT_MESSAGE} and the string extras "title", "content" and "custom_content";
 * onReceive hands it to onTextMessage.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {

	public static final String ACTION_TEXT_MESSAGE = "com.tencent.android.tpush.action.TEXT_MESSAGE";

	/**
	 * This stub only dispatches text messages, unlike the SDK, which also reports registration,
	 * tags and notifications through this receiver.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || !ACTION_TEXT_MESSAGE.equals(intent.getAction())) {
			return;
		}
		onTextMessage(context, new XGPushTextMessage(intent.getStringExtra("title"),
				intent.getStringExtra("content"), intent.getStringExtra("custom_content")));
	}

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult registerResult);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult clickedResult);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult showedResult);
}
