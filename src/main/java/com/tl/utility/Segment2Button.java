/*
 * A two-segment tab bar built as a horizontal row of TextViews. SetInfos builds the segments with
 * segment 0 highlighted, and each click restyles every segment so that only the clicked one keeps
 * its highlighted drawable and green text. It then reports the new index to the registered
 * listener. The selected field tracks the highlighted index between clicks.
 */
package com.tl.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tl.tianli100.R;

import java.util.ArrayList;

public class Segment2Button extends LinearLayout {

	public interface OnItemSelectedListener {
		void onItemSelectedListener(int position, boolean isDown);
	}

	/**
	 * Index of the highlighted segment. It starts at 0, matching the segment SetInfos highlights.
	 */
	public int selected = 0;

	OnItemSelectedListener mOnItemSelectedListener;

	private ArrayList<String> datas;

	public void setOnItemSelectedListener(OnItemSelectedListener l) {
		mOnItemSelectedListener = l;
	}

	public Segment2Button(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public Segment2Button(Context context) {
		super(context);
		init();
	}

	private void init() {
		setBackgroundResource(R.drawable.bg_tab_bg);
		setGravity(Gravity.CENTER);
	}

	public void SetInfos(ArrayList<String> data1) {
		datas = data1;
		// The passed list is replaced, so exactly two segments with empty text are always built.
		datas = new ArrayList<String>();
		datas.add("");
		datas.add("");

		Bitmap bitmap = BitmapFactory.decodeResource(getContext()
				.getResources(), R.drawable.btn_track_record);// 得到背景图的 bitmap
		// Every segment is one pixel wider than the btn_track_record image, and all segments share
		// this one LayoutParams object.
		LayoutParams layoutParams = new LayoutParams(bitmap.getWidth() + 1,
				bitmap.getHeight());

		removeAllViews();

		for (int i = 0; i < datas.size(); i++) {
			TextView bt = new TextView(getContext());
			if (i == 0) {
				bt.setBackgroundResource(R.drawable.btn_hearing_record_h);
				bt.setTextColor(Color.rgb(79, 193, 70));
				bt.setTag(R.id.tag_is_down, true);
			} else {
				bt.setTextColor(Color.rgb(84, 100, 109));
				bt.setBackgroundResource(R.drawable.btn_track_record);
				// tag_is_down is true for every segment, so the listener always receives true.
				bt.setTag(R.id.tag_is_down, true);
			}
			bt.setGravity(Gravity.CENTER_VERTICAL);
			bt.setCompoundDrawablePadding(Utils.dip2px(getContext(), 5));
			bt.setLayoutParams(layoutParams);
			// The Integer position tag is the same object the click handler reads back, so the
			// reference comparison with child.getTag() matches only the clicked view.
			bt.setTag(i);

			bt.setTextSize(14.5f);
			addView(bt);
			bt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the segment that is already selected changes nothing and fires no
					// callback.
					if (selected == (Integer) v.getTag()) {
						return;
					}
					for (int i = 0; i < datas.size(); i++) {
						TextView child = (TextView) getChildAt(i);
						if (child.getTag() == v.getTag()) {
							// Segment 0 uses the hearing_record drawables and the other segment
							// uses track_record, with the "_h" variant marking the selection.
							if (i == 0) {
								child.setBackgroundResource(R.drawable.btn_hearing_record_h);
							} else {
								child.setBackgroundResource(R.drawable.btn_track_record_h);
							}
							selected = i;
							if ((Boolean) child.getTag(R.id.tag_is_down)) {
								child.setTextColor(Color.rgb(79, 193, 70));
							} else {
								child.setTextColor(Color.rgb(79, 193, 70));
							}
						} else {
							if (i == 0) {
								child.setBackgroundResource(R.drawable.btn_hearing_record);
							} else {
								child.setBackgroundResource(R.drawable.btn_track_record);
							}
							if ((Boolean) child.getTag(R.id.tag_is_down)) {
								child.setTextColor(Color.rgb(84, 100, 109));
							} else {
								child.setTextColor(Color.rgb(84, 100, 109));
							}
						}
					}
					if (mOnItemSelectedListener != null) {
						mOnItemSelectedListener.onItemSelectedListener(
								selected, (Boolean) v.getTag(R.id.tag_is_down));
					}
				}
			});
		}
	}
}
