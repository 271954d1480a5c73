/*
 * Shows one member's profile, passed in as a Member extra, and fetches that member's albums into a
 * grid. onCreate fills the header views from the Member, sets up the follow button and starts the
 * album request. onResume reloads the logged-in user, which the follow button needs before it can
 * post anything. Tapping an album opens its detail screen. Tapping the follow button either opens
 * login or posts a follow request, then updates the Member, the fans label and the button in
 * place.
 */
package com.melretia.damei.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.melretia.damei.R;
import com.melretia.damei.adapter.VipDetailAlbumAdapter;
import com.melretia.damei.bean.Album;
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
import com.melretia.damei.utils.StringUtils;
import com.melretia.damei.view.MyProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class VipDetailActivity extends MyActivity implements AdapterView.OnItemClickListener, View.OnClickListener{
	
	private ImageView iv_avator;
	private TextView tv_city;
	private TextView tv_works;
	private TextView tv_fans;
	private TextView tv_fallow;
	private TextView tv_nickName;
	private GridView gv_album;
	private VipDetailAlbumAdapter adapter;
	private List<Album> albums = new ArrayList<Album>();
	private ImageButton ib_fallow;
	
	private SharePreferenceUtil preferenceUtil;
	private Member member;
	private User user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip_detail);
		preferenceUtil = SharePreferenceUtil.getInstance(this);
		// Expects a Member stored under the key "member"; every later step in this screen reads
		// from this object.
		member = (Member) getIntent().getExtras().get("member");
		iv_avator = (ImageView) findViewById(R.id.iv_avator);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_works = (TextView) findViewById(R.id.tv_works);
		tv_fans = (TextView) findViewById(R.id.tv_fans);
		tv_fallow = (TextView) findViewById(R.id.tv_fallow);
		tv_nickName = (TextView) findViewById(R.id.tv_nickName);
		ib_fallow = (ImageButton) findViewById(R.id.ib_fallow);
		gv_album = (GridView) findViewById(R.id.gv_album);
		
		setTitle("用户资料");
		setTitleLeftImg(R.drawable.nav_back_white);
		
		// The adapter is built on the albums list itself, so changes made to that list show up
		// after notifyDataSetChanged.
		adapter = new VipDetailAlbumAdapter(this, albums);
		gv_album.setAdapter(adapter);
		gv_album.setOnItemClickListener(this);
		
		String avator = member.getAvator();
		if (!StringUtils.isBlank(avator)) {
			ImageLoader.getInstance().displayImage("http://img.pictures.example/"+avator, iv_avator);
		}
		tv_city.setText(member.getCity());
		// Appending an empty string turns the count into a String, so the text overload of setText
		// is used.
		tv_works.setText(member.getWorks()+"");
		tv_fans.setText(member.getFans()+"");
		tv_fallow.setText(member.getFallow()+"");
		tv_nickName.setText(member.getNickName());
		//是否关注
		if (member.getIsfallow()==0) {
			ib_fallow.setBackgroundResource(R.drawable.btn_guanzhu);
			// The click listener is registered only in the not-followed state, so a member already
			// followed when the screen opens never reaches onClick.
			ib_fallow.setOnClickListener(this);
		}else {
			ib_fallow.setBackgroundResource(R.drawable.btn_yiguanzhu);
		}
		
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume so that coming back from LoginActivity picks up the newly saved
		// user; onClick treats null as not logged in.
		user = preferenceUtil.getUser();
	}

	private void loadData() {
		MyProgressDialog.progressDialog(this);
		// Only page 1 is requested, and nothing in this screen loads later pages.
		HttpResponseUtils.getInstace(this).postJson(HttpPath.ALBUM_LISTVIEW, HttpPostParams.getInstance().getAlbumListViewParams(member.getId(), 1),
				new PostCommentResponseListener() {
					@Override
					public void requestCompleted(String response) throws JSONException {
						MyProgressDialog.cancleProgress();
						if (response != null) {
							Page<Album> pageData = GsonHandler.getNoExportGson().fromJson(response, new TypeToken<Page<Album>>(){}.getType());
							// Only status 0 replaces the grid contents; any other status, or a
							// null response, leaves the albums as they were.
							if (pageData.getStatus() == 0) {
								albums.clear();
								if (pageData.getLists()!=null) {
									albums.addAll(pageData.getLists());
								}
								adapter.notifyDataSetChanged();
							}
						}
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Album album = albums.get(position);
		// The hit count is raised on the local Album before it is sent, so the detail screen
		// starts from the incremented value, e.g. 41 becomes 42.
		album.setHits(album.getHits()+1);
		Intent intent = new Intent(this, AlbumDetailActivity.class);
		intent.putExtra("album", album);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_fallow:
			if (user == null) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}else {
				// After a successful follow isfallow is 1, so further taps on the button fall
				// through without sending another request.
				if (member != null && member.getIsfallow() == 0) {
					MyProgressDialog.progressDialog(this);
					HttpResponseUtils.getInstace(this).postJson(HttpPath.USER_FOLLOW , HttpPostParams.getInstance().getUserFollowParams(member.getId(), user.getUcode()),
							new PostCommentResponseListener() {
								@Override
								public void requestCompleted(String response) throws JSONException {
									MyProgressDialog.cancleProgress();
									if (response != null) {
										Base result = GsonHandler.getNoExportGson().fromJson(response, Base.class);
										if (result.getStatus()==0) {
											// On success the fans count rises by one, e.g. 10
											// becomes 11, and the label is refreshed from the
											// updated Member.
											member.setFans(member.getFans()+1);
											member.setIsfallow(1);
											tv_fans.setText(member.getFans()+"");
											ib_fallow.setBackgroundResource(R.drawable.btn_yiguanzhu);
											Toast.makeText(VipDetailActivity.this, "关注成功", Toast.LENGTH_SHORT).show();
										}else {
											// A non-zero status is still treated as already
											// followed: the flag and button switch to followed,
											// but fans is not incremented, so 10 stays 10.
											member.setIsfallow(1);
											ib_fallow.setBackgroundResource(R.drawable.btn_yiguanzhu);
											Toast.makeText(VipDetailActivity.this, "已关注", Toast.LENGTH_SHORT).show();
										}
									}
								}
							});
				}
			}
			break;
		default:
			break;
		}
	}
	
}
