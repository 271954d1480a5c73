/*
 * Binds a list of Book items to rows showing the cover, title, author, publisher and price.
 * getView inflates a row only when no recycled one is offered, caches its views in a ViewHolder
 * stored as the view's tag, and fills every field from the book at that position. Because every
 * field is set on each bind, a recycled row never keeps the previous book's text. The cover is
 * loaded asynchronously by the shared Universal Image Loader instance.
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
 * 电子书列表：封面、书名、作者、出版社、价格。
 */
public class BookListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Held by reference; getCount and getView read it live, so after changing it the caller must
	 * call notifyDataSetChanged.
	 */
	private List<Book> books;

	public BookListAdapter(Context context, List<Book> books) {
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
			convertView = inflater.inflate(R.layout.book_list_item, null);
			holder = new ViewHolder();
			holder.iv_poster = (ImageView) convertView.findViewById(R.id.iv_poster);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_author = (TextView) convertView.findViewById(R.id.tv_author);
			holder.tv_publish = (TextView) convertView.findViewById(R.id.tv_publish);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Book book = books.get(position);
		// The book's photo is a path relative to a fixed image host, so it is joined to that
		// prefix before loading.
		ImageLoader.getInstance().displayImage("http://img.media-host.example/" + book.getPhoto(), holder.iv_poster);
		holder.tv_title.setText(book.getTitle());
		holder.tv_author.setText("作者：" + book.getAuthor());
		holder.tv_publish.setText("出版社：" + book.getPublish());
		// Price is a double, so a whole price prints with a trailing .0; for example, 12 shows as
		// ￥12.0.
		holder.tv_price.setText("￥" + book.getPrice());
		return convertView;
	}

	private class ViewHolder {
		ImageView iv_poster;
		TextView tv_title;
		TextView tv_author;
		TextView tv_publish;
		TextView tv_price;
	}

}
