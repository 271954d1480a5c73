/*
 * Builds the home screen as one list row: getCount is 1, so getView inflates or reuses a single
 * layout and fills it from the Home model. The row holds an auto-scrolling banner with indicator
 * dots, up to four picture tiles, up to four video tiles, a variable list of article rows and
 * eight menu buttons. The adapter is itself the click listener for the menu buttons, the "more"
 * links, the tiles and the article rows, and onClick dispatches on view id; article rows have no
 * fixed id and are found through their tag. The dot views sit in imageViews, which
 * generateBannerView fills and GuidePageChangeListener reads, so the banner must be built before
 * any page change arrives.
 */
package com.melretia.damei.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melretia.damei.R;
import com.melretia.damei.activity.ActiveListActivity;
import com.melretia.damei.activity.AlbumListActivity;
import com.melretia.damei.activity.ArticleListActivity;
import com.melretia.damei.activity.BookListActivity;
import com.melretia.damei.activity.ExhibitListActivity;
import com.melretia.damei.activity.ImageBrowserActivity;
import com.melretia.damei.activity.SubmitListActivity;
import com.melretia.damei.activity.VideoDetailActivity;
import com.melretia.damei.activity.VideoListActivity;
import com.melretia.damei.activity.VipListActivity;
import com.melretia.damei.activity.WebActivity;
import com.melretia.damei.bean.Article;
import com.melretia.damei.bean.Banner;
import com.melretia.damei.bean.Home;
import com.melretia.damei.bean.Image;
import com.melretia.damei.bean.Picture;
import com.melretia.damei.bean.Video;
import com.melretia.damei.utils.HttpPath;
import com.melretia.damei.view.AutoScrollViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Suppresses the lint warning for DATE_FORMAT, which is built without an explicit locale.
 */
@SuppressLint("SimpleDateFormat")
public class ShouYeAdapter extends BaseAdapter implements View.OnClickListener{
	
	private Context context;
	private LayoutInflater inflater;
	/**
	 * May be null, either from the constructor or from setHome; getView then wires only the menu
	 * buttons.
	 */
	private Home home;
	
	/**
	 * One shared instance, used for every article row's time, printing year, month and day
	 * separated by dots.
	 */
	private final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy.MM.dd");
	 
	/**
	 * One dot per banner page, in page order; it is replaced on each banner build and read by
	 * GuidePageChangeListener.
	 */
	private ImageView[] imageViews;
	
	/**
	 * Looked up again on each banner build and used only inside generateBannerView.
	 */
	private AutoScrollViewPager bannerViewPager;

