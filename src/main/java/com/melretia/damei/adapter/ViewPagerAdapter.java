/*
 * Serves a fixed array of views as pages, and each page object is the view itself, so
 * isViewFromObject compares by identity. A page is added to the pager when it is created and
 * removed when it is destroyed.
 */
package com.melretia.damei.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 固定页面的PagerAdapter：每页就是传入的一个View。A null array gives no pages.
 */
public class ViewPagerAdapter extends PagerAdapter {
	private View[] views;

	public ViewPagerAdapter(View[] views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views == null ? 0 : views.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A view can have only one parent, so destroyItem must have removed it before the same
		// position is instantiated again.
		container.addView(views[position]);
		return views[position];
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
