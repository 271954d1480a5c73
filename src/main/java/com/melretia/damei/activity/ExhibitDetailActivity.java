/*
 * Shows one exhibit passed in as a serialized Show: its title, its info text, and its
 * comma-separated image links laid out four per page in a ViewPager. Tapping a thumbnail opens
 * ExhibitBrowserActivity at that image's index, and the title bar's right image shares the show's
 * poster. On creation it also posts the show id to the exhibit view endpoint.
 */
package com.melretia.damei.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melretia.damei.R;
import com.melretia.damei.adapter.ViewPagerAdapter;
import com.melretia.damei.bean.Show;
import com.melretia.damei.net.HttpPostParams;
import com.melretia.damei.net.HttpResponseUtils;
import com.melretia.damei.net.PostCommentResponseListener;
import com.melretia.damei.utils.CommonUtils;
import com.melretia.damei.utils.HttpPath;
import com.melretia.damei.utils.ShareSDKUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;

@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class ExhibitDetailActivity extends MyActivity implements View.OnClickListener {
	// Exhibit received through the "show" extra; the title, the thumbnail pages, the share action
	// and the browser intent all read from it.
	private Show show;
	private TextView tv_info;
	private LayoutInflater inflater;
	// One inflated page per group of four links; it stays null when the show has no links.
	private View[] v_links;
	private ViewPager vp_links;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exhibit_detail);
		inflater = LayoutInflater.from(this);
		//-------获取传参--------
		Bundle extras = getIntent().getExtras();
		// The caller must put a Show under "show", since every later step reads from it.
		show = (Show) extras.getSerializable("show");
		
		//-------组件初始化--------
		vp_links = (ViewPager) findViewById(R.id.vp_links);
		tv_info = (TextView) findViewById(R.id.tv_info);
		
		//-----标题设置------
		setTitleLeftImg(R.drawable.nav_back_white);
		setTitle(show.getTitle());
		setTitleRightImg(R.drawable.nav_fenxiang);
		
		String[] links = null;
		// Links arrive as one comma-separated string, e.g. "a.jpg,b.jpg,c.jpg" splits into three
		// entries.
		if(show.getLinks() != null) {
			links = show.getLinks().split(",");
			int height = CommonUtils.dip2px(this, 160);
			// Fewer than three links fit one 160dp row; three or more take two rows, e.g. five
			// links give a 320dp-high pager.
			if (links.length < 3) {
				LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
				vp_links.setLayoutParams(lp1);
			} else {
				LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height * 2);
				vp_links.setLayoutParams(lp2);
			}
			// Ceiling division by four: 1 to 4 links give one page, 5 to 8 give two, 9 give three.
			v_links = new View[(links.length + 3) / 4];
			for (int i = 0; i < v_links.length; i++) {
				v_links[i] = inflater.inflate(R.layout.exhibit_detail_item, null);
				ImageView iv_link1 = (ImageView) v_links[i].findViewById(R.id.iv_link1);
				ImageView iv_link2 = (ImageView) v_links[i].findViewById(R.id.iv_link2);
				ImageView iv_link3 = (ImageView) v_links[i].findViewById(R.id.iv_link3);
				ImageView iv_link4 = (ImageView) v_links[i].findViewById(R.id.iv_link4);
				
				// A slot is filled only when its global index exists, so unused slots on the last
				// page get no image and no listener. The tag holds the global link index, e.g.
				// page 1, third slot gives 6, which onClick reads back as the browser's start
				// position.
				if (i * 4 < links.length) {
					ImageLoader.getInstance().displayImage("http://img.gallery.example/" + links[i * 4], iv_link1);
					iv_link1.setTag(i * 4);
					iv_link1.setOnClickListener(this);
				}
				if (i * 4 + 1 < links.length) {
					ImageLoader.getInstance().displayImage("http://img.gallery.example/" + links[i * 4 + 1], iv_link2);
					iv_link2.setTag(i * 4 + 1);
					iv_link2.setOnClickListener(this);
				}
				if (i * 4 + 2 < links.length) {
					ImageLoader.getInstance().displayImage("http://img.gallery.example/" + links[i * 4 + 2], iv_link3);
					iv_link3.setTag(i * 4 + 2);
					iv_link3.setOnClickListener(this);
				}
				if (i * 4 + 3 < links.length) {
					ImageLoader.getInstance().displayImage("http://img.gallery.example/" + links[i * 4 + 3], iv_link4);
					iv_link4.setTag(i * 4 + 3);
					iv_link4.setOnClickListener(this);
				}
			}
		}
		vp_links.setAdapter(new ViewPagerAdapter(v_links));
		
		// Eight leading spaces indent the first line of the info paragraph.
		tv_info.setText("        " + show.getInfo());
		loadData();
	}

	private void loadData() {
		// Sends the show id to the exhibit view endpoint each time this screen is created.
		HttpResponseUtils.getInstace(this).postJson(HttpPath.EXHIBIT_VIEW,
				HttpPostParams.getInstance().getExhibitViewParams(show.getId()), new PostCommentResponseListener() {
					@Override
					public void requestCompleted(String response) throws JSONException {
						
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_baoming:
				
				break;

			default:
				// Only thumbnails get a tag, so a tap on any other view reaching this branch does
				// nothing.
				Object obj = v.getTag();
				if (obj != null) {
					// The tag is the Integer link index set in onCreate; parsing its string form
					// gives the same number back.
					int position = Integer.parseInt(obj.toString());
					Intent i = new Intent(this, ExhibitBrowserActivity.class);
					//创建intent对象，并定位组件
					i.putExtra("show", show);		//使用Intent传参
					i.putExtra("position", position);		//使用Intent传参
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				}
				break;
		}
	}

	@Override
	protected void onRightImageViewClick(View v) {
		// The poster URL is built from the same image base as the thumbnails and passed in two
		// argument slots, with the title and info text.
		ShareSDKUtil.show(this, show.getTitle(), "http://img.gallery.example/" + show.getPoster(), show.getInfo(), null, "http://img.gallery.example/" + show.getPoster());
	}

}
