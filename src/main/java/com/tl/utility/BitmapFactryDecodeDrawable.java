/*
 * A singleton decodes a drawable resource downsampled for a target size. A bounds-only pass reads
 * the image dimensions, Utils.calculateInSampleSize turns them and the requested width and height
 * into a sample size, and a second pass decodes the bitmap at that size.
 */
package com.tl.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapFactryDecodeDrawable
{
	private BitmapFactryDecodeDrawable()
	{
	}
	private static BitmapFactryDecodeDrawable bitmapFactryDecodeDrawable = null;
	private static Context Mcontext;
	public static BitmapFactryDecodeDrawable getInstance(Context context)
	{
		if (bitmapFactryDecodeDrawable == null)
		{
			bitmapFactryDecodeDrawable = new BitmapFactryDecodeDrawable();
		}
		// The context is static and replaced on every call, so compressDrawable uses whichever
		// context was passed last.
		Mcontext = context;
		return bitmapFactryDecodeDrawable;
	}
	public Bitmap compressDrawable(int defid,int width,int high)
	{
		System.out.println("\u9ed8\u8ba4\u56fe\u7247ID"+defid);
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// With inJustDecodeBounds set, the first decode returns no bitmap and only fills opt with
		// the image size.
		opt.inJustDecodeBounds = true;
		Bitmap bmp = BitmapFactory.decodeResource(Mcontext.getResources(), defid, opt);
		System.out.println("\u7b2c\u4e00\u6b21\u52a0\u8f7dbitmap"+bmp);
		int scale = Utils.calculateInSampleSize(opt, width, high);
		BitmapFactory.Options opt2 = new BitmapFactory.Options();
		opt2.inSampleSize = scale;
		bmp = BitmapFactory.decodeResource(Mcontext.getResources(), defid, opt2);
		System.out.println("\u7b2c\u4e8c\u6b21\u52a0\u8f7dbitmap"+bmp);
	    return bmp;
	}
	
}
