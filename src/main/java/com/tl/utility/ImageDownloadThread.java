/*
 * Loads remote images into ImageViews off the UI thread, backed by an in-memory LruCache shared by
 * all callers. LoadImage tags the view with its URL, serves a cache hit at once, and otherwise
 * queues a request in the shared downloads list and starts one worker thread if none is running.
 * The worker takes requests in order, drops those whose view now carries another URL, fetches the
 * bytes through Utils.GetUrlByte, decodes them downsampled, caches the bitmap and posts an
 * ImageRunnable through handler to set it. Because a no-argument Handler binds to the looper of
 * the thread that creates it, getInstance should first be called on the UI thread.
 */
package com.tl.utility;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.ImageView;

import com.tl.tianli100.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

// 这是一个下载大图的进程,用来请求远程图片
@SuppressLint("NewApi")
public class ImageDownloadThread {
	static ImageDownloadThread sm_imageDownloadThread;

	Handler handler = new Handler();
	LruCache<String, Bitmap> mMemoryCache = null;
	Thread sm_tread = null;
	/**
	 * Pending requests, each a map with the keys url, v, width and height. Every access holds the
	 * list's own lock.
	 */
	ArrayList<HashMap<String, Object>> downloads = new ArrayList<>();

	private ImageDownloadThread() {

	}

	public static ImageDownloadThread getInstance() {
		if (sm_imageDownloadThread == null) {
			sm_imageDownloadThread = new ImageDownloadThread();
		}
		return sm_imageDownloadThread;
	}

	public void ClearCacheImage() {
		if (mMemoryCache != null) {
			mMemoryCache.evictAll();
		}
	}

	@SuppressLint("NewApi")
	public void LoadImage(String url, ImageView v, int width, int height) {
		if (url == null || url.length() == 0 || v == null) {
			return;
		}
		Log.v("LoadImage", width + "  " + url);

		// The tag records the newest URL asked for this view; both the worker and ImageRunnable
		// compare against it, so a recycled view never receives an older image.
		v.setTag(R.id.tag_image_download, url);
		if (mMemoryCache == null) {
			// Get the maximum available memory in KB
			final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
			// Cache size is 1/32 of the maximum memory value, capped
			final int cacheSize = maxMemory / 32 > 1024 * 1024 * 4 ? 1024 * 1024 * 4
					: maxMemory / 32;

			mMemoryCache = new LruCache<String, Bitmap>(cacheSize);
		}

		if (mMemoryCache.get(url) != null) {
			v.setImageBitmap(mMemoryCache.get(url));
		} else {
			// Clears the old picture so a reused view shows nothing while its new image is
			// pending.
			v.setImageBitmap(null);
			System.out.println("LruCache 中没有");
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("url", url);
			hashMap.put("v", v);
			hashMap.put("width", width);
			hashMap.put("height", height);
			synchronized (downloads) {
				downloads.add(hashMap);
			}
		}

		// Only one worker runs at a time; it empties the queue and then exits, so later requests
		// start a new one.
		if (sm_tread == null) {
			sm_tread = new Thread(new Runnable() {
				@Override
				public void run() {
					while (true) {
						HashMap<String, Object> oneDownload;
						synchronized (downloads) {
							// Seen empty and cleared under the lock LoadImage adds under, so a request
							// queued after this finds no worker and starts one.
							if (downloads.size() == 0) {
								sm_tread = null;
								break;
							}
							oneDownload = downloads.remove(0);
						}

						String url = (String) oneDownload.get("url");
						ImageView v = (ImageView) oneDownload.get("v");
						int width = (Integer) oneDownload.get("width");
						int height = (Integer) oneDownload.get("height");
						Log.v("downloads", url);
						// Skips requests whose view has since been bound to another URL, which
						// saves the download.
						if (!(url.equals(v
								.getTag(R.id.tag_image_download)))) {
							continue;
						}
						Bitmap bmp = null;
						if (mMemoryCache.get(url) != null) {
							bmp = mMemoryCache.get(url);
						} else {
							System.out.println("重新下载图片");
							byte[] imageBytes = Utils.GetUrlByte(url);

							// A failed fetch returns null here, and the request is then dropped
							// without touching the view.
							if (imageBytes != null) {
								Log.v("bytes", imageBytes.length / 1000 + "kb");
								InputStream is = new ByteArrayInputStream(imageBytes);
								BitmapFactory.Options options = new BitmapFactory.Options();
								options.inJustDecodeBounds = true;
								BitmapFactory.decodeStream(is, null, options);
								int inSampleSize = Utils.calculateInSampleSize(
										options, width, height);
								System.out.println("inSampleSize=="
										+ inSampleSize);
								try {
									is.close();
								} catch (IOException e2) {
									e2.printStackTrace();
								}
								// This caps the encoded bytes per sample step at 100000. For
								// example, 500000 bytes with inSampleSize 2 gives 250000, so
								// inSampleSize becomes 5.
								if (imageBytes.length / inSampleSize > 100000) {
									inSampleSize = imageBytes.length / 100000;
								}

								InputStream is1 = new ByteArrayInputStream(imageBytes);
								BitmapFactory.Options options1 = new BitmapFactory.Options();
								options1.inSampleSize = inSampleSize;
								Log.v("real bytes", imageBytes.length / 1000
										/ inSampleSize + "kb");
								try {
									bmp = BitmapFactory.decodeStream(is1, null,
											options1);
									if (bmp != null) {
										System.out.println("下载下来的图片**" + bmp
												+ "宽  " + bmp.getWidth() + "高  "
												+ bmp.getHeight());
									}
								} catch (OutOfMemoryError e) {
									bmp = null;
								}

								try {
									is1.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
						if (bmp != null) {
							Log.v("bmp", url);
							mMemoryCache.trimToSize(5);
							mMemoryCache.put(url, bmp);
							ImageRunnable imageRunnable = new ImageRunnable();
							imageRunnable.bitmap = bmp;
							imageRunnable.url = url;
							imageRunnable.imageView = v;
							// The view is set on the handler's thread, and ImageRunnable checks
							// the tag again there, because the view may have been rebound during
							// decoding.
							handler.post(imageRunnable);
						}
					}
				}
			});
			sm_tread.start();
		}
	}

	class ImageRunnable implements Runnable {
		Bitmap bitmap;
		String url;
		ImageView imageView;

		@SuppressLint("NewApi")
		@Override
		public void run() {
			Log.v("ImageRunnable", url);
			if (bitmap != null) {
				if (url.equals(imageView
						.getTag(R.id.tag_image_download))) {
					System.out.println("设置上");
					imageView.setImageBitmap(bitmap);
					Log.v("imageView", url);
				}
				imageView = null;
				bitmap = null;
			}
		}
	}

}
