/*
 * Lists exhibits page by page from the exhibit list endpoint in a pull-to-refresh XListView, with
 * a popup of types that filters the list. The fields page, tid and shows carry state between
 * calls: refresh and type selection reset page to 1, each successful response appends items (or
 * replaces them on page 1) and advances page, and load-more simply requests the current page. The
 * type popup is built only after its type list has loaded, and tapping a row opens
 * ExhibitDetailActivity.
 */
package com.melretia.damei.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import com.melretia.damei.adapter.ExhibitListAdapter;
import com.melretia.damei.adapter.SelectSysTypeAdapter;
import com.melretia.damei.bean.Page;
import com.melretia.damei.bean.Show;
import com.melretia.damei.bean.Type;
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
public class ExhibitListActivity extends MyActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private ExhibitListAdapter adapter;
	private XListView xListView;
	// Next page number to request; starts at 1 and advances only after a successful response.
	private int page = 1;
	// Backing list shared with the adapter; it is changed in place so the adapter sees updates
	// after notifyDataSetChanged.
	private List<Show> shows = new ArrayList<Show>();
	private PopupWindow popupWindow;
	// Options shown in the popup, with an added "all" entry of id 0 at index 0.
	private List<Type> types = new ArrayList<Type>();
	// Type filter sent with each list request; an empty string means no filter.
	private String tid = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		xListView = (XListView) findViewById(R.id.xListView);
		xListView.setXListViewListener(this);
		xListView.setPullLoadEnable(false);		//默认设置为false
		adapter = new ExhibitListAdapter(this, shows);
		xListView.setAdapter(adapter);
		xListView.setOnItemClickListener(this);

		setTitle("影展");
		setTitleLeftImg(R.drawable.nav_back_white);
		setTitleRightImg(R.drawable.nav_youcaidan);

		// This progress dialog is cancelled by the first list response.
		MyProgressDialog.progressDialog(this);
		loadData();
		initPopupWindow();
	}

	private void loadData() {
		HttpResponseUtils.getInstace(this).postJson(HttpPath.EXHIBIT_LISTS,
				HttpPostParams.getInstance().getExhibitListsParams(tid,page), new PostCommentResponseListener() {
					@Override
					public void requestCompleted(String response) throws JSONException {
						// Stops the refresh and load-more indicators on every response, including
						// null or failed ones, so the list never stays spinning.
						onLoad();
						MyProgressDialog.cancleProgress();
						if (response != null) {
							Page<Show> pageData = GsonHandler.getNoExportGson().fromJson(response,
									new TypeToken<Page<Show>>() {}.getType());
							// Only status 0 changes data; on any other status page is not
							// advanced, so the next load-more asks for the same page again.
							if (pageData.getStatus() == 0) {
								// Page 1 means a fresh load (first open, refresh or new filter),
								// so earlier items are replaced instead of appended.
								if (page == 1) {
									shows.clear();
								}
								if (pageData.getLists() != null)
									shows.addAll(pageData.getLists());
								// Checked before page++: with pageAll 3, load-more stays enabled
								// after pages 1 and 2 and is turned off after page 3.
								if (page < pageData.getPageAll()) {
									xListView.setPullLoadEnable(true);
								} else {
									xListView.setPullLoadEnable(false);
								}
								adapter.notifyDataSetChanged();
								page++;
							}
						}
					}
				});
	}

	private void initPopupWindow() {
		HttpResponseUtils.getInstace(this).postJson(HttpPath.SYS_TYPE, HttpPostParams.getInstance().getSysTypeParams(6), new PostCommentResponseListener() {
			@Override
			public void requestCompleted(String response) throws JSONException {
				if (response != null) {
					List<Type> list = GsonHandler.getNoExportGson().fromJson(response, new TypeToken<List<Type>>() {}.getType());
					// Old types are cleared before refilling, and the popup is built only when at
					// least one type came back; otherwise popupWindow stays null and the right
					// button does nothing.
					types.clear();
					if (list != null && list.size() > 0) {
						// Added "all" option; its id 0 maps back to an empty tid on selection.
						Type type = new Type();
						type.setId(0);
						type.setName("全部");
						types.add(type);
						types.addAll(list);
						View popup = getLayoutInflater().inflate(R.layout.select_sys_type, null);
						popupWindow = new PopupWindow(popup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
						popupWindow.setFocusable(true);
						// A background drawable lets a focusable popup close on outside taps and
						// the back key on older platform versions.
						popupWindow.setBackgroundDrawable(new BitmapDrawable());
						ListView lv_list = (ListView) popup.findViewById(R.id.lv_list);
						lv_list.setAdapter(new SelectSysTypeAdapter(ExhibitListActivity.this, types));
						lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								if (popupWindow.isShowing())
									popupWindow.dismiss();
								Type type = types.get(position);
								// Positive ids become the filter string, e.g. id 12 gives "12";
								// the "all" row with id 0 clears the filter.
								if(type.getId() > 0){
									tid = type.getId() + "";
								}else{
									tid = "";
								}
								// A new filter restarts from page 1, so its response replaces the
								// current list.
								page = 1;
								MyProgressDialog.progressDialog(ExhibitListActivity.this);
								loadData();
							}
						});
						// The popup fills the screen, so a tap on its root outside the list closes
						// it.
						popup.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (popupWindow.isShowing())
									popupWindow.dismiss();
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
		// Requests the current page value, which already points one past the last page loaded.
		loadData();
	}

	protected void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
	}

	@Override
	protected void onRightImageViewClick(View v) {
		//隐藏软键盘
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		//显示popupWindow
		if (popupWindow != null) {
			popupWindow.showAsDropDown(findViewById(R.id.topbar), 0, 0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions run one ahead of shows indices (position 1 is shows[0]), so one is
		// subtracted.
		Show show = shows.get(position - 1);
		Intent i = new Intent(this, ExhibitDetailActivity.class);
		//创建Intent对象，并定位到详情页
		i.putExtra("show", show);		//使用Intent传参
		startActivity(i);

		// The hit count is raised locally so the row shows the visit at once.
		show.setHits(show.getHits() + 1);
		adapter.notifyDataSetChanged();
	}

}
