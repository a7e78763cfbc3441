/*
 * Extends ListView with a header that opens as the finger pulls down from the top and a fixed
 * footer row. Touch moves resize the header's content view through setHeaderHeight, which also
 * flips the hint and arrow once the height passes the full-pull height read from the layout. On
 * release past that height the list enters the refreshing state, holds the header open and calls
 * the listener's onRefresh; the owner ends it with stopRefresh. mRefreshing is the state shared by
 * every step and blocks further pulling while set.
 */
package com.tl.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tl.tianli100.R;

/**
 * A ListView with a pull-to-refresh header and a "more" footer. Pulling the first row down past
 * the header's full height and letting go starts a refresh (onRefresh) until stopRefresh. The
 * footer is an ordinary last row: a tap on it reaches the list's OnItemClickListener at
 * position getCount()-1.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListViewListener;
	private View mHeaderContent, mHeaderArrow, mHeaderProgressBar;
	private TextView mHeaderHint, mHeaderTime;
	private View mFooterView;
	/**
	 * Both the threshold a pull must exceed and the height the header holds while refreshing.
	 */
	private int mHeaderHeight;
	private boolean mRefreshing;
	/**
	 * -1 marks no gesture in progress; onTouchEvent resets it on up or cancel.
	 */
	private float mLastY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = header.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = header.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		// The content starts at height 0; its text block gives the height of a full pull.
		mHeaderHeight = header.findViewById(R.id.xlistview_header_text).getLayoutParams().height;
		// The header is added as not selectable, so it never reaches item clicks and data rows
		// start at position 1.
		addHeaderView(header, null, false);
		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		addFooterView(mFooterView);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public View getFootView() {
		return mFooterView;
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(getContext().getString(R.string.xlistview_header_last_time) + time);
	}

	public void stopRefresh() {
		if (mRefreshing) {
			// Cleared before the height change so setHeaderHeight restores the normal hint and
			// arrow.
			mRefreshing = false;
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgressBar.setVisibility(View.INVISIBLE);
			setHeaderHeight(0);
		}
	}

	/** Puts the footer's hint back to its normal text. */
	public void stopLoadMore() {
		((TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview))
				.setText(R.string.xlistview_footer_hint_normal);
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// Clamped at 0, so pushing up never gives a negative height.
		mHeaderContent.getLayoutParams().height = Math.max(0, height);
		mHeaderContent.requestLayout();
		// While refreshing the loading hint is left in place.
		if (!mRefreshing) {
			// Strictly greater: a header exactly at full height is not yet ready.
			boolean ready = height > mHeaderHeight;
			mHeaderHint.setText(ready ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
			mHeaderArrow.setRotation(ready ? 180 : 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A move can arrive without its down when a row took the down first.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Only while the first row shows and the header is either already open or being pulled
			// down, so an upward move shrinks an open header but ordinary scrolling is untouched.
			if (!mRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// Half of the finger's travel opens the header.
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / 2));
				// Keeps the list pinned to the top while the header grows.
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (!mRefreshing && getHeaderHeight() > 0) {
				// mRefreshing is set before the height change, so setHeaderHeight keeps the
				// loading hint instead of resetting it.
				if (getHeaderHeight() > mHeaderHeight) {
					mRefreshing = true;
					mHeaderArrow.setVisibility(View.INVISIBLE);
					mHeaderProgressBar.setVisibility(View.VISIBLE);
					mHeaderHint.setText(R.string.xlistview_header_hint_loading);
					setHeaderHeight(mHeaderHeight);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		// Every event still goes to ListView, so scrolling and item clicks keep working during a
		// pull.
		return super.onTouchEvent(ev);
	}
}
