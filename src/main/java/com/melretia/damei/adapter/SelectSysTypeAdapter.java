/*
 * Lists type names for a type-choosing menu, one row per Type. Rows are recycled, but the text
 * view is looked up on every bind instead of being cached. Each bind sets the name from the type
 * at that position.
 */
package com.melretia.damei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melretia.damei.R;
import com.melretia.damei.bean.Type;

import java.util.List;

/**
 * 类型选择菜单，一行一个类型名
 */
public class SelectSysTypeAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Type> types;

	public SelectSysTypeAdapter(Context context, List<Type> types) {
		this.inflater = LayoutInflater.from(context);
		this.types = types;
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
		if (convertView == null) {
			// Inflated against the parent without being attached, so the item XML's layout params
			// apply; reused rows skip this step.
			convertView = inflater.inflate(R.layout.select_sys_type_item, parent, false);
		}
		TextView tv_type_name = (TextView) convertView.findViewById(R.id.tv_type_name);
		tv_type_name.setText(types.get(position).getName());
		return convertView;
	}
}
