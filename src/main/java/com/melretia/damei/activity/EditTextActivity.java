/*
 * Lets the user edit one piece of text and returns it to the caller under the "result" extra. The
 * "type" extra, default 0, picks which of the two EditText fields is shown, and onRightClick reads
 * from that same field.
 */
package com.melretia.damei.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.melretia.damei.R;

/**
 * 文本编辑页面
 * 
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class EditTextActivity extends MyActivity{

	private int type;
	private EditText edit_text_1;
	private EditText edit_text_2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_text);
		
		type = getIntent().getExtras().getInt("type", 0);
		String title = getIntent().getExtras().getString("title");
		edit_text_1 = (EditText) findViewById(R.id.edit_text_1);
		edit_text_2 = (EditText) findViewById(R.id.edit_text_2);
		
		// Type 0 shows edit_text_1; any other value shows edit_text_2.
		if(type == 0){
			edit_text_1.setVisibility(View.VISIBLE);
			edit_text_2.setVisibility(View.GONE);
		}else{
			edit_text_1.setVisibility(View.GONE);
			edit_text_2.setVisibility(View.VISIBLE);
		}
		
		setTitle(title);
		setTitleLeftImg(R.drawable.nav_back_white);
		setTitleRightText("完成");
	}
	
	@Override
	protected void onRightClick(View view) {
		String result;
		// The text is returned untrimmed and may be empty.
		if(type == 0){
			result = edit_text_1.getText().toString();
		}else{
			result = edit_text_2.getText().toString();
		}
		Intent data = new Intent();
		data.putExtra("result", result);
		setResult(RESULT_OK, data);
	    finish();
	}
	
}
