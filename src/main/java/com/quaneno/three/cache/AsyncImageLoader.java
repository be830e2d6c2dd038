/*
 * Loads images in three tiers. It first checks a memory cache sized at one eighth of the heap,
 * then a disk file named by the md5 of the URL, then downloads over HTTP. Misses go to a pool of
 * three threads, which decode the image scaled down toward the requested size, cache it in memory
 * and post it back to the main thread. There the bitmap goes only to the view under parent whose
 * tag equals the URL. Callers must therefore tag their ImageView with the URL before calling.
 */
package com.quaneno.three.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.quaneno.three.cache.memory.LruMemoryCache;
import com.quaneno.three.cache.memory.MenoryCacheAware;
import com.quaneno.three.util.CommonUtil;
import com.quaneno.three.util.FileKit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步图片加载：内存缓存 -> 磁盘缓存 -> 网络下载
 */
public class AsyncImageLoader {

	private static AsyncImageLoader instance;

	private final MenoryCacheAware<String, Bitmap> memoryCache;
	private final File cacheDir;
	/**
	 * At most three downloads or decodes run at once; further requests queue in arrival order.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	/**
	 * Bound to the main looper so that views are only touched on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private AsyncImageLoader(Context context) {
		// The budget is in bytes because LruMemoryCache sizes entries by byte count. For example,
		// a 64 MB heap limit gives an 8 MB cache.
		memoryCache = new LruMemoryCache((int) (Runtime.getRuntime().maxMemory() / 8));
		cacheDir = new File(FileKit.getDiskCacheDir(context), "images");
		cacheDir.mkdirs();
	}

	public static synchronized AsyncImageLoader getInstance(Context context) {
		if (instance == null) {
			// Keeps the application context, so an Activity passed in is not held by the
			// singleton. Later calls ignore their context argument.
			instance = new AsyncImageLoader(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 加载图片，加载完成后设置到parent下tag仍为url的ImageView上
	 */
	public void loadBitmaps(final View parent, ImageView imageView, final String url, final int reqWidth, final int reqHeight) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// A memory hit is set at once on the given imageView, on the calling thread. An empty or
		// null URL has already returned without touching the view.
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Runs on a pool thread, so the disk read, any download and the decode all stay
				// off the main thread.
				final Bitmap bitmap = loadBitmap(url, reqWidth, reqHeight);
				if (bitmap == null) {
					// A failed download or decode leaves the view as it was; nothing is cached and
					// the next call tries again.
					return;
				}
				memoryCache.put(url, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The view is looked up by tag rather than taken from imageView. A
						// recycled row whose tag now holds another URL is not found, so it never
						// receives this bitmap.
						View view = parent.findViewWithTag(url);
						if (view instanceof ImageView) {
							((ImageView) view).setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap loadBitmap(String url, int reqWidth, int reqHeight) {
		// An existing file counts as a complete image. download only creates this name through an
		// atomic rename, so a partial download never appears under it.
		File file = new File(cacheDir, CommonUtil.md5(url));
		if (!file.exists() && !download(url, file)) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the dimensions, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		int inSampleSize = 1;
		// Doubles the sample size while both halved sides stay at or above the request. For
		// example, 1000x800 with a request of 200x200 gives 2, then 4, then stops because 1000/8 =
		// 125 < 200. The image is decoded at 250x200.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}

	private boolean download(String url, File file) {
		// Writes to a .tmp sibling and renames it only after the stream ends, so a broken transfer
		// cannot leave a truncated image under the final name.
		File tmp = new File(file.getPath() + ".tmp");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// Any status other than 200, redirects included, counts as failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return false;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			conn.disconnect();
			return tmp.renameTo(file);
		} catch (Exception e) {
			// Any exception removes the partial .tmp file.
			tmp.delete();
			return false;
		}
	}

	/** 磁盘缓存的字节数 */
	public long getCacheSize() {
		long size = 0;
		// listFiles returns null when the directory is missing or unreadable; the size is then 0.
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				size += file.length();
			}
		}
		return size;
	}

	/** 清空内存和磁盘缓存 */
	public void clearCache() {
		// Clears memory first, so a bitmap already evicted from memory is not served again before
		// its file is deleted.
		memoryCache.clear();
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
