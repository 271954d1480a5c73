/*
 * Detail page for one call for submissions passed in the intent's "submit" extra: header image,
 * title, organiser, HTML body in a WebView, end date, and a grid of works already submitted.
 * loadData fetches the works into the list the grid adapter reads, and runs again when the upload
 * screen returns RESULT_OK. The submit button checks the user cached in onResume and sends guests
 * to login. Tapping a work opens the image browser over all works.
 */
package com.melretia.damei.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.melretia.damei.R;
import com.melretia.damei.adapter.SubmitWorkAdapter;
import com.melretia.damei.bean.Image;
import com.melretia.damei.bean.Submit;
import com.melretia.damei.bean.User;
import com.melretia.damei.bean.Work;
import com.melretia.damei.net.HttpPostParams;
import com.melretia.damei.net.HttpResponseUtils;
import com.melretia.damei.net.PostCommentResponseListener;
import com.melretia.damei.utils.GsonHandler;
import com.melretia.damei.utils.HttpPath;
import com.melretia.damei.utils.SharePreferenceUtil;
import com.melretia.damei.view.MyProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class SubmitDetailActivity extends MyActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	// Month and day have no zero padding. End times arrive in seconds and are multiplied by 1000
	// before formatting, so 1500 becomes 1,500,000 milliseconds.
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
			"yyyy-M-d");
	private Submit submit;
	private User user;
	// The adapter holds this same list instance, so loadData clears and refills it in place rather
	// than replacing it.
	private List<Work> works = new ArrayList<Work>();
	private SharePreferenceUtil preferenceUtil;

	private ImageView iv_photo;
	private TextView tv_title;
	private TextView tv_organiz;
	private WebView webview;
	private TextView tv_endTime;
	private ImageButton ib_tougao;
	private GridView gv_work;
	private SubmitWorkAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_submit_detail);
		preferenceUtil = SharePreferenceUtil.getInstance(this);

		// The Submit extra is required; onCreate uses it for every view below without checks.
		submit = (Submit) getIntent().getExtras().getSerializable("submit");
		iv_photo = (ImageView) findViewById(R.id.iv_photo);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_organiz = (TextView) findViewById(R.id.tv_organiz);
		webview = (WebView) findViewById(R.id.webview);
		tv_endTime = (TextView) findViewById(R.id.tv_endTime);
		ib_tougao = (ImageButton) findViewById(R.id.ib_tougao);
		gv_work = (GridView) findViewById(R.id.gv_work);

		adapter = new SubmitWorkAdapter(this, works);
		gv_work.setAdapter(adapter);
		gv_work.setOnItemClickListener(this);

		setTitleLeftImg(R.drawable.nav_back_white);
		setTitle("征稿详情");

		ib_tougao.setOnClickListener(this);

		ImageLoader.getInstance().displayImage(
				"http://images.gallery-host.example/" + submit.getPhoto(), iv_photo);
		tv_title.setText(submit.getTitle());
		tv_organiz.setText("主办方：" + submit.getOrganiz());

		initWebView(submit.getContent());
		tv_endTime.setText("截止日期至  "
				+ DATE_FORMAT.format(new Date(1000L * submit.getEndTime())));

		loadData();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(String content) {
		// Wraps the HTML fragment in a page whose style stretches every img to the view's width,
		// then loads it as a string with no base URL.
		WebSettings websetting = webview.getSettings();
		websetting.setJavaScriptEnabled(true);
		websetting.setPluginState(WebSettings.PluginState.ON);
		websetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links open inside this WebView instead of being handed to another app.
				view.loadUrl(url);
				return false;
			}
		});
		webview.setBackgroundColor(0);
		content = "<html><head><style>img{width:100%;}</style></head><body>"
				+ content + "</body></html>";
		webview.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on every resume, so a login started from the submit button counts as soon as
		// the user comes back here.
		user = preferenceUtil.getUser();
	}

	private void loadData() {
		MyProgressDialog.progressDialog(SubmitDetailActivity.this);
		HttpResponseUtils.getInstace(this).postJson(HttpPath.SUBMIT_WORKS,
				HttpPostParams.getInstance().getSubmitWorksParams(submit.getId()),
				new PostCommentResponseListener() {
					@Override
					public void requestCompleted(String response)
							throws JSONException {
						MyProgressDialog.cancleProgress();
						if (response != null) {
							List<Work> list = GsonHandler
									.getNoExportGson()
									.fromJson(response,
											new TypeToken<List<Work>>() {
											}.getType());
							// The old list is cleared whenever a non-null response arrives; if
							// parsing yields null, the grid ends up empty.
							works.clear();
							if (list != null)
								works.addAll(list);
							adapter.notifyDataSetChanged();
						}
					}
				});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ib_tougao: // 作品投稿
			if (user == null) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				if (submit != null) {
					Intent uploadIntent = new Intent(this,
							SubmitUploadActivity.class);
					uploadIntent.putExtra("submit", submit);
					startActivityForResult(uploadIntent, 0);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any successful result reloads the works; the request code isn't checked because only
		// code 0 is ever started here.
		if (resultCode == Activity.RESULT_OK) {
			loadData();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Builds one Image per work, with id -1, the full image URL, the title, and the author as
		// the description. The whole list goes out with the tapped position, so the browser opens
		// on that work and can page through the rest.
		Intent intent = new Intent(this, ImageBrowserActivity.class);
		ArrayList<Image> photos = new ArrayList<Image>();
		Image photo;
		for (Work work : works) {
			photo = new Image();
			photo.setId(-1);
			photo.setTitle(work.getTitle());
			photo.setPath("http://images.gallery-host.example/" + work.getFilePath());
			photo.setDesc(work.getAuthor());
			photos.add(photo);
		}
		intent.putExtra("photos", photos);
		intent.putExtra("position", position);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

}
