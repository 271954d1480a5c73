/*
 * Builds custom indicator views for TabHost tabs. Each indicator is remembered under its tag, so
 * other code can fetch it later by that tag. The map is static, so it outlives any one TabHost and
 * holds the newest indicator built for each tag.
 */
package com.melretia.damei.utils;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.melretia.damei.R;

import java.util.HashMap;
import java.util.Map;

public class TabsUtil {

	// Indicator views by tag, replaced when a tab with the same tag is added again.
	private static Map<String, View> tabViews = new HashMap<String, View>();

	/**
	 * Adds a tab tagged "tab" + index whose indicator is tab_main_nav with the label and icon.
	 */
	public static void addTab(TabHost tabHost, String label, int iconDrawable, int index, Intent intent) {
		String tag = "tab" + index;
		// Inflated against the TabWidget without attaching, so it gets the widget's layout params;
		// the TabHost attaches it when the tab is added.
		View tabView = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.tab_main_nav,
				tabHost.getTabWidget(), false);
		TextView tvTitle = (TextView) tabView.findViewById(R.id.tvTitle);
		ImageView ivIcon = (ImageView) tabView.findViewById(R.id.ivIcon);
		tvTitle.setText(label);
		ivIcon.setImageResource(iconDrawable);
		tabViews.put(tag, tabView);
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(tabView).setContent(intent));
	}

	/**
	 * Gives null for a tag that no addTab call has used.
	 */
	public static View getTabView(String tag) {
		return tabViews.get(tag);
	}
}
