/*
 * Shows a paged, pull-to-refresh list of albums, with a popup for filtering them by category. The
 * fields page and tid are shared by loadData, the refresh callbacks and the category popup. Any
 * caller that needs a fresh list sets page to 1 before calling loadData. The category popup is
 * built only after its own request returns a non-empty list. Tapping a row opens
 * AlbumDetailActivity, and praise sends a like request or, with no stored user, opens
 * LoginActivity.
 */
package com.melretia.damei.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.melretia.damei.R;
import com.melretia.damei.adapter.AlbumListAdapter;
import com.melretia.damei.adapter.SelectSysTypeAdapter;
import com.melretia.damei.bean.Album;
import com.melretia.damei.bean.Base;
import com.melretia.damei.bean.Page;
import com.melretia.damei.bean.Type;
import com.melretia.damei.bean.User;
import com.melretia.damei.net.HttpPostParams;
import com.melretia.damei.net.HttpResponseUtils;
import com.melretia.damei.net.PostCommentResponseListener;
import com.melretia.damei.utils.GsonHandler;
import com.melretia.damei.utils.HttpPath;
import com.melretia.damei.utils.SharePreferenceUtil;
import com.melretia.damei.view.MyProgressDialog;
import com.melretia.damei.view.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 相册列表
 * 
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class AlbumListActivity extends MyActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

	// The 1-based number of the next page to request; it is incremented only after a page with
	// status 0 arrives.
	private int page = 1;
	private SharePreferenceUtil preferenceUtil;
	private XListView xListView;
	private AlbumListAdapter adapter;
	private User user;
	private PopupWindow popupWindow;
	private List<Album> albums = new ArrayList<Album>();
	private List<Type> types = new ArrayList<Type>();
	// An empty tid means no category filter; otherwise it holds the chosen type id as a string.
	private String tid = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);

		preferenceUtil = SharePreferenceUtil.getInstance(this);
		xListView = (XListView) findViewById(R.id.xListView);
		xListView.setXListViewListener(this);
		// Load-more stays off until a response shows that more pages exist.
		xListView.setPullLoadEnable(false);
		adapter = new AlbumListAdapter(this, albums);
		xListView.setAdapter(adapter);
		xListView.setOnItemClickListener(this);

		setTitle("图片");
		setTitleLeftImg(R.drawable.nav_back_white);
		setTitleRightImg(R.drawable.nav_youcaidan);
		// The dialog is shown only for the first load and for category changes; pull refresh
		// relies on the list's own indicator.
		MyProgressDialog.progressDialog(this);
		loadData();
		// Category loading runs alongside the album request, so neither waits for the other.
		initPopupWindow();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the user so that a login finished in LoginActivity enables praise.
		user = preferenceUtil.getUser();
	}

	/**
	 * 查询相册列表
	 */
	private void loadData() {
		HttpResponseUtils.getInstace(this).postJson(HttpPath.ALBUM_LISTS,
				HttpPostParams.getInstance().getAlbumListsParams(tid, page), new PostCommentResponseListener() {
					@Override
					public void requestCompleted(String response) throws JSONException {
						// Both list indicators are stopped on every response, including a null
						// one, so a failed pull does not keep spinning.
						onLoad();
						MyProgressDialog.cancleProgress();
						if (response != null) {
							Page<Album> pageData = GsonHandler.getNoExportGson().fromJson(response,
									new TypeToken<Page<Album>>() {
									}.getType());
							// A non-zero status leaves albums and page unchanged, so the next pull
							// asks for the same page again.
							if (pageData.getStatus() == 0) {
								// Page 1 replaces the contents, while later pages append to them.
								if (page == 1) {
									albums.clear();
								}
								if (pageData.getLists() != null) {
									albums.addAll(pageData.getLists());
								}
								// With pageAll 3, loading page 1 gives 1 < 3 and turns load-more
								// on. Loading page 3 gives 3 < 3, false, so it turns off. page
								// then becomes 4.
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
		HttpResponseUtils.getInstace(this).postJson(HttpPath.SYS_TYPE,
				HttpPostParams.getInstance().getSysTypeParams(1), new PostCommentResponseListener() {

					@Override
					public void requestCompleted(String response) throws JSONException {
						if (response != null) {
							List<Type> list = GsonHandler.getNoExportGson().fromJson(response,
									new TypeToken<List<Type>>() {
									}.getType());
							types.clear();
							// A null or empty list leaves popupWindow null, so the right button
							// shows nothing.
							if (list != null && list.size() > 0) {
								// A synthetic entry with id 0 goes first and stands for all
								// categories.
								Type type = new Type();
								type.setId(0);
								type.setName("全部");
								types.add(type);
								types.addAll(list);
								View view = getLayoutInflater().inflate(R.layout.select_sys_type, null);
								popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
								popupWindow.setFocusable(true);
								// A PopupWindow needs a background drawable before outside touches
								// and back presses dismiss it.
								popupWindow.setBackgroundDrawable(new BitmapDrawable());
								ListView lv_list = (ListView) view.findViewById(R.id.lv_list);
								lv_list.setAdapter(new SelectSysTypeAdapter(AlbumListActivity.this, types));
								lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
										if (popupWindow.isShowing()) {
											popupWindow.dismiss();
										}
										Type type = types.get(position);
										// The id-0 entry maps to an empty tid, which clears the
										// filter.
										if (type.getId() > 0) {
											tid = type.getId() + "";
										} else {
											tid = "";
										}
										// Starting again from page 1 makes the response replace
										// the albums of the previous category.
										page = 1;
										MyProgressDialog.progressDialog(AlbumListActivity.this);
										loadData();
									}
								});

								// The popup fills the screen, so a tap outside its list lands on
								// this root view and closes it.
								view.setOnClickListener(new View.OnClickListener() {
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
		// With page at 1, a successful response clears the list before adding the rows.
		page = 1;
		loadData();
	}

	@Override
	public void onLoadMore() {
		// Requests whatever page holds, which is the page after the last one loaded.
		loadData();
	}

	protected void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
	}

	/**
	 * 右侧按钮点击，收起键盘并弹出分类选择
	 */
	@Override
	protected void onRightImageViewClick(View view) {
		if (getCurrentFocus() != null) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// Stays null until the category request returns a non-empty list.
		if (popupWindow != null) {
			popupWindow.showAsDropDown(findViewById(R.id.topbar), 0, 0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// One is subtracted to turn the list row position into an albums index; position 1 reads
		// albums.get(0).
		Album album = albums.get(position - 1);
		// The view count is raised locally before the detail screen opens, and
		// notifyDataSetChanged redraws the row with it.
		album.setHits(album.getHits() + 1);
		Intent intent = new Intent(this, AlbumDetailActivity.class);
		intent.putExtra("album", album);
		startActivity(intent);
		adapter.notifyDataSetChanged();
	}

	// A logged-out user is sent to LoginActivity. Otherwise the like request is posted; status 0
	// raises the album's praise count locally by one and redraws the list, and any other status
	// only shows a toast. A null response just closes the dialog.
	public void praise(final Album album) {
		if (user == null) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			MyProgressDialog.progressDialog(this);
			HttpResponseUtils.getInstace(this).postJson(HttpPath.ALBUM_PRAISEALBUM,
					HttpPostParams.getInstance().getAlbumPraiseParams(album.getId(), user.getUcode()),
					new PostCommentResponseListener() {
						@Override
						public void requestCompleted(String response) throws JSONException {
							MyProgressDialog.cancleProgress();
							if (response != null) {
								Base result = GsonHandler.getNoExportGson().fromJson(response, Base.class);
								if (result.getStatus() == 0) {
									album.setPraise(album.getPraise() + 1);
									Toast.makeText(AlbumListActivity.this, "点赞成功", Toast.LENGTH_SHORT).show();
									adapter.notifyDataSetChanged();
								} else {
									Toast.makeText(AlbumListActivity.this, "点赞失败", Toast.LENGTH_SHORT).show();
								}
							}
						}
					});
		}
	}

}
