/*
 * Builds short toasts from one of two layouts: plain text, or text with an icon. The three
 * factories pass a layout and an icon resource to make. make sets the text, sets the icon only
 * when one is given, and attaches the view to a new toast that is left unshown for the caller.
 */
package com.lanrilor.custom.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrilor.framework.R;

/**
 * 自定义提示：普通、成功、失败三种。文字都在 id 为 toast_message 的 TextView 中
 */
public class NewDataToast extends Toast
{
	public NewDataToast(Context context)
	{
		super(context);
	}

	public static NewDataToast makeText(Context context, CharSequence text)
	{
		return make(context, text, R.layout.toast_message, 0);
	}

	public static NewDataToast makeSuccessText(Context context, CharSequence text)
	{
		return make(context, text, R.layout.toast_img_message, R.drawable.toast_success);
	}

	public static NewDataToast makeErrorText(Context context, CharSequence text)
	{
		return make(context, text, R.layout.toast_img_message, R.drawable.toast_error);
	}

	private static NewDataToast make(Context context, CharSequence text, int layoutId, int imgId)
	{
		View view = LayoutInflater.from(context).inflate(layoutId, null);
		((TextView) view.findViewById(R.id.toast_message)).setText(text);
		// Zero means no icon, so the plain layout needs no toast_img view.
		if (imgId != 0)
		{
			((ImageView) view.findViewById(R.id.toast_img)).setImageResource(imgId);
		}
		NewDataToast toast = new NewDataToast(context);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_SHORT);
		return toast;
	}
}
