/*
 * Lists charge amount labels and draws the entry at index current with a second layout, so that
 * the selection can look different from the other entries. Two view types keep the recycled rows
 * of one layout apart from the other. The selection changes through setCurrent, and the rows are
 * redrawn only after the adapter is notified.
 */
package com.melretia.damei.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melretia.damei.R;

@SuppressLint("SimpleDateFormat")
public class MyAccountChargeapplyAdapter extends BaseAdapter {
	private static final int NO_SELECT_TYPE = 0;
	private static final int SELECT_TYPE = 1;

	private LayoutInflater inflater;
	/**
	 * The default labels are always replaced by the array passed to the constructor.
	 */
	private String[] amountLabels = {"6.00","25.0","50.0","98.0"};
	private int current = 0;

	public MyAccountChargeapplyAdapter(Context context, String[] amountLabels, int current) {
		this.inflater = LayoutInflater.from(context);
		this.amountLabels = amountLabels;
		this.current = current;
	}

	/**
	 * This only stores the index; notifyDataSetChanged has to follow for the view types, and so
	 * the layouts, to be re-evaluated.
	 */
	public void setCurrent(int current) {
		this.current = current;
	}

	@Override
	public int getCount() {
		return amountLabels.length;
	}

	@Override
	public Object getItem(int position) {
		return amountLabels[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// For example, with current = 2, position 2 returns 1 and every other position returns 0.
		return current == position ? SELECT_TYPE : NO_SELECT_TYPE;
	}

	@Override
	public int getViewTypeCount() {
		// This must cover every value getItemViewType can return, 0 and 1, or recycling could hand
		// a row to the wrong layout.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The layout is chosen only when a row is inflated; after that, the list recycles a
			// row only into a position of the same view type.
			if (getItemViewType(position) == NO_SELECT_TYPE) {
				convertView = inflater.inflate(R.layout.account_chargeapply_item, null);
			} else {
				convertView = inflater.inflate(R.layout.account_chargeapply_item2, null);
			}
			holder = new ViewHolder();
			holder.tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_amount.setText(amountLabels[position]);
		return convertView;
	}

	private class ViewHolder {
		TextView tv_amount;
	}

}
