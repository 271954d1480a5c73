/*
 * Shows a fixed success screen after an enrolment payment; both the back image in the title bar
 * and the btn_back button just finish it, returning to the screen beneath.
 */
package com.melretia.damei.activity;

import android.os.Bundle;
import android.view.View;

import com.melretia.damei.R;

/**
 * 活动报名付款成功（PayActivity 支付宝支付成功后打开）。
 */
public class EnrollSuccessActivity extends MyActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enroll_success);
		setTitle("报名成功");
		setTitleLeftImg(R.drawable.nav_back_white);

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
