/*
 * After the list draws its rows, dispatchDraw walks back from the first visible position to the
 * nearest section row. It builds that row's view from the adapter once per section and paints it
 * over the top of the list. When a later section row is among the visible children, the pinned
 * view moves up by their overlap. layoutChildren forgets the cached section so a data change
 * rebuilds it.
 */
package com.tl.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that keeps the section row of the rows on screen drawn at its top; the next
 * section row pushes it up as it arrives. The adapter says which view types are sections.
 */
public class PinnedSectionListView extends ListView {

	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	private View mPinnedView;
	private int mPinnedPosition = -1;

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// The data may have changed: draw the pinned row again from the adapter.
		mPinnedPosition = -1;
	}

	private boolean isSection(PinnedSectionListAdapter adapter, int position) {
		return adapter.isItemViewTypePinned(adapter.getItemViewType(position));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!(getAdapter() instanceof PinnedSectionListAdapter) || getChildCount() == 0) {
			return;
		}
		PinnedSectionListAdapter adapter = (PinnedSectionListAdapter) getAdapter();
		int first = getFirstVisiblePosition();
		int section = first;
		// Walks back from the first visible row; with no section row at or above it, nothing is
		// pinned.
		while (section >= 0 && !isSection(adapter, section)) {
			section--;
		}
		if (section < 0) {
			return;
		}
		if (section != mPinnedPosition) {
			// A fresh view with no convertView. It is measured to the list width minus padding and
			// its own height, because it is drawn by hand and never added as a child.
			mPinnedView = adapter.getView(section, null, this);
			mPinnedView.measure(MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft()
					- getPaddingRight(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED));
			mPinnedView.layout(0, 0, mPinnedView.getMeasuredWidth(),
					mPinnedView.getMeasuredHeight());
			mPinnedPosition = section;
		}
		int top = 0;
		for (int i = 1; i < getChildCount(); i++) {
			if (isSection(adapter, first + i)) {
				// Child i shows position first + i. A 40 px pinned view with the next section's
				// top at 25 gives top = min(0, -15) = -15, so 15 px slide off; at 60 it stays at
				// 0.
				top = Math.min(0, getChildAt(i).getTop() - mPinnedView.getHeight());
				break;
			}
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop() + top);
		mPinnedView.draw(canvas);
		canvas.restore();
	}
}
