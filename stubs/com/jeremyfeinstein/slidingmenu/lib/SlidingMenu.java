// Stands in for the SlidingMenu library: a view that holds the activity's content and lays a left
// menu (or, with mode RIGHT, a right one) and a right secondary menu over it. A horizontal swipe
// opens or closes them, a touch beside an open menu closes it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;
	/** Touch mode above: swipes anywhere on the content. */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** attachToActivity: the window's content moves into this view, which takes its place. */
	public static final int SLIDING_CONTENT = 1;

	private View mMenu, mSecondary;
	private int mMode = LEFT, mTouchMode, mBehindOffset, mRightWidth = LayoutParams.MATCH_PARENT;
	/** 0 the content, 1 the menu, 2 the secondary menu. */
	private int mShowing;
	private final List<View> mIgnored = new ArrayList<View>();
	private float mDownX, mDownY;
	private boolean mSwipeDone;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setTouchModeAbove(int mode) {
		mTouchMode = mode;
	}

	public void setMode(int mode) {
		mMode = mode;
		update();
	}

	public void setMenu(View menu) {
		removeView(mMenu);
		mMenu = menu;
		addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		update();
	}

	public void setSecondaryMenu(View menu) {
		removeView(mSecondary);
		mSecondary = menu;
		addView(menu, new LayoutParams(mRightWidth, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		update();
	}

	/** How much of the content stays in sight beside the open menu, in pixels. */
	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		update();
	}

	public void setRightBehindWidth(int width) {
		mRightWidth = width;
		update();
	}

	/** SLIDING_CONTENT is the only style. */
	public void attachToActivity(Activity activity, int slideStyle) {
		// slideStyle is ignored in this stub; SlidingMenu's SLIDING_WINDOW style would take the
		// whole window, action bar included.
		ViewGroup window = (ViewGroup) activity.findViewById(android.R.id.content);
		View content = window.getChildAt(0);
		window.removeView(content);
		addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		window.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void addIgnoredView(View view) {
		mIgnored.add(view);
	}

	/** True while either menu is open. */
	public boolean isMenuShowing() {
		return mShowing != 0;
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showContent() {
		mShowing = 0;
		update();
	}

	public void showMenu() {
		mShowing = 1;
		update();
	}

	public void showSecondaryMenu() {
		mShowing = 2;
		update();
	}

	private void update() {
		if (mMenu != null) {
			LayoutParams lp = (LayoutParams) mMenu.getLayoutParams();
			lp.gravity = mMode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
			lp.setMargins(mMode == RIGHT ? mBehindOffset : 0, 0, mMode == RIGHT ? 0 : mBehindOffset, 0);
			// A menu appears through visibility alone, with no slide animation and no shifting of
			// the content as SlidingMenu does.
			mMenu.setVisibility(mShowing == 1 ? VISIBLE : GONE);
		}
		if (mSecondary != null) {
			mSecondary.getLayoutParams().width = mRightWidth;
			mSecondary.setVisibility(mShowing == 2 ? VISIBLE : GONE);
		}
		requestLayout();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return slide(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// onInterceptTouchEvent has seen the down already.
		if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
			slide(ev);
		}
		return true;
	}

	/** True when the touch opened or closed a menu. */
	private boolean slide(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			// In this stub any mode other than full screen turns swiping off, whereas
			// SlidingMenu's margin mode still opens a menu from the screen edge.
			mSwipeDone = mTouchMode != TOUCHMODE_FULLSCREEN || ignored(ev);
			View open = mShowing == 1 ? mMenu : mShowing == 2 ? mSecondary : null;
			if (open != null && (ev.getX() < open.getLeft() || ev.getX() >= open.getRight())) {
				showContent();
				mSwipeDone = true;
				return true;
			}
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mSwipeDone) {
			float dx = ev.getX() - mDownX;
			if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
					&& Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				mSwipeDone = true;
				if (dx > 0) {
					if (mShowing == 2) showContent(); else if (mShowing == 0) showMenu();
				} else {
					if (mShowing == 1) showContent(); else if (mShowing == 0) showSecondaryMenu();
				}
				return true;
			}
		}
		return false;
	}

	private boolean ignored(MotionEvent ev) {
		int[] at = new int[2];
		for (View v : mIgnored) {
			v.getLocationOnScreen(at);
			float x = ev.getRawX() - at[0], y = ev.getRawY() - at[1];
			if (v.isShown() && x >= 0 && y >= 0 && x < v.getWidth() && y < v.getHeight()) {
				return true;
			}
		}
		return false;
	}
}
