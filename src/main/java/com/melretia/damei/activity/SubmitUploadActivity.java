/*
 * Lets a logged-in user attach up to six images from the camera or gallery, add a description, and
 * post them against the Submit passed in the intent. `paths` holds the chosen file paths followed
 * by an "ADD" placeholder, which the grid shows as an add tile. Tapping that tile opens a bottom
 * popup for camera, gallery or cancel. onActivityResult turns the returned image into a path and
 * appends it. The right title action checks the network, the description and the images, in that
 * order, then uploads everything. On status 0 it sets RESULT_OK and finishes.
 */
package com.melretia.damei.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melretia.damei.R;
import com.melretia.damei.adapter.PictureAdapter;
import com.melretia.damei.bean.Base;
import com.melretia.damei.bean.Submit;
import com.melretia.damei.bean.User;
import com.melretia.damei.net.HttpPostParams;
import com.melretia.damei.net.HttpResponseUtils;
import com.melretia.damei.net.PostCommentResponseListener;
import com.melretia.damei.utils.CommonUtils;
import com.melretia.damei.utils.GsonHandler;
import com.melretia.damei.utils.HttpPath;
import com.melretia.damei.utils.NetStateUtils;
import com.melretia.damei.utils.SharePreferenceUtil;
import com.melretia.damei.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 上传画面
 *
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class SubmitUploadActivity extends MyActivity implements OnItemClickListener{
	// Request codes that onActivityResult uses to tell camera results from gallery results; both
	// go through the same branch.
	private static final int SELECT_PIC_BY_TACK_PHOTO = 0;
	private static final int SELECT_PIC_BY_PICK_PHOTO = 1;
	private PopupWindow popupWindow;
	private GridView gv_picture;
	private EditText et_memo;
	private PictureAdapter adapter;
	private List<String> paths = new ArrayList<String>();
	// The camera output URI is set in takePhoto; a gallery result overwrites it with the URI it
	// returns.
	private Uri photoUri;
	private String picPath;
	
	private SharePreferenceUtil preferenceUtil;
	private Submit submit;
	private User user; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_upload);
		preferenceUtil = SharePreferenceUtil.getInstance(this);
		// The launching intent must carry extras with a "submit" entry; its id is sent with the
		// upload.
		submit = (Submit)getIntent().getExtras().get("submit");
		user = preferenceUtil.getUser();
		// With no stored user the activity opens login and finishes, and the views and fields
		// below are never set up.
		if(user == null){
			Intent intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
			this.finish();
		}else{
			et_memo = (EditText)findViewById(R.id.et_memo);
			gv_picture = (GridView)findViewById(R.id.gv_picture);
			setTitle("上传稿件");
			setTitleLeftImg(R.drawable.nav_back_white);
			setTitleRightText("提交");
			
			// The "ADD" placeholder always sits last while fewer than six images are chosen.
			paths.add("ADD");
			adapter = new PictureAdapter(this,paths);
			gv_picture.setAdapter(adapter);
			gv_picture.setOnItemClickListener(this);
			initSelectPhoto();
		}
		
	}
	private void initSelectPhoto(){
		
		View v = getLayoutInflater().inflate(R.layout.select_pic,null);// 获取UI对象
		
		popupWindow = new PopupWindow(v, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			
		popupWindow.setFocusable(true); 
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x90000000);
		// 设置弹出窗体的背景
		popupWindow.setBackgroundDrawable(dw); 
		
		v.findViewById(R.id.btn_take_photo).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				takePhoto();
			}
		});
		v.findViewById(R.id.btn_pick_photo).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pickPhoto();
			}
		});
		v.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
		// A tap on the popup's root view, outside its buttons, closes it.
		v.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks leave the list unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SELECT_PIC_BY_TACK_PHOTO:
			case SELECT_PIC_BY_PICK_PHOTO:
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				
				// The camera may return no data, so the URI stored in takePhoto is used; the
				// gallery returns its URI in data.
				if(data!=null && data.getData()!=null)photoUri = data.getData();
				if (photoUri != null) {
					ContentResolver cr = this.getContentResolver();
					picPath = CommonUtils.getRealPathFromURI(photoUri, cr); 
					// Example: [p1, ADD] becomes [p1, p2], then size 2 < 6 adds ADD again. After
					// the sixth image the size is 6, so no ADD tile is added and no more images
					// can be chosen.
					paths.remove("ADD");
					paths.add(picPath);
					if(paths.size() < 6) 
						paths.add("ADD");
					
					adapter.notifyDataSetInvalidated();
				}
				break;

			}
		}
	}
	private void takePhoto() {
		// Camera capture needs mounted external storage; otherwise a toast is shown and nothing is
		// launched.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();
			// Inserting empty values creates a new image entry, and the camera is told to write
			// its photo to that URI.
			photoUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
		} else {
			Toast.makeText(this, "内存卡不存在", Toast.LENGTH_SHORT).show();
		}
	}

	private void pickPhoto() {
		
		Intent intent = new Intent();
		/* 开启Pictures画面Type设定为image */
		intent.setType("image/*");
		/* 使用Intent.ACTION_GET_CONTENT这个Action */
		intent.setAction(Intent.ACTION_GET_CONTENT);
		/* 取得相片后返回本画面 */
		startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String path = paths.get(position);
		// Only the ADD tile opens the picker; tapping a chosen image does nothing.
		if("ADD".equals(path)){
			if(this.getCurrentFocus()!=null){
				((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			}
			popupWindow.showAtLocation((View) findViewById(R.id.main),Gravity.BOTTOM,0,0);
		}
	}
	
	@Override
	protected void onRightClick(View arg0) {
		// The description is trimmed, so text made only of spaces counts as empty.
		final String meno = et_memo.getText().toString().trim();
		if(!NetStateUtils.isNetworkConnected(this)){
			Toast.makeText(this, "没有联网", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(meno)){
			Toast.makeText(this, "请输入稿件描述", Toast.LENGTH_SHORT).show();
		}else{
			// Works on a copy so that removing "ADD" does not change the list the grid shows.
			List<String> files = new ArrayList<String>();
			files.addAll(paths);
			files.remove("ADD");
			if(files.size() == 0){
				Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
			}else{
				MyProgressDialog.progressDialog(this);
				HttpResponseUtils.getInstace(this).postJson(HttpPath.SUBMIT_SUBMIT, 
						files,
						HttpPostParams.getInstance().getAddSubmitParams(submit.getId(), user.getUcode(),user.getNickName(), meno), 
						new PostCommentResponseListener() {
							@Override
							public void requestCompleted(String response) throws JSONException {
								// The progress dialog closes on any response; a null response
								// shows no message.
								MyProgressDialog.cancleProgress();
								if (response != null) {
									Gson gson = GsonHandler.getNoExportGson();
									Base base = gson.fromJson(response, Base.class);
									if(base.getStatus() == 0){
										Toast.makeText(SubmitUploadActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
										// RESULT_OK tells the calling activity that the upload
										// succeeded.
										setResult(RESULT_OK);
										SubmitUploadActivity.this.finish();
										
									}else{
										Toast.makeText(SubmitUploadActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
									}
								}
							}
				});
			}
			
			
		}
	}

	

	
}
