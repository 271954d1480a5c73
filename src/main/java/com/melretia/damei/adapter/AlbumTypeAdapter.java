/*
 * Lists album types one row per Type, showing its name, and puts a check mark on the row whose id
 * matches the type given to setSelectType. The list and the selection are held by reference and
 * read each time a row is bound, so a change shows only once the list view redraws. Rows are
 * recycled, and each row's views are cached in a ViewHolder kept in the row's tag.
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
import com.melretia.damei.bean.Type;

import java.util.List;

/**
 * Album types to choose from; the chosen one shows a check mark.
 */
public class AlbumTypeAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Type> types;
	/**
	 * Null until setSelectType is called; while it is null, no row is checked.
	 */
	private Type selectType;

	public AlbumTypeAdapter(Context context, List<Type> types) {
		this.inflater = LayoutInflater.from(context);
		this.types = types;
	}

	public void setSelectType(Type selectType) {
		this.selectType = selectType;
	}

	@Override
	public int getCount() {
		return types.size();
	}

	@Override
	public Object getItem(int position) {
		return types.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.album_type_item, null);
			holder = new ViewHolder();
			holder.tv_type_name = (TextView) convertView.findViewById(R.id.tv_type_name);
			holder.iv_checked = (ImageView) convertView.findViewById(R.id.iv_checked);
			convertView.setTag(holder);
		} else {
			// A recycled row already has its holder in the tag, so no lookups by id are repeated.
			holder = (ViewHolder) convertView.getTag();
		}
		Type type = types.get(position);
		holder.tv_type_name.setText(type.getName());
		// Compared by id, so a reloaded list keeps the mark on the same type.
		if (selectType != null && selectType.getId() == type.getId()) {
			holder.iv_checked.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the mark's space, so the row is laid out the same
			// whether it is checked or not.
			holder.iv_checked.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tv_type_name;
		ImageView iv_checked;
	}

}
