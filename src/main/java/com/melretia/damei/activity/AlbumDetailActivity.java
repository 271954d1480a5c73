/*
 * Shows one album's pictures in a grid, with a header for the album's owner that the viewer can
 * follow. It reads the album from the starting intent and chains two requests: the picture list
 * loads first, and only when it succeeds does the owner request start. One progress dialog spans
 * both requests. Tapping a cell opens ImageBrowserActivity with every picture. Tapping the follow
 * button sends a follow request or, with no stored user, opens LoginActivity.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.melretia.damei.R;
import com.melretia.damei.adapter.AlbumPictureAdapter;
import com.melretia.damei.bean.Album;
import com.melretia.damei.bean.Base;
import com.melretia.damei.bean.Image;
import com.melretia.damei.bean.Picture;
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

/**
 * 相册详情，浏览页
 * 
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class AlbumDetailActivity extends MyActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	// Read from the "album" intent extra; its id keys both the picture request and the owner
	// request.
	private Album album;
	private User user;
	// Owner profile from the second request; stays null until that response arrives, which the
	// follow click checks before using it.
	private User album_user;
	private SharePreferenceUtil preferenceUtil;
	private GridView gv_picture;
	private ImageView iv_head;
	private TextView tv_nickName;
	private TextView tv_fallow;
	private TextView tv_fans;
	private ImageButton ib_fallow;
	private LinearLayout ll_userinfo;
	// The adapter holds this same list, so it is refilled in place rather than replaced.
	private List<Picture> pictures = new ArrayList<Picture>();
	private AlbumPictureAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_detail);

		preferenceUtil = SharePreferenceUtil.getInstance(this);

		// Expects the intent to carry an Album under the key "album", as AlbumListActivity puts
		// it.
		album = (Album) getIntent().getExtras().get("album");

		ll_userinfo = (LinearLayout) findViewById(R.id.ll_userinfo);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		tv_nickName = (TextView) findViewById(R.id.tv_nickName);
		tv_fallow = (TextView) findViewById(R.id.tv_fallow);
		tv_fans = (TextView) findViewById(R.id.tv_fans);
		ib_fallow = (ImageButton) findViewById(R.id.ib_fallow);
		gv_picture = (GridView) findViewById(R.id.gv_picture);

		setTitle("相册浏览");
		setTitleLeftImg(R.drawable.nav_back_white);
		adapter = new AlbumPictureAdapter(this, pictures);

		gv_picture.setAdapter(adapter);
		gv_picture.setOnItemClickListener(this);

		// Read before loadData because the chained owner request sends this user's ucode.
		user = preferenceUtil.getUser();

		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed so that after a login in LoginActivity a follow tap finds a user; the owner's
		// follow state is not fetched again.
		user = preferenceUtil.getUser();
	}

	/**
	 * 查询相册图片
	 */
	private void loadData() {
		// Cancelled either here when the picture response is null, or once the owner request
		// completes.
		MyProgressDialog.progressDialog(this);
		HttpResponseUtils.getInstace(this).postJson(HttpPath.ALBUM_PICTURES,
				HttpPostParams.getInstance().getAlbumPicturesParams(album.getId()),
				new PostCommentResponseListener() {
					@Override
					public void requestCompleted(String response) throws JSONException {
						if (response == null) {
							MyProgressDialog.cancleProgress();
						} else {
							// The response is a bare JSON array of Picture objects.
							List<Picture> list = GsonHandler.getNoExportGson().fromJson(response,
									new TypeToken<List<Picture>>() {
									}.getType());
							pictures.clear();
							if (list != null) {
								pictures.addAll(list);
								adapter.notifyDataSetChanged();
							}
							// The owner request starts only after a non-null picture response, so
							// a failed picture load leaves the header hidden.
							loadAlbumUser();
						}
					}
				});
	}

	/**
	 * 查询相册页面用户情况
	 */
	private void loadAlbumUser() {
		HttpResponseUtils.getInstace(this).postJson(HttpPath.ALBUM_USERINFO,
				HttpPostParams.getInstance().getAlbumUserInfoParams(album.getId(), user == null ? "" : user.getUcode()),
				new PostCommentResponseListener() {
					@Override
					public void requestCompleted(String response) throws JSONException {
						MyProgressDialog.cancleProgress();
						if (response != null) {
							album_user = GsonHandler.getNoExportGson().fromJson(response, User.class);
							String headPath = album_user.getPoster();
							if (!StringUtils.isBlank(headPath)) {
								ImageLoader.getInstance().displayImage("http://img.photos.example/" + headPath, iv_head);
							}
							tv_nickName.setText(album_user.getNickName());
							tv_fallow.setText(album_user.getFallow() + "");
							tv_fans.setText(album_user.getFans() + "");
							// An isfallow of 0 means the viewer does not follow the owner and gets
							// the follow image; any other value shows the followed image.
							if (album_user.getIsfallow() == 0) {
								ib_fallow.setBackgroundResource(R.drawable.btn_guanzhu);
								ib_fallow.setOnClickListener(AlbumDetailActivity.this);
							} else {
								ib_fallow.setBackgroundResource(R.drawable.btn_yiguanzhu);
							}
							ib_fallow.setOnClickListener(AlbumDetailActivity.this);

							// The header stays hidden until owner data has been shown.
							ll_userinfo.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Every picture goes into the list and the tapped index picks the start; tapping the third
		// cell passes position 2 with the full list.
		Intent intent = new Intent(this, ImageBrowserActivity.class);
		ArrayList<Image> photos = new ArrayList<Image>();
		for (Picture pic : pictures) {
			Image image = new Image();
			image.setId(pic.getId());
			image.setTitle(pic.getTitle());
			// The stored file path is relative, so the image host prefix makes it a full URL.
			image.setPath("http://img.photos.example/" + pic.getFilePath());
			image.setDesc(pic.getDesc());
			photos.add(image);
		}
		intent.putExtra("photos", photos);
		intent.putExtra("position", position);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ib_fallow:
			if (user == null) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				// A request is sent only when the owner has loaded and is not yet followed; in
				// other states the tap does nothing.
				if (album_user != null && album_user.getIsfallow() == 0) {
					MyProgressDialog.progressDialog(this);
					HttpResponseUtils.getInstace(this).postJson(HttpPath.USER_FOLLOW,
							HttpPostParams.getInstance().getUserFollowParams(album_user.getId(), user.getUcode()),
							new PostCommentResponseListener() {
								@Override
								public void requestCompleted(String response) throws JSONException {
									MyProgressDialog.cancleProgress();
									if (response != null) {
										Base result = GsonHandler.getNoExportGson().fromJson(response, Base.class);
										// Status 0 is a new follow, so the fans count rises
										// locally, for example 12 to 13. Any other status is shown
										// as already followed and leaves the count unchanged.
										if (result.getStatus() == 0) {
											album_user.setFans(album_user.getFans() + 1);
											album_user.setIsfallow(1);
											tv_fans.setText(album_user.getFans() + "");
											ib_fallow.setBackgroundResource(R.drawable.btn_yiguanzhu);
											Toast.makeText(AlbumDetailActivity.this, "关注成功", Toast.LENGTH_SHORT).show();
										} else {
											album_user.setIsfallow(1);
											ib_fallow.setBackgroundResource(R.drawable.btn_yiguanzhu);
											Toast.makeText(AlbumDetailActivity.this, "已关注", Toast.LENGTH_SHORT).show();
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
