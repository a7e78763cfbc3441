/*
 * Binds news list rows with a title, summary, comment count, thumbnail and time label. The
 * thumbnail first shows a placeholder bitmap decoded once in the constructor, then
 * ImageDownloadThread loads the item's picture at 155 by 103. The time label uses elapsed time
 * since now rather than calendar days. Under 24 hours gives 今天, between 24 and 48 hours gives 昨天,
 * each followed by hours and minutes, and anything else shows the stored date.
 */
package com.tl.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tl.adapter.base.MyBaseAdapter;
import com.tl.tianli100.R;
import com.tl.utility.ImageDownloadThread;
import com.tl.utility.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class NewsAdapter extends MyBaseAdapter<Utils.NewsInfo> {
	
	private Bitmap bitmap;
	private long now;
	private long newsDate;
	private SimpleDateFormat dateFormat;
	private StringBuffer buffer;
	
	@SuppressLint("SimpleDateFormat")
	public NewsAdapter(Context context, int screamW, int screamH) {
		super(context);
		bitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.default_img);
		// news_date must match this slash-separated pattern to be parsed into newsDate.
		dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	}

	@Override
	public View getMyView(int position, View convertView, ViewGroup parent) {
		HoldView holdView = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_news, null);
			holdView = new HoldView(convertView);
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}
		holdView.summary.setText(myList.get(position).news_summary);
		
		now = System.currentTimeMillis();
		buffer=new StringBuffer();
		String date = myList.get(position).news_date;
		String[] split = date.split(" ");
		// Keeps every time field but the last, joined by colons, so 09:30:15 becomes 09:30.
		String[] split_time = split[1].split(":");
		for (int i = 0; i < split_time.length; i++) {
			if (i!=split_time.length-1) {
				if (i==split_time.length-2) {
					buffer.append(split_time[i]);
				}else{
					buffer.append(split_time[i]+":");
				}
			}
		}
				
		try {
			newsDate = dateFormat.parse(myList.get(position).news_date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Both bounds are strict, so an age of exactly 24 hours, or a date that is not before now,
		// falls through to the raw date string.
		if (now - newsDate > 0 && now - newsDate < 1000 * 60 * 60 * 24) {
			holdView.time.setText("今天" + "  " + buffer);
		} else if (now - newsDate > 1000 * 60 * 60 * 24
				&& now - newsDate < 1000 * 60 * 60 * 24 * 2) {
			holdView.time.setText("昨天" + "  " + buffer);
		} else {
			holdView.time.setText(myList.get(position).news_date);
		}

		holdView.title.setText(myList.get(position).news_title);
		holdView.summary.setText(myList.get(position).news_summary);
		holdView.comment.setText(myList.get(position).news_comments);

		// The placeholder is set before the asynchronous load, so a recycled row shows the default
		// image rather than the previous item's picture until the download sets it.
		holdView.pic.setImageBitmap(bitmap);
		ImageDownloadThread.getInstance().LoadImage(myList.get(position).news_MinPic_uri,
				holdView.pic, 155, 103);
		return convertView;
	}

	private class HoldView {
		TextView title, summary,time,comment;
		ImageView pic;
		HoldView(View view) {
			title = (TextView) view.findViewById(R.id.news_title);
			summary = (TextView) view.findViewById(R.id.news_summary);
			time=(TextView) view.findViewById(R.id.news_time);
			comment=(TextView) view.findViewById(R.id.news_comments);
			pic = (ImageView) view.findViewById(R.id.news_pic);
		}
	}
}
