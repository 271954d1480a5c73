/*
 * Shows one activity. The Active passed in the extras is drawn at once; on every resume it is
 * fetched again from the server with the user's ucode and redrawn, while a WebView loads the
 * activity's page by id. Clicks on praise and on enrol need a logged-in user, read from
 * SharePreferenceUtil in onResume, and open LoginActivity without one. Praise posts to the server
 * and toasts the outcome; enrol hands the current Active to PayActivity.
 */
package com.melretia.damei.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melretia.damei.R;
import com.melretia.damei.bean.Active;
import com.melretia.damei.bean.Base;
import com.melretia.damei.bean.User;
import com.melretia.damei.net.HttpPostParams;
import com.melretia.damei.net.HttpResponseUtils;
import com.melretia.damei.net.PostCommentResponseListener;
import com.melretia.damei.utils.GsonHandler;
import com.melretia.damei.utils.HttpPath;
import com.melretia.damei.utils.SharePreferenceUtil;
import com.melretia.damei.view.MyProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;

import org.json.JSONException;

/**
 * 活动详情
 */
@SuppressLint("SimpleDateFormat")
public class ActiveDetailActivity extends MyActivity implements OnClickListener {
	/**
	 * Formats start and end at day precision with dots, in the device's default time zone.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy.MM.dd");
	private ImageView iv_poster;
	private TextView tv_title, tv_time, tv_people, tv_price, tv_totalPrice;
	private WebView webview;
	private LinearLayout ll_praise;
	private ImageButton ib_baoming;
	private Active active;
	/**
	 * Null when nobody is logged in. It is read again in each onResume, so it reflects a login
	 * made in LoginActivity once the user comes back.
	 */
	private User user;
	private SharePreferenceUtil preferenceUtil;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_active_detail);
		preferenceUtil = SharePreferenceUtil.getInstance(this);
		// The extras must hold a Serializable Active under the key active, which
		// ActiveListActivity puts there; without extras, getExtras returns null and this line
		// throws.
		active = (Active) getIntent().getExtras().getSerializable("active");

		iv_poster = (ImageView) findViewById(R.id.iv_poster);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_people = (TextView) findViewById(R.id.tv_people);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_totalPrice = (TextView) findViewById(R.id.tv_totalPrice);
		webview = (WebView) findViewById(R.id.webview);
		ll_praise = (LinearLayout) findViewById(R.id.ll_praise);
		ib_baoming = (ImageButton) findViewById(R.id.ib_baoming);

		setTitleLeftImg(R.drawable.nav_back_white);
		setTitle("活动详情");
		ll_praise.setOnClickListener(this);
		ib_baoming.setOnClickListener(this);

		// The passed-in Active is drawn before any reply so the screen fills at once; loadData in
		// onResume redraws it with fresh data.
		showActive();
		initWebView();
	}

	// Reloads on every resume, so the enrolment count is fresh after paying in PayActivity.
	@Override
	protected void onResume() {
		super.onResume();
		user = preferenceUtil.getUser();
		loadData();
	}

	private void loadData() {
		// The dialog is closed in requestCompleted; a null response only closes it. With nobody
		// logged in, the ucode sent is an empty string.
		MyProgressDialog.progressDialog(this);
		HttpResponseUtils.getInstace(this).postJson(HttpPath.ACTIVE_DETAIL,
				HttpPostParams.getInstance().getActiveDetailParams(active.getId(), user == null ? "" : user.getUcode()),
				new PostCommentResponseListener() {
					@Override
					public void requestCompleted(String response) throws JSONException {
						MyProgressDialog.cancleProgress();
						if (response != null) {
							// The reply is parsed twice: first as Base for the status, then, on
							// status 0, the same JSON as a full Active. That Active replaces the
							// field, so later enrol clicks pass the fresh object to PayActivity;
							// any other status keeps the old one on screen.
							Base base = GsonHandler.getNoExportGson().fromJson(response, Base.class);
							if (base.getStatus() == 0) {
								active = GsonHandler.getNoExportGson().fromJson(response, Active.class);
								showActive();
							}
						}
					}
				});
	}

	private void showActive() {
		// The poster field is a path under the image host; ImageLoader loads it asynchronously
		// with the app's cached default options.
		ImageLoader.getInstance().displayImage("http://img.media-host.example/" + active.getPoster(), iv_poster);
		tv_title.setText(active.getTitle());
		// Start and end are in seconds. The cast to long comes before the multiplication by 1000,
		// because an int product would overflow beyond about 2.1 billion ms; for example
		// 1400000000 becomes 1400000000000 ms.
		tv_time.setText("活动时间：" + DATE_FORMAT.format((long) active.getStartTime() * 1000) + "-"
				+ DATE_FORMAT.format((long) active.getEndTime() * 1000));
		tv_people.setText(active.getMaxnums() + "人限制    " + active.getNumberPeople() + "人已报名");
		tv_price.setText("会员价：￥" + active.getPrice());
		tv_totalPrice.setText("全价：￥" + active.getTotalPrice());
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		WebSettings websetting = webview.getSettings();
		websetting.setJavaScriptEnabled(true);
		// LOAD_NO_CACHE makes every visit fetch the page anew.
		websetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return false;
			}
		});
		webview.loadUrl(HttpPath.ACTIVE_WEB_DETAIL + active.getId());
	}

	@Override
	public void onClick(View v) {
		// Both clickable views need a logged-in user, so the check comes before the switch; after
		// a login, onResume reloads user.
		if (user == null) {
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		switch (v.getId()) {
		case R.id.ll_praise:
			// Each tap posts a new praise request. The toast reports only the server's status:
			// success on 0, failure otherwise, and nothing on a null response.
			MyProgressDialog.progressDialog(this);
			HttpResponseUtils.getInstace(this).postJson(HttpPath.ACTIVE_PRAISE,
					HttpPostParams.getInstance().getActivePraiseParams(active.getId(), user.getUcode()),
					new PostCommentResponseListener() {
						@Override
						public void requestCompleted(String response) throws JSONException {
							MyProgressDialog.cancleProgress();
							if (response != null) {
								Base base = GsonHandler.getNoExportGson().fromJson(response, Base.class);
								if (base.getStatus() == 0) {
									Toast.makeText(ActiveDetailActivity.this, "点赞成功", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(ActiveDetailActivity.this, "点赞失败", Toast.LENGTH_SHORT).show();
								}
							}
						}
					});
			break;
		case R.id.ib_baoming:
			// Passes the Active loaded last, which holds the fresh enrolment count once loadData
			// has replied.
			Intent intent = new Intent(this, PayActivity.class);
			intent.putExtra("active", active);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
