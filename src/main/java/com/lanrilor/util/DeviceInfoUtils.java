/*
 * Reports whether external storage is mounted with read-write access; ZImgLoaders uses this to
 * choose its cache directory.
 */
package com.lanrilor.util;

import android.os.Environment;

/**
 * 设备信息
 */
public class DeviceInfoUtils
{
	/**
	 * SD 卡是否已挂载
	 */
	public static boolean ExistSDCard()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
