/*
 * Binds related books on an e-book detail screen to rows showing only a cover and a title. A new
 * row is inflated once, and its two views are cached in a ViewHolder kept in the view tag. Each
 * bind fills both views from the book at that position, and the cover is fetched through the
 * shared ImageLoader.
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
import com.melretia.damei.bean.Book;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 电子书详情页的相关图书：封面和书名。
 */
public class BookXiangguanAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Book> books;

	public BookXiangguanAdapter(Context context, List<Book> books) {
		this.inflater = LayoutInflater.from(context);
		this.books = books;
	}

	@Override
	public int getCount() {
		return books.size();
	}

	@Override
	public Object getItem(int position) {
		return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.xiangguan_book_item, null);
			holder = new ViewHolder();
			holder.iv_poster = (ImageView) convertView.findViewById(R.id.iv_poster);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The list view passes a position from 0 to getCount()-1, so the list must not shrink
		// without notifyDataSetChanged.
		Book book = books.get(position);
		// The photo path is joined to the same fixed image host prefix as in BookListAdapter.
		ImageLoader.getInstance().displayImage("http://img.media-host.example/" + book.getPhoto(), holder.iv_poster);
		holder.tv_title.setText(book.getTitle());
		return convertView;
	}

	private class ViewHolder {
		ImageView iv_poster;
		TextView tv_title;
	}

}
