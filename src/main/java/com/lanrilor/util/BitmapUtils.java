/*
 * Helpers for EXIF-based rotation: read the stored orientation as degrees, then rotate a bitmap by
 * that angle into a new bitmap.
 */
package com.lanrilor.util;

import java.io.IOException;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

/**
 * 图片处理
 */
public class BitmapUtils
{
	/**
	 * 读取图片 EXIF 中的旋转角度，读不到时为 0
	 */
	public static int readPictureDegree(String path)
	{
		int orientation;
		try
		{
			orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
		}
		catch (IOException e)
		{
			return 0;
		}
		// Flipped and transposed orientations fall through to default and give 0.
		switch (orientation)
		{
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
		}
	}

	/**
	 * 把图片顺时针旋转 degree 度
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degree)
	{
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// The true flag applies filtering while transforming; for 90 or 270 degrees the result's
		// width and height are swapped.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
