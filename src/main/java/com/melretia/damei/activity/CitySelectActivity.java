/*
 * Lets the user pick one city from an expandable list and returns it to the caller. onCreate wires
 * up the letter side bar and calls loadData, which asks the server for the device's location. The
 * callback fills groups through addCitys, builds the adapter and expands every group. The adapter
 * constructor rebuilds alphaIndexers with one map per group at the same index, and the letter
 * listener reads those maps. Tapping a child stores it in city and redraws the check marks; the
 * right title button returns city under the "result" extra.
 */
package com.melretia.damei.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.melretia.damei.R;
import com.melretia.damei.bean.Address;
import com.melretia.damei.net.HttpResponseUtils;
import com.melretia.damei.net.PostCommentResponseListener;
import com.melretia.damei.utils.CommonUtils;
import com.melretia.damei.utils.GsonHandler;
import com.melretia.damei.utils.HttpPath;
import com.melretia.damei.view.MyLetterListView;
import com.melretia.damei.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 城市选择页面
 * 
 */
@SuppressLint("HandlerLeak")
public class CitySelectActivity extends MyActivity implements ExpandableListView.OnChildClickListener{
	
	private ExpandableListView listview;
	/**
	 * One map per group, in group order. Each maps the string CommonUtils.chineseToPinYin gives
	 * for a city to that city's child index. The maps are filled by the adapter constructor.
	 */
	private List<HashMap<String, Integer>> alphaIndexers = new ArrayList<HashMap<String,Integer>>(); 
	private MyLetterListView letterListView;
	private LetterListViewListener letterListViewListener = new LetterListViewListener();
	
