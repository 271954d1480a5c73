/*
 * Shows a server-paged list of recommended items that can be filtered by kind, and opens a detail
 * screen for whichever item is tapped. Three pieces of state drive every request: page, tid and
 * the recommds list that the adapter shares. loadData posts tid and page, and a successful reply
 * (status 0) either replaces or extends recommds, turns load-more on or off, and advances page.
 * Pull-to-refresh and choosing a filter in the popup both reset page to 1 before loading, while
 * load-more reuses whatever page the last success left behind.
 */
package com.melretia.damei.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.reflect.TypeToken;
import com.melretia.damei.R;
import com.melretia.damei.adapter.RecommendListAdapter;
import com.melretia.damei.adapter.SelectSysTypeAdapter;
import com.melretia.damei.bean.Album;
import com.melretia.damei.bean.Page;
import com.melretia.damei.bean.Recommd;
import com.melretia.damei.bean.Type;
import com.melretia.damei.net.HttpPostParams;
import com.melretia.damei.net.HttpResponseUtils;
import com.melretia.damei.net.PostCommentResponseListener;
import com.melretia.damei.utils.GsonHandler;
import com.melretia.damei.utils.HttpPath;
import com.melretia.damei.view.MyProgressDialog;
import com.melretia.damei.view.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 
 * 推荐列表
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class RecommendListActivity extends MyActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener{
	// Holds the next page to request, starting at 1; only a status-0 reply in loadData advances
	// it, so onLoadMore needs no arithmetic of its own.
	private int page=1;
	private XListView xListView;
	private RecommendListAdapter adapter;
	// The adapter is built on this same list, so every change here must be followed by
	// notifyDataSetChanged to reach the screen.
	private List<Recommd> recommds=new ArrayList<Recommd>();
	private PopupWindow popupWindow;
	private List<Type> types=new ArrayList<Type>();
	// Filled in by the popup's click handler: a type id above zero becomes its decimal string, and
	// id 0 becomes "".
	private String tid="";//空为全部，1是视频，2是文章，3是图片
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		
		xListView = (XListView) findViewById(R.id.xListView);
        xListView.setXListViewListener(this);
        // Load-more stays off until a reply shows that more pages exist.
        xListView.setPullLoadEnable(false);
        adapter=new RecommendListAdapter(this, recommds);
        xListView.setAdapter(adapter);
        xListView.setOnItemClickListener(this);
		
		setTitle("推荐");
		setTitleRightImg(R.drawable.nav_youcaidan);
		// The dialog opened here is closed inside the loadData callback.
		MyProgressDialog.progressDialog(this);
        loadData();
        initPopupWindow();
	}
	
	private void loadData() {
		HttpResponseUtils.getInstace(this).postJson(HttpPath.RECOMMAND, HttpPostParams.getInstance().getRECOMMANDParams(tid, page), new PostCommentResponseListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void requestCompleted(String response) throws JSONException {
				// Both refresh and load-more indicators are stopped whichever one started the
				// request, and this happens even for a null reply or a nonzero status.
				onLoad();
				MyProgressDialog.cancleProgress();
				if (response!=null) {
					// The TypeToken keeps the generic Recommd element type when Gson parses the
					// page wrapper.
					Page<Recommd> pageData=GsonHandler.getNoExportGson().fromJson(response, new TypeToken<Page<Recommd>>() {}.getType());
					if(pageData.getStatus()==0){
						// When page is 1 the request came from the first load, a refresh or a new
						// filter, so the old rows are replaced instead of extended.
						if(page==1){
							recommds.clear();
						}
						if(pageData.getLists()!=null){
							recommds.addAll(pageData.getLists());
						}
						
						// The comparison runs before page is incremented; with pageAll 3, loading
						// page 2 gives 2<3 and keeps load-more on, while loading page 3 turns it
						// off.
						if(page<pageData.getPageAll()){
							xListView.setPullLoadEnable(true);
						}else{
							xListView.setPullLoadEnable(false);
						}
						
						adapter.notifyDataSetChanged();
						// Because page only advances on status 0, a failed load-more asks for the
						// same page again next time.
						page++;
					}
				}
				
			}
		});
	}
	
	public void initPopupWindow() {
		// Clearing first keeps repeated calls from duplicating entries.
		types.clear();
		// The list is ordered all, article, picture, video, which does not match the id order, so
		// the click handler reads each entry's id and never relies on its position.
		Type type=new Type();
		type.setId(0);
		type.setName("全部");
		types.add(type);
		Type ar=new Type();
		ar.setId(2);
		ar.setName("文章");
		types.add(ar);
		Type pa=new Type();
		pa.setId(3);
		pa.setName("图片");
		types.add(pa);
		Type vi=new Type();
		vi.setId(1);
		vi.setName("视频");
		types.add(vi);
		
        // 加载popupWindow的布局文件
        View contentView = getLayoutInflater().inflate(R.layout.select_sys_type, null);
        // The popup fills the screen; with focus and a background drawable set, Android lets it be
        // dismissed by touches outside it and by the back key.
        popupWindow = new PopupWindow(contentView,LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
		ListView lv_list = (ListView) contentView.findViewById(R.id.lv_list);
		lv_list.setAdapter(new SelectSysTypeAdapter(this, types));
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				Type obj = types.get(position);
				// For example, tapping the picture entry (id 3) gives tid "3", and tapping "all"
				// (id 0) gives "".
				if(obj.getId()>0){
					tid=obj.getId()+"";
				}else{
					tid="";
				}
				// Resetting page makes the reply replace the rows rather than append to them.
				page=1;
				MyProgressDialog.progressDialog(RecommendListActivity.this);
				loadData();
			}
		});
		// Because the content view fills the window, a tap on its empty area outside the list
		// closes the popup.
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
			}
		});
    }
	
	@Override
	public void onRefresh() {
		page=1;
		loadData();
	}
	@Override
	public void onLoadMore() {
		// page has already been advanced by the last successful load, so this requests the
		// following page.
		loadData();
	}
	protected void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();		
	}

	@Override
	protected void onRightImageViewClick(View button) {
		// 隐藏软键盘
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // 显示窗口
        if (popupWindow!=null) {
        	popupWindow.showAsDropDown(findViewById(R.id.topbar), 0, 0);
        }
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions run one ahead of recommds, the XListView header row taking the first
		// slot, so position 1 opens recommds.get(0).
		Recommd recommd=recommds.get(position-1);
		// rtype 1 opens the video screen with pid as "period"; 2 opens a web page whose URL is the
		// article path with pid appended; 3 builds an Album from pid, title and poster. Any other
		// rtype does nothing.
		switch (recommd.getRtype()) {
		case 1:
			Intent videoIntent=new Intent(this,VideoDetailActivity.class);
			videoIntent.putExtra("period", recommd.getPid());
			startActivity(videoIntent);
			break;
		case 2:
			Intent artIntent=new Intent(this,WebActivity.class);
			artIntent.putExtra("title", recommd.getTitle());
			artIntent.putExtra("url", HttpPath.ARTICLE_DETAIL+recommd.getPid());
			startActivity(artIntent);
			break;
		case 3:
			Album album=new Album();
			album.setId(recommd.getPid());
			album.setName(recommd.getTitle());
			album.setCovers(recommd.getPoster());
			Intent piIntent=new Intent(this,AlbumDetailActivity.class);
            piIntent.putExtra("album", album);
			startActivity(piIntent);
			break;

		default:
			break;
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and goes to the double-press exit; any other key returns false
		// without being handled here.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();// 调用双击退出函数
			return true;
		}
		return false;
	}

	
}
