/*
 * Signs a user in with mobile number and password, and on success stores the login id and the raw
 * response through SharePreferenceUtil, then closes. The mobile field is refilled from the stored
 * login id on each resume. The forgot-password link opens ResetPasswordActivity, the title bar's
 * right text opens RegisterActivity for a result, and a RESULT_OK from it closes this screen too.
 */
package com.melretia.damei.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.melretia.damei.R;
import com.melretia.damei.bean.User;
import com.melretia.damei.net.HttpPostParams;
import com.melretia.damei.net.HttpResponseUtils;
import com.melretia.damei.net.PostCommentResponseListener;
import com.melretia.damei.utils.GsonHandler;
import com.melretia.damei.utils.HttpPath;
import com.melretia.damei.utils.NetStateUtils;
import com.melretia.damei.utils.SharePreferenceUtil;
import com.melretia.damei.view.MyProgressDialog;

import org.json.JSONException;

@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class LoginActivity extends MyActivity implements View.OnClickListener {
	private EditText mobileView;
	private EditText pwdView;
	private ImageButton loginView;
	private TextView forgetpwdView;
	// Stored login state that other screens, such as ImageBrowserActivity, read back with getUser.
	private SharePreferenceUtil preferenceUtil;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		preferenceUtil = SharePreferenceUtil.getInstance(this);
		
		mobileView = (EditText)findViewById(R.id.mobile);
		pwdView = (EditText)findViewById(R.id.pwd);
		loginView = (ImageButton)findViewById(R.id.login);
		forgetpwdView = (TextView)findViewById(R.id.forgetpwd);
		
		loginView.setOnClickListener(this);
		forgetpwdView.setOnClickListener(this);
		
		setTitle("登录");	
		setTitleLeftImg(R.drawable.nav_back_black);	//显示返回图标
		setTitleRightText("注册");   
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		//装载登录输入框数据
		mobileView.setText(preferenceUtil.getLoginID());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			doLogin();			
			break;
		case R.id.forgetpwd:
			//重置密码
			Intent intent = new Intent(this, ResetPasswordActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onRightClick(View v) {
		//跳转注册页面
		Intent i = new Intent(this, RegisterActivity.class);
		// Request code 1 is not checked in onActivityResult; any RESULT_OK coming back finishes
		// this activity.
		startActivityForResult(i, 1);
	}
	
	protected void doLogin() {
		//校验表单
		final String mobile = mobileView.getText().toString().trim();
		String pwd = pwdView.getText().toString().trim();
		// Checks run in order network, mobile, password; the first failure returns before any
		// progress dialog or request starts.
		if(! NetStateUtils.isNetworkConnected(this)){
			Toast.makeText(this, "没有联网", Toast.LENGTH_SHORT).show();
			return;
		}
		if(! checkMobile(mobile)){
			return;
		}
		if(! checkPwd(pwd)){
			return;
		}
		//显示进度框
		MyProgressDialog.progressDialog(this);
		//调用登录接口
		HttpResponseUtils.getInstace(this).postJson(HttpPath.LOGIN,
				HttpPostParams.getInstance().getLoginParams(mobile,pwd), new PostCommentResponseListener() {
					@Override
					public void requestCompleted(String response) throws JSONException {
						//取消进度框
						MyProgressDialog.cancleProgress();
						//处理登录返回
						if(response != null){
							User user = GsonHandler.getNoExportGson().fromJson(response, User.class);
							// Status 1 means wrong credentials; every other status is treated as
							// success.
							if(1 == user.getStatus()){
								Toast.makeText(LoginActivity.this, "用户名或密码错误", Toast.LENGTH_SHORT).show();
								return;
							}
							
							//保存登录返回信息
							preferenceUtil.setLoginID(mobile);
							// The whole response JSON is stored as the user record, not only
							// selected fields.
							preferenceUtil.setUser(response);
							
							Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
							LoginActivity.this.finish();
						}
					}
				});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful registration closes login too, returning to the screen that opened it.
		if(resultCode == RESULT_OK){
			finish();
		}
	}

}
