/*
 * Shows a paged list of submissions fetched by POST, with a full-screen popup that filters the
 * list by type. loadData sends the current type filter `tid` and `page`. A successful response
 * either replaces or extends `submits`, turns pull-to-load on or off, and advances `page`. A
 * second request fills the type list, and only then is the popup built; picking a type resets
 * `page` and `tid` and reloads. Pull-to-refresh, load-more and the filter all share the same
 * `page`, `tid` and `submits` state.
 */
package com.melretia.damei.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melretia.damei.R;
import com.melretia.damei.adapter.SelectSysTypeAdapter;
import com.melretia.damei.adapter.SubmitListAdapter;
import com.melretia.damei.bean.Page;
import com.melretia.damei.bean.Submit;
import com.melretia.damei.bean.Type;
import com.melretia.damei.net.HttpPostParams;
import com.melretia.damei.net.HttpResponseUtils;
import com.melretia.damei.net.PostCommentResponseListener;
import com.melretia.damei.utils.GsonHandler;
import com.melretia.damei.utils.HttpPath;
import com.melretia.damei.view.MyProgressDialog;
import com.melretia.damei.view.xlist.XListView;
import com.melretia.damei.view.xlist.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 投稿
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class SubmitListActivity extends MyActivity implements IXListViewListener,OnItemClickListener{
	private XListView listView;
	private SubmitListAdapter adapter;
	// Next page number to request: it starts at 1, goes up after each successful load, and is set
	// back to 1 on refresh or when a filter is picked.
	private int page = 1;

	private PopupWindow popupWindow;
	private List<Submit> submits = new ArrayList<Submit>();
	private List<Type> types = new ArrayList<Type>();
	// Type filter sent with every list request; an empty string means no filter.
	private String tid = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		listView = (XListView) findViewById(R.id.xListView);
		listView.setXListViewListener(this);
		// Load-more stays off until a response shows that more pages exist.
		listView.setPullLoadEnable(false);	
		adapter = new SubmitListAdapter(this, submits);
		listView.setAdapter(adapter);
		setTitle("投稿");
		setTitleLeftImg(R.drawable.nav_back_white);
		setTitleRightImg(R.drawable.nav_youcaidan);
		MyProgressDialog.progressDialog(this);
		// The list request and the type request in initPopupWindow run at the same time; the popup
		// stays null until the type response arrives.
		loadData();
		initPopupWindow();
	}
	private void loadData(){
		HttpResponseUtils.getInstace(this).postJson(HttpPath.SUBMIT_LISTS,
				HttpPostParams.getInstance().getSubmitListsParams(tid,page), 
				new PostCommentResponseListener() {
					@Override
					public void requestCompleted(String response) throws JSONException {
						// Runs on every completed response, even a null one, so the refresh and
						// load-more indicators always stop.
						onLoad();
						MyProgressDialog.cancleProgress();
						if (response != null) {
							Gson gson = GsonHandler.getNoExportGson();
							Page<Submit> data = gson.fromJson(response, new TypeToken<Page<Submit>>(){}.getType());
							if(data.getStatus() == 0){
								// A first-page response replaces the list instead of adding to it,
								// which makes refresh and filter changes start fresh.
								if(page == 1){
									submits.clear();
								}
								if(data.getLists() != null){
									submits.addAll(data.getLists());
								}	
								// Example: after page 1 of 3 loads, 1 < 3 turns load-more on and
								// page becomes 2. When page 3 loads, 3 < 3 is false, so load-more
								// turns off.
								if(page < data.getPageAll()){
									listView.setPullLoadEnable(true);
								}else{
									listView.setPullLoadEnable(false);
								}
								adapter.notifyDataSetChanged();
								
								// The page only goes up when status is 0, so a failed load asks
								// for the same page again next time.
								page++;
							}
	
						}
					}
		});
	}
	public void initPopupWindow() {
		
		HttpResponseUtils.getInstace(this).postJson(HttpPath.SYS_TYPE, 
				HttpPostParams.getInstance().getSysTypeParams(7), 
				new PostCommentResponseListener() {
					@Override
					public void requestCompleted(String response) throws JSONException {
						if (response != null) {
							Gson gson = GsonHandler.getNoExportGson();
							List<Type> data = gson.fromJson(response, new TypeToken<List<Type>>(){}.getType());
							// If the response holds no types, `types` is emptied and no popup is
							// created here.
							types.clear();
							if(data != null && data.size() > 0){
								// A synthetic "全部" entry with id 0 is put first, at position 0,
								// and stands for "no filter".
								Type type = new Type();
								type.setId(0);
								type.setName("全部");
								types.add(type);
								types.addAll(data);
								View layout = getLayoutInflater().inflate(R.layout.select_sys_type, null);
								popupWindow = new PopupWindow(
										layout, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
									popupWindow.setFocusable(true);
									popupWindow.setBackgroundDrawable(new BitmapDrawable());
									
									ListView lv_list = (ListView)layout.findViewById(R.id.lv_list);
									SelectSysTypeAdapter adapter = new SelectSysTypeAdapter(SubmitListActivity.this,types);
									lv_list.setAdapter(adapter);
									lv_list.setOnItemClickListener(new OnItemClickListener() {
										@Override
										public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
											if (popupWindow.isShowing()) {
												popupWindow.dismiss();
											}
											Type type = types.get(position);
											// An id above 0 becomes the filter string, for example
											// 5 becomes "5"; id 0 clears the filter.
											if(type.getId() > 0){
												tid = type.getId()+"";
											}else{
												tid = "";
											}
											
											// Setting page back to 1 makes the response replace
											// the list with the filtered results.
											page = 1;
											MyProgressDialog.progressDialog(SubmitListActivity.this);
											loadData();
										}
									});
									
									// The popup layout fills the screen, so a tap outside the type
									// list reaches this handler and closes the popup.
									layout.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											if (popupWindow.isShowing()) {
												popupWindow.dismiss();
											}
										}
									});

							}
						}
					}
		});
		}
	@Override
	public void onRefresh() {
		page = 1;
		loadData();
	}
	@Override
	public void onLoadMore() {
		// Uses `page` as the last successful load left it, so it fetches the next page.
		loadData();		
	}
	
	/**
	 * 停止刷新
	 */
	protected void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();	
	}

	@Override
	protected void onRightImageViewClick(View v) {
		if(this.getCurrentFocus()!=null){
			((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// Does nothing until the type request has returned at least one type.
		if(popupWindow!= null)popupWindow.showAsDropDown(findViewById(R.id.topbar),0,0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Subtracts one from the list position, so position 1 maps to the first submission.
		Submit submit = submits.get(position - 1);
		Intent intent = new Intent(this,SubmitDetailActivity.class);
		intent.putExtra("submit", submit);
		startActivity(intent);
	}

	
}
