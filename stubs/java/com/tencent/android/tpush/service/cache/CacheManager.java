// Stand-in for the push service's SDK (XG push), which can't be had here. Only what the app calls.
package com.tencent.android.tpush.service.cache;

import android.content.Context;

import com.tencent.android.tpush.XGPushManager;

/** The push service's cached registration. */
public class CacheManager {

	/** The device token the install registered with, or null before any registration. */
	public static String getRegisterInfo(Context context) {
		return context.getApplicationContext()
				.getSharedPreferences(XGPushManager.PREFS, Context.MODE_PRIVATE)
				.getString("token", null);
	}
}
