/*
 * Shows submitted works as a grid of square cells, each with an image from the image host and an
 * optional title caption. The cell side is worked out once from the screen width in the
 * constructor. It is applied to each newly inflated cell, and recycled cells keep it.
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
import com.melretia.damei.bean.Work;
import com.melretia.damei.utils.CommonUtils;
import com.melretia.damei.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SubmitWorkAdapter extends BaseAdapter {
	
	protected LayoutInflater inflater;
	
	private List<Work> works;
	
	/**
	 * Placeholder size; the constructor always replaces it.
	 */
	private int width = 110;
	
	public SubmitWorkAdapter(Context context, List<Work> works) {
		this.works = works;
		this.inflater = LayoutInflater.from(context);
		// Subtracts 35dp of horizontal space before halving the width. With 105 pixels of padding
		// on a 1080-pixel screen, integer division gives (1080 − 105) / 2 = 487 pixels per side.
		int padding = CommonUtils.dip2px(context, 35);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// two square cells per row
		width = (dm.widthPixels - padding) / 2;
	}

	@Override
	public int getCount() {
		return works.size();
	}

	@Override
	public Object getItem(int position) {
		return works.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		Work work = works.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.submit_work_item, null);
			// Set only at inflation time, using the AbsListView params a grid parent expects;
			// recycled cells already carry them.
			convertView.setLayoutParams(new AbsListView.LayoutParams(width, width));
			holder = new ViewHolder();
			holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.tv_memo = (TextView) convertView.findViewById(R.id.tv_memo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ImageLoader.getInstance().displayImage("http://img.gallery.example/" + work.getFilePath(), holder.iv_img);
		// A blank title hides the caption with GONE so that no empty strip takes up space. The
		// else branch matters because a recycled cell may have shown a caption before.
		if (!StringUtils.isBlank(work.getTitle())) {
			holder.tv_memo.setText(work.getTitle());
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
