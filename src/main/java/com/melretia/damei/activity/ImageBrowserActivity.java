/*
 * Full-screen pager over the Image list passed in the "photos" extra, starting at the "position"
 * extra. mPosition follows the selected page and drives the title text, the like button's
 * visibility, and which image share and like act on. Liking needs a logged-in user, reread from
 * preferences on every resume so a login made in LoginActivity takes effect on return; the like
 * request posts the image id with the user's code and toasts the outcome.
 */
package com.melretia.damei.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.melretia.damei.R;
import com.melretia.damei.bean.Base;
import com.melretia.damei.bean.Image;
import com.melretia.damei.bean.User;
import com.melretia.damei.net.HttpPostParams;
import com.melretia.damei.net.HttpResponseUtils;
import com.melretia.damei.net.PostCommentResponseListener;
import com.melretia.damei.utils.GsonHandler;
import com.melretia.damei.utils.HttpPath;
import com.melretia.damei.utils.SharePreferenceUtil;
import com.melretia.damei.utils.ShareSDKUtil;
import com.melretia.damei.view.CustomViewPager;
import com.melretia.damei.view.MyProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;

import uk.co.senab.photoview.PhotoView;

/**
 * 相片浏览Activity
 */
public class ImageBrowserActivity extends MyActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
	private CustomViewPager mSvpPager;
	private ImageBrowserAdapter mAdapter;
	/**
	 * The adapter reads this list directly, so init must fill it before initViews creates the
	 * adapter.
	 */
	private ArrayList<Image> mPhotos;
	/**
	 * Index of the page on screen; onPageSelected keeps it current.
	 */
	private int mPosition;
	private int widthPixels;
	private SharePreferenceUtil preferenceUtil;
	/**
	 * Logged-in user, or null, in which case the like button opens login.
	 */
	private User user;

	private TextView tv_title;
	private ImageButton tb_share, tb_dianzan;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showpicture);
		preferenceUtil = SharePreferenceUtil.getInstance(this);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		widthPixels = dm.widthPixels;
		// init must run first because initViews reads mPhotos and mPosition.
		init();
		initViews();

		setTitle("图片详情");
		setTitleLeftImg(R.drawable.nav_back_white);
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Reread on each resume, so after logging in from this screen the next like goes through
		// without reopening it.
		user = preferenceUtil.getUser();
	}

	private void init() {
		mPhotos = (ArrayList<Image>) getIntent().getSerializableExtra("photos");
		// Defaults to the first image; the value must be a valid index into mPhotos.
		mPosition = getIntent().getIntExtra("position", 0);
	}

	protected void initViews() {
		mSvpPager = (CustomViewPager) findViewById(R.id.pagerview);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tb_share = (ImageButton) findViewById(R.id.tb_share);
		tb_dianzan = (ImageButton) findViewById(R.id.tb_dianzan);
		
		mAdapter = new ImageBrowserAdapter(this);
		mSvpPager.setAdapter(mAdapter);
		// Jumps without animation so the chosen image appears directly.
		mSvpPager.setCurrentItem(mPosition, false);
		mSvpPager.setOnPageChangeListener(this);
		tb_share.setOnClickListener(this);
		tb_dianzan.setOnClickListener(this);
		
		Image image = mPhotos.get(mPosition);
		tv_title.setText(image.getTitle());
		// Images with an id below 1 cannot be liked, so the button is hidden; onPageSelected
		// repeats this check per page.
		if (image.getId() < 1) {
			tb_dianzan.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		mPosition = position;
		Image image = mPhotos.get(mPosition);
		tv_title.setText(image.getTitle());
		// Visibility is set both ways because the button keeps the state left by the previous
		// page.
		tb_dianzan.setVisibility(image.getId() < 1 ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	private class ImageBrowserAdapter extends PagerAdapter {
		private LayoutInflater inflater;

		public ImageBrowserAdapter(Context context) {
			super();
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mPhotos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are keyed by their root view, which instantiateItem returns.
			return view == object;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// The container supplies layout params only; the view is attached below by addView.
			View imageLayout = inflater.inflate(R.layout.item_show_picture, container, false);
			PhotoView photoView = (PhotoView) imageLayout.findViewById(R.id.photoview);
			Image image = mPhotos.get(position);
			ImageLoader.getInstance().displayImage(image.getPath(), photoView);

			// Each page gets a fresh PhotoView, and destroyItem removes it when the pager drops
			// that page.
			container.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(((View) object));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tb_share:
				// Shares the image at mPosition, the one on screen, with its title, path and
				// description.
				Image image = mPhotos.get(mPosition);
				ShareSDKUtil.show(this, image.getTitle(), image.getPath(), image.getDesc(), null, image.getPath());
				break;
			case R.id.tb_dianzan:
				// Without a user, login opens instead and the like is not sent; the user must tap
				// again afterwards.
				if (user == null) {
					Intent i = new Intent(this, LoginActivity.class);
					startActivity(i);
				}else {
					Image image1 = mPhotos.get(mPosition);
					MyProgressDialog.progressDialog(this);
					HttpResponseUtils.getInstace(this).postJson(HttpPath.PRAISE_PIC,
							HttpPostParams.getInstance().getPraisePicParams(image1.getId(), user.getUcode()),new PostCommentResponseListener() {
								@Override
								public void requestCompleted(String response) throws JSONException {
									MyProgressDialog.cancleProgress();
									if (response != null) {
										Base base = GsonHandler.getNoExportGson().fromJson(response,Base.class);
										// Status 0 is success and any other status shows the
										// failure toast; a null response only closes the progress
										// dialog.
										if (base.getStatus() == 0) {
											Toast.makeText(ImageBrowserActivity.this,"点赞成功",Toast.LENGTH_SHORT).show();
										}else {
											Toast.makeText(ImageBrowserActivity.this,"点赞失败",Toast.LENGTH_SHORT).show();
										}
									}
								}
							});
				}
				break;
		}
	}
}
