/*
 * Shows the app's main screen as three tabs and checks the server for a newer app version when it
 * is created. onCreate builds the tabs and then fires the version request, whose callback compares
 * the server's version against the installed versionCode. Tab selection is colored by tabChanged,
 * both at start-up and from the tab change listener. The static onResume flag lets a caller pick
 * the tab shown on the next resume, and that choice is used only once.
 */
package com.melretia.damei.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.melretia.damei.R;
import com.melretia.damei.bean.Version;
import com.melretia.damei.net.HttpResponseUtils;
import com.melretia.damei.net.PostCommentResponseListener;
import com.melretia.damei.utils.GsonHandler;
import com.melretia.damei.utils.HttpPath;
import com.melretia.damei.utils.TabsUtil;
import com.melretia.damei.view.UpdateManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class MainActivity extends MyTabActivity {
	private TabHost mTabHost;
	// Read and cleared in onResume: 1 selects tab index 0, 2 selects tab index 2, and any other
	// value leaves the current tab alone.
	public static int onResume;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initTabHost();
		
		//检查更新
		loadUpdateData();
	}
	
	// Posts an empty parameter map to the version endpoint and offers an update only when the
	// server's version is strictly higher than the installed versionCode. For example, server 12
	// against installed 11 opens the dialog, while 11 against 11 does nothing. A null result or a
	// null parsed Version is ignored.
	private void loadUpdateData(){
		Map<String, String> pairs=new HashMap<String, String>();
		HttpResponseUtils.getInstace(MainActivity.this).postJson(HttpPath.VERSION, pairs, new PostCommentResponseListener() {
			
			@Override
			public void requestCompleted(String result) throws JSONException {
				if(result!=null){
					Version version=GsonHandler.getNoExportGson().fromJson(result, Version.class);
					if(version!=null){
						PackageManager pm=getPackageManager();
						try {
							PackageInfo pi=pm.getPackageInfo(getPackageName(), 0);
							int versionCode=pi.versionCode;
							if(version.getVersion()>versionCode){
								UpdateManager.dialog_update(MainActivity.this,version.getVname(), version.getUrl());
							}
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(onResume==1){
			mTabHost.setCurrentTab(0);
		}else if(onResume==2){
			mTabHost.setCurrentTab(2);
		}
		// Reset after every resume so that a requested tab switch happens only once.
		onResume=0;
	}
	
	private void initTabHost(){
		mTabHost=this.getTabHost();
		TabsUtil.addTab(mTabHost, getString(R.string.tab_main_nav_shouye), R.drawable.tab_shouye_selector, 1, new Intent(MainActivity.this, ShouYeActivity.class));
		TabsUtil.addTab(mTabHost, getString(R.string.tab_main_nav_tuijian), R.drawable.tab_tuijian_selector, 2, new Intent(MainActivity.this, RecommendListActivity.class));
		TabsUtil.addTab(mTabHost, getString(R.string.tab_main_nav_wode), R.drawable.tab_wo_selector, 3, new Intent(MainActivity.this, WoActivity.class));
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tab) {
				tabChanged(tab);
			}
		});
		// The change listener is attached after the tabs are added, so this explicit call colors
		// the first tab for the initial selection.
		tabChanged("tab1");
	}
	
	// Checks the tags "tab1" to "tab3". The tag equal to currentTab gets the highlight color and
	// the others get grey. A tag for which TabsUtil returns no view is skipped.
	private void tabChanged(String currentTab){
		for(int i=1;i<4;i++){
			String tab="tab"+i;
			View tabView=TabsUtil.getTabView(tab);
			if(tabView!=null){
				TextView tv=(TextView)tabView.findViewById(R.id.tvTitle);
				if(currentTab.equals(tab)){
					tv.setTextColor(0xff3cb1c3);
				}else{
					tv.setTextColor(0xff999999);
				}
			}
		}
	}

}
