/*
 * Shows a book as a scrolling column of page images, one row per page, built from plain ImageViews
 * without inflating a layout. Each page URL is built from the book's links, its id and the 1-based
 * page number.
 */
package com.melretia.damei.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melretia.damei.bean.Book;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DianzishuContentAdapter extends BaseAdapter {
	
	private Context context;
	private Book book;
	private int widthPixels;

	public DianzishuContentAdapter(Context context, Book book) {
		this.context = context;
		this.book = book;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		widthPixels = dm.widthPixels;
	}

	@Override
	public int getCount() {
		// The row count comes from the book's page count; a count of zero gives an empty list.
		return book.getPages();
	}
	
	@Override
	public Object getItem(int position) {
		return new Object();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only plain ImageViews are ever created here, so a recycled view can be cast straight
		// back to ImageView.
		if (convertView == null) {
			ImageView imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// adjustViewBounds lets each row's height follow the image's proportions at full
			// width, and the maximum height is capped at five screen widths.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setAdjustViewBounds(true);
			imageView.setMaxWidth(widthPixels);
			imageView.setMaxHeight(widthPixels*5);
			convertView = imageView;
		}
		// pages are stored as <links>/<book id>/<page number>.jpg, numbered from 1
		String path = "http://img.media-host.example/" + book.getLinks() + "/"+ book.getId() + "/" + (position+1) + ".jpg";
		ImageLoader.getInstance().displayImage(path, (ImageView) convertView);
		return convertView;
	}

}
