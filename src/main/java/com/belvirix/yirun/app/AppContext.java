/*
 * Keeps the signed-in user for the whole app. On start it restores the user from the "user"
 * preferences file and then registers for push: bound to the user's mobile number when a user was
 * restored, and without an account otherwise. loginInfo and modifyInfo replace the in-memory user
 * and rewrite the stored JSON, while logout wipes both and drops the push binding. Each push
 * registration reports its outcome as text in a Message sent to HandlerExtension, which holds the
 * application only through a weak reference.
 */
package com.belvirix.yirun.app;

import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.belvirix.yirun.bean.LoginUser;
import com.qq.xg.dlife.receiver.MsgReceiver;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.cache.CacheManager;
import com.lanrilor.app.ZDevAppContext;
import com.lanrilor.util.BeanUtils;
import com.lanrilor.util.StringUtils;

import java.lang.ref.WeakReference;

public class AppContext extends ZDevAppContext {

	public boolean accountChanged = false;
	// 使用者信息
	public LoginUser user = null;

	// 信鸽推送
	private MsgReceiver updateListViewReceiver;

	/**
	 * initUserInfo has to run before initXinge, because initXinge chooses the account-bound or the
	 * anonymous registration by whether user is already set.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// 初始化用户
		initUserInfo();
		// 初始化信鸽推送
		initXinge();
	}

	/**
	 * 初始化用户信息
	 */
	private void initUserInfo() {
		// Reads the JSON that loginInfo or modifyInfo wrote. The null default covers a first run
		// or a start after logout, and user then stays null.
		String userStr = this.getSharedPreferences("user", MODE_PRIVATE)
				.getString("user", null);
		if (!StringUtils.isEmpty(userStr)) {
			this.user = BeanUtils.json2Bean(userStr, LoginUser.class);
		}
	}

	/**
	 * 记录登陆之后的用户信息
	 */
	public void loginInfo(LoginUser user) {
		// A null argument is ignored, so the previous user, its push binding and its stored copy
		// stay as they were.
		if (user != null) {
			this.user = user;
			System.out.println("the mobileNO:" + this.user.mobileNo);
			// 信鸽推送，取消绑定账号
			XGPushManager.unregisterPush(this);
			// 信鸽推送，绑定账号
			Handler handler = new HandlerExtension(this);
			// Each registration has its own message: a Message can be sent only once, and another
			// registration's callback may still be pending.
			final Message pushMessage = handler.obtainMessage();
			// Registers under the user's mobile number. The outcome is reported only through the
			// callback, not by this call.
			XGPushManager.registerPush(getApplicationContext(),
					this.user.mobileNo, new XGIOperateCallback() {
						// On success, the token text goes to the handler first, then
						// CacheManager.getRegisterInfo is called with the application context.
						@Override
						public void onSuccess(Object data, int flag) {
							pushMessage.obj = "+++ register push sucess. token:"
									+ data;
							pushMessage.sendToTarget();
							// 获取token
							CacheManager.getRegisterInfo(getApplicationContext());
						}

						// On failure, the message carries the data, the error code and the
						// library's text so the cause can be seen.
						@Override
						public void onFail(Object data, int errCode, String msg) {
							pushMessage.obj = "+++ register push fail. token:"
									+ data + ", errCode:" + errCode + ",msg:"
									+ msg;
							pushMessage.sendToTarget();
						}
					});
			// 信息保存到本地
			SharedPreferences shared = this.getSharedPreferences("user",
					MODE_PRIVATE);
			// clear() before put drops any other keys in the "user" file, so it holds only the
			// latest user JSON. commit() writes synchronously, so the data is stored before this
			// method returns.
			shared.edit().clear()
					.putString("user", BeanUtils.bean2Json(this.user)).commit();
		}
	}

	/**
	 * 修改用户信息之后的存储
	 */
	public void modifyInfo(LoginUser user) {
		// As in loginInfo, a null argument changes nothing.
		if (user != null) {
			// Unlike loginInfo, the push binding is not touched here, so a changed mobileNo is not
			// registered until the next loginInfo or app start.
			this.user = user;
			// 信息保存到本地
			SharedPreferences shared = this.getSharedPreferences("user",
					MODE_PRIVATE);
			shared.edit().clear()
					.putString("user", BeanUtils.bean2Json(this.user)).commit();
		}
	}

	/**
	 * 退出时清除用户信息
	 */
	public void logout() {
		// When nobody is signed in this does nothing, so a second logout call has no effect.
		if (this.user != null) {
			SharedPreferences shared = this.getSharedPreferences("user",
					MODE_PRIVATE);
			// Clearing removes the "user" key, so initUserInfo on the next start finds null and
			// leaves user unset.
			shared.edit().clear().commit();
			this.user = null;
			// 信鸽推送，取消绑定账号
			XGPushManager.unregisterPush(this);
		}
	}

	/**
	 * 初始化信鸽推送
	 */
	public void initXinge() {
		XGPushConfig.enableDebug(this, true);

		// The receiver listens for the UPDATE_LISTVIEW action, and it is registered on the
		// application context at start rather than on any activity.
		updateListViewReceiver = new MsgReceiver();
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("com.qq.xgdemo.activity.UPDATE_LISTVIEW");
		registerReceiver(updateListViewReceiver, intentfilter);
		// Only one of the two branches below runs, so this single message serves the one
		// registration made here.
		Handler handler = new HandlerExtension(this);
		final Message pushMessage = handler.obtainMessage();
		// A restored user registers under its mobile number, as loginInfo does.
		if (this.user != null) {
			XGPushManager.registerPush(getApplicationContext(),
					this.user.mobileNo, new XGIOperateCallback() {
						@Override
						public void onSuccess(Object data, int flag) {
							pushMessage.obj = "+++ register push sucess. token:"
									+ data;
							pushMessage.sendToTarget();
							// 获取token
							CacheManager.getRegisterInfo(getApplicationContext());
						}

						@Override
						public void onFail(Object data, int errCode, String msg) {
							pushMessage.obj = "+++ register push fail. token:"
									+ data + ", errCode:" + errCode + ",msg:"
									+ msg;
							pushMessage.sendToTarget();
						}
					});
		} else {
			// With no user, the device registers without an account; a later loginInfo registers
			// again with one.
			XGPushManager.registerPush(getApplicationContext(),
					new XGIOperateCallback() {
						@Override
						public void onSuccess(Object data, int flag) {
							pushMessage.obj = "+++ register push sucess. token:"
									+ data;
							pushMessage.sendToTarget();
							// 获取token
							CacheManager.getRegisterInfo(getApplicationContext());
						}

						@Override
						public void onFail(Object data, int errCode, String msg) {
							pushMessage.obj = "+++ register push fail. token:"
									+ data + ", errCode:" + errCode + ",msg:"
									+ msg;
							pushMessage.sendToTarget();
						}
					});
		}
	}

	/**
	 * 消息处理
	 */
	private static class HandlerExtension extends Handler {
		/**
		 * Kept as a weak reference so that a pending message does not keep the application object
		 * reachable.
		 */
		WeakReference<AppContext> mAppContext;

		HandlerExtension(AppContext appContext) {
			mAppContext = new WeakReference<AppContext>(appContext);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			AppContext appContext = mAppContext.get();
			if (appContext == null) {
				appContext = new AppContext();
			}
		}
	}
}
