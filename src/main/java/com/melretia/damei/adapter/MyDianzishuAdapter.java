/*
 * Lists purchased products as rows showing poster, title and price. The public constructor fixes
 * the e-book row layout, while the protected one lets a subclass supply another layout. Any such
 * layout must contain iv_poster, tv_title and tv_price, because getView looks these up by id.
 * Views are cached in a ViewHolder in each row's tag and refilled from the product at that
 * position on every bind.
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
import com.melretia.damei.bean.Product;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 我的电子书：已购买电子书的封面、书名和价格（我的视频同样，只是行布局不同）。
 */
public class MyDianzishuAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Product> products;
	/**
	 * Layout resource inflated for every new row; it is set once, at construction.
	 */
	private int layout;

	public MyDianzishuAdapter(Context context, List<Product> products) {
		this(context, products, R.layout.my_dianzishu_item);
	}

	protected MyDianzishuAdapter(Context context, List<Product> products, int layout) {
		this.inflater = LayoutInflater.from(context);
		this.products = products;
		this.layout = layout;
	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Object getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Rows of one adapter all use the same layout, so any recycled row has the holder this
			// branch created.
			convertView = inflater.inflate(layout, null);
			holder = new ViewHolder();
			holder.iv_poster = (ImageView) convertView.findViewById(R.id.iv_poster);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Product product = products.get(position);
		// MY_ORDER 返回的封面是完整地址
		ImageLoader.getInstance().displayImage(product.getPoster(), holder.iv_poster);
		holder.tv_title.setText(product.getTitle());
		// Price is a double, so 9 prints as ￥9.0.
		holder.tv_price.setText("￥" + product.getPrice());
		return convertView;
	}

	private class ViewHolder {
		ImageView iv_poster;
		TextView tv_title;
		TextView tv_price;
	}

}
