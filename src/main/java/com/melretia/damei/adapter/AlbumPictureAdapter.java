/*
 * Shows an album's pictures in square cells sized so that three fit across the screen, less a 10dp
 * margin. Each cell loads its image from the picture's file path and shows the picture's
 * description only when that text is not blank.
 */
package com.melretia.damei.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melretia.damei.R;
import com.melretia.damei.bean.Picture;
import com.melretia.damei.utils.CommonUtils;
import com.melretia.damei.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AlbumPictureAdapter extends BaseAdapter {

	protected LayoutInflater inflater;
	/**
	 * The default of 110 is always overwritten by the constructor.
	 */
	private int width = 110;
	private List<Picture> pictures;

	public AlbumPictureAdapter(Context context, List<Picture> pictures) {
		this.pictures = pictures;
		this.inflater = LayoutInflater.from(context);
		int margin = CommonUtils.dip2px(context, 10);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// For example, on a screen 1080 px wide with a 30 px margin, each cell is (1080 - 30) / 3
		// = 350 px square.
		width = (dm.widthPixels - margin) / 3;
	}

	@Override
	public int getCount() {
		return pictures.size();
	}

	@Override
	public Object getItem(int position) {
		return pictures.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Picture picture = pictures.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.album_detail_img_item, null);
			// The square size is applied only when a row is first created; recycled rows keep it,
			// and every row has the same width anyway.
			convertView.setLayoutParams(new AbsListView.LayoutParams(width, width));
			holder = new ViewHolder();
			holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.tv_memo = (TextView) convertView.findViewById(R.id.tv_memo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage("http://img.media-host.example/" + picture.getFilePath(), holder.iv_img);
		// Both branches set the visibility, because a recycled cell may still carry the visibility
		// it had for the previous picture.
		if (!StringUtils.isBlank(picture.getDesc())) {
			holder.tv_memo.setText(picture.getDesc());
			holder.tv_memo.setVisibility(View.VISIBLE);
		} else {
			holder.tv_memo.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView iv_img;
		TextView tv_memo;
	}

}
