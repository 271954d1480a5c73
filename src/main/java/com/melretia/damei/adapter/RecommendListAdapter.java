/*
 * Binds recommendations to rows with a poster, a title and a small badge for the content type. New
 * rows are inflated against the parent without being attached, and their views are cached in a
 * ViewHolder in the tag. Each bind sets every field, including the badge's visibility, so a
 * recycled row never shows the previous item's badge.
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
import com.melretia.damei.bean.Recommd;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 推荐列表：海报、标题和类型标记（视频、文章、图片）
 */
public class RecommendListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Recommd> recommds;

	public RecommendListAdapter(Context context, List<Recommd> recommds) {
		this.inflater = LayoutInflater.from(context);
		this.recommds = recommds;
	}

	@Override
	public int getCount() {
		return recommds.size();
	}

	@Override
	public Object getItem(int position) {
		return recommds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Passing the parent with false lets the row take its layout params from its XML,
			// while ListView itself attaches the row.
			convertView = inflater.inflate(R.layout.recommend_list_item, parent, false);
			holder = new ViewHolder();
			holder.iv_poster = (ImageView) convertView.findViewById(R.id.iv_poster);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Recommd recommd = recommds.get(position);
		// The poster comes as a whole URL.
		ImageLoader.getInstance().displayImage(recommd.getPoster(), holder.iv_poster);
		holder.tv_title.setText(recommd.getTitle());
		// Same codes as the list's tid: 1 video, 2 article, 3 picture.
		switch (recommd.getRtype()) {
		case 1:
			holder.iv_type.setImageResource(R.drawable.img_tuijianshipin);
			holder.iv_type.setVisibility(View.VISIBLE);
			break;
		case 2:
			holder.iv_type.setImageResource(R.drawable.img_tuijianwenzhang);
			holder.iv_type.setVisibility(View.VISIBLE);
			break;
		case 3:
			holder.iv_type.setImageResource(R.drawable.img_tuijiantupian);
			holder.iv_type.setVisibility(View.VISIBLE);
			break;
		// Any other code, such as 0 or 4, hides the badge with GONE so that it takes no space.
		default:
			holder.iv_type.setVisibility(View.GONE);
			break;
		}
		return convertView;
	}

	/**
	 * Static, so a holder keeps no reference to the adapter.
	 */
	static class ViewHolder {
		ImageView iv_poster;
		TextView tv_title;
		ImageView iv_type;
	}
}
