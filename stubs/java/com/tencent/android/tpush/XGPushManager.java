// Stand-in for the push service's SDK (XG push), which can't be had here. Only what the app calls.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

/**
 * Registration with the push service. The device token is made once and kept for the install in
 * the preferences file {@link #PREFS}; registering answers the callback with it right away, on the
 * caller's thread.
 */
public class XGPushManager {

	/** Preferences file holding the stand-in's state: "token" and the bound "account". */
	public static final String PREFS = "xg_push_standin";

	/** Registers the device without an account. */
	public static void registerPush(Context context, XGIOperateCallback callback) {
		register(context, null, callback);
	}

	/** Registers the device and binds it to account. */
	public static void registerPush(Context context, String account, XGIOperateCallback callback) {
		register(context, account, callback);
	}

	/** Ends the registration: the bound account is dropped, the device token stays. */
	public static void unregisterPush(Context context) {
		prefs(context).edit().remove("account").commit();
		if (XGPushConfig.debug) {
			Log.d("XGPush", "unregistered");
		}
	}

	private static void register(Context context, String account, XGIOperateCallback callback) {
		String token = token(context);
		SharedPreferences.Editor editor = prefs(context).edit();
		if (account == null) {
			editor.remove("account");
		} else {
			editor.putString("account", account);
		}
		editor.commit();
		if (XGPushConfig.debug) {
			Log.d("XGPush", "registered token " + token + (account == null ? "" : " account " + account));
		}
		// This stub answers at once, but the SDK answers after the push server replies.
		if (callback != null) {
			callback.onSuccess(token, 0);
		}
	}

	/** The install's device token, made on first use. */
	static synchronized String token(Context context) {
		SharedPreferences prefs = prefs(context);
		String token = prefs.getString("token", null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("token", token).commit();
		}
		return token;
	}

	static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
