/*
 * Shows one e-book's details in a list for a logged-in user. onCreate reads the "bookid" and
 * "title" extras, so the launching Intent must carry extras. If no user is saved, it opens
 * LoginActivity and finishes. loadData posts the book id with the user's ucode and, when the reply
 * parses to a Book, sets a DianzishuContentAdapter on the list.
 */
package com.melretia.damei.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.melretia.damei.R;
import com.melretia.damei.adapter.DianzishuContentAdapter;
import com.melretia.damei.bean.Book;
import com.melretia.damei.bean.User;
import com.melretia.damei.net.HttpPostParams;
import com.melretia.damei.net.HttpResponseUtils;
import com.melretia.damei.net.PostCommentResponseListener;
import com.melretia.damei.utils.GsonHandler;
import com.melretia.damei.utils.HttpPath;
import com.melretia.damei.utils.SharePreferenceUtil;
import com.melretia.damei.view.MyProgressDialog;

import org.json.JSONException;

/**
 * 电子书详细页面
 * 
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class DianzishuContentActivity extends MyActivity{

	private SharePreferenceUtil preferenceUtil;
	private User user;
	private int bookid;
	private Book book;
	private ListView listView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dianzishu_content);
		preferenceUtil = SharePreferenceUtil.getInstance(this);
		bookid = getIntent().getExtras().getInt("bookid");
		String title = getIntent().getExtras().getString("title");
		
		setTitleLeftImg(R.drawable.nav_back_white);
		setTitle(title);
		listView = (ListView) findViewById(R.id.xListView);
		user = preferenceUtil.getUser();
		if(user == null){
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			this.finish();
		}else{
			loadData();
		}
	}
	
	private void loadData(){
		MyProgressDialog.progressDialog(this);
		// user is non-null here, because loadData is only called from the logged-in branch of
		// onCreate.
		HttpResponseUtils.getInstace(this).postJson(HttpPath.BOOK_DETAIL, HttpPostParams.getInstance().getBookDetailParams(bookid, user.getUcode()), new PostCommentResponseListener() {
			@Override
			public void requestCompleted(String response) throws JSONException {
				MyProgressDialog.cancleProgress();
				if(response != null){
					// A null reply or a null parse result leaves the list without an adapter.
					book = GsonHandler.getNoExportGson().fromJson(response, Book.class);
					if(book != null){
						listView.setAdapter(new DianzishuContentAdapter(DianzishuContentActivity.this, book));
					}
				}
			}
		});
	}
	
}
