/*
 * checkVersion fetches version info on a background thread through VersionService. Back on the
 * main thread, it compares the info's version number with the installed versionCode. A newer
 * version opens a dialog whose update button starts download. download streams the file from the
 * info's URL into update.apk in the app's cache directory while updating an ongoing notification.
 * On completion it cancels the notification and, if the download succeeded, opens the package
 * installer.
 */
package com.lanrilor.version;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.lanrilor.bean.VersionInfo;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.framework.R;
import com.lanrilor.util.AsyncExecutor;

/**
 * 检查新版本，下载并安装
 */
public class VersionManager
{
	private static final int NOTIFY_ID = 0x7e51;

	private Context context;

	private VersionManager(Context context)
	{
		this.context = context;
	}

	public static VersionManager with(Context context)
	{
		return new VersionManager(context);
	}

	/**
	 * 有新版本时弹出更新提示；showTip 时已是最新或检查失败也提示
	 */
	public void checkVersion(final String url, final boolean showTip)
	{
		new AsyncExecutor()
		{
			// Field of the anonymous executor, written on the background thread and read in the
			// foreground step; the Message itself carries nothing.
			private VersionInfo info;

			@Override
			public Message doBackgroundTask()
			{
				try
				{
					info = new VersionService().getNewVersionInfo(url);
				}
				catch (NetConnectErrorException e)
				{
					info = null;
				}
				return new Message();
			}

			@Override
			public void doForegroundTask(Message msg)
			{
				// A missing part, or a header state other than "0000", counts as a failed check.
				if (info == null || info.header == null || !"0000".equals(info.header.state) || info.data == null)
				{
					if (showTip)
					{
						NewDataToast.makeText(context, "检查更新失败").show();
					}
					return;
				}
				// Only a strictly greater number prompts; an equal number counts as current.
				if (info.data.version > getVersionCode())
				{
					showUpdateDialog(info.data);
				}
				else if (showTip)
				{
					NewDataToast.makeText(context, "已经是最新版本").show();
				}
			}
		}.execute();
	}

	private int getVersionCode()
	{
		try
		{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// An unknown package yields 0, so any published version looks newer.
			return 0;
		}
	}

	private void showUpdateDialog(final VersionInfo.Data data)
	{
		DialogBuildUtils.with().createHintDialog(context).setTitle("发现新版本")
				.setMessage(data.name + "\n" + data.description).setLeftButton("更新", new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						download(data);
					}
				}).setRigthButton("取消", null).create().show();
	}

	/**
	 * 在通知栏显示进度下载安装包，下载完后打开安装界面
	 */
	private void download(final VersionInfo.Data data)
	{
		final NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		final Notification notification = new Notification(context.getApplicationInfo().icon, "正在下载 " + data.name,
				System.currentTimeMillis());
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notification.contentView = new RemoteViews(context.getPackageName(), R.layout.version_notif);
		notification.contentView.setImageViewResource(R.id.content_view_image, context.getApplicationInfo().icon);
		notification.contentIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);
		notification.contentView.setTextViewText(R.id.content_view_text1, data.name + " 0%");
		notification.contentView.setProgressBar(R.id.content_view_progress, 100, 0, false);
		manager.notify(NOTIFY_ID, notification);
		// External cache first, internal cache when that is null; unlike the image cache, there is
		// no mount check.
		File dir = context.getExternalCacheDir();
		if (dir == null)
		{
			dir = context.getCacheDir();
		}
		final File file = new File(dir, "update.apk");
		new AsyncExecutor()
		{
			@Override
			public Message doBackgroundTask()
			{
				Message msg = new Message();
				try
				{
					HttpURLConnection conn = (HttpURLConnection) new URL(data.fileurl).openConnection();
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
					{
						// -1 when the server sends no length, which keeps the percentage at 0
						// throughout.
						int total = conn.getContentLength();
						try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file))
						{
							byte[] buffer = new byte[8192];
							int done = 0;
							int shown = 0;
							int len;
							while ((len = in.read(buffer)) != -1)
							{
								out.write(buffer, 0, len);
								done += len;
								// The long multiply keeps done * 100 from overflowing int on files
								// over about 21 MB. Example: 5,000,000 of 20,000,000 bytes gives
								// 25.
								int percent = total > 0 ? (int) (done * 100L / total) : 0;
								// Notifies only when the whole percentage changes, so there are at
								// most about 100 updates rather than one per 8 KB read.
								if (percent != shown)
								{
									shown = percent;
									notification.contentView.setTextViewText(R.id.content_view_text1, data.name + " "
											+ percent + "%");
									notification.contentView.setProgressBar(R.id.content_view_progress, 100, percent,
											false);
									manager.notify(NOTIFY_ID, notification);
								}
							}
						}
						// Set only after the copy completes; a non-200 reply leaves what at 0,
						// which the foreground step treats as failure.
						msg.what = 1;
					}
					conn.disconnect();
				}
				catch (IOException e)
				{
					msg.what = 0;
				}
				return msg;
			}

			@Override
			public void doForegroundTask(Message msg)
			{
				manager.cancel(NOTIFY_ID);
				// The notification is cancelled first, whether or not the download worked.
				if (msg.what != 1)
				{
					NewDataToast.makeErrorText(context, "下载失败").show();
					return;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				// NEW_TASK is required because context may not be an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}.execute();
	}
}
