/*
 * Lists activities page by page in an XListView: onCreate loads page 1, pull-to-refresh resets
 * page to 1, and load-more asks for the current page. page always holds the next page to fetch.
 * Each successful reply appends its items (clearing the list first for page 1), turns load-more on
 * only while pages remain, and then advances page. Tapping a row opens ActiveDetailActivity with
 * that Active.
 */
package com.melretia.damei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melretia.damei.R;
import com.melretia.damei.adapter.ActiveListAdapter;
import com.melretia.damei.bean.Active;
import com.melretia.damei.bean.Page;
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
 * 活动
 */
public class ActiveListActivity extends MyActivity implements IXListViewListener,OnItemClickListener{
	private XListView listView;
	private ActiveListAdapter adapter;
	/**
	 * Next page to request, starting at 1. Only a status-0 reply advances it, so a failed request
	 * is retried with the same number.
	 */
	private int page = 1;
	private List<Active> actives = new ArrayList<Active>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		listView = (XListView) findViewById(R.id.xListView);
		listView.setXListViewListener(this);
		// Off until a reply says more pages exist.
		listView.setPullLoadEnable(false);
		adapter = new ActiveListAdapter(this, actives);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		setTitle("活动");
		setTitleLeftImg(R.drawable.nav_back_white);
		MyProgressDialog.progressDialog(this);
		loadData();
	}

	private void loadData(){
		HttpResponseUtils.getInstace(this).postJson(HttpPath.ACTIVE_LISTS,
				HttpPostParams.getInstance().getActiveListsParams("",page),
				new PostCommentResponseListener() {
					@Override
					public void requestCompleted(String response) throws JSONException {
						// Runs first, so the refresh and load-more headers stop even when the
						// reply is null or a failure.
						onLoad();
						MyProgressDialog.cancleProgress();
						if (response != null) {
							Gson gson = GsonHandler.getNoExportGson();
							Page<Active> data = gson.fromJson(response, new TypeToken<Page<Active>>(){}.getType());
							if(data.getStatus() == 0){
								// page still names the page just fetched, since it is only
								// incremented at the end.
								if(page == 1){
									actives.clear();
								}
								if(data.getLists() != null){
									actives.addAll(data.getLists());
								}
								// Example with pageAll 3: after pages 1 and 2 load-more stays on;
								// after page 3 it turns off and page becomes 4.
								if(page < data.getPageAll()){
									listView.setPullLoadEnable(true);
								}else{
									listView.setPullLoadEnable(false);
								}
								adapter.notifyDataSetChanged();
								page++;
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

	/**
	 * 停止刷新
	 */
	protected void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions run one ahead of actives: position 1 is the first item, which fits a header
		// row at position 0.
		Active active = actives.get(position - 1);
		Intent intent = new Intent(this,ActiveDetailActivity.class);
		intent.putExtra("active", active);
		startActivity(intent);
	}
}
