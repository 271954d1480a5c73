/*
 * Shows the pictures of one exhibit as swipeable pages, with share and praise buttons. init reads
 * the Show and the starting position from the Intent and splits the comma-separated links.
 * initViews needs links because the pager adapter sizes and fills its pages from them.
 * onPageSelected keeps mPosition on the visible page so that sharing uses that picture, and
 * onResume reloads the saved user so that praising works after returning from login.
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
import com.melretia.damei.bean.Show;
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

import org.json.JSONException;

import uk.co.senab.photoview.PhotoView;

/**
 * 展览浏览页面
 * 
 */
public class ExhibitBrowserActivity extends MyActivity implements ViewPager.OnPageChangeListener, View.OnClickListener{
	
	private TextView tv_title;
	private ImageButton tb_share;
	private ImageButton tb_dianzan;
	private CustomViewPager mSvpPager;
	
	private ImageBrowserAdapter mAdapter;
	
	private Show show;
	/**
	 * Index into links of the page on screen. It starts at the "position" extra, default 0.
	 */
	private int mPosition;
	/**
	 * One entry per page; for links "a.jpg,b.jpg", getCount returns 2.
	 */
	private String[] links;
	private User user;
	private SharePreferenceUtil preferenceUtil;
	private int widthPixels;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_exhibit);
		preferenceUtil = SharePreferenceUtil.getInstance(this);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		widthPixels = dm.widthPixels;
				
		// init must run before initViews, because the adapter and setCurrentItem read links. It
		// must also run before the title lines, which read show.
		init();
		initViews();
		
		setTitle(show.getTitle());
		tv_title.setText(show.getTitle());
		setTitleLeftImg(R.drawable.nav_back_white);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume rather than once, so a login completed in LoginActivity is picked
		// up when this screen returns.
		user = preferenceUtil.getUser();
	}
	
	private void init() {
		show = (Show) getIntent().getSerializableExtra("show");
		mPosition = getIntent().getIntExtra("position", 0);
		links = show.getLinks().split(",");
	}
	
	protected void initViews() {
		mSvpPager = (CustomViewPager) findViewById(R.id.pagerview);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tb_share = (ImageButton) findViewById(R.id.tb_share);
		tb_dianzan = (ImageButton)findViewById(R.id.tb_dianzan);
		
		mAdapter = new ImageBrowserAdapter(this);
		mSvpPager.setAdapter(mAdapter);
		mSvpPager.setCurrentItem(mPosition, false);
		mSvpPager.setOnPageChangeListener(this);
		
		tb_share.setOnClickListener(this);
		tb_dianzan.setOnClickListener(this);
	}
	
	private class ImageBrowserAdapter extends PagerAdapter {
		
		private LayoutInflater inflater;

		public ImageBrowserAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			View imageLayout = inflater.inflate(R.layout.item_show_picture, container, false);
			PhotoView photoView = (PhotoView) imageLayout.findViewById(R.id.photoview);
			
			// Each page's image address is a fixed image host followed by the link for that
			// position.
			String url = "http://img.gallery.example/" + links[position];
			ImageLoader.getInstance().displayImage(url, photoView);
			
			// The page view is both added to the container and returned as the key object, which
			// is why isViewFromObject compares by identity.
			container.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// object is the view returned from instantiateItem, so it can be removed directly.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return links.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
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
		mPosition =  position;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tb_share:
			// Shares the picture now on screen, built with the same host prefix as the pages,
			// along with the exhibit's title and info.
			String imageUrl = "http://img.gallery.example/" + links[mPosition];
			ShareSDKUtil.show(this, show.getTitle(), imageUrl, show.getInfo(), null, imageUrl);
			break;
		case R.id.tb_dianzan:
			// Without a saved user, the button opens LoginActivity and sends nothing; onResume
			// reads the user again afterwards.
			if(user == null){
				Intent intent = new Intent(ExhibitBrowserActivity.this, LoginActivity.class);
				startActivity(intent);
			}else{
				MyProgressDialog.progressDialog(this);
				// The praise is sent for the whole exhibit by show id, not for the current
				// picture.
				HttpResponseUtils.getInstace(this).postJson(HttpPath.EXHIBIT_PRAISE, HttpPostParams.getInstance().getExhibitPraiseParams(show.getId(), user.getUcode()), new PostCommentResponseListener() {
					@Override
					public void requestCompleted(String response) throws JSONException {
						MyProgressDialog.cancleProgress();
						if (response != null) {
							Base result = GsonHandler.getNoExportGson().fromJson(response, Base.class);
							// Status 0 means success. A null reply only dismisses the progress
							// dialog and shows no toast.
							if(result.getStatus() == 0){
								Toast.makeText(ExhibitBrowserActivity.this, "点赞成功", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(ExhibitBrowserActivity.this, "点赞失败", Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			}
			break;
		}
	}
	
}
