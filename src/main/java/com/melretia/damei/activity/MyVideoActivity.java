/*
 * Lists the signed-in user's products from the same MY_ORDER endpoint, requested here with type 1,
 * in a paged pull-to-refresh list. Tapping a row opens VideoDetailActivity. With no stored user,
 * onCreate opens login and finishes. Otherwise it shows a progress dialog and fetches page 1. Each
 * successful reply replaces the rows when it answers page 1 and appends them otherwise, then
 * enables pull-to-load only while pages remain and increments page. onRefresh resets page to 1,
 * onLoadMore requests the page already stored, and onLoad stops both indicators after every reply.
 */
package com.melretia.damei.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.melretia.damei.R;
import com.melretia.damei.adapter.MyVideoAdapter;
import com.melretia.damei.bean.Page;
import com.melretia.damei.bean.Product;
import com.melretia.damei.bean.User;
import com.melretia.damei.net.HttpPostParams;
import com.melretia.damei.net.HttpResponseUtils;
import com.melretia.damei.net.PostCommentResponseListener;
import com.melretia.damei.utils.GsonHandler;
import com.melretia.damei.utils.HttpPath;
import com.melretia.damei.utils.ListViewEmptyUtils;
import com.melretia.damei.utils.SharePreferenceUtil;
import com.melretia.damei.view.MyProgressDialog;
import com.melretia.damei.view.xlist.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class MyVideoActivity extends MyActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

	private XListView xListView;
	private MyVideoAdapter adapter;
	private List<Product> products = new ArrayList<Product>();
	private SharePreferenceUtil preferenceUtil;
	private User user; 
	private ListViewEmptyUtils listViewEmptyUtils;
	// Page number for the next request. It advances only after a status-0 reply, so onLoadMore
	// after an error asks for the same page again.
	private int page = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		preferenceUtil = SharePreferenceUtil.getInstance(this);

		xListView = (XListView) findViewById(R.id.xListView);
		xListView.setXListViewListener(this);
		xListView.setPullLoadEnable(false);
		adapter = new MyVideoAdapter(this, products);
		xListView.setAdapter(adapter);
		// The item click listener reads products by position, so it relies on the adapter and
		// products holding the same list.
		xListView.setOnItemClickListener(this);

		listViewEmptyUtils = new ListViewEmptyUtils(this, xListView);

		setTitle("我的视频");
		setTitleLeftImg(R.drawable.nav_back_white);

		user = preferenceUtil.getUser();
		if (user == null) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			MyProgressDialog.progressDialog(this);
			loadData();
		}
	}

	private void loadData() {
		HttpResponseUtils
				.getInstace(this)
				.postJson(
						HttpPath.MY_ORDER,
						HttpPostParams.getInstance().getMyOrderParams(1,
								user.getUcode(), page),
						new PostCommentResponseListener() {

							@Override
							public void requestCompleted(String response)
									throws JSONException {
								onLoad();
								MyProgressDialog.cancleProgress();
								if (response != null) {
									Type type = new TypeToken<Page<Product>>() {
									}.getType();
									Page<Product> pageData = GsonHandler
											.getNoExportGson().fromJson(
													response, type);
									if (pageData.getStatus() == 0) {
										// Clearing is deferred until the page-1 reply arrives, so
										// a refresh keeps the old rows on screen while it runs.
										if (page == 1) {
											products.clear();
										}
										if (pageData.getLists() != null) {
											products.addAll(pageData.getLists());
										}
										// Example: getPageAll() 2 gives page 1 → enabled, then
										// page 2 → 2 < 2 is false → disabled. A reply with
										// getPageAll() 0 or 1 disables it straight away.
										if (page < pageData.getPageAll()) {
											xListView.setPullLoadEnable(true);
										} else {
											xListView.setPullLoadEnable(false);
										}
										adapter.notifyDataSetChanged();
										// When a status-0 reply leaves no rows, the placeholder
										// text with the play image is shown.
										if (products.size() == 0) {
											listViewEmptyUtils
													.setEmptyTextAndImage(
															"大美君，这儿有点冷清呦",
															R.drawable.kong_play);
										}
										// The page is incremented only here, after a status-0
										// reply has been applied.
										page += 1;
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Subtracts one so that list position 1 maps to products index 0. The product id travels
		// as the "period" extra.
		Product product = products.get(position - 1);
		Intent intent = new Intent(this, VideoDetailActivity.class);
		intent.putExtra("period", product.getProductid());
		startActivity(intent);
	}

}
