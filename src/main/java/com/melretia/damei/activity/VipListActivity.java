/*
 * Shows a paged list of members in a pull-to-refresh XListView and lets the user follow one of
 * them. The page field drives paging: loadData requests the current page, replaces the list when
 * page is 1 or appends otherwise, then advances page. onRefresh resets page to 1, while onLoadMore
 * simply calls loadData again. The user is read before the first request because the member query
 * carries the user's code, and it is read again on every resume.
 */
package com.melretia.damei.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.melretia.damei.R;
import com.melretia.damei.adapter.VipListAdapter;
import com.melretia.damei.bean.Base;
import com.melretia.damei.bean.Member;
import com.melretia.damei.bean.Page;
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

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class VipListActivity extends MyActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener{
	
	// Next page to request, starting at 1; it advances only after a response with status 0.
	private int page = 1;
	private XListView xListView;
	private VipListAdapter adapter;
	private List<Member> members = new ArrayList<Member>();
	private SharePreferenceUtil preferenceUtil;
	private User user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		preferenceUtil = SharePreferenceUtil.getInstance(this);
		xListView = (XListView) findViewById(R.id.xListView);
		xListView.setXListViewListener(this);
		// Load-more stays off until a response shows there are further pages.
		xListView.setPullLoadEnable(false);
		adapter = new VipListAdapter(this, members);
		xListView.setAdapter(adapter);
		xListView.setOnItemClickListener(this);
		setTitle("会员");
		setTitleLeftImg(R.drawable.nav_back_white);
		// The dialog is shown only for the first load, but every response cancels it, including
		// those from pull-to-refresh and load-more.
		MyProgressDialog.progressDialog(this);
		// Read before loadData because the request sends the user's code, or an empty string when
		// nobody is logged in.
		user = preferenceUtil.getUser();
		loadData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		user = preferenceUtil.getUser();
	}

	private void loadData() {
		HttpResponseUtils.getInstace(this).postJson(HttpPath.MEMBER_LISTS, HttpPostParams.getInstance().getMemberListsParams(user==null ? "" : user.getUcode(), page),
				new PostCommentResponseListener() {
					@Override
					public void requestCompleted(String response) throws JSONException {
						// Both indicators are stopped on every response, whichever gesture started
						// the request, and even when the response is null or not successful.
						onLoad();
						MyProgressDialog.cancleProgress();
						if (response != null) {
							Page<Member> memberPage = GsonHandler.getNoExportGson().fromJson(response, new TypeToken<Page<Member>>(){}.getType());
							if (memberPage.getStatus() == 0) {
								if (page == 1) {
									members.clear();
								}
								if (memberPage.getLists()!=null) {
									members.addAll(memberPage.getLists());
								}
								// With pageAll 3: after page 1 loads, 1 < 3 enables load-more and
								// page becomes 2; after page 3 loads, 3 < 3 is false, so it is
								// disabled and page becomes 4.
								if (page < memberPage.getPageAll()) {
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

	@Override
	public void onRefresh() {
		// Resetting to 1 makes the next successful response clear the list before adding, instead
		// of appending.
		this.page = 1;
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
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// position 0 is the list header
		Member member = members.get(position-1);
		Intent intent = new Intent(this, VipDetailActivity.class);
		intent.putExtra("member", member);
		startActivity(intent);
	}
	
	// Opens LoginActivity when no user is loaded; otherwise posts a follow request for the given
	// member using the stored user's code.
	public void fallow(final Member member){
		if (user == null) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}else {
			MyProgressDialog.progressDialog(this);
			HttpResponseUtils.getInstace(this).postJson(HttpPath.USER_FOLLOW , HttpPostParams.getInstance().getUserFollowParams(member.getId(), user.getUcode()),
					new PostCommentResponseListener() {
						@Override
						public void requestCompleted(String response) throws JSONException {
							MyProgressDialog.cancleProgress();
							if (response != null) {
								Base result = GsonHandler.getNoExportGson().fromJson(response, Base.class);
								if (result.getStatus()==0) {
									// On success fans rises by one, e.g. 10 becomes 11, and the
									// adapter is told to redraw from its list.
									member.setFans(member.getFans()+1);
									member.setIsfallow(1);
									adapter.notifyDataSetChanged();
									Toast.makeText(VipListActivity.this, "关注成功", Toast.LENGTH_SHORT).show();
								}else {
									// Any non-zero status still marks the member as followed,
									// without changing fans.
									member.setIsfallow(1);
									adapter.notifyDataSetChanged();
									Toast.makeText(VipListActivity.this, "已关注", Toast.LENGTH_SHORT).show();
								}
							}
						}
					});
		}
	}
}
