/*
 * Binds Album records to list rows and routes a tap on a row's praise count back to the owning
 * AlbumListActivity. Rows are recycled through a ViewHolder stored in the tag. Each bind loads the
 * cover image, then fills in the name, picture count, creation date, hits and praise, and finally
 * attaches a praise click listener for the album at that position.
 */
package com.melretia.damei.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melretia.damei.R;
import com.melretia.damei.activity.AlbumListActivity;
import com.melretia.damei.bean.Album;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class AlbumListAdapter extends BaseAdapter {

	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-M-d");
	private AlbumListActivity activity;
	private LayoutInflater inflater;
	private List<Album> albums;

	/**
	 * The constructor takes the concrete activity rather than a plain Context because the praise
	 * listener calls activity.praise.
	 */
	public AlbumListAdapter(AlbumListActivity activity, List<Album> albums) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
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
			convertView = inflater.inflate(R.layout.album_list_item, null);
			holder = new ViewHolder();
			holder.iv_covers = (ImageView) convertView.findViewById(R.id.iv_covers);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_picnums = (TextView) convertView.findViewById(R.id.tv_picnums);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_hits = (TextView) convertView.findViewById(R.id.tv_hits);
			holder.tv_praise = (TextView) convertView.findViewById(R.id.tv_praise);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// This is declared final so the anonymous click listener below can capture it.
		final Album album = albums.get(position);
		ImageLoader.getInstance().displayImage("http://img.media-host.example/" + album.getCovers(), holder.iv_covers);
		holder.tv_title.setText(album.getName());
		holder.tv_picnums.setText("(" + album.getPicnums() + ")图");
		// The creation time is in seconds; it is widened to long before it is scaled to
		// milliseconds, so that large second counts do not overflow int.
		holder.tv_time.setText(DATE_FORMAT.format(new Date((long)album.getCreateTime() * 1000)));
		// Appending "" turns the count into a String, so setText receives text rather than a
		// number it could read as a string resource id.
		holder.tv_hits.setText(album.getHits() + "");
		holder.tv_praise.setText(album.getPraise() + "");
		// The listener is set again on every bind, not only when the row is created, because a
		// recycled row would otherwise still praise the album it showed earlier.
		holder.tv_praise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.praise(album);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		ImageView iv_covers;
		TextView tv_title;
		TextView tv_picnums;
		TextView tv_time;
		TextView tv_hits;
		TextView tv_praise;
	}

}
