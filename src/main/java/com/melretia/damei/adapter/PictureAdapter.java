/*
 * Shows a grid of local image paths in which the entry "ADD" marks the slot that displays an
 * add-picture drawable. Every other path loads from a file URI and gets a delete button. Deleting
 * removes that path from the shared list, appends "ADD" if it is missing, and refreshes the grid.
 * getPaths returns the same list, so callers see deletions and the "ADD" marker in it.
 */
package com.melretia.damei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.melretia.damei.R;
import com.melretia.damei.utils.CommonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PictureAdapter extends BaseAdapter {

	protected LayoutInflater inflater;
	/**
	 * The initial empty list is replaced by the list passed to the constructor, and delete taps
	 * then change the caller's list in place.
	 */
	private List<String> paths = new ArrayList<String>();
	private int width = 100;

	public PictureAdapter(Context context, List<String> paths) {
		this.paths = paths;
		this.inflater = LayoutInflater.from(context);
		// Every cell is a fixed square 90dp on each side.
		width = CommonUtils.dip2px(context, 90);
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final String path = paths.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.img_item, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(width, width));
			holder = new ViewHolder();
			holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.ib_delete = (ImageButton) convertView.findViewById(R.id.ib_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if ("ADD".equals(path)) {
			// the "ADD" entry shows a bundled drawable instead of a local file
			String imageUri = "drawable://" + R.drawable.img_tupian_tianjia;
			ImageLoader.getInstance().displayImage(imageUri, holder.iv_img);
			holder.ib_delete.setVisibility(View.GONE);
		} else {
			ImageLoader.getInstance().displayImage("file://" + path, holder.iv_img);
			holder.ib_delete.setVisibility(View.VISIBLE);
		}
		// The listener is set again on every bind so that it captures the path now shown; the
		// "ADD" cell hides its button, so it cannot be deleted.
		holder.ib_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// remove(Object) drops only the first entry equal to this path, so a duplicate
				// path stays in the list.
				paths.remove(path);
				// When the list holds no "ADD", one is appended at the end, so that after a
				// deletion the add slot is present again.
				if (!paths.contains("ADD")) {
					paths.add("ADD");
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	public List<String> getPaths() {
		return paths;
	}

	private class ViewHolder {
		ImageView iv_img;
		ImageButton ib_delete;
	}

}
