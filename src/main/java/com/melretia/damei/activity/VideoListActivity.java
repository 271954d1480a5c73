/*
 * Lists videos page by page in a pull-to-refresh list, optionally filtered by a category chosen
 * from a popup. The page counter and the tid filter are shared state: loadData sends both, moves
 * page forward after each successful response, and clears the list when it has just fetched page
 * 1. Refresh and a category choice reset page to 1 before loading, while load-more simply fetches
 * the next page. The category popup is built only after its own request returns a non-empty type
 * list, and the title's right button shows it.
 */
package com.melretia.damei.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.reflect.TypeToken;
import com.melretia.damei.R;
import com.melretia.damei.adapter.SelectSysTypeAdapter;
import com.melretia.damei.adapter.VideoListAdapter;
import com.melretia.damei.bean.Page;
import com.melretia.damei.bean.Type;
import com.melretia.damei.bean.Video;
import com.melretia.damei.net.HttpPostParams;
import com.melretia.damei.net.HttpResponseUtils;
import com.melretia.damei.net.PostCommentResponseListener;
import com.melretia.damei.utils.GsonHandler;
import com.melretia.damei.utils.HttpPath;
import com.melretia.damei.view.MyProgressDialog;
import com.melretia.damei.view.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class VideoListActivity extends MyActivity implements XListView.IXListViewListener {
	private XListView xListView;
	// Next page to request, starting at 1.
	private int page = 1;
	private VideoListAdapter adapter;
	
	private List<Video> videos = new ArrayList<Video>();
	
	private PopupWindow popupWindow;
	private List<Type> types = new ArrayList<Type>();
	// An empty string means no category filter.
	private String tid = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		xListView = (XListView) findViewById(R.id.xListView);
		xListView.setXListViewListener(this);
		// Load-more stays off until a response shows that more pages exist.
		xListView.setPullLoadEnable(false);

		adapter = new VideoListAdapter(this, videos);
		xListView.setAdapter(adapter);
		
		setTitle("视频");
		setTitleLeftImg(R.drawable.nav_back_white);
		setTitleRightImg(R.drawable.nav_youcaidan);
		MyProgressDialog.progressDialog(this);
		loadData();
		initPopupWindow();
	}

	private void loadData() {
		HttpResponseUtils.getInstace(this).postJson(HttpPath.VIDEO_LISTS,
				HttpPostParams.getInstance().getVideoListsParams(tid, page), new PostCommentResponseListener() {
					@Override
					public void requestCompleted(String data) throws JSONException {
						// Both pull indicators stop whatever the outcome, including a null
						// response.
						onLoad();
						MyProgressDialog.cancleProgress();
						if (data != null) {
							Page<Video> pageData = GsonHandler.getNoExportGson().fromJson(data,
									new TypeToken<Page<Video>>() {}.getType());
							if (pageData.getStatus() == 0) {
								// A refresh or a new category starts from page 1, so the old rows
								// are dropped first.
								if (page == 1) {
									videos.clear();
								}
								if (pageData.getLists() != null) {
									videos.addAll(pageData.getLists());
								}
								// Example: with pageAll 3, loading page 1 enables load-more and
								// page becomes 2; loading page 3 fails the test, disables
								// load-more, and page becomes 4.
								if (page < pageData.getPageAll()) {
									xListView.setPullLoadEnable(true);
								} else {
									xListView.setPullLoadEnable(false);
								}
								adapter.notifyDataSetChanged();
								// Moves forward only on status 0, so a failed page is requested
								// again on the next load-more.
								page++;
							}
						}
					}
				});
	}
	
	private void initPopupWindow() {
		HttpResponseUtils.getInstace(this).postJson(HttpPath.SYS_TYPE,
				HttpPostParams.getInstance().getSysTypeParams(3),
				new PostCommentResponseListener() {
					@Override
					public void requestCompleted(String data) throws JSONException {
						if (data != null) {
							List<Type> list = GsonHandler.getNoExportGson().fromJson(data,
									new TypeToken<List<Type>>() {}.getType());
							types.clear();
							if (list != null && list.size() > 0) {
								// An added id 0 "全部" entry goes first; choosing it clears tid
								// below.
								Type type = new Type();
								type.setId(0);
								type.setName("全部");
								types.add(type);
								types.addAll(list);
								// The popup is created only when types came back; otherwise
								// popupWindow stays null and the right button does nothing.
								View popupView = getLayoutInflater().inflate(R.layout.select_sys_type, null);
								popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.FILL_PARENT,
										ViewGroup.LayoutParams.FILL_PARENT);
						        popupWindow.setFocusable(true);
						        // The background is set together with focusability so that the
						        // back key and touches outside close the window.
						        popupWindow.setBackgroundDrawable(new BitmapDrawable());
		 				        ListView lv_list = (ListView) popupView.findViewById(R.id.lv_list);
								SelectSysTypeAdapter mAdapter = new SelectSysTypeAdapter(VideoListActivity.this, types);
								lv_list.setAdapter(mAdapter);
								lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
										if (popupWindow.isShowing()) {
											popupWindow.dismiss();
										}
										// position indexes types, which includes the added entry
										// at 0.
										Type type = types.get(position);
										if (type.getId() > 0) {
											tid = type.getId() + "";
										} else {
											tid = "";
										}
										// Resetting page makes loadData clear the current rows
										// before it adds the filtered ones.
										page = 1;
										MyProgressDialog.progressDialog(VideoListActivity.this);
										loadData();
									}
								});
								// The popup fills the screen, so taps on its background outside
								// the list close it.
								popupView.setOnClickListener(new View.OnClickListener() {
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
		loadData();
	}

	protected void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
	}

	@Override
	protected void onRightImageViewClick(View view) {
		//隐藏软键盘
		if (getCurrentFocus() != null) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// Null until the type request has succeeded with at least one type.
		if (popupWindow != null) {
			popupWindow.showAsDropDown(findViewById(R.id.topbar), 0, 0);
		}
	}
}
