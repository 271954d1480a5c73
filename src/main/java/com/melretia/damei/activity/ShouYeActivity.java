/*
 * Home feed screen: one XListView backed by ShouYeAdapter, with pull-to-refresh on and load-more
 * off. onCreate shows the progress dialog and calls loadData, and a pull-to-refresh calls it
 * again. Each response stops the list's indicators, closes the dialog and hands the parsed Home to
 * the adapter.
 */
package com.melretia.damei.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;

import com.melretia.damei.R;
import com.melretia.damei.adapter.ShouYeAdapter;
import com.melretia.damei.bean.Home;
import com.melretia.damei.net.HttpResponseUtils;
import com.melretia.damei.net.PostCommentResponseListener;
import com.melretia.damei.utils.GsonHandler;
import com.melretia.damei.utils.HttpPath;
import com.melretia.damei.view.MyProgressDialog;
import com.melretia.damei.view.xlist.XListView;

import java.util.HashMap;

import org.json.JSONException;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class ShouYeActivity extends MyActivity implements XListView.IXListViewListener {

	private XListView xListView;
	private ShouYeAdapter shouYeAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		xListView = (XListView) findViewById(R.id.xListView);
		xListView.setXListViewListener(this);
		xListView.setPullLoadEnable(false);
		// The adapter starts with no Home data and is filled through setHome when the first
		// response arrives.
		shouYeAdapter = new ShouYeAdapter(this, null);
		xListView.setAdapter(shouYeAdapter);
		setTitle("大美摄影");

		MyProgressDialog.progressDialog(this);
		loadData();
	}

	private void loadData() {
		HttpResponseUtils.getInstace(this).postJson(HttpPath.HOME,new HashMap<String, String>(),
				new PostCommentResponseListener() {
					@Override
					public void requestCompleted(String response)
							throws JSONException {
						// Resets both indicators on every callback, before the response is
						// checked, so the pull header is cleared even when nothing is parsed.
						onLoad();
						MyProgressDialog.cancleProgress();
						if (response != null) {
							Home home = GsonHandler.getNoExportGson()
									.fromJson(response, Home.class);
							if (home != null) {
								shouYeAdapter.setHome(home);
								shouYeAdapter.notifyDataSetChanged();
							}
						}
					}
				});
	}

	@Override
	public void onRefresh() {
		loadData();

	}

	@Override
	public void onLoadMore() {

	}

	protected void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
			returnValue = true;
		}
		return returnValue;
	}

}
