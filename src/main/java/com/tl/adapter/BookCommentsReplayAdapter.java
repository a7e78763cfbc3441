/*
 * Binds the rows of a list of replies to one book comment. Each row shows the reply text, the name
 * of the author of the comment being replied to, and the reply's author. When that author is the
 * logged-in user, the row shows 我 and the user's own face. The time label comes from
 * getDateDetail, which compares the reply's calendar day with today's. Today and yesterday become
 * 今天 or 昨天 followed by hours and minutes, and any other day shows the stored date string.
 */
package com.tl.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tl.adapter.base.MyBaseAdapter;
import com.tl.tianli100.R;
import com.tl.utility.GetRoundedImageTask;
import com.tl.utility.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class BookCommentsReplayAdapter extends MyBaseAdapter<Utils.BookCommentsInfo> {
	public static final String TODAY = "今天";
	public static final String YESTERDAY = "昨天";
	private long today;
	/**
	 * Rebuilt for every bound row; it holds the hours and minutes assembled from the reply's time
	 * in getMyView.
	 */
	private StringBuffer buffer;
	private SimpleDateFormat dateFormat;
	private Context context;
	RelativeLayout copyOfContainer;
	/**
	 * The comment being replied to; every row shows its userName in replay_replay.
	 */
	Utils.BookCommentsInfo info;

	@SuppressLint("SimpleDateFormat")
	public BookCommentsReplayAdapter(Context context,Utils.BookCommentsInfo info) {
		super(context);
		this.context=context;
		this.info=info;
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	@SuppressLint("NewApi")
	@Override
	public View getMyView(final int position, View convertView,ViewGroup parent) {
		HoldView holdView = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_book_comments_replay_detail, null);
			holdView = new HoldView(convertView);
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}
			
			// The picture is reset to the default face first, so a recycled row does not keep
			// another user's picture; the current user's face is loaded only when mUserFace is
			// non-empty.
			holdView.userPic.setImageResource(R.drawable.face_default);
			holdView.comment_context.setText(myList.get(position).commentContent);
	
			holdView.replay_replay.setText(info.userName);
			
			// The reply author is matched against Utils.getUser(context), and a match is labeled 我
			// instead of the name.
			String name = myList.get(position).userName;
			if (name.equals(Utils.getUser(context))) {
				holdView.userName.setText("我");
				if (Utils.GetUserInfo().mUserFace!=null&&!"".equals(Utils.GetUserInfo().mUserFace)) {
					GetRoundedImageTask.LoadImage(Utils.GetUserInfo().mUserFace, holdView.userPic,0);
				}
			}else {
				holdView.userName.setText(myList.get(position).userName);
				holdView.userPic.setImageResource(R.drawable.face_default);
			}	
			
			today=Utils.getDate();
			System.out.println("当前时间"+today);
			
			buffer=new StringBuffer();
			String date = myList.get(position).date;
			String dateformat = getDateDetail(date);
			new SimpleDateFormat("yy-MM-dd HH:mm:ss");
			// Expects the date as a date part, a space and a colon-separated time; the loop keeps
			// every time field but the last, joined by colons, so 14:05:33 yields 14:05.
			String[] split = date.split(" ");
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
	
			
			// Only the 今天 and 昨天 labels get the time appended, with no separator, as in 今天14:05;
			// otherwise the full stored date is shown.
			if (TODAY.equals(dateformat)||YESTERDAY.endsWith(dateformat)) {
				holdView.commentsLevel.setText(dateformat+buffer);
			}else {
				holdView.commentsLevel.setText(myList.get(position).date);
			}	
        return convertView;
	}
	
	/**
	 * 比较日期大小
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getDateDetail(String time) {
		Calendar fromeCalendar = Calendar.getInstance();
		Calendar targetCalendar = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
		Date today = new Date();
		// Formatting now and parsing it back with the same pattern drops the milliseconds, so both
		// calendars reach exact midnight once hours, minutes and seconds are cleared.
		String format = dateFormat.format(today);
		try {
			fromeCalendar.setTime(dateFormat.parse(format.toString()));
			fromeCalendar.set(Calendar.HOUR_OF_DAY, 0);
			fromeCalendar.set(Calendar.MINUTE, 0);
			fromeCalendar.set(Calendar.SECOND, 0);
			targetCalendar.setTime(dateFormat.parse(time));
			targetCalendar.set(Calendar.HOUR_OF_DAY, 0);
			targetCalendar.set(Calendar.MINUTE, 0);
			targetCalendar.set(Calendar.SECOND, 0);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
		int compareTo = 0;
		// Both calendars sit at midnight, so the difference is a whole number of days: yesterday
		// gives -86400000 ms, which divides to -1.
		long difference = targetCalendar.getTimeInMillis()
				- fromeCalendar.getTimeInMillis();
		if (difference < 0) {
			compareTo = (int) -(Math.abs(difference) / (24 * 60 * 60 * 1000));
		} else {
			compareTo = (int) (difference / (24 * 60 * 60 * 1000));
		}
		String dateDetail = showDateDetail(compareTo, targetCalendar);
		// A null or empty label means the day is neither today nor yesterday, so the raw input
		// string is returned.
		if ("".equals(dateDetail) || dateDetail == null) {
			dateDetail = time;
		}
		return dateDetail;
	}
	
	/**
	 * 设置时间显示
	 */
	private static String showDateDetail(int compareTo, Calendar target) {
		String return_show = null;
		switch (compareTo) {
		case 0:
			return_show = TODAY;
			break;
		case -1:
			return_show = YESTERDAY;
			break;
		default:
			return_show = null;
		break;
		}
		return return_show;
	}

	/**
	 * Caches the view lookups once per inflated row; getMyView writes userPic, userName,
	 * comment_context, replay_replay and commentsLevel.
	 */
	class HoldView {
		RelativeLayout replay_container;
		TextView userName, commentsLevel, comment_context,zan_counts,replay_counts,cancel,send,replay_replay;
		ImageView userPic;
		EditText replay;
		@SuppressLint("CutPasteId")
		public HoldView(View view) {
			replay_container=(RelativeLayout) view.findViewById(R.id.book_replay_container);
			userName=(TextView) view.findViewById(R.id.user_nickName);	
			commentsLevel=(TextView) view.findViewById(R.id.comments_level);
			comment_context=(TextView) view.findViewById(R.id.comment_content);
			zan_counts=(TextView) view.findViewById(R.id.zan_count);
			replay_counts=(TextView) view.findViewById(R.id.replay_count);
			cancel=(TextView) view.findViewById(R.id.book_replay_cancel);
			send=(TextView) view.findViewById(R.id.book_replay_send);
			userPic=(ImageView) view.findViewById(R.id.user_headPic);
			replay_replay=(TextView) view.findViewById(R.id.comments_replay_replay);
		}
	}
}
