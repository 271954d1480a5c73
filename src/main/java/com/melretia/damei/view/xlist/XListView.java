/*
 * A ListView with a pull-down header that starts a refresh and a footer that loads more, driven by
 * its own onTouchEvent and onScroll. Dragging down at the top grows the header's content height.
 * Releasing past headerContentHeight calls onRefresh and keeps the header open until stopRefresh.
 * A load starts from a footer click, an upward drag of more than PULL_LOAD_MORE_DELTA pixels at
 * the end, or a user scroll that reaches the last item, and it lasts until stopLoadMore. The
 * caller must enable the footer with setPullLoadEnable(true) and call the stop methods when its
 * work ends, since the next refresh or load waits for that.
 */
package com.melretia.damei.view.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melretia.damei.R;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * One header (pull to refresh) comes before the rows, so row n of the data is list position n+1;
 * one footer (load more) comes after them.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	// Finger travel per pixel of header height, so the pull feels heavy.
	private final static float OFFSET_RADIO = 1.8f;
	// How far the list must be pulled up at its end to load more.
	private final static int PULL_LOAD_MORE_DELTA = 50;

	/**
	 * May be null; triggers then only change the header and footer.
	 */
	private IXListViewListener listener;

	private View headerView;
	// Its height is how far the header is pulled open.
	private View headerContent;
	private View headerArrow;
	private View headerProgress;
	private TextView headerHint;
	// Height of the header's content: pulled further than this, a release refreshes.
	private int headerContentHeight;
	private boolean refreshing;

	private View footerView;
	private View footerContent;
	private View footerProgress;
	private TextView footerHint;
	private boolean footerAdded;
	private boolean enablePullLoad;
	private boolean pullLoading;

	/**
	 * Raw Y of the last event in this gesture, or -1 between gestures.
	 */
	private float lastY = -1;
	/**
	 * True once the header has taken over this gesture, so its UP is consumed too.
	 */
	private boolean pulling;
	/**
	 * Upward distance dragged at the list's end during this gesture.
	 */
	private float footerPull;
	/**
	 * Kept so onScroll can tell a scroll by the user from a layout pass.
	 */
	private int scrollState = SCROLL_STATE_IDLE;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		headerView = inflater.inflate(R.layout.xlistview_header, this, false);
		headerArrow = headerView.findViewById(R.id.xlistview_header_arrow);
		headerProgress = headerView.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) headerView.findViewById(R.id.xlistview_header_hint_textview);
		headerContent = headerView.findViewById(R.id.xlistview_header_content);
		// Read from the layout params, not a measurement, since nothing has been laid out yet.
		headerContentHeight = headerView.findViewById(R.id.xlistview_header_text).getLayoutParams().height;
		// Starts closed: zero height with its content hidden.
		setHeaderHeight(0);
		// Added as a header that can't be selected, taking list position 0.
		addHeaderView(headerView, null, false);

		footerView = inflater.inflate(R.layout.xlistview_footer, this, false);
		footerContent = footerView.findViewById(R.id.xlistview_footer_content);
		footerProgress = footerView.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		// The footer's content stays hidden until setPullLoadEnable(true).
		footerContent.setVisibility(View.GONE);

		// Calls super directly so this view receives its own scroll callbacks.
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes in once, before the first adapter, so it always stays the last item.
		if (!footerAdded) {
			footerAdded = true;
			// footerAdded makes later setAdapter calls reuse this footer instead of stacking
			// another.
			addFooterView(footerView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		if (enable) {
			// Enabling also clears any load in progress, so the footer shows its normal hint.
			pullLoading = false;
			footerContent.setVisibility(View.VISIBLE);
			footerProgress.setVisibility(View.GONE);
			footerHint.setVisibility(View.VISIBLE);
			footerHint.setText(R.string.xlistview_footer_hint_normal);
			footerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			footerContent.setVisibility(View.GONE);
			footerView.setOnClickListener(null);
			// The earlier setOnClickListener made the footer clickable, and clearing the listener
			// doesn't undo that, so it is switched off here.
			footerView.setClickable(false);
		}
	}

	public void stopRefresh() {
		// Does nothing unless a refresh is running, so repeated calls change nothing.
		if (refreshing) {
			refreshing = false;
			// Closes the header at once, with no animation.
			setHeaderHeight(0);
			setHeaderState(false);
		}
	}

	public void stopLoadMore() {
		if (pullLoading) {
			pullLoading = false;
			footerProgress.setVisibility(View.GONE);
			footerHint.setVisibility(View.VISIBLE);
			footerHint.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	private int getHeaderHeight() {
		return headerContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
		// A negative height, from dragging up past closed, becomes 0.
		lp.height = Math.max(height, 0);
		headerContent.setLayoutParams(lp);
		// Closed, the header shows nothing (its hint is not merely clipped away).
		headerContent.setVisibility(lp.height > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	/** Hint of the header: ready = released now it refreshes. */
	private void setHeaderState(boolean ready) {
		if (refreshing) {
			headerArrow.setVisibility(View.GONE);
			headerProgress.setVisibility(View.VISIBLE);
			headerHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			headerArrow.setVisibility(View.VISIBLE);
			headerProgress.setVisibility(View.GONE);
			headerHint.setText(ready ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
		}
	}

	private void startRefresh() {
		refreshing = true;
		// refreshing is already true, so this shows the progress bar and the loading hint.
		setHeaderState(true);
		if (listener != null) {
			listener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Footer clicks, the end drag and onScroll all pass through here; a second load while one
		// runs, or any load while disabled, is dropped.
		if (!enablePullLoad || pullLoading) {
			return;
		}
		pullLoading = true;
		footerProgress.setVisibility(View.VISIBLE);
		footerHint.setVisibility(View.GONE);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private boolean atFooter() {
		// True when the footer, the list's last position, is at least partly on screen.
		return getLastVisiblePosition() == getCount() - 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Seeds lastY when this is the first event seen since the last gesture ended, so deltaY
		// doesn't start from -1.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			footerPull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header takes the drag only while its row is the first shown and it is already
			// open or the finger is moving down; moving up on an open header shrinks it.
			if (getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
				if (!pulling) {
					// The header grows instead of the list scrolling: the list lets go of this
					// gesture (no row click or long press at its end).
					pulling = true;
					// ListView gets a copy of the event marked ACTION_CANCEL, so it drops its
					// pressed row and scroll tracking; the copy is recycled right after.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				// Worked numbers: with the header at 30, moving down 18 pixels gives 30 + 18 / 1.8
				// = 40. Moving up 90 from 40 gives 40 - 50 = -10, which becomes 0.
				setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
				if (!refreshing) {
					// Shows the ready hint once the header is taller than its content.
					setHeaderState(getHeaderHeight() > headerContentHeight);
				}
				// Consumed so the list doesn't scroll while the header is pulled.
				return true;
			} else if (enablePullLoad && !pullLoading && atFooter() && deltaY < 0) {
				// deltaY is negative when dragging up, so subtracting it adds the upward distance.
				footerPull -= deltaY;
				footerHint.setText(footerPull > PULL_LOAD_MORE_DELTA
						? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			// The header's height is settled only while its row is still on screen.
			if (getFirstVisiblePosition() == 0) {
				if (!refreshing && getHeaderHeight() > headerContentHeight) {
					startRefresh();
				}
				// Refreshing keeps the header open at its content height until stopRefresh.
				setHeaderHeight(refreshing ? Math.min(getHeaderHeight(), headerContentHeight) : 0);
			}
			// footerPull grows only while loading is enabled and idle, and startLoadMore checks
			// both again.
			if (footerPull > PULL_LOAD_MORE_DELTA) {
				startLoadMore();
			} else if (enablePullLoad && !pullLoading) {
				footerHint.setText(R.string.xlistview_footer_hint_normal);
			}
			footerPull = 0;
			// Ends the header takeover; the UP is consumed because ListView has already been sent
			// a cancel.
			if (pulling) {
				pulling = false;
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only a scroll by the user loads more, not a layout that happens to show the footer.
		if (scrollState != SCROLL_STATE_IDLE && firstVisibleItem + visibleItemCount >= totalItemCount
				&& totalItemCount > getHeaderViewsCount() + getFooterViewsCount()) {
			// totalItemCount counts the header and footer, so the check above needs at least one
			// data row: with one header and one footer, 2 items means an empty list and nothing
			// loads.
			startLoadMore();
		}
	}
}
