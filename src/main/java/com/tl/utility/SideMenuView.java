package com.tl.utility;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

/**
 * Turns a HorizontalScrollView into a slide-out menu host. initViews lays the given children side
 * by side inside the scroll view's first child, which must be a ViewGroup: the main panel at full
 * width and the menus at leftpercent or rightpercent of it. mIndex names the child that should sit
 * at the left edge, and move scrolls to the total width of the children before it. A transparent
 * cover laid over the main panel while a menu is open closes the menu on tap. initViews must run
 * before showMenu, hideMenu or any touch, since those read mType, mChildren and mCoverView.
 */
public class SideMenuView extends HorizontalScrollView{
	
	public enum SideMenuViewType{
		MT_LEFT, MT_RIGHT, MT_BOTH
	}
	
	SideMenuViewType mType;
	
	View[] mChildren;
	View mCoverView;
	int mIndex;
	
	/**
	 * Fractions of the view's measured width given to the left and right menus; they are read only
	 * once, at the first layout.
	 */
	public float leftpercent = 0.5f;
	public float rightpercent = 0.5f;
	
	public SideMenuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public SideMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SideMenuView(Context context) {
		super(context);
		init(context);
	}
	
	void init(Context context)
	{
		setHorizontalFadingEdgeEnabled(false);
		setVerticalFadingEdgeEnabled(false);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
	}
	
	public void showMenu(SideMenuViewType type)
	{
		// For MT_LEFT and MT_RIGHT there is a single menu, so the type argument only matters for
		// MT_BOTH.
		switch(mType)
		{
		case MT_LEFT: mIndex = 0; break;
		case MT_RIGHT: mIndex = 1; break;
		case MT_BOTH:
			if(type==SideMenuViewType.MT_LEFT)
				mIndex = 0;
			else
				mIndex = 2;
			break;
		}
		mCoverView.setVisibility(View.VISIBLE);
		move(true);
	}
	
	public void hideMenu()
	{
		// Returns to the main panel, which is child 1 except for MT_RIGHT, where the main panel
		// comes first.
		switch(mType)
		{
		case MT_LEFT: mIndex = 1; break;
		case MT_RIGHT: mIndex = 0; break;
		case MT_BOTH: mIndex = 1; break;
		}
		mCoverView.setVisibility(View.INVISIBLE);
		move(true);
	}
	
	void move(Boolean smooth)
	{		
		// With MT_BOTH, w = 1000 and both percents at 0.5, the widths are 500, 1000 and 500, so
		// mIndex 1 scrolls to 500 and mIndex 0 scrolls to 0.
		int x = 0;
		for(int i=0;i<mChildren.length;i++)
		{
			if(i<mIndex)
				x += mChildren[i].getWidth();
		}		
		// The instant path also makes the panels visible again, since initViews hid them until
		// this first positioning.
		if(!smooth){
			for(int i=0;i<mChildren.length;i++)
			{
				mChildren[i].setVisibility(View.VISIBLE);
			}					
			scrollTo(x, 0);
		}else{
			smoothScrollTo(x, 0);
		}
	}
	
	public void initViews(View[] children, SideMenuViewType type)
	{
		mType = type;
		mChildren = children;
		
		mCoverView = new View(getContext());
		mCoverView.setBackgroundColor(Color.TRANSPARENT);
		mCoverView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideMenu();
			}
		});
		
		for(int i=0;i<mChildren.length;i++)
		{
			mChildren[i].setVisibility(View.INVISIBLE);
		}
		
		// Panel sizes depend on the measured width, so the panels are added once after the first
		// layout, and the listener then removes itself.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {				
				ViewGroup container =(ViewGroup) getChildAt(0);				
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
				
				int w = getMeasuredWidth();
				int h = getMeasuredHeight();
				
				// For example, w = 1080 with leftpercent 0.5 gives a 540 px left menu.
				int leftoffset =(int) (w*leftpercent);
				int rightoffset =(int) (w*rightpercent);
				
				RelativeLayout mainView = null;
				
				switch(mType)
				{
				case MT_LEFT:
					container.addView(mChildren[0], leftoffset, h);
					container.addView(mChildren[1], w, h);
					if(mChildren[1] instanceof RelativeLayout)
					{
						mainView = (RelativeLayout)(mChildren[1]);
					}
					mIndex = 1;
					break;
				case MT_RIGHT:
					container.addView(mChildren[0], w, h);
					container.addView(mChildren[1], rightoffset, h);
					if(mChildren[0] instanceof RelativeLayout)
					{
						mainView = (RelativeLayout)(mChildren[0]);
					}
					mIndex = 0;
					break;
				case MT_BOTH:
					container.addView(mChildren[0], leftoffset, h);
					container.addView(mChildren[1], w, h);
					container.addView(mChildren[2], rightoffset, h);
					if(mChildren[1] instanceof RelativeLayout)
					{
						mainView = (RelativeLayout)(mChildren[1]);
					}
					mIndex = 1;
					break;		
				}
				
				// The cover is attached only when the main panel is a RelativeLayout.
				if(mainView!=null)
				{
					mainView.addView(mCoverView);
					mCoverView.setVisibility(View.INVISIBLE);
				}
				
				// The scroll is posted so that it runs after the newly added panels are laid out;
				// until then their getWidth values are 0 and move would compute 0.
				new Handler()
				.post(new Runnable() {
					@Override
					public void run() {
						move(false);
					}
				});			
			}
		});
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		Log.v("onTouchEvent", ev.toString());
		boolean handled =  super.onTouchEvent(ev);
		Log.v("onTouchEvent", handled+"");
		// On release or cancel the view snaps to a state. For MT_LEFT with a 540 px menu, scrollX
		// 270 or more hides it; for MT_BOTH with 540 px menus, up to 270 opens the left menu, 810
		// or more opens the right menu, and anything between shows the main panel.
		if(ev.getAction() == MotionEvent.ACTION_CANCEL
				||ev.getAction() == MotionEvent.ACTION_UP){
			switch(mType)
			{
			case MT_LEFT:
				if(getScrollX()>=mChildren[0].getWidth()/2)
				{
					hideMenu();
				}else
					showMenu(SideMenuViewType.MT_LEFT);
				break;
			case MT_RIGHT:
				if(getScrollX()<=mChildren[1].getWidth()/2)
				{
					hideMenu();
				}else
					showMenu(SideMenuViewType.MT_RIGHT);
				break;
			case MT_BOTH:
				if(getScrollX()<=mChildren[0].getWidth()/2)
				{
					showMenu(SideMenuViewType.MT_LEFT);
				}else if(getScrollX()>=mChildren[0].getWidth()+mChildren[2].getWidth()/2)
				{
					showMenu(SideMenuViewType.MT_RIGHT);
				}else
					hideMenu();
				break;		
			}
		}
		return false;
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		Log.v("onInterceptTouchEvent", ev.toString());
		boolean handled =  super.onInterceptTouchEvent(ev);
		Log.v("onInterceptTouchEvent", handled+"");
		return false;
	}
	
}
