/*
 * Builds two kinds of dialog through chained builders: a progress dialog with one line of text,
 * and a hint dialog with a title, a message and up to two buttons. Each builder inflates its
 * layout, fills in the texts and wraps the view in a title-less Dialog through newDialog. create
 * returns the dialog without showing it.
 */
package com.lanrilor.custom.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lanrilor.framework.R;

/**
 * 对话框构建：加载框与提示框
 */
public class DialogBuildUtils
{
	/**
	 * The instance holds no state; calls on it only hand out new builders.
	 */
	public static DialogBuildUtils with()
	{
		return new DialogBuildUtils();
	}

	public ProgressDialogBuilder createProgressDialog(Context context)
	{
		return new ProgressDialogBuilder(context);
	}

	public HintDialogBuilder createHintDialog(Context context)
	{
		return new HintDialogBuilder(context);
	}

	private static Dialog newDialog(Context context, View view)
	{
		Dialog dialog = new Dialog(context);
		// The title feature must be turned off before setContentView; requesting it after the
		// content is set throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		return dialog;
	}

	/**
	 * 加载框：转圈加一行文字
	 */
	public static class ProgressDialogBuilder
	{
		private final Context context;
		private String message;

		ProgressDialogBuilder(Context context)
		{
			this.context = context;
		}

		public ProgressDialogBuilder setMessage(String message)
		{
			this.message = message;
			return this;
		}

		public Dialog create()
		{
			// A message that was never set stays null, and setText(null) shows empty text.
			View view = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
			((TextView) view.findViewById(R.id.progressHint)).setText(message);
			return newDialog(context, view);
		}
	}

	/**
	 * 提示框：标题、内容、左右两个按钮；按钮先执行其 listener（可为 null），再关闭对话框。
	 * 没有设置的按钮不显示。
	 */
	public static class HintDialogBuilder
	{
		private final Context context;
		private String title;
		private String message;
		private String leftText;
		private String rightText;
		private View.OnClickListener leftListener;
		private View.OnClickListener rightListener;

		HintDialogBuilder(Context context)
		{
			this.context = context;
		}

		public HintDialogBuilder setTitle(String title)
		{
			this.title = title;
			return this;
		}

		public HintDialogBuilder setMessage(String message)
		{
			this.message = message;
			return this;
		}

		/**
		 * Calling again replaces both the text and the listener; a null text hides the button.
		 */
		public HintDialogBuilder setLeftButton(String text, View.OnClickListener listener)
		{
			this.leftText = text;
			this.leftListener = listener;
			return this;
		}

		public HintDialogBuilder setRigthButton(String text, View.OnClickListener listener)
		{
			this.rightText = text;
			this.rightListener = listener;
			return this;
		}

		public Dialog create()
		{
			View view = LayoutInflater.from(context).inflate(R.layout.dialog_alert, null);
			((TextView) view.findViewById(R.id.dialog_title)).setText(title);
			((TextView) view.findViewById(R.id.dialog_message)).setText(message);
			// The dialog is created before the buttons are bound so each button's click handler
			// can dismiss it.
			Dialog dialog = newDialog(context, view);
			bindButton(dialog, (Button) view.findViewById(R.id.left_button), leftText, leftListener);
			bindButton(dialog, (Button) view.findViewById(R.id.right_button), rightText, rightListener);
			return dialog;
		}

		private void bindButton(final Dialog dialog, Button button, String text, final View.OnClickListener listener)
		{
			// Only a null text hides the button; an empty string still shows it, with no label.
			if (text == null)
			{
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (listener != null)
					{
						listener.onClick(v);
					}
					dialog.dismiss();
				}
			});
		}
	}
}
