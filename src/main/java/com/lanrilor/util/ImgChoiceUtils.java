/*
 * Singleton that shows a bottom popup offering camera, gallery or cancel. It starts the chosen
 * system activity from a headless ResultFragment added to the caller's activity and turns the
 * returned data into file paths for the listener. Settings and the pending camera path live on the
 * one instance, so only one choice runs at a time, and a listener must be set before doChoiceImg.
 * The fragment's onActivityResult calls back into the instance through getInstance.
 */
package com.lanrilor.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lanrilor.framework.R;
import com.lanrilor.img.ZImgLoaders;

/**
 * 拍照或从相册选图。结果经一个不带界面的 Fragment 回来，调用方不必转发 onActivityResult
 */
public class ImgChoiceUtils
{
	private static final int CAMERA_CODE = 1;

	private static final int GALLERY_CODE = 2;

	private static final String FRAGMENT_TAG = "ImgChoiceUtils";

	/**
	 * Upper bound on the paths returned from a multi-select gallery result; a value above 1 also
	 * asks the gallery to allow multiple picks.
	 */
	private int imgChoiceCount = 1;

	private ImgChoiceListener imgChoiceListener;

	/**
	 * Set when the camera is launched and read back on its result, because a camera given
	 * EXTRA_OUTPUT writes the photo to that file rather than returning it.
	 */
	private String cameraPath;

	private ImgChoiceUtils()
	{
	}

	public static ImgChoiceUtils getInstance()
	{
		return Hold.instance;
	}

	public ImgChoiceUtils setImgChoiceCount(int count)
	{
		this.imgChoiceCount = count;
		return this;
	}

	public ImgChoiceUtils setImgChoiceListener(ImgChoiceListener listener)
	{
		this.imgChoiceListener = listener;
		return this;
	}

	/**
	 * 在 anchor 所在窗口底部弹出拍照、相册、取消
	 */
	public void doChoiceImg(final Activity activity, View anchor)
	{
		View view = activity.getLayoutInflater().inflate(R.layout.img_choice_type_pop, null);
		final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		view.findViewById(R.id.item_popupwindows_camera).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				popupWindow.dismiss();
				// Named by the current time in milliseconds inside the image cache directory, so
				// each shot gets a new file.
				File file = new File(ZImgLoaders.with(activity).getImgCacheDir() + System.currentTimeMillis() + ".jpg");
				cameraPath = file.getAbsolutePath();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				startForResult(activity, intent, CAMERA_CODE);
			}
		});
		view.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				popupWindow.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				if (imgChoiceCount > 1)
				{
					intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
				}
				startForResult(activity, intent, GALLERY_CODE);
			}
		});
		view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				popupWindow.dismiss();
				imgChoiceListener.cancel();
			}
		});
		popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	private void startForResult(Activity activity, Intent intent, int requestCode)
	{
		FragmentManager manager = activity.getFragmentManager();
		Fragment fragment = manager.findFragmentByTag(FRAGMENT_TAG);
		// Reuses the fragment added by an earlier call. executePendingTransactions attaches a new
		// fragment at once, because startActivityForResult needs it attached to the activity.
		if (fragment == null)
		{
			fragment = new ResultFragment();
			manager.beginTransaction().add(fragment, FRAGMENT_TAG).commit();
			manager.executePendingTransactions();
		}
		fragment.startActivityForResult(intent, requestCode);
	}

	private void onResult(Activity activity, int requestCode, int resultCode, Intent data)
	{
		// Any result other than OK, including the user backing out, goes to cancel.
		if (resultCode != Activity.RESULT_OK)
		{
			imgChoiceListener.cancel();
			return;
		}
		List<String> paths = new ArrayList<String>();
		if (requestCode == CAMERA_CODE)
		{
			paths.add(cameraPath);
		}
		else if (data.getClipData() != null)
		{
			ClipData clipData = data.getClipData();
			// Stops at imgChoiceCount even if more images were picked. Example: with a count of 3
			// and 5 picked, the first 3 are returned.
			for (int i = 0; i < clipData.getItemCount() && i < imgChoiceCount; i++)
			{
				paths.add(getPath(activity, clipData.getItemAt(i).getUri()));
			}
		}
		else
		{
			paths.add(getPath(activity, data.getData()));
		}
		imgChoiceListener.imgChoiced(paths);
	}

	/**
	 * file: 地址直接取路径，相册的 content: 地址查 MediaStore 的 DATA 列
	 */
	private String getPath(Activity activity, Uri uri)
	{
		if ("file".equals(uri.getScheme()))
		{
			return uri.getPath();
		}
		Cursor cursor = activity.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
				null, null, null);
		cursor.moveToFirst();
		String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
		cursor.close();
		return path;
	}

	public interface ImgChoiceListener
	{
		void imgChoiced(List<String> imgs);

		void cancel();
	}

	/**
	 * 代 Activity 接收拍照、相册的结果
	 */
	public static class ResultFragment extends Fragment
	{
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			// getActivity returns the activity the fragment was added to, which the content
			// resolver query needs.
			getInstance().onResult(getActivity(), requestCode, resultCode, data);
		}
	}

	/**
	 * Holder class loaded on the first getInstance call, so the JVM's class initialisation creates
	 * the single instance lazily and only once.
	 */
	private static class Hold
	{
		private static final ImgChoiceUtils instance = new ImgChoiceUtils();
	}
}
