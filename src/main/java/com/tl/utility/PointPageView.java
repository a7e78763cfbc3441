/*
 * Draws mPageSize filled circles centered in the view, with a 3 dp radius and centers four radii
 * apart. Each setter calls invalidate so the dots redraw.
 */
package com.tl.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of page dots under a pager: one dot per page, the current page's dot in colorSelect and
 * the others in colorUnSelect.
 */
public class PointPageView extends View {
	/**
	 * Both colors start as 0, which Android draws as fully transparent, so callers set them before
	 * the dots show.
	 */
	public int colorSelect;
	public int colorUnSelect;
	private int mPageSize;
	private int mPageIndex;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PointPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPageSize(int size) {
		mPageSize = size;
		invalidate();
	}

	public void setPageIndex(int index) {
		mPageIndex = index;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = 3 * getResources().getDisplayMetrics().density;
		float step = radius * 4;
		// Centers the row. For 3 pages at density 1.0 the step is 12, so the first dot sits at
		// width/2 - 12 and the last at width/2 + 12.
		float x = (getWidth() - step * (mPageSize - 1)) / 2;
		for (int i = 0; i < mPageSize; i++) {
			mPaint.setColor(i == mPageIndex ? colorSelect : colorUnSelect);
			canvas.drawCircle(x + i * step, getHeight() / 2f, radius, mPaint);
		}
	}
}
