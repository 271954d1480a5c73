/*
 * Lists the logged-in user's albums in a pull-to-refresh list with paged loading, and opens an
 * album's detail screen or the album creation screen. loadData fetches the page held in page,
 * appends or replaces the albums, and advances page only on a successful response. onRefresh and
 * onLoadMore both go through loadData. The static onResume flag makes the list reload on the first
 * resume after the screen is created, but not when the user comes back to it later.
 */
package com.melretia.damei.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.melretia.damei.R;
import com.melretia.damei.adapter.MyAlbumAdapter;
import com.melretia.damei.bean.Album;
import com.melretia.damei.bean.Page;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class MyAlbumActivity extends MyActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private SharePreferenceUtil preferenceUtil;
	private XListView xListView;
	private ListViewEmptyUtils listViewEmptyUtils;
	private MyAlbumAdapter adapter;
	
	private User user;
	private List<Album> albums=new ArrayList<Album>();
	// One-based number of the next page to request. It is set back to 1 for a refresh and
	// increased after each successful load.
	private int page=1;
	
	// 0 means the next onResume reloads from page 1. onResume sets it to 1 and onDestroy resets it
	// to 0, so setting it back to 0 before returning here forces a reload.
	public static int onResume;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		preferenceUtil=SharePreferenceUtil.getInstance(this);
		xListView=(XListView)findViewById(R.id.xListView);
		xListView.setXListViewListener(this);
		xListView.setPullLoadEnable(false);
		adapter=new MyAlbumAdapter(this, albums);
		xListView.setAdapter(adapter);
		xListView.setOnItemClickListener(this);
		listViewEmptyUtils = new ListViewEmptyUtils(this,xListView);
		
		setTitle("我的相册");
		setTitleLeftImg(R.drawable.nav_back_white);
		setTitleRightImg(R.drawable.nav_xinjianxiangce);
		
		user=preferenceUtil.getUser();
		if(user==null){
			Intent intent=new Intent(MyAlbumActivity.this,LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(onResume==0){
			page=1;
			MyProgressDialog.progressDialog(this);
			loadData();
		}
		onResume=1;
	}
	// Page 1 replaces the list and later pages append to it. Loading more stays enabled while page
	// is below pageAll. For example, with pageAll 3: after page 1 loads, page becomes 2 and
	// loading more is enabled, and after page 3 loads the check 3<3 fails and it is disabled. A
	// null result or a non-zero status leaves page unchanged, so the same page is requested again.
	private void loadData(){
		HttpResponseUtils.getInstace(this).postJson(HttpPath.MY_ALBUM, HttpPostParams.getInstance().getMyAlbumParams(user.getUcode(), page), new PostCommentResponseListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void requestCompleted(String result) throws JSONException {
				// Both the refresh and the load-more indicators are stopped whichever one started
				// this request, including when the result is null.
				onLoad();
				MyProgressDialog.cancleProgress();
				if(result!=null){
					Page<Album> pageData=GsonHandler.getNoExportGson().fromJson(result, new TypeToken<Page<Album>>(){}.getType());
					if(pageData.getStatus()==0){
						if(page==1){
							albums.clear();
						}
						if(pageData.getLists()!=null){
							albums.addAll(pageData.getLists());
						}
						if(page<pageData.getPageAll()){
							xListView.setPullLoadEnable(true);
						}else{
							xListView.setPullLoadEnable(false);
						}
						adapter.notifyDataSetChanged();
						if(albums.size()==0){
							//暂无数据
							listViewEmptyUtils.setEmptyTextAndImage("大美君，这儿有点冷清呦", R.drawable.kong_pic);
						}
						page=page+1;
					}
				}
				
			}
		});
	}

	@Override
	public void onRefresh() {
		page=1;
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
		Intent intent=new Intent(this,CreateAlbumActivity.class);
		startActivity(intent);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions are offset by one, so list position 1 maps to albums[0].
		Album album=albums.get(position-1);
		Intent intent=new Intent(MyAlbumActivity.this,MyAlbumDetailActivity.class);
		intent.putExtra("album", album);
		startActivity(intent);		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		onResume=0;
	}
}
