/*
 * Broadcast receiver that accepts any intent delivered to it and does nothing with it.
 */
package com.qq.xg.dlife.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MsgReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
