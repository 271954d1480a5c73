/*
 * Resets a forgotten password over SMS. The user requests a code for a mobile number, which locks
 * the code button for a 60-second countdown when the server reports it sent. The user then submits
 * mobile, code and new password; after the inherited checks pass, the server's status decides the
 * message shown. On success only the mobile number is saved as the login id, and the screen
 * finishes without setting a result.
 */
package com.melretia.damei.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.melretia.damei.R;
import com.melretia.damei.bean.Base;
import com.melretia.damei.net.HttpPostParams;
import com.melretia.damei.net.HttpResponseUtils;
import com.melretia.damei.net.PostCommentResponseListener;
import com.melretia.damei.utils.GsonHandler;
import com.melretia.damei.utils.HttpPath;
import com.melretia.damei.utils.NetStateUtils;
import com.melretia.damei.utils.SharePreferenceUtil;
import com.melretia.damei.view.MyProgressDialog;

import org.json.JSONException;

/**
 * 
 * 重置密码/忘记密码/取回密码
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class ResetPasswordActivity extends MyActivity implements View.OnClickListener{
	private EditText mobileView;
	private EditText codeView;
	private EditText pwdView;
	private TextView yzmView;
	private ImageButton btn_wancheng;
	// On success the mobile number is stored here as the login id; no user data is saved.
	private SharePreferenceUtil preferenceUtil;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pwd);
		preferenceUtil = SharePreferenceUtil.getInstance(this);
		
		mobileView=(EditText) findViewById(R.id.mobile);
		codeView=(EditText) findViewById(R.id.code);
		pwdView=(EditText) findViewById(R.id.pwd);
		yzmView=(TextView) findViewById(R.id.zhuce_get_yzm);
		btn_wancheng=(ImageButton) findViewById(R.id.btn_wancheng);
		
		yzmView.setOnClickListener(this);
		btn_wancheng.setOnClickListener(this);
		setTitle("重置密码");
		setTitleLeftImg(R.drawable.nav_back_black);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zhuce_get_yzm:
			sendYzm();
			break;
		case R.id.btn_wancheng:
			doBackpwd();
			break;

		default:
			break;
		}
	}
	
	public void sendYzm() {
		final String mobile=mobileView.getText().toString().trim();
		// An invalid number returns before the progress dialog is shown or any request is sent.
		if(!checkMobile(mobile)){
			return ;
		}
		
		// Unlike the registration screen, this one shows a dialog while the code is requested, and
		// the callback cancels it.
		MyProgressDialog.progressDialog(this);
		HttpResponseUtils.getInstace(this).postJson(HttpPath.BACKSEND, HttpPostParams.getInstance().getBacksendParams(mobile), new PostCommentResponseListener() {
			@Override
			public void requestCompleted(String response) throws JSONException {
				MyProgressDialog.cancleProgress();
				if (response!=null) {
					Base ub=GsonHandler.getNoExportGson().fromJson(response, Base.class);
					// 0 means sent and starts the countdown; 1 means no such user; 2 means a bad
					// number format; 3 means the send failed. Any other status shows nothing.
					switch (ub.getStatus()) {
					case 0:
						Toast.makeText(ResetPasswordActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
						disableAuthCode();
						break;
					case 1:
						Toast.makeText(ResetPasswordActivity.this, "用户不存在", Toast.LENGTH_SHORT).show();
						break;
					case 2:
						Toast.makeText(ResetPasswordActivity.this, "手机号格式错误", Toast.LENGTH_SHORT).show();
						break;
					case 3:
						Toast.makeText(ResetPasswordActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
						break;

					default:
						break;
					}
				}
				
			}
		});
		
	}
	
	protected void doBackpwd() {
		final String mobile=mobileView.getText().toString().trim();
		final String code=codeView.getText().toString().trim();
		final String pwd=pwdView.getText().toString().trim();
		// The network check runs first, then mobile, code and password are validated in that
		// order; any failure returns before the dialog or the request.
		if (!NetStateUtils.isNetworkConnected(this)) {
			Toast.makeText(this, "没有联网", Toast.LENGTH_SHORT).show();
			return ;
		}
		
		if(!checkMobile(mobile)){
			return ;
		}
		
		if(!checkCode(code)){
			return ;
		}
		
		if(!checkPwd(pwd)){
			return ;
		}
		
		MyProgressDialog.progressDialog(this);
		HttpResponseUtils.getInstace(this).postJson(HttpPath.BACKPWD, HttpPostParams.getInstance().getBackpwdParams(mobile,pwd,code), new PostCommentResponseListener() {
			@Override
			public void requestCompleted(String response) throws JSONException {
				MyProgressDialog.cancleProgress();
				if (response!=null) {
					// Only the status is read, so the reply is parsed as the plain Base type.
					Base ub=GsonHandler.getNoExportGson().fromJson(response, Base.class);
					switch (ub.getStatus()) {
					case 0:
						preferenceUtil.setLoginID(mobile);
						Toast.makeText(ResetPasswordActivity.this, "找回成功", Toast.LENGTH_SHORT).show();
						// The screen finishes without setResult, so the caller only sees the
						// default result.
						ResetPasswordActivity.this.finish();
						break;
					case 1:
						Toast.makeText(ResetPasswordActivity.this, "验证码不匹配", Toast.LENGTH_SHORT).show();
						break;
					case 2:
						Toast.makeText(ResetPasswordActivity.this, "用户不存在", Toast.LENGTH_SHORT).show();
						break;

					default:
						break;
					}
				}
				
			}
		});
	}

	private void disableAuthCode() {
		// The button stays unclickable until onFinish, which stops repeated code requests during
		// the countdown.
		yzmView.setClickable(false);
		timer.start();
	}
	
	// Counts down 60 s in 1 s ticks; for example, 30000 ms left shows "30秒", padded with spaces on
	// both sides.
	CountDownTimer timer = new CountDownTimer(60000, 1000) {

		public void onTick(long millisUntilFinished) {
			yzmView.setText("     " + millisUntilFinished / 1000 + "秒     ");
		}

		public void onFinish() {
			yzmView.setClickable(true);
			yzmView.setText("获取验证码");
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling prevents later ticks from writing to a view that belongs to a destroyed
		// activity.
		timer.cancel();
	}
}
