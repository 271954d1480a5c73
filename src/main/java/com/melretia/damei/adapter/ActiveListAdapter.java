/*
 * Binds a list of Active records to list rows, reusing inflated rows through a ViewHolder kept in
 * each row's tag so the child views are looked up only once per row. For each position, getView
 * loads the poster through the shared ImageLoader, formats the start and end times into one date
 * range followed by the participant count, and shows the member price. The list reference passed
 * in is kept as is, so later changes to it appear once the adapter is notified.
 */
package com.melretia.damei.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melretia.damei.R;
import com.melretia.damei.bean.Active;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class ActiveListAdapter extends BaseAdapter {

	/**
	 * A single static formatter is shared by every instance; SimpleDateFormat is not thread-safe,
	 * so formatting stays on the thread that calls getView.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy.MM.dd");

	private LayoutInflater inflater;
	private List<Active> actives;

	public ActiveListAdapter(Context context, List<Active> actives) {
		this.inflater = LayoutInflater.from(context);
		this.actives = actives;
	}

	@Override
	public int getCount() {
		return actives.size();
	}

	@Override
	public Object getItem(int position) {
		return actives.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the slot rather than the record when
		// the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// With no recycled row to reuse, a new row is inflated, its child views are found once,
		// and they are cached in a holder attached as the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.active_list_item, null);
			holder = new ViewHolder();
			holder.iv_poster = (ImageView) convertView
					.findViewById(R.id.iv_poster);
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			holder.tv_situation = (TextView) convertView
					.findViewById(R.id.tv_situation);
			holder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Active active = actives.get(position);
		ImageLoader.getInstance().displayImage(
				"http://img.media-host.example/" + active.getPoster(), holder.iv_poster);
		holder.tv_title.setText(active.getTitle());
		// The times are stored in seconds; the cast to long comes before the multiplication so
		// that a value such as 1500000000 does not overflow int when it becomes 1500000000000
		// milliseconds.
		holder.tv_situation.setText(DATE_FORMAT
				.format((long)active.getStartTime() * 1000) + "-"
				+ DATE_FORMAT.format((long)active.getEndTime() * 1000) + "| 已有"+active.getNumberPeople()+"人参加");
		holder.tv_price.setText("会员价：" + active.getPrice() + "元");
		return convertView;
	}

	private class ViewHolder {
		ImageView iv_poster;
		TextView tv_title;
		TextView tv_situation;
		TextView tv_price;
	}

}
