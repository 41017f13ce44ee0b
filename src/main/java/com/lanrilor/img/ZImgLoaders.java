/*
 * Loads images into ImageViews in three tiers: a shared memory cache, then a file in the cache
 * directory named by the key's MD5, then a download that treats the key as a URL. with() wraps a
 * Context and prepare() returns an ImgRequest whose setters chain before start(). start must run
 * on the main thread, because it touches the view and the view map. Disk and network work runs on
 * a pool of three threads, and the decoded bitmap is posted back to the main looper.
 */
package com.lanrilor.img;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.lanrilor.util.DeviceInfoUtils;
import com.lanrilor.util.MD5Utils;

/**
 * 图片加载：内存，再磁盘文件 getImgCacheDir() + MD5(key)，再网络
 */
public class ZImgLoaders
{
	/**
	 * Static, so every loader shares it. It is capped at an eighth of the VM's maximum heap and
	 * measured in bytes by sizeOf. Example: a 100x50 ARGB_8888 bitmap counts 400 * 50 = 20000
	 * bytes.
	 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8))
	{
		@Override
		protected int sizeOf(String key, Bitmap value)
		{
			return value.getRowBytes() * value.getHeight();
		}
	};

	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	/**
	 * 每个 ImageView 最后一次要显示的 key，只在主线程读写，复用的视图不会收到旧图
	 */
	private static final Map<ImageView, String> viewKeys = new WeakHashMap<ImageView, String>();

	private Context context;

	private ZImgLoaders(Context context)
	{
		this.context = context;
	}

	public static ZImgLoaders with(Context context)
	{
		return new ZImgLoaders(context);
	}

	public ImgRequest prepare()
	{
		return new ImgRequest();
	}

	/**
	 * 图片缓存目录，以分隔符结尾
	 */
	public String getImgCacheDir()
	{
		// The external cache is tried only while storage is mounted; the internal cache is used
		// when external storage is unmounted or returns null.
		File dir = null;
		if (DeviceInfoUtils.ExistSDCard())
		{
			dir = context.getExternalCacheDir();
		}
		if (dir == null)
		{
			dir = context.getCacheDir();
		}
		return dir.getAbsolutePath() + File.separator;
	}

	/**
	 * 把图片以 JPEG 存为 getImgCacheDir() + MD5(key)，inMemory 时也放进内存缓存
	 */
	public void writeImgToSDCard(String key, Bitmap bitmap, boolean inMemory, int quality)
	{
		if (inMemory)
		{
			memoryCache.put(key, bitmap);
		}
		try (OutputStream out = new FileOutputStream(getImgCacheDir() + MD5Utils.getMD5(key)))
		{
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public class ImgRequest
	{
		private int width;

		private int height;

		private int placeHoldResId;

		private String key;

		private ImageView imageView;

		public ImgRequest reSize(int width, int height)
		{
			this.width = width;
			this.height = height;
			return this;
		}

		public ImgRequest placeHoldImg(int resId)
		{
			this.placeHoldResId = resId;
			return this;
		}

		public ImgRequest load(String key)
		{
			this.key = key;
			return this;
		}

		public ImgRequest into(ImageView imageView)
		{
			this.imageView = imageView;
			return this;
		}

		public void start()
		{
			// Recorded before any early return, so a background load still pending for an earlier
			// key on this reused view finds a different key and is dropped when it posts back.
			viewKeys.put(imageView, key);
			Bitmap cached = memoryCache.get(key);
			if (cached != null)
			{
				imageView.setImageBitmap(cached);
				return;
			}
			if (placeHoldResId != 0)
			{
				imageView.setImageResource(placeHoldResId);
			}
			final File file = new File(getImgCacheDir() + MD5Utils.getMD5(key));
			final Handler handler = new Handler(Looper.getMainLooper());
			executor.execute(new Runnable()
			{
				@Override
				public void run()
				{
					// A file that already exists is taken as complete, because download writes to
					// a .tmp file and renames it only after the copy finishes.
					if (!file.exists())
					{
						download(file);
					}
					final Bitmap bitmap = decode(file.getAbsolutePath());
					// Null when the download failed or the file does not decode; the placeholder,
					// if one was set, stays in the view.
					if (bitmap == null)
					{
						return;
					}
					memoryCache.put(key, bitmap);
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							if (key.equals(viewKeys.get(imageView)))
							{
								imageView.setImageBitmap(bitmap);
							}
						}
					});
				}
			});
		}

		/**
		 * 把 key 当作地址下载到 file，失败时不留文件
		 */
		private void download(File file)
		{
			File temp = new File(file.getAbsolutePath() + ".tmp");
			try
			{
				HttpURLConnection conn = (HttpURLConnection) new URL(key).openConnection();
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				{
					conn.disconnect();
					return;
				}
				try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(temp))
				{
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1)
					{
						out.write(buffer, 0, len);
					}
				}
				conn.disconnect();
				temp.renameTo(file);
			}
			catch (IOException e)
			{
				temp.delete();
			}
		}

		private Bitmap decode(String path)
		{
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// If no size is set, or either side is zero, the full-size image is decoded.
			if (width > 0 && height > 0)
			{
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, opts);
				int sampleSize = 1;
				// Doubles the sample size while the image, halved once more, still covers the
				// requested size on both sides. Example: 1000x800 requested at 200x200 goes
				// 500x400 (2), then 250x200 (4), then 125x100 fails, so it decodes at 250x200.
				while (opts.outWidth / (sampleSize * 2) >= width && opts.outHeight / (sampleSize * 2) >= height)
				{
					sampleSize *= 2;
				}
				opts.inJustDecodeBounds = false;
				opts.inSampleSize = sampleSize;
			}
			return BitmapFactory.decodeFile(path, opts);
		}
	}
}
