/*
 * Lays out videos two to a row. getCount halves the list, rounding up, and getView puts elements
 * 2·position and 2·position+1 into the left and right cells of one inflated row. Each filled cell
 * stores its Video as the tag of its container and sends clicks to the adapter's own onClick.
 * onClick reads that tag and opens VideoDetailActivity, passing the video id as the "period"
 * extra. Rows are reused through a ViewHolder kept as the row's tag.
 */
package com.melretia.damei.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melretia.damei.R;
import com.melretia.damei.activity.VideoDetailActivity;
import com.melretia.damei.bean.Video;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class VideoListAdapter extends BaseAdapter implements OnClickListener {
	private Context context;
	private LayoutInflater inflater;
	private List<Video> videos;

	public VideoListAdapter(Context context, List<Video> videos) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.videos = videos;
	}

	@Override
	public int getCount() {
		// Rounds up so an odd count gets a final half row: 5 videos give (5+1)/2 = 3 rows, and the
		// third row holds only element 4.
		return (videos.size() + 1) / 2;
	}

	@Override
	public Object getItem(int position) {
		// Returns only the left-hand video of the row, so the right-hand one cannot be reached
		// through this method.
		return videos.get(position * 2);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 marks a row with no right-hand video. For 5 videos, position 2 gives 6 > 5, so it
		// returns 0; position 1 gives 4 ≤ 5, so it returns 1.
		if ((position + 1) * 2 > videos.size()) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.video_list_item, null);
			holder = new ViewHolder();
			holder.ll_video1 = (LinearLayout) convertView.findViewById(R.id.ll_video1);
			holder.iv_poster1 = (ImageView) convertView.findViewById(R.id.iv_poster1);
			holder.tv_title1 = (TextView) convertView.findViewById(R.id.tv_title1);
			holder.tv_teacher1 = (TextView) convertView.findViewById(R.id.tv_teacher1);
			holder.tv_price1 = (TextView) convertView.findViewById(R.id.tv_price1);

			holder.ll_video2 = (LinearLayout) convertView.findViewById(R.id.ll_video2);
			holder.iv_poster2 = (ImageView) convertView.findViewById(R.id.iv_poster2);
			holder.tv_title2 = (TextView) convertView.findViewById(R.id.tv_title2);
			holder.tv_teacher2 = (TextView) convertView.findViewById(R.id.tv_teacher2);
			holder.tv_price2 = (TextView) convertView.findViewById(R.id.tv_price2);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The left cell always has a video, because position < getCount ensures 2·position < size.
		Video video = videos.get(position * 2);
		ImageLoader.getInstance().displayImage(video.getPoster(), holder.iv_poster1);
		holder.tv_title1.setText(video.getTitle());
		holder.tv_teacher1.setText(video.getFileLength() + " / " + video.getTeacher());
		holder.tv_price1.setText("￥" + video.getPrice());
		// onClick reads this tag back; a view clicked without a Video tag is ignored.
		holder.ll_video1.setTag(video);
		holder.ll_video1.setOnClickListener(this);

		// Fills the right cell only when a second video exists at 2·position+1.
		if (position * 2 + 1 < videos.size()) {
			Video video2 = videos.get(position * 2 + 1);
			ImageLoader.getInstance().displayImage(video2.getPoster(), holder.iv_poster2);
			holder.tv_title2.setText(video2.getTitle());
			holder.tv_teacher2.setText(video2.getFileLength() + " / " + video2.getTeacher());
			holder.tv_price2.setText("￥" + video2.getPrice());
			holder.ll_video2.setTag(video2);
			holder.ll_video2.setOnClickListener(this);
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		Object obj = v.getTag();
		if (null == obj) {
			return;
		}
		Video video = (Video) obj;
		Intent intent = new Intent(context, VideoDetailActivity.class);
		intent.putExtra("period", video.getId());
		context.startActivity(intent);
	}

	private class ViewHolder {
		LinearLayout ll_video1, ll_video2;
		ImageView iv_poster1, iv_poster2;
		TextView tv_title1, tv_teacher1, tv_price1;
		TextView tv_title2, tv_teacher2, tv_price2;
	}
}
