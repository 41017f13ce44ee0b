/*
 * Lets ImageView draw its picture into an offscreen bitmap the size of the view. It then paints a
 * centred circle of that bitmap through a shader, with a radius of half the shorter side.
 */
package com.lanrilor.custom.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its picture inside a circle.
 */
public class RoundImageView extends ImageView
{

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Skips drawing with no picture or no size, since a zero-size bitmap cannot be created.
		if (getDrawable() == null || getWidth() == 0 || getHeight() == 0)
		{
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		super.onDraw(new Canvas(bitmap));
		mPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, mPaint);
	}
}
