/*
 * Receives text messages from the push SDK and turns each one into a system notification.
 * onTextMessage reads the custom content as JSON to pick an optional detail screen.
 * showDefaultNotification then builds a notification whose tap restarts MainActivity and, when a
 * detail intent exists, opens that screen on top of it. Every other callback is left empty.
 */
package com.qq.xg.dlife.receiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.belvirix.yirun.R;
import com.belvirix.yirun.activity.MainActivity;
import com.belvirix.yirun.activity.OnlineBuyActivity;
import com.belvirix.yirun.activity.WelcomeActivity;
import com.belvirix.yirun.net.service.BLConstant;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.lanrilor.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class MessageReceiver extends XGPushBaseReceiver {
	
	String value;
	
	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
	}

	@Override
	public void onNotifactionClickedResult(Context context, XGPushClickedResult clickedResult) {
		
	}

	@Override
	public void onNotifactionShowedResult(Context context, XGPushShowedResult showedResult) {

	}

	@Override
	public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult registerResult) {
	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		Log.i("TAG", "message");
		// A null context or message ends handling before any notification is shown.
		if (context == null || message == null) {
			return;
		}
		String customContent = message.getCustomContent();
		System.out.println("pl:"+customContent);
		JSONObject obj;
		Intent intent = null;
		// With empty custom content no JSON is parsed and intent stays null, so a tap opens only
		// MainActivity.
		if(!StringUtils.isEmpty(customContent)){
			try {
				obj = new JSONObject(customContent);
				// getString throws JSONException when "type" is missing, which lands in the catch
				// below. Any type other than "notice" leaves intent null.
				if(obj.getString("type").equals("notice")){//通知
					intent = new Intent(context, OnlineBuyActivity.class);
					intent.putExtra("head_name", "详情");
					// The url is relative, so "a/b.htm" becomes httpPrefix plus "a/b.htm". If
					// "url" is absent, the catch replaces the intent already built with the
					// WelcomeActivity one.
					intent.putExtra("url", BLConstant.httpPrefix+obj.getString("url"));
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				// Malformed content still produces a notification, pointing at WelcomeActivity.
				intent = new Intent(context, WelcomeActivity.class);
			}
		}

		String title = message.getTitle();
		String content = message.getContent();
		showDefaultNotification(context,title, content,intent);
	}

	@Override
	public void onUnregisterResult(Context context, int errorCode) {
	}
	

	@SuppressLint("NewApi")
	private void showDefaultNotification(Context context, String title,String message, Intent intent) {   
        Intent main = Intent.makeRestartActivityTask(new ComponentName(context, MainActivity.class));
        // The main task intent comes first, so the detail screen opens above MainActivity in a
        // fresh task and back returns there.
        Intent[] intents = intent == null ? new Intent[] { main } : new Intent[] { main, intent };
		Notification.Builder builder = new Notification.Builder(context);   
        // Request code 10 with FLAG_CANCEL_CURRENT cancels the earlier pending intent for this
        // code, so only the newest notification's intents stay live.
        PendingIntent pendingIntent=PendingIntent.getActivities(context, 10, intents, PendingIntent.FLAG_CANCEL_CURRENT);   
        builder.setContentIntent(pendingIntent)   
               .setSmallIcon(R.drawable.ic_launcher)   
               .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))   
               .setTicker(title)   
               .setContentTitle(title)   
               .setContentText(message)   
               .setWhen(System.currentTimeMillis())  
               .setAutoCancel(true);   
         
        Notification mNotification = builder.getNotification();   
 
        mNotification.defaults = Notification.DEFAULT_SOUND;
        mNotification.defaults |= Notification.DEFAULT_VIBRATE;  
        NotificationManager notificationManager = (NotificationManager) context   
                .getSystemService(Context.NOTIFICATION_SERVICE);   
        // A fixed id makes each new message replace the previous notification rather than stack.
        int notifyId = 1000;   
        notificationManager.notify(notifyId, mNotification);   
    }   

}
