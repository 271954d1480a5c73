/*
 * Lists calls for submissions, one row per Submit, each showing a cover photo, a title, HTML
 * content in an embedded WebView and a deadline. Tapping a row opens SubmitDetailActivity for that
 * item. Rows are recycled through a ViewHolder stored in each row's tag, and every field is
 * rebound on each getView.
 */
package com.melretia.damei.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melretia.damei.R;
import com.melretia.damei.activity.SubmitDetailActivity;
import com.melretia.damei.bean.Submit;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class SubmitListAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Used as passed in, so getCount and getView read the list as it currently is.
	 */
	private List<Submit> submits;
	
	/**
	 * Dashes separate the fields, and month and day are printed without zero padding.
	 */
	private final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-M-d");
	
	public SubmitListAdapter(Context context, List<Submit> submits) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.submits = submits;
	}

	@Override
	public int getCount() {
		return submits.size();
	}

	@Override
	public Object getItem(int position) {
		return submits.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		// findViewById runs only when a row is first inflated; recycled rows get their holder back
		// from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.submit_list_item, null);
			holder = new ViewHolder();
			holder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.webview = (WebView) convertView.findViewById(R.id.webview);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.iv_xiangqing = (ImageView) convertView.findViewById(R.id.iv_xiangqing);
 			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Submit submit = submits.get(position);
		ImageLoader.getInstance().displayImage("http://img.gallery.example/" + submit.getPhoto(), holder.iv_photo);
		holder.tv_title.setText(submit.getTitle());
		// The content string is rendered as UTF-8 HTML and reloaded on every bind, because the
		// WebView may last hold another item's content.
		holder.webview.loadDataWithBaseURL(null, submit.getContent(), "text/html", "utf-8", null);
		// End time is in seconds; multiplying by 1000L gives the millisecond value that Date
		// takes.
		holder.tv_date.setText("投稿截止日期    " + DATE_FORMAT.format(new Date(submit.getEndTime() * 1000L)));
		
		// A new listener is set on every bind, so a recycled row opens the Submit it now shows and
		// not the one it first showed.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, SubmitDetailActivity.class);
				// The whole Submit travels as an extra, so its type must be one that Intent can
				// carry.
				intent.putExtra("submit", submit);
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}

	private class ViewHolder {
		ImageView iv_photo;
		TextView tv_title;
		WebView webview;
		TextView tv_date;
		ImageView iv_xiangqing;
	}
	
}
