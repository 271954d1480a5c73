/*
 * Base screen for the app's activities. Its setContentView puts each layout under a shared title
 * bar; the title setters fill and reveal that bar, and subclasses override onRightClick or
 * onRightImageViewClick to react to its right side. It also holds form checks that toast a string
 * resource and return false on bad input, plus a press-twice-to-exit helper. The title setters use
 * fields assigned in setContentView, so they must only be called after it.
 */
package com.melretia.damei.activity;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melretia.damei.R;

/**
 * 所有页面的基类：标题栏、表单校验、双击退出
 */
public class MyActivity extends Activity {

	private View topbar;
	private TextView titleView;
	private ImageView leftImageView;
	private ImageView rightImageView;
	private TextView rightTextView;
	// Time of the last back press that only toasted; -1 = none yet.
	private long exitTime = -1;

	/**
	 * Puts the title bar above the screen's own layout, which then takes the rest of the height.
	 * The bar stays hidden until the screen sets a title, image or text on it.
	 */
	@Override
	public void setContentView(int layoutResID) {
		// The root is a vertical LinearLayout: the bar first, at its own height, then the content
		// with height 0 and weight 1, so the content fills exactly what the bar leaves.
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		// Inflated with root as parent but not attached, so its layout params come from the title
		// layout and addView attaches it.
		topbar = getLayoutInflater().inflate(R.layout.title, root, false);
		topbar.setVisibility(View.GONE);
		root.addView(topbar);
		View content = getLayoutInflater().inflate(layoutResID, root, false);
		root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		super.setContentView(root);

		titleView = (TextView) topbar.findViewById(R.id.layout_title);
		leftImageView = (ImageView) topbar.findViewById(R.id.title_left_img);
		rightImageView = (ImageView) topbar.findViewById(R.id.title_right_img);
		rightTextView = (TextView) topbar.findViewById(R.id.title_right_text);
		// Own listeners: screens that implement OnClickListener themselves keep their onClick.
		leftImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The left image always closes the screen, whatever image it shows.
				finish();
			}
		});
		rightImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRightImageViewClick(v);
			}
		});
		rightTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRightClick(v);
			}
		});
	}

	/**
	 * This overloads only the String form of setTitle. A CharSequence title goes to
	 * Activity.setTitle instead and neither fills nor shows this bar.
	 */
	public void setTitle(String title) {
		titleView.setText(title);
		topbar.setVisibility(View.VISIBLE);
	}

	/** 左边图片：返回 */
	public void setTitleLeftImg(int resId) {
		leftImageView.setImageResource(resId);
		leftImageView.setVisibility(View.VISIBLE);
		topbar.setVisibility(View.VISIBLE);
	}

	public void setTitleRightImg(int resId) {
		rightImageView.setImageResource(resId);
		rightImageView.setVisibility(View.VISIBLE);
		topbar.setVisibility(View.VISIBLE);
	}

	public void setTitleRightText(String text) {
		rightTextView.setText(text);
		rightTextView.setVisibility(View.VISIBLE);
		topbar.setVisibility(View.VISIBLE);
	}

	/** 右边图片点击，子类按需覆盖 */
	protected void onRightImageViewClick(View view) {
	}

	/** 右边文字点击，子类按需覆盖 */
	protected void onRightClick(View view) {
	}

	/** 手机号：11位，以1开头 */
	public boolean checkMobile(String mobile) {
		if (mobile == null || mobile.length() == 0) {
			Toast.makeText(this, R.string.user_name_empty, Toast.LENGTH_SHORT).show();
			return false;
		}
		// The number must be 1 followed by exactly ten digits: 12345678901 passes, while
		// 22345678901 or a 10-digit number fails with user_name_error.
		if (!mobile.matches("1\\d{10}")) {
			Toast.makeText(this, R.string.user_name_error, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/** 密码：不少于6位 */
	public boolean checkPwd(String pwd) {
		if (pwd == null || pwd.length() == 0) {
			Toast.makeText(this, R.string.password_empty, Toast.LENGTH_SHORT).show();
			return false;
		}
		// Length only: any six characters pass.
		if (pwd.length() < 6) {
			Toast.makeText(this, R.string.password_error, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/** 短信验证码：4到6位数字 */
	public boolean checkCode(String code) {
		// Null, empty and non-digit input all get the same code_error toast; 1234 and 123456 pass,
		// while 123 and 1234567 fail.
		if (code == null || !code.matches("\\d{4,6}")) {
			Toast.makeText(this, R.string.code_error, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * 双击退出：第一次只提示，2秒内再按一次才结束。Inside the tab host finishing the tab's
	 * activity finishes MainActivity too, so the app is left.
	 */
	public void exitBy2Click() {
		// uptimeMillis does not follow the wall clock, so changing the clock cannot break the 2 s
		// window.
		long now = SystemClock.uptimeMillis();
		// Example: a first press at 10,000 sets exitTime and toasts; a second press at 11,500
		// finishes, while one at 12,500 restarts the window from 12,500 instead.
		if (exitTime >= 0 && now - exitTime < 2000) {
			finish();
		} else {
			exitTime = now;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
		}
	}
}
