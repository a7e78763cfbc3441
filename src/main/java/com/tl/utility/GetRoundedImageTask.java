package com.tl.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.ImageView;

import com.tl.tianli100.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Downloads an image, decodes it downsampled, rounds its corners and caches the result by url.
 * This cache is separate from ImageDownloadTask's cache.
 */
public class GetRoundedImageTask extends AsyncTask<Object, Object, Object> {
	static final int tag_image_download = R.id.tag_image_download;
	private static LruCache<String, Bitmap> sm_bitmaps = null;

	public static void ClearCacheImage() {
		if (sm_bitmaps != null)
			sm_bitmaps.evictAll();
	}
	
	public static void LoadImage(String url, ImageView v, int imageWidth) {
		// Sets the keyed tag here; onPostExecute checks the plain tag set below.
		v.setTag(tag_image_download, url);
		if (sm_bitmaps == null) {
			// Get the maximum memory of the APP
			  final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
			 // Use 1/32 of max memory as image cache
			  int cacheSize = maxMemory / 32;

			// maxMemory is in KB, so the cap is 4*1024*1024 of those units.
			final int maxSize = cacheSize > 1024*1024*4 ? 1024*1024*4 :cacheSize;
			sm_bitmaps = new LruCache<String, Bitmap>(maxSize) {
				// Sized in KB like maxSize, so the cap holds bytes rather than a count of bitmaps.
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getByteCount() / 1024;
				}
			};
		}

		Bitmap bt = sm_bitmaps.get(url);
		if (bt != null) {
			// A download still running for the url this view asked for before then no longer matches.
			v.setTag(url);
			v.setImageBitmap(sm_bitmaps.get(url));
		} else {
			v.setImageBitmap(null);
			GetRoundedImageTask task = new GetRoundedImageTask();
			v.setImageBitmap(null);
			// onPostExecute compares this tag, so if a reused view now holds another url, the old
			// result is not shown.
			v.setTag(url);
			task.url = url;
			task.view = v;
			task.width = imageWidth;
			task.execute();
		}
	}

	public String url;
	public ImageView view;
	public int width;
	Bitmap rounded;

	@Override
	protected Object doInBackground(Object... arg0) { 
		Log.i("Url", url);
		Log.i("Avater width", view.getWidth()+"");
		byte[] data = Utils.GetUrlByte(url);
		if(data != null && data.length>0)
		{
			InputStream is = new ByteArrayInputStream(data);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The bounds-only pass sizes toward 100x100 whatever the requested width.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, options); 
			int scale = Utils.calculateInSampleSize(options, 100, 100);
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			is = new ByteArrayInputStream(data);
			BitmapFactory.Options opt2 = new BitmapFactory.Options(); 
			opt2.inSampleSize = scale;
			Bitmap bt =  BitmapFactory.decodeStream(is, null, opt2);
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(bt!=null)
			{
				if(width==0){
					// Width 0 sets the radius to half the bitmap width, giving a circle for square
					// images.
					rounded = Utils.getRoundedBitmap(bt, bt.getWidth()/2);
				}else{
					// Scale the corner radius from view width to bitmap width
					if(view.getWidth() != 0){
						int baseWidth = bt.getWidth();
						int imageViewWidth = view.getWidth();
						// Maps the radius into bitmap pixels, e.g. width 10, bitmap 200, view 100
						// gives 20.
						int fitWidth  = width*baseWidth/imageViewWidth;
						rounded = Utils.getRoundedBitmap(bt, fitWidth);
					}else{
						// Not laid out yet: the radius is taken as bitmap pixels.
						rounded = Utils.getRoundedBitmap(bt, width);
					}
				}
				
				if (rounded != null)
					sm_bitmaps.put(url, rounded);
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (view.getTag().equals(url) && rounded != null)
			view.setImageBitmap(rounded);
	}
}
