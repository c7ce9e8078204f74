/*
 * Pager whose swipe interception is switched by setScroll. The flag starts false, so until enabled
 * it never intercepts touch events from its pages.
 */
package com.mirolin.android.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以禁止滑动的ViewPager
 */
public class NDViewPager extends ViewPager {
	/**
	 * True if horizontal scrolling is enabled, false otherwise.
	 */
	private boolean scrolled;
	
	public NDViewPager(Context context) {
		super(context);
	}

	public NDViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (scrolled) {
			return super.onInterceptTouchEvent(ev);
		}
		return false;
	}
	
	/**
	 * Takes effect from the next intercepted touch event.
	 */
	public void setScroll(boolean enabled) {
		scrolled = enabled;
	}

}
