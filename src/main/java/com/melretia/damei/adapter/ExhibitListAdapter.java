/*
 * Binds Show records to list rows, reusing rows through a ViewHolder stored in each row's tag.
 * Each bind loads the poster through the shared ImageLoader and fills in the title, the work count
 * and the hit count.
 */
package com.melretia.damei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melretia.damei.R;
import com.melretia.damei.bean.Show;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ExhibitListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Show> shows;

	public ExhibitListAdapter(Context context, List<Show> shows) {
		this.inflater = LayoutInflater.from(context);
		this.shows = shows;
	}

	@Override
	public int getCount() {
		return shows.size();
	}

	@Override
	public Object getItem(int position) {
		return shows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when no recycled row is available; a recycled row brings its
		// cached holder back through getTag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.exhibit_list_item, null);
			holder = new ViewHolder();
			holder.iv_poster = (ImageView) convertView
					.findViewById(R.id.iv_poster);
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			holder.tv_nums = (TextView) convertView
					.findViewById(R.id.tv_nums);
			holder.tv_hits = (TextView) convertView
					.findViewById(R.id.tv_hits);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The record is read again from the list on every bind, so a reused row always shows the
		// data for the current position.
		Show show = shows.get(position);
		ImageLoader.getInstance().displayImage(
				"http://img.media-host.example/" + show.getPoster(), holder.iv_poster);
		holder.tv_title.setText(show.getTitle());
		// The count is wrapped in the surrounding label, for example 12 gives "(12)张作品".
		holder.tv_nums.setText("("+show.getNums()+")张作品");
		// Appending "" turns the hit count into a String, so setText receives text rather than a
		// number it could read as a resource id.
		holder.tv_hits.setText(show.getHits()+"");
		return convertView;
	}

	private class ViewHolder {
		ImageView iv_poster;
		TextView tv_title;
		TextView tv_nums;
		TextView tv_hits;
	}

}
