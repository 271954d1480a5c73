/*
 * Changes only touch interception. When the base pager throws on a stale pointer index, the event
 * counts as not intercepted.
 */
package com.melretia.damei.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for zoomable PhotoView pages: a pinch ending inside a page can leave the pager with a
 * pointer index it no longer has, which ViewPager answers with IllegalArgumentException.
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Returning false leaves the gesture with the page, as if the pager had never claimed
			// it.
			return false;
		}
	}
}
