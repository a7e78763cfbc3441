/*
 * Holds the pager's page views in the order they were added, and the view itself is the page key:
 * instantiateItem attaches the view at a position, destroyItem detaches it, and isViewFromObject
 * compares by identity. To refill, callers use clear and addItem and then update; the pager then
 * asks getItemPosition, which drops pages that are no longer in the list.
 */
package com.tl.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages of the top news pager: one view per page, added with addItem.
 */
public class NewsTopImageAdapter extends PagerAdapter {
	private ArrayList<View> mViews = new ArrayList<View>();

	public void addItem(View view) {
		mViews.add(view);
	}

	public void clear() {
		mViews.clear();
	}

	public void update() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// A page that is gone after clear() must be taken off the pager.
		int position = mViews.indexOf(object);
		return position < 0 ? POSITION_NONE : position;
	}
}