	private ExpandableListAdapter adapter;
	private List<CityGroup> groups = new ArrayList<CityGroup>();
	/**
	 * The chosen city. It stays the empty string until a child is tapped, so confirming without a
	 * tap returns an empty result.
	 */
	private String city = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_city);
		listview = (ExpandableListView) findViewById(R.id.list);
		letterListView = (MyLetterListView) findViewById(R.id.letter_list);
		letterListView.setOnTouchingLetterChangedListener(letterListViewListener);
		
		setTitle("地址");
		setTitleLeftImg(R.drawable.nav_back_white);
		setTitleRightText("完成");
		loadData();
	}
	
	private void loadData(){
		MyProgressDialog.progressDialog(this);
		// The request has no parameters. If the reply is null or fails to parse, address stays
		// null and only the hot-city group is shown.
		HttpResponseUtils.getInstace(this).postJson(HttpPath.LOCATION, new HashMap<String, String>(), new PostCommentResponseListener() {
			@Override
			public void requestCompleted(String response) throws JSONException {
				MyProgressDialog.cancleProgress();
				Address address = null;
				if(response != null){
					try {
						address = GsonHandler.getNoExportGson().fromJson(response, Address.class);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
				}
				addCitys(address);
				
				// The adapter is built only after addCitys, so its constructor indexes the final
				// group list.
				adapter = new ExpandableListAdapter(CitySelectActivity.this, groups);
				listview.setAdapter(adapter);
				listview.setOnChildClickListener(CitySelectActivity.this);
				// All groups start expanded, and the letter listener searches only expanded
				// groups.
				for (int i = 0; i < groups.size(); i++) {
					listview.expandGroup(i);
				}
				listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent, View v,
							int groupPosition, long id) {
						// Returning true consumes the header click, so tapping a header does not
						// collapse its group.
						return true;
					}
				});
			}
		});
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		city = groups.get(groupPosition).getCitys().get(childPosition);
		// The redraw makes getChildView compare each row with city again. Rows match by text, so a
		// city that is both located and hot gets a check in both groups.
		adapter.notifyDataSetChanged();
		return false;
	}
	
	@Override
	protected void onRightClick(View view) {
		Intent data = new Intent();
		data.putExtra("result", city);
		setResult(RESULT_OK, data);
	    finish();
	}
	
	/**
	 * Builds the groups in display order. The located city comes first, only when the server
	 * reports status 0; the hot cities from the citys string array are always added after it. It
	 * appends to groups rather than replacing it.
	 */
	private void addCitys(Address address){
		List<String> citys = new ArrayList<String>();
		if(address != null && address.getStatus() == 0){
			// The address reads "CN|province|city|…": the city is the third field.
			citys.add(address.getAddress().split("\\|")[2]);
			CityGroup group = new CityGroup("定位城市", citys);
			groups.add(group);
		}
		
		String[] array = getResources().getStringArray(R.array.citys);
		List<String> hotCitys = new ArrayList<String>();
		for(String c : array){
			hotCitys.add(c);
		}
		CityGroup group = new CityGroup("热门城市", hotCitys);
		groups.add(group);
	}
	
	private class ExpandableListAdapter extends BaseExpandableListAdapter {
		
		private LayoutInflater inflater;
		private List<CityGroup> groups;

		public ExpandableListAdapter(Context context, List<CityGroup> groups) {
			inflater = LayoutInflater.from(context);
			
			// Cleared and rebuilt so that each index in alphaIndexers matches the same position in
			// groups.
			alphaIndexers.clear();
			for(int i=0; i<groups.size(); i++){
				HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
				List<String> cs = groups.get(i).getCitys();
				for (int j = 0; j < cs.size(); j++) {
					String currentStr = CommonUtils.chineseToPinYin(cs.get(j));
					String previousStr = (j - 1) >= 0 ? CommonUtils.chineseToPinYin(cs.get(j - 1)) : " ";

					// Only the first of a run of equal converted strings is stored, and a later
					// non-adjacent repeat overwrites it. For converted strings X, X, Y the map
					// holds X→0 and Y→2. For X, Y, X it ends with X→2 and Y→1.
					if (!previousStr.equals(currentStr)) {
						alphaIndexer.put(currentStr, j);
					}
				}
				alphaIndexers.add(alphaIndexer);
			}
			this.groups = groups;
		}

		public int getGroupCount() {
			return groups.size();
		}

		public int getChildrenCount(int groupPosition) {
			return groups.get(groupPosition).getCitys().size();
		}

		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		public Object getChild(int groupPosition, int childPosition) {
			return groups.get(groupPosition).getCitys().get(childPosition);
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public boolean hasStableIds() {
			return true;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			CityGroup group = groups.get(groupPosition);
			 
			convertView = inflater.inflate(R.layout.city_group_item, null);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			name.setText(group.getName());
			return convertView;
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			CityGroup group = groups.get(groupPosition);
			String city = group.getCitys().get(childPosition);
			
			convertView = inflater.inflate(R.layout.city_item, null);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			ImageView checked = (ImageView) convertView.findViewById(R.id.checked);
			
			name.setText(city);
			// The check mark shows when this row's text equals the activity's chosen city.
			if(city.equals(CitySelectActivity.this.city)){
				checked.setVisibility(View.VISIBLE);
			}else{
				checked.setVisibility(View.GONE);
			}
			return convertView;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
	
	private class CityGroup{
		
		private String name;
		private List<String> citys;
		
		public CityGroup(String name, List<String> citys){
			this.name = name;
			this.citys = citys;
		}

		public String getName() {
			return name;
		}

		public List<String> getCitys() {
			return citys;
		}

	}
	
	private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s, float y, float x) {
			// Scans expanded groups in order and jumps to the first group whose map has the
			// touched letter as a key. A key matches only if the converted city string equals the
			// letter exactly. If no group has it, the list does not move.
			for(int i=0; i<groups.size(); i++){
				if(listview.isGroupExpanded(i)){
					HashMap<String, Integer> alphaIndexer = alphaIndexers.get(i);
					if (alphaIndexer.get(s) != null) {
						int position = alphaIndexer.get(s);
						listview.setSelectedChild(i, position, true);
						return;
					}
				}
			}
		}

		@Override
		public void onTouchingLetterEnd() {

		}

	}
	
}
