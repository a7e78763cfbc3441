/*
 * Loads images from URLs into ImageViews through one LruCache shared by the whole process. A cache
 * hit is set on the view directly. A miss clears the view and starts a task that downloads through
 * Utils.GetUrlStream, decodes and caches the bitmap, and then sets it only if the view still asks
 * for the same URL.
 */
package com.tl.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.tl.tianli100.R;

import java.io.InputStream;

public class ImageDownloadTask extends AsyncTask<Object, Object, Bitmap> {
	static final int tag_image_download = R.id.tag_image_download;
	private static LruCache<String, Bitmap> sm_bitmaps = null;

	public static void ClearCacheImage() {
		if (sm_bitmaps != null)
			sm_bitmaps.evictAll();
	}

	public static void LoadImage(String url, ImageView v) {
		// Records the latest URL requested for this view, so onPostExecute can drop a result for a
		// URL the view has since moved away from.
		v.setTag(tag_image_download, url);
		if (sm_bitmaps == null) {
			// Heap limit in KB, e.g. 256 MB gives 262144 KB and a cap of 262144 / 32 = 8192,
			// capped again at 4194304. With no sizeOf override, LruCache counts each bitmap as 1,
			// so this cap is a number of entries.
			final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

			 // Use 1/32 of max memory as image cache
			  int cacheSize = maxMemory / 32;

			 final int maxSize = cacheSize > 1024*1024*4 ? 1024*1024*4 :cacheSize;
			sm_bitmaps = new LruCache<String, Bitmap>(maxSize);
		}

		Bitmap bt = sm_bitmaps.get(url);
		if (bt != null) {
			v.setImageBitmap(sm_bitmaps.get(url));
		} else {
			v.setImageBitmap(null);
			new ImageDownloadTask().execute(url, v);
		}
	}

	private String url;

	@Override
	protected Bitmap doInBackground(Object... arg0) {
		url = (String) arg0[0];
		imageView = (ImageView) arg0[1];
		InputStream in = Utils.GetUrlStream((String) arg0[0]);
		Bitmap bt = BitmapFactory.decodeStream(in);
		// Since each entry counts as 1, this keeps at most the five most recently used bitmaps
		// before the new one is added.
		sm_bitmaps.trimToSize(5);
		if (bt != null)
			sm_bitmaps.put(((String) arg0[0]), bt);
		return bt;
	}

	private ImageView imageView = null;

	@Override
	protected void onPostExecute(Bitmap result) {
		// The tag check compares against the URL recorded under tag_image_download, not the plain
		// tag, so a view reused for another URL keeps its newer image.
		if (imageView != null
				&& url.equals(imageView.getTag(tag_image_download)))
			imageView.setImageBitmap(result);
	}
}
