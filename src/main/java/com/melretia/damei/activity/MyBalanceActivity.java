/*
 * Shows the logged-in user's account balance, with a button that opens the recharge screen. The
 * balance is fetched again on every resume, so it shows the new value when the user comes back
 * from recharging. Users who are not logged in are sent to the login screen instead.
 */
package com.melretia.damei.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melretia.damei.R;
import com.melretia.damei.bean.AccountBalance;
import com.melretia.damei.bean.User;
import com.melretia.damei.net.HttpPostParams;
import com.melretia.damei.net.HttpResponseUtils;
import com.melretia.damei.net.PostCommentResponseListener;
import com.melretia.damei.utils.GsonHandler;
import com.melretia.damei.utils.HttpPath;
import com.melretia.damei.utils.SharePreferenceUtil;
import com.melretia.damei.view.MyProgressDialog;

import org.json.JSONException;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class MyBalanceActivity extends MyActivity{
	private SharePreferenceUtil preferenceUtil;
	private ImageView iv_chongzhi;
	private TextView tv_balance;
	
	private User user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_balance);
		preferenceUtil=SharePreferenceUtil.getInstance(this);
		setTitle("我的余额");
		setTitleLeftImg(R.drawable.nav_back_white);
		tv_balance=(TextView)findViewById(R.id.tv_balance);
		iv_chongzhi=(ImageView)findViewById(R.id.iv_chongzhi);
		
		user=preferenceUtil.getUser();
		if(user==null){
			Intent intent=new Intent(MyBalanceActivity.this,LoginActivity.class);
			startActivity(intent);
			finish();
		}else{
			iv_chongzhi.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent(MyBalanceActivity.this,MyAccountChargeapplyActivity.class);
					startActivity(intent);
				}
			});
			// The progress dialog is shown only here, and the first response closes it. Later
			// reloads from onResume run without one.
			MyProgressDialog.progressDialog(this);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume, not just in onCreate, is what updates the balance after
		// MyAccountChargeapplyActivity closes.
		loadData();
	}
	private void loadData(){
		HttpResponseUtils.getInstace(this).postJson(HttpPath.ACCOUNT_BALANCE, HttpPostParams.getInstance().getAccountBalanceParams(user.getUcode()), new PostCommentResponseListener() {
			
			@Override
			public void requestCompleted(String result) throws JSONException {
				MyProgressDialog.cancleProgress();
				if(result!=null){
					AccountBalance accountBalance=GsonHandler.getNoExportGson().fromJson(result, AccountBalance.class);
					// A non-zero status or a null result leaves the previously shown balance in
					// place.
					if(accountBalance.getStatus()==0){
						tv_balance.setText(accountBalance.getBalance());
					}
				}
			}
		});
	}
}
