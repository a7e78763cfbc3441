/*
 * SimpleAdapter first binds each row's text columns. Then, for every entry of mImages, the adapter
 * reads the row map's value under the entry's data key and asks ImageDownloadThread to load that
 * URL into the ImageView with the entry's view id.
 */
package com.tl.tianli100;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.tl.utility.ImageDownloadThread;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A SimpleAdapter that also loads pictures: mImages maps an ImageView id of the row to the data
 * key whose value is the picture's URL.
 */
public class ImageAdapter extends SimpleAdapter {
	/**
	 * Public so callers fill it after construction; with an entry (view id, "image"), every row
	 * loads row.get("image") into that view.
	 */
	public Map<Integer, String> mImages = new HashMap<Integer, String>();

	public ImageAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		Map<?, ?> row = (Map<?, ?>) getItem(position);
		for (Map.Entry<Integer, String> image : mImages.entrySet()) {
			// The value is cast to String, so each row must hold a String or null under the key.
			ImageDownloadThread.getInstance().LoadImage((String) row.get(image.getValue()),
					(ImageView) view.findViewById(image.getKey()), 0, 0);
		}
		return view;
	}
}
