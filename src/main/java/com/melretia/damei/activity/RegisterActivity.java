/*
 * Registers an account in two server steps. First an SMS code is requested for the entered mobile
 * number; on success the code button is locked for a 60-second countdown. The user then submits
 * mobile, code and password, and each is checked in turn by helpers inherited from MyActivity. On
 * a successful registration the mobile number and the raw user JSON are saved, RESULT_OK is set
 * and the screen closes.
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

/**
 * 
 * 注册
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class RegisterActivity extends MyActivity implements View.OnClickListener{
	private EditText mobileView;
	private EditText codeView;
	private EditText pwdView;
	private TextView yzmView;
	private TextView xieyiView;
	private ImageButton nextView;
	// Only a successful registration writes to these preferences.
	private SharePreferenceUtil preferenceUtil;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg);
		preferenceUtil = SharePreferenceUtil.getInstance(this);
		
		mobileView=(EditText) findViewById(R.id.mobile);
		codeView=(EditText) findViewById(R.id.code);
		pwdView=(EditText) findViewById(R.id.pwd);
		yzmView=(TextView) findViewById(R.id.zhuce_get_yzm);
		xieyiView=(TextView) findViewById(R.id.xieyi);
		nextView=(ImageButton) findViewById(R.id.next);
		
		yzmView.setOnClickListener(this);
		xieyiView.setOnClickListener(this);
		nextView.setOnClickListener(this);
		setTitle("注册");
		setTitleLeftImg(R.drawable.nav_back_black);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zhuce_get_yzm:
			sendYzm();
			break;
		case R.id.next:
			doRegister();
			break;

		default:
			break;
		}
	}
	
	public void sendYzm() {
		final String mobile=mobileView.getText().toString().trim();
		// An invalid number stops here, before any request is sent.
		if(!checkMobile(mobile)){
			return ;
		}
		
		HttpResponseUtils.getInstace(this).postJson(HttpPath.REGSEND, HttpPostParams.getInstance().getRegsendParams(mobile), new PostCommentResponseListener() {
			@Override
			public void requestCompleted(String response) throws JSONException {
				// No dialog is opened in this method, but the callback still calls cancel.
				MyProgressDialog.cancleProgress();
				if (response!=null) {
					Base ub =GsonHandler.getNoExportGson().fromJson(response, Base.class);
					// 0 means the code was sent and starts the countdown; 1 means the number is
					// already registered; 2 means a bad format; 3 means the send failed. Other
					// statuses are ignored without a message.
					switch (ub.getStatus()) {
					case 0:
						Toast.makeText(RegisterActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
						disableAuthCode();
						break;
					case 1:
						Toast.makeText(RegisterActivity.this, "手机号已存在", Toast.LENGTH_SHORT).show();
						break;
					case 2:
						Toast.makeText(RegisterActivity.this, "手机号格式错误", Toast.LENGTH_SHORT).show();
						break;
					case 3:
						Toast.makeText(RegisterActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
						break;

					default:
						break;
					}
				}
				
			}
		});
	}
	
	protected void doRegister() {
		final String mobile=mobileView.getText().toString().trim();
		final String code=codeView.getText().toString().trim();
		final String pwd=pwdView.getText().toString().trim();
		// The network check comes first, then mobile, code and password are validated in that
		// order; the first failure returns and no request is made.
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
		HttpResponseUtils.getInstace(this).postJson(HttpPath.REGISTER, HttpPostParams.getInstance().getRegisterParams(mobile,pwd,code), new PostCommentResponseListener() {
			@Override
			public void requestCompleted(String response) throws JSONException {
				MyProgressDialog.cancleProgress();
				if (response!=null) {
					// The reply is parsed as a User only to read its status; the unparsed string
					// is what gets stored.
					User ub=GsonHandler.getNoExportGson().fromJson(response, User.class);
					switch (ub.getStatus()) {
					case 0:
						// The mobile number becomes the saved login id and the whole response
						// string is saved as the user.
						preferenceUtil.setLoginID(mobile);
						preferenceUtil.setUser(response);
						Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
						// RESULT_OK lets the launching screen know that registration succeeded.
						RegisterActivity.this.setResult(RESULT_OK);
						RegisterActivity.this.finish();
						break;
					case 1:
						Toast.makeText(RegisterActivity.this, "验证码不匹配", Toast.LENGTH_SHORT).show();
						break;
					case 2:
						Toast.makeText(RegisterActivity.this, "用户已存在", Toast.LENGTH_SHORT).show();
						break;

					default:
						break;
					}
				}
				
			}
		});
	}

	private void disableAuthCode() {
		// Making the view unclickable blocks another send until the timer's onFinish restores it.
		yzmView.setClickable(false);
		timer.start();
	}
	
	// Runs 60 s and ticks every 1 s; integer division shows whole seconds, so 59500 ms left
	// displays 59.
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
		// Cancelling stops the remaining ticks from updating the label once the activity is
		// destroyed.
		timer.cancel();
	}
}
