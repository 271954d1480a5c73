/*
 * Adds an empty-state view, with an image and a text, to a list that already sits in a layout. The
 * constructor inflates the view and inserts it into the list's parent. setEmptyTextAndImage then
 * fills it and registers it with the list. From then on, ListView itself swaps between the list
 * and this view as the adapter empties and fills.
 */
package com.melretia.damei.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melretia.damei.R;

/**
 * An empty-list view for a list that is already in its layout: it sits beside the list in the
 * list's parent and shows in the list's place while the list's adapter is empty.
 */
public class ListViewEmptyUtils {

	private ListView listView;
	private View emptyView;
	private ImageView iv_empty_view;
	private TextView tv_empty_view;

	public ListViewEmptyUtils(Context context, ListView listView) {
		this.listView = listView;
		// The list must already have a parent ViewGroup when this runs, since the view is added to
		// that parent.
		ViewGroup parent = (ViewGroup) listView.getParent();
		// Inflating against the parent without attaching gives the view the parent's layout params
		// before it is inserted.
		emptyView = LayoutInflater.from(context).inflate(R.layout.empty_view, parent, false);
		iv_empty_view = (ImageView) emptyView.findViewById(R.id.iv_empty_view);
		tv_empty_view = (TextView) emptyView.findViewById(R.id.tv_empty_view);
		// Hidden until setEmptyTextAndImage hands it to the list, so nothing shows while loading.
		emptyView.setVisibility(View.GONE);
		// Inserted right after the list, so in a linear layout it takes the list's place.
		parent.addView(emptyView, parent.indexOfChild(listView) + 1);
	}

	public void setEmptyTextAndImage(String text, int drawable) {
		tv_empty_view.setText(text);
		iv_empty_view.setImageResource(drawable);
		listView.setEmptyView(emptyView);
	}
}