	public ShouYeAdapter(Context context, Home home) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.home = home;
	}
	
	/**
	 * Only swaps the reference; what is shown changes the next time getView runs.
	 */
	public void setHome(Home home) {
		this.home = home;
	}
	
	@Override
	public int getCount() {
		// The whole page is a single row, so getView is only asked for position 0.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		// There is no per-row model, so each call returns a new placeholder object.
		return new Object();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		// The one row view is reused across calls, so every generate method must reset what it
		// changes instead of assuming a freshly inflated layout.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.shouye_item, null);
		}
		// Without a model the data sections are not touched and keep whatever the layout or an
		// earlier render left in them.
		if (home != null) {
			generateBannerView(convertView);
			generatePictureView(convertView);
			generateVideoView(convertView);
			generateArticleView(convertView);
		}
		// Menu buttons need no model data, so they are wired even when home is null.
		generateMenuView(convertView);
		return convertView;
	}
	
	/**
	 * Makes one full-size, center-cropped image page per banner entry and a dot for each, then
	 * hands the pages to the pager and starts auto-scrolling.
	 */
	private void generateBannerView(View convertView) {
		bannerViewPager = (AutoScrollViewPager) convertView.findViewById(R.id.banner);
		final ViewGroup group = (ViewGroup)convertView.findViewById(R.id.viewGroup);
		
		// Pages are recreated on every getView; an empty banner list gives a pager with no pages
		// and no dots.
		final ImageView[] pagerViews = new ImageView[home.getBanner().size()];
		for (int i = 0; i < pagerViews.length; i++) {
			final Banner banner = home.getBanner().get(i);
            pagerViews[i] = new ImageView(context);
            pagerViews[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            pagerViews[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Banner image paths are relative and get the fixed image host prefix.
            ImageLoader.getInstance().displayImage("http://img.gallery.example/" + banner.getImg(), pagerViews[i]);
            // Each listener captures its own final banner, so a tap opens WebActivity with that
            // banner's title and link.
            pagerViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, WebActivity.class);
					intent.putExtra("title", banner.getTitle());
					intent.putExtra("url", banner.getLinks());
					context.startActivity(intent);
				}
			});
		}
		
		 // Clears the dots from an earlier render so that the dot count always equals the page
		 // count.
		 group.removeAllViews();
		 imageViews = new ImageView[pagerViews.length];
		 for (int i = 0; i < pagerViews.length; i++) {
             ImageView imageView = new ImageView(context);
             // Sizes are in pixels: each dot is 22 wide with 10 on each side, so three banners
             // take 3 × (22 + 20) = 126 pixels of width.
             LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(22, 22);
             layoutParams.setMargins(10,  0, 10, 0);
             imageView.setLayoutParams(layoutParams);
             imageViews[i] = imageView;
             // The first dot starts focused to match the pager's starting page 0.
             if (i == 0) {
            	 imageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
             } else {
            	 imageViews[i].setBackgroundResource(R.drawable.page_indicator);
             }
             group.addView(imageViews[i]);
         }
		 bannerViewPager.setAdapter(new ViewPagerAdapter(pagerViews));
		 // imageViews is already filled at this point, which the listener needs because it indexes
		 // the dots by page position.
		 bannerViewPager.setOnPageChangeListener(new GuidePageChangeListener());
		 bannerViewPager.setInterval(5000);
		 bannerViewPager.startAutoScroll();
	}
	
	/**
	 * Wires the eight fixed menu buttons; onClick maps each id to its list screen.
	 */
	private void generateMenuView(View convertView) {
		View btn_shipin = convertView.findViewById(R.id.btn_shipin);
		View btn_dianzishu = convertView.findViewById(R.id.btn_dianzishu);
		View btn_tupian = convertView.findViewById(R.id.btn_tupian);
		View btn_tougao = convertView.findViewById(R.id.btn_tougao);
		View btn_huodong = convertView.findViewById(R.id.btn_huodong);
		View btn_zhanlan = convertView.findViewById(R.id.btn_zhanlan);
		View btn_wenzhang = convertView.findViewById(R.id.btn_wenzhang);
		View btn_huiyuan = convertView.findViewById(R.id.btn_huiyuan);
		btn_shipin.setOnClickListener(this);
		btn_dianzishu.setOnClickListener(this);
		btn_tupian.setOnClickListener(this);
		btn_tougao.setOnClickListener(this);
		btn_huodong.setOnClickListener(this);
		btn_zhanlan.setOnClickListener(this);
		btn_wenzhang.setOnClickListener(this);
		btn_huiyuan.setOnClickListener(this);
	}
	
	/**
	 * Fills the four picture slots from the first four pictures in order. A fifth or later picture
	 * gets no tile, but openImageBrowser still passes every picture.
	 */
	private void generatePictureView(View convertView) {
		List<Picture> pictures = home.getPicture();
		View ll_picture_more = convertView.findViewById(R.id.ll_picture_more);
		ll_picture_more.setOnClickListener(this);
		// A slot past the end of a shorter list, after a refresh, must not open what it showed before.
		for (int id : new int[] { R.id.iv_picture1, R.id.iv_picture2, R.id.iv_picture3, R.id.iv_picture4 }) {
			convertView.findViewById(id).setOnClickListener(null);
		}
		// The nested size checks fill slots in order. With 2 pictures, slots 1 and 2 get a new
		// image, title and listener, while slots 3 and 4 are not rewritten and only lose their
		// listener.
		if (pictures.size() > 0) {
			Picture picture = pictures.get(0);
			ImageView iv_picture1 = (ImageView) convertView.findViewById(R.id.iv_picture1);
			TextView tv_picture_title1 = (TextView) convertView.findViewById(R.id.tv_picture_title1);
			ImageLoader.getInstance().displayImage("http://img.gallery.example/" + picture.getCover(), iv_picture1);
			tv_picture_title1.setText(picture.getTitle());
			iv_picture1.setOnClickListener(this);
			
			if (pictures.size() > 1) {
				Picture picture1 = pictures.get(1);
				ImageView iv_picture2 = (ImageView) convertView.findViewById(R.id.iv_picture2);
				TextView tv_picture_title2 = (TextView) convertView.findViewById(R.id.tv_picture_title2);
				ImageLoader.getInstance().displayImage("http://img.gallery.example/" + picture1.getCover(), iv_picture2);
				tv_picture_title2.setText(picture1.getTitle());
				iv_picture2.setOnClickListener(this);
				
				if (pictures.size() > 2) {
					Picture picture2 = pictures.get(2);
					ImageView iv_picture3 = (ImageView) convertView.findViewById(R.id.iv_picture3);
					TextView tv_picture_title3 = (TextView) convertView.findViewById(R.id.tv_picture_title3);
					ImageLoader.getInstance().displayImage("http://img.gallery.example/" + picture2.getCover(), iv_picture3);
					tv_picture_title3.setText(picture2.getTitle());
					iv_picture3.setOnClickListener(this);
					
					if (pictures.size() > 3) {
						Picture picture3 = pictures.get(3);
						ImageView iv_picture4 = (ImageView) convertView.findViewById(R.id.iv_picture4);
						TextView tv_picture_title4 = (TextView) convertView.findViewById(R.id.tv_picture_title4);
						ImageLoader.getInstance().displayImage("http://img.gallery.example/" + picture3.getCover(), iv_picture4);
						tv_picture_title4.setText(picture3.getTitle());
						iv_picture4.setOnClickListener(this);
						// Shown again here because an earlier render with exactly three pictures
						// may have hidden it.
						convertView.findViewById(R.id.ll_picture4).setVisibility(View.VISIBLE);
					} else {
						LinearLayout ll_picture4 = (LinearLayout) convertView.findViewById(R.id.ll_picture4);
						// INVISIBLE keeps the slot's space, so the row layout does not shift when
						// the fourth tile is missing.
						ll_picture4.setVisibility(View.INVISIBLE);
					}
					
				}
			}
		}
	}
	
	/**
	 * Uses the same four-slot scheme as the pictures, but covers are loaded as given with no host
	 * prefix, and taps open the video detail screen for the video at that slot.
	 */
	private void generateVideoView(View convertView) {
		List<Video> videos = home.getVideo();
		View ll_video_more = convertView.findViewById(R.id.ll_video_more);
		ll_video_more.setOnClickListener(this);
		// A slot past the end of a shorter list, after a refresh, must not open what it showed before.
		for (int id : new int[] { R.id.iv_video1, R.id.iv_video2, R.id.iv_video3, R.id.iv_video4 }) {
			convertView.findViewById(id).setOnClickListener(null);
		}
		if (videos.size() > 0) {
			Video video = videos.get(0);
			ImageView iv_video1 = (ImageView) convertView.findViewById(R.id.iv_video1);
			TextView tv_video_title1 = (TextView) convertView.findViewById(R.id.tv_video_title1);
			// Unlike picture and article covers, the video cover string goes to the loader
			// unprefixed.
			ImageLoader.getInstance().displayImage(video.getCover(), iv_video1);
			tv_video_title1.setText(video.getTitle());
			iv_video1.setOnClickListener(this);
			
			if (videos.size() > 1) {
				Video video1 = videos.get(1);
				ImageView iv_video2 = (ImageView) convertView.findViewById(R.id.iv_video2);
				TextView tv_video_title2 = (TextView) convertView.findViewById(R.id.tv_video_title2);
				ImageLoader.getInstance().displayImage(video1.getCover(), iv_video2);
				tv_video_title2.setText(video1.getTitle());
				iv_video2.setOnClickListener(this);
				
				if (videos.size() > 2) {
					Video video2 = videos.get(2);
					ImageView iv_video3 = (ImageView) convertView.findViewById(R.id.iv_video3);
					TextView tv_video_title3 = (TextView) convertView.findViewById(R.id.tv_video_title3);
					ImageLoader.getInstance().displayImage(video2.getCover(), iv_video3);
					tv_video_title3.setText(video2.getTitle());
					iv_video3.setOnClickListener(this);
					
					if (videos.size() > 3) {
						Video video3 = videos.get(3);
						ImageView iv_video4 = (ImageView) convertView.findViewById(R.id.iv_video4);
						TextView tv_video_title4 = (TextView) convertView.findViewById(R.id.tv_video_title4);
						ImageLoader.getInstance().displayImage(video3.getCover(), iv_video4);
						tv_video_title4.setText(video3.getTitle());
						iv_video4.setOnClickListener(this);
						convertView.findViewById(R.id.ll_video4).setVisibility(View.VISIBLE);
					} else {
						LinearLayout ll_video4 = (LinearLayout) convertView.findViewById(R.id.ll_video4);
						ll_video4.setVisibility(View.INVISIBLE);
					}
					
				}
			}
		}
	}
	
	/**
	 * Rebuilds the article section from scratch on every call, with one inflated row per article
	 * in list order.
	 */
	private void generateArticleView(View convertView) {
		List<Article> articles = home.getArticle();
		View ll_article_more = convertView.findViewById(R.id.ll_article_more);
		ll_article_more.setOnClickListener(this);
		
		LinearLayout ll_article = (LinearLayout) convertView.findViewById(R.id.ll_article);
		// Without this, the reused row view would collect article rows from every earlier render.
		ll_article.removeAllViews();
		
		for (int i = 0; i < articles.size(); i++) {
			Article article = articles.get(i);
			View view = inflater.inflate(R.layout.shouye_sheying_jiqiao_item, null);
			ImageView iv_article = (ImageView) view.findViewById(R.id.iv_article);
			TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
			TextView tv_author = (TextView) view.findViewById(R.id.tv_author);
			TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
			TextView tv_tags = (TextView) view.findViewById(R.id.tv_tags);
			
			ImageLoader.getInstance().displayImage("http://img.gallery.example/" + article.getCover(), iv_article);
			tv_title.setText(article.getTitle());
			tv_author.setText("作者：" + article.getAuthor());
			// getTime is in seconds. The long literal 1000L turns the product into a long
			// millisecond count before it is formatted.
			tv_time.setText("时间：" + DATE_FORMAT.format(article.getTime() * 1000L));
			tv_tags.setText(article.getTags());
			
			// The Integer index is read back in onClick through toString and parseInt, so tag 2
			// opens the third article.
			view.setTag(i);
			view.setOnClickListener(this);
			
			ll_article.addView(view);
			
			// The last row hides its divider, so the section does not end with a separator line.
			if (i == articles.size() - 1) {
				View v_line = view.findViewById(R.id.v_line);
				v_line.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Menu ids and "more" ids open list screens, picture tiles open the image browser at their
	 * slot, and video tiles pass that slot's video id. Any other view falls to the tag-based
	 * article branch.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_shipin:
			Intent shipinIntent = new Intent(context, VideoListActivity.class);
			context.startActivity(shipinIntent);
			break;
		case R.id.btn_dianzishu:
			Intent dianzishuIntent = new Intent(context, BookListActivity.class);
			context.startActivity(dianzishuIntent);
			break;
		case R.id.btn_tupian:
			Intent tupianIntent = new Intent(context, AlbumListActivity.class);
			context.startActivity(tupianIntent);
			break;
		case R.id.btn_tougao:
			Intent tougaoIntent = new Intent(context, SubmitListActivity.class);
			context.startActivity(tougaoIntent);
			break;
		case R.id.btn_huodong:
			Intent huodongIntent = new Intent(context, ActiveListActivity.class);
			context.startActivity(huodongIntent);
			break;
		case R.id.btn_zhanlan:
			Intent zhanlanIntent = new Intent(context, ExhibitListActivity.class);
			context.startActivity(zhanlanIntent);
			break;
		case R.id.btn_wenzhang:
			Intent wenzhangIntent = new Intent(context, ArticleListActivity.class);
			context.startActivity(wenzhangIntent);
			break;
		case R.id.btn_huiyuan:
			Intent huiyuanIntent = new Intent(context, VipListActivity.class);
			context.startActivity(huiyuanIntent);
			break;
		// Opens the same album list as the menu's picture button.
		case R.id.ll_picture_more:
			Intent picIntent = new Intent(context, AlbumListActivity.class);
			context.startActivity(picIntent);
			break;
		// The slot index becomes the browser's start position within the full picture list.
		case R.id.iv_picture1:
			openImageBrowser(0);
			break;
		case R.id.iv_picture2:
			openImageBrowser(1);
			break;
		case R.id.iv_picture3:
			openImageBrowser(2);
			break;
		case R.id.iv_picture4:
			openImageBrowser(3);
			break;
		case R.id.ll_video_more:
			Intent videoListintent = new Intent(context, VideoListActivity.class);
			context.startActivity(videoListintent);
			break;
		case R.id.iv_video1:
			Intent videoDetailintent = new Intent(context, VideoDetailActivity.class);
			// The id of the video shown in this slot goes out under the extra key "period".
			videoDetailintent.putExtra("period", home.getVideo().get(0).getId());
			context.startActivity(videoDetailintent);
			break;
		case R.id.iv_video2:
			Intent videoDetailintent2 = new Intent(context, VideoDetailActivity.class);
			videoDetailintent2.putExtra("period", home.getVideo().get(1).getId());
			context.startActivity(videoDetailintent2);
			break;
		case R.id.iv_video3:
			Intent videoDetailintent3 = new Intent(context, VideoDetailActivity.class);
			videoDetailintent3.putExtra("period", home.getVideo().get(2).getId());
			context.startActivity(videoDetailintent3);
			break;
		case R.id.iv_video4:
			Intent videoDetailintent4 = new Intent(context, VideoDetailActivity.class);
			videoDetailintent4.putExtra("period", home.getVideo().get(3).getId());
			context.startActivity(videoDetailintent4);
			break;
		case R.id.ll_article_more:
			Intent articleListIntent = new Intent(context, ArticleListActivity.class);
			context.startActivity(articleListIntent);
			break;
		default:
			// article rows carry their index as tag
			try{
				Object object = view.getTag();
				if(object != null){
					int position = Integer.parseInt(object.toString());
					Article article = home.getArticle().get(position);
					Intent intent = new Intent(context, WebActivity.class);
					intent.putExtra("title", article.getTitle());
					// The detail page URL is the HttpPath.ARTICLE_DETAIL prefix followed by the
					// article id.
					intent.putExtra("url", HttpPath.ARTICLE_DETAIL + article.getId());
					context.startActivity(intent);
				}
			}catch(NumberFormatException e){
				e.printStackTrace();
			}
			break;
		}
		
	}
	
	/**
	 * Keeps the dots in step with the banner. Only page selection matters, so both scroll
	 * callbacks are empty.
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		 
	    @Override
	    public void onPageScrollStateChanged(int arg0) {
	 
	    }
	 
	    @Override
	    public void onPageScrolled(int arg0, float arg1, int arg2) {
	 
	    }
	 
	    @Override
	    public void onPageSelected(int pos) {
	    	// Focuses the selected dot and resets every other one, leaving exactly one dot
	    	// focused. pos stays in range because the pages and the dots are built from the same
	    	// banner list.
	    	imageViews[pos].setBackgroundResource(R.drawable.page_indicator_focused);
	        for (int i = 0; i < imageViews.length; i++) {
	            if (pos != i) {
	                imageViews[i].setBackgroundResource(R.drawable.page_indicator);
	             }
	        }
	    }
	 
	}
	
	/**
	 * Turns every home picture into an Image with the host-prefixed cover as its path. The whole
	 * list goes out together with the start index, so the browser can page past the four tiles.
	 */
	private void openImageBrowser(int position) {
		Intent intent = new Intent(context, ImageBrowserActivity.class);
		ArrayList<Image> photos = new ArrayList<Image>();
		for (Picture picture : home.getPicture()) {
			Image photo = new Image();
			photo.setId(picture.getId());
			photo.setTitle(picture.getTitle());
			photo.setPath("http://img.gallery.example/" + picture.getCover());
			photo.setDesc(picture.getDesc());
			photos.add(photo);
		}
		// The ArrayList goes in as a Serializable extra, so each Image in it is serialized along
		// with it.
		intent.putExtra("photos", photos);
		intent.putExtra("position", position);
		// NEW_TASK lets the browser be started from any Context, not only an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

}
