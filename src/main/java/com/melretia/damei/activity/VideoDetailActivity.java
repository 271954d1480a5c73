/*
 * Shows one video's details, fetched by the id passed in the launching intent, and then a list of
 * related videos fetched by the tags that the detail response returns. Each resume re-reads the
 * stored user and repeats both requests, so a login or purchase made in a screen opened from here
 * shows up on return. One click handler routes taps: the poster opens the player, the buy button
 * opens login or payment, the praise count sends a like request, and any related row reopens this
 * same activity for that row's id. The progress dialog opened in onCreate closes on a failed
 * detail request or when the related request completes.
 */
package com.melretia.damei.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.melretia.damei.R;
import com.melretia.damei.bean.Base;
import com.melretia.damei.bean.User;
import com.melretia.damei.bean.Video;
import com.melretia.damei.net.HttpPostParams;
import com.melretia.damei.net.HttpResponseUtils;
import com.melretia.damei.net.PostCommentResponseListener;
import com.melretia.damei.utils.GsonHandler;
import com.melretia.damei.utils.HttpPath;
import com.melretia.damei.utils.SharePreferenceUtil;
import com.melretia.damei.utils.ShareSDKUtil;
import com.melretia.damei.view.MyProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONException;

@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class VideoDetailActivity extends MyActivity implements View.OnClickListener {
	// Id sent to the detail and praise requests; it is read from the "period" extra, the same key
	// the related-row clicks write.
	private int vid;
	private SharePreferenceUtil preferenceUtil;
	private User user;
	
	private ImageView iv_poster;
	private TextView tv_tishi;
	private TextView tv_title, tv_fileLength, tv_cname, tv_desc;
	private TextView tv_praise, tv_price;
	private ImageButton ib_show_desc;
	// True means the next tap on the expand button will expand the description; each tap flips it.
	private boolean flag = true;
	private ImageButton ib_gaomai;
	
	private LinearLayout ll_xiangguan;
	// Null until the first detail response is parsed; the poster, buy, praise and share actions
	// check it before use.
	private Video video;
	private LayoutInflater inflater;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_detail);
		preferenceUtil = SharePreferenceUtil.getInstance(this);
		inflater = LayoutInflater.from(this);
		
		Bundle bundle = getIntent().getExtras();
		// Bundle.getInt gives 0 when the "period" extra is absent.
		vid = bundle.getInt("period");
		
		iv_poster = (ImageView) findViewById(R.id.poster);
		tv_tishi = (TextView) findViewById(R.id.tishi);
		tv_title = (TextView) findViewById(R.id.title);
		tv_fileLength = (TextView) findViewById(R.id.fileLength);
		tv_cname = (TextView) findViewById(R.id.cname);
		tv_praise = (TextView) findViewById(R.id.praise);
		tv_price = (TextView) findViewById(R.id.price);
		ib_show_desc = (ImageButton) findViewById(R.id.ib_show_desc);
		tv_desc = (TextView) findViewById(R.id.desc);
		ib_gaomai = (ImageButton) findViewById(R.id.gaomai);
		
		ll_xiangguan = (LinearLayout) findViewById(R.id.xiangguan);
		
		setTitleLeftImg(R.drawable.nav_back_white);
		setTitleRightImg(R.drawable.nav_fenxiang);
		
		tv_praise.setOnClickListener(this);
		ib_show_desc.setOnClickListener(this);
		
		// Stays open until loadData gets no data or a non-zero status, or the related-video
		// request finishes.
		MyProgressDialog.progressDialog(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume rather than once in onCreate, so the ucode sent below reflects a
		// login done in LoginActivity.
		user = preferenceUtil.getUser();
		loadData();
	}

	private void loadData() {
		// An anonymous visitor sends an empty ucode; the isbuy flag in the response drives the
		// purchase UI below.
		HttpResponseUtils.getInstace(this).postJson(HttpPath.VIDEO_DETAIL,
				HttpPostParams.getInstance().getVideoDetailParams(user == null ? "" : user.getUcode(), vid),
				new PostCommentResponseListener() {
					@Override
					public void requestCompleted(String data) throws JSONException {
						if (data == null) {
							MyProgressDialog.cancleProgress();
						} else {
							video = GsonHandler.getNoExportGson().fromJson(data, Video.class);
							// Status 0 means success; any other status only closes the dialog and
							// leaves the views as they were.
							if (video.getStatus() == 0) {
								ImageLoader.getInstance().displayImage(video.getPoster(), iv_poster);
								// Bought or free videos hide the hint. For example, price 0 hides
								// the buy button, while price 30 with isbuy 1 keeps it but shows
								// the bought image and drops its listener so taps do nothing; only
								// unbought paid videos get the click listener.
								if (video.getIsbuy() == 1 || video.getPrice() <= 0) {
									tv_tishi.setVisibility(View.GONE);
									if (video.getPrice() <= 0) {
										ib_gaomai.setVisibility(View.GONE);
									} else {
										ib_gaomai.setBackgroundResource(R.drawable.btn_yigoumai);
										ib_gaomai.setOnClickListener(null);
									}
								} else {
									ib_gaomai.setOnClickListener(VideoDetailActivity.this);
								}
								// Poster taps are enabled only after a successful load, when video
								// is set.
								iv_poster.setOnClickListener(VideoDetailActivity.this);
								tv_title.setText(video.getTitle());
								tv_fileLength.setText(video.getFileLength() + " / " + video.getTeacher());
								tv_cname.setText("类型：" + video.getCname());
								tv_praise.setText(video.getPraise() + "");
								tv_price.setText("价格：￥" + video.getPrice());
								tv_desc.setText("	" + video.getDesc());
								// The dialog stays open through this second request, and its
								// callback closes it.
								loadVideoAbout(video.getTags());
							} else {
								MyProgressDialog.cancleProgress();
							}
						}
					}
				});
	}

	// Requests videos matching the given tags and rebuilds the related list from scratch on each
	// call.
	private synchronized void loadVideoAbout(String key) {
		HttpResponseUtils.getInstace(this).postJson(
				HttpPath.VIDEO_ABOUT, HttpPostParams.getInstance()
						.getVideoAboutParams(key),
				new PostCommentResponseListener() {
					@Override
					public void requestCompleted(String data)
							throws JSONException {
						// Closed before the null check so that a failed request still dismisses
						// the dialog.
						MyProgressDialog.cancleProgress();
						if (data == null) {
							return;
						}
						List<Video> videos = GsonHandler.getNoExportGson().fromJson(
								data, new TypeToken<List<Video>>() {
								}.getType());
						// Clearing first stops the reloads on each resume from stacking duplicate
						// rows.
						ll_xiangguan.removeAllViews();
						for (Video video : videos) {
							View item = inflater.inflate(R.layout.xiangguan_video_item,
									null);
							// These locals are the row's own views, not the activity's fields of
							// the same name.
							ImageView iv_poster = (ImageView) item.findViewById(R.id.poster);
							TextView tv_title = (TextView) item.findViewById(R.id.title);
							TextView tv_fileLength = (TextView) item.findViewById(R.id.fileLength);
							TextView tv_praise = (TextView) item.findViewById(R.id.praise);

							ImageLoader.getInstance().displayImage(video.getPoster(), iv_poster);
							tv_title.setText(video.getTitle());
							tv_fileLength.setText(video.getFileLength() + " / " + video.getTeacher());
							tv_praise.setText(video.getPraise() + "");

							// The tag carries the related video's id, and the default branch of
							// onClick reads it back.
							item.setTag(video.getId());
							item.setOnClickListener(VideoDetailActivity.this);
							ll_xiangguan.addView(item);
						}
					}
				});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.poster:
				if (video != null) {
					Intent intent = new Intent(this, IjkVideoActicity.class);
					intent.putExtra("vid", video.getVid());
					// type 1 tells the player the video is bought or free and 0 that it is not;
					// this is the same test the purchase UI in loadData uses.
					if (video.getIsbuy() == 1 || video.getPrice() <= 0)
						intent.putExtra("type", 1);
					else
						intent.putExtra("type", 0);
					startActivityForResult(intent, 1);
				}
				break;
			case R.id.ib_show_desc:
				// The first tap expands the text by clearing the ellipsis and the single-line
				// mode; the next tap caps it at two lines with a trailing ellipsis.
				if (flag) {
					flag = false;
					ib_show_desc.setBackgroundResource(R.drawable.cell_xiangqing_xiala);
					tv_desc.setEllipsize(null);
					tv_desc.setSingleLine(flag);
				} else {
					flag = true;
					ib_show_desc.setBackgroundResource(R.drawable.cell_xiangqing_shangla);
					tv_desc.setMaxLines(2);
					tv_desc.setEllipsize(TextUtils.TruncateAt.END);
				}
				break;
			case R.id.gaomai:
				// Without a stored user the tap goes to login instead, and onResume then picks up
				// the new user.
				if (user == null) {
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
				} else {
					if (video != null) {
						Intent intent = new Intent(this, PayActivity.class);
						intent.putExtra("video", video);
						startActivity(intent);
					}
				}
				break;
			case R.id.praise:
				if (video != null) {
					if (user == null) {
						Intent intent = new Intent(this, LoginActivity.class);
						startActivity(intent);
						return;
					}
					MyProgressDialog.progressDialog(VideoDetailActivity.this);
					// The like is sent for the activity's vid, not for video.getVid().
					HttpResponseUtils.getInstace(this).postJson(HttpPath.VIDEO_PRAISE,
							HttpPostParams.getInstance().getVideoPraiseParams(vid, user.getUcode()),
							new PostCommentResponseListener() {
								@Override
								public void requestCompleted(String data) throws JSONException {
									MyProgressDialog.cancleProgress();
									if (data != null) {
										Base base = GsonHandler.getNoExportGson().fromJson(data, Base.class);
										if (base.getStatus() == 0) {
											// On success the count is raised locally by one rather
											// than reloaded; for example, 12 shows as 13.
											video.setPraise(video.getPraise() + 1);
											tv_praise.setText(video.getPraise() + "");
											Toast.makeText(VideoDetailActivity.this, "点赞成功", Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(VideoDetailActivity.this, "点赞失败", Toast.LENGTH_SHORT).show();
										}
									}
								}
							});
				}
				break;
		default:
			// Only rows built in loadVideoAbout set a tag here; the id is turned back into an int
			// with toString and parseInt, and a new copy of this activity opens for it.
			Object object = v.getTag();
			if (object != null) {
				Intent intent = new Intent(this, VideoDetailActivity.class);
				intent.putExtra("period", Integer.parseInt(object.toString()));
				startActivity(intent);
			}
			break;
		}
	}
	
	@Override
	protected void onRightImageViewClick(View view) {
		// Shares the title, poster and description once the details have loaded; before that the
		// tap is ignored.
		if (video != null) {
			ShareSDKUtil.show(this, video.getTitle(), video.getPoster(), video.getDesc(), null, video.getPoster());
		}
	}
}
