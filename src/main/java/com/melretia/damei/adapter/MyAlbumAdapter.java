/*
 * Shows the user's albums as rows with cover, name, picture count and creation date. Each new row
 * is inflated, and its four views are cached in a ViewHolder in the tag. Every bind refills all
 * four from the album at that position. The cover path is joined to a fixed image host. The
 * creation time is stored as whole seconds and is turned into a date string by one shared
 * formatter.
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
import com.melretia.damei.bean.Album;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The logged-in user's own albums: cover, name, picture count and creation date.
 */
@SuppressLint("SimpleDateFormat")
public class MyAlbumAdapter extends BaseAdapter {

	/**
	 * Shared by all rows. Month and day carry no leading zero, so a single-digit month prints as
	 * one digit. The annotation above silences lint about a formatter with no explicit locale.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-M-d");
	private LayoutInflater inflater;
	private List<Album> albums;

	public MyAlbumAdapter(Context context, List<Album> albums) {
		this.inflater = LayoutInflater.from(context);
		this.albums = albums;
	}

	@Override
	public int getCount() {
		return albums.size();
	}

	@Override
	public Object getItem(int position) {
		return albums.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.my_album_item, null);
			holder = new ViewHolder();
			holder.iv_covers = (ImageView) convertView.findViewById(R.id.iv_covers);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_picnums = (TextView) convertView.findViewById(R.id.tv_picnums);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Album album = albums.get(position);
		ImageLoader.getInstance().displayImage("http://img.media-host.example/" + album.getCovers(), holder.iv_covers);
		holder.tv_title.setText(album.getName());
		// The count goes in parentheses before the picture suffix; for example, 12 gives (12)
		// followed by the suffix.
		holder.tv_picnums.setText("(" + album.getPicnums() + ")图");
		// Cast to long before multiplying: a value such as 1500000000 seconds times 1000 is
		// 1.5e12, which is past int's 2147483647 and would overflow in int arithmetic.
		holder.tv_time.setText(DATE_FORMAT.format(new Date((long) album.getCreateTime() * 1000)));
		return convertView;
	}

	private class ViewHolder {
		ImageView iv_covers;
		TextView tv_title;
		TextView tv_picnums;
		TextView tv_time;
	}

}
