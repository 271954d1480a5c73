/*
 * A ViewPager that turns its own pages on a timer running on the main thread. startAutoScroll arms
 * a Runnable that moves one page forward and posts itself again. Detaching from the window cancels
 * the Runnable, and reattaching restarts it once auto-scroll has been started. A pager that is off
 * screen therefore posts nothing.
 */
package com.melretia.damei.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 自动轮播的ViewPager：每隔interval毫秒翻到下一页，最后一页之后回到第一页
 */
public class AutoScrollViewPager extends ViewPager {

	/**
	 * Milliseconds between page turns; a new value applies from the next scheduled run.
	 */
	private int interval = 5000;
	private boolean autoScroll;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			// With no adapter or only one page, nothing turns, but the task still reschedules
			// itself, so pages added later start turning.
			int count = adapter == null ? 0 : adapter.getCount();
			if (count > 1) {
				// The modulo wraps from the last page to the first: with 3 pages, page 2 goes to
				// 0.
				setCurrentItem((getCurrentItem() + 1) % count, true);
			}
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public void startAutoScroll() {
		autoScroll = true;
		// Removing first keeps repeated calls from stacking two timers.
		handler.removeCallbacks(scrollTask);
		handler.postDelayed(scrollTask, interval);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoScroll) {
			handler.removeCallbacks(scrollTask);
			handler.postDelayed(scrollTask, interval);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(scrollTask);
		super.onDetachedFromWindow();
	}
}
