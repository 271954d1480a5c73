/*
 * Shows the signed-in user's profile page, lets the user open related screens, and lets the user
 * replace the avatar from the camera or the gallery. On each resume the cached user from
 * SharePreferenceUtil is drawn at once, and when one exists it is then refreshed from the server
 * and written back to the cache. The `user` field drives both rendering and click handling: while
 * it is null every click leads to login. Avatar changes go from a bottom popup to a camera or
 * gallery activity, then to onActivityResult, which uploads the file and saves the new poster path
 * into the cached user.
 */
package com.melretia.damei.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.melretia.damei.R;
import com.melretia.damei.bean.Base;
import com.melretia.damei.bean.User;
import com.melretia.damei.net.HttpPostParams;
import com.melretia.damei.net.HttpResponseUtils;
import com.melretia.damei.net.PostCommentResponseListener;
import com.melretia.damei.utils.CommonUtils;
import com.melretia.damei.utils.GsonHandler;
import com.melretia.damei.utils.HttpPath;
import com.melretia.damei.utils.SharePreferenceUtil;
import com.melretia.damei.utils.StringUtils;
import com.melretia.damei.view.MyProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class WoActivity extends MyActivity implements OnClickListener {

	// Request codes passed to startActivityForResult, which onActivityResult uses to accept only
	// these two image sources.
	private static final int SELECT_PIC_BY_TACK_PHOTO = 0;
	private static final int SELECT_PIC_BY_PICK_PHOTO = 1;

	private ImageView btn_setView;
	private ImageView headView;
	private TextView nickNameView;
	private TextView btn_loginView;
	private LinearLayout user_info_layout;
	private TextView cityView;
	private TextView memoView;
	private TextView fansView;
	private TextView fallowView;
	private TextView scoreView;
	private TextView worksView;
	private LinearLayout balance_l;
	private LinearLayout videoLView;
	private LinearLayout dianzishuLView;
	private LinearLayout albumLView;
	private LinearLayout submitsLView;
	private LinearLayout activityLView;
	private LinearLayout scoreLView;
	// Current user, or null when logged out; reloaded from preferences on every resume and
	// replaced by server or upload results.
	private User user;

	private SharePreferenceUtil preferenceUtil;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wo);
		preferenceUtil = SharePreferenceUtil.getInstance(this);

		btn_setView = (ImageView) findViewById(R.id.btn_set);
		headView = (ImageView) findViewById(R.id.head);
		nickNameView = (TextView) findViewById(R.id.nickName);
		btn_loginView = (TextView) findViewById(R.id.btn_login);
		user_info_layout = (LinearLayout) findViewById(R.id.user_info);
		cityView = (TextView) findViewById(R.id.city);
		memoView = (TextView) findViewById(R.id.memo);
		fansView = (TextView) findViewById(R.id.fans);
		fallowView = (TextView) findViewById(R.id.fallow);
		scoreView = (TextView) findViewById(R.id.score);
		worksView = (TextView) findViewById(R.id.works);
		balance_l = (LinearLayout) findViewById(R.id.balance_l);
		videoLView = (LinearLayout) findViewById(R.id.video_l);
		dianzishuLView = (LinearLayout) findViewById(R.id.dianzishu_l);
		albumLView = (LinearLayout) findViewById(R.id.album_l);
		submitsLView = (LinearLayout) findViewById(R.id.submits_l);
		activityLView = (LinearLayout) findViewById(R.id.activity_l);
		scoreLView = (LinearLayout) findViewById(R.id.score_l);
		// The popup must exist before any click can reach the head case in onClick, which shows it
		// without a null check.
		initSelectPhoto();
		btn_setView.setOnClickListener(this);
		btn_loginView.setOnClickListener(this);
		headView.setOnClickListener(this);
		balance_l.setOnClickListener(this);
		videoLView.setOnClickListener(this);
		dianzishuLView.setOnClickListener(this);
		albumLView.setOnClickListener(this);
		submitsLView.setOnClickListener(this);
		activityLView.setOnClickListener(this);
		scoreLView.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reading the cache on every resume lets a login or logout made on another screen show up
		// when the user returns here.
		user = preferenceUtil.getUser();
		// Draws cached data first so the screen is filled before the network reply arrives.
		updateViewData();
		if (user != null) {
			loadData();
		}
	}

	private void loadData() {
		// Fetches fresh profile data for the cached user's ucode; the reply is stored in
		// preferences as the raw JSON string rather than re-serialised.
		HttpResponseUtils.getInstace(this).postJson(HttpPath.USER_USERINFO,
				HttpPostParams.getInstance().getUserInfoParams(user.getUcode()),
				new PostCommentResponseListener() {

					@Override
					public void requestCompleted(String response)
							throws JSONException {
						// A null response leaves the cached user and the current views untouched.
						if (response != null) {
							user = GsonHandler.getNoExportGson().fromJson(
									response, User.class);
							preferenceUtil.setUser(response);
							updateViewData();
						}
					}
				});
	}

	// Switches between the logged-out and logged-in layouts based only on whether `user` is null.
	private void updateViewData() {
		if (user == null) {
			btn_loginView.setVisibility(View.VISIBLE);
			// City and memo are not cleared here; they sit inside user_info_layout, which this
			// line hides.
			user_info_layout.setVisibility(View.GONE);
			headView.setImageResource(R.drawable.logo);
			nickNameView.setText("您还未登录");
			fansView.setText("0");
			fallowView.setText("0");
			scoreView.setText("0");
			worksView.setText("0");
		} else {
			btn_loginView.setVisibility(View.GONE);
			user_info_layout.setVisibility(View.VISIBLE);
			String headPath = user.getPoster();
			// With a blank poster path the head view keeps whatever image it already shows.
			if (!StringUtils.isBlank(headPath)) {
				ImageLoader.getInstance().displayImage(
						"http://img.app-images.example/" + headPath, headView);
			}
			nickNameView.setText(user.getNickName());
			cityView.setText(user.getCity());
			memoView.setText(user.getMemo());
			// Concatenating with an empty string turns the numeric counters into text, for example
			// fans 12 becomes "12".
			fansView.setText(user.getFans() + "");
			fallowView.setText(user.getFallow() + "");
			scoreView.setText(user.getScore() + "");
			worksView.setText(user.getWorks() + "");
		}
	}

	@Override
	public void onClick(View view) {
		// Checked before the switch, so while logged out every registered view, the settings
		// button included, opens the login screen.
		if (user == null) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			Intent intent = null;
			switch (view.getId()) {
			case R.id.head:
				// Hides the soft keyboard of any focused view before the popup covers the bottom
				// of the screen.
				if (this.getCurrentFocus() != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(this.getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

				}
				// Anchors the popup to the bottom of the view with id main, using zero x and y
				// offsets.
				popupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
				break;
			case R.id.btn_set:
				intent = new Intent(this, SetActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_login:
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				break;
			case R.id.balance_l:
				intent = new Intent(this, MyBalanceActivity.class);
				startActivity(intent);
				break;
			case R.id.video_l:
				intent = new Intent(this, MyVideoActivity.class);
				startActivity(intent);
				break;
			case R.id.dianzishu_l:
				intent = new Intent(this, MyDianzishuActivity.class);
				startActivity(intent);
				break;
			case R.id.album_l:
				intent = new Intent(this, MyAlbumActivity.class);
				startActivity(intent);
				break;
			case R.id.submits_l:
				intent = new Intent(this, WebActivity.class);
				intent.putExtra("title", "我的投稿");
				// The web page URL is the path constant followed directly by the user's ucode,
				// with no separator added here.
				intent.putExtra("url", HttpPath.SUBMITS + user.getUcode());
				startActivity(intent);
				break;
			case R.id.activity_l:
				intent = new Intent(this, WebActivity.class);
				intent.putExtra("title", "我的活动");
				intent.putExtra("url", HttpPath.ACTIVITY + user.getUcode());
				startActivity(intent);
				break;
			case R.id.score_l:
				intent = new Intent(this, WebActivity.class);
				intent.putExtra("title", "积分兑换");
				intent.putExtra("url", HttpPath.SCORE + user.getUcode());
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

	private PopupWindow popupWindow;

	// Builds the photo-source popup once; its three buttons start the camera, start the gallery,
	// or close it.
	private void initSelectPhoto() {
		View selectPic = getLayoutInflater()
				.inflate(R.layout.select_pic, null);
		popupWindow = new PopupWindow(selectPic,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable so the popup takes input while it is shown.
		popupWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x90000000);
		popupWindow.setBackgroundDrawable(dw);
		selectPic.findViewById(R.id.btn_take_photo).setOnClickListener(
				new OnClickListener() {
					public void onClick(View arg0) {
						// 用户选择了拍照
						takePhoto();
					}
				});
		selectPic.findViewById(R.id.btn_pick_photo).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						// 用户选择了相册
						pickPhoto();
					}
				});
		selectPic.findViewById(R.id.btn_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
					}
				});
		// A tap on the popup's root view outside its buttons also closes it.
		selectPic.setOnClickListener(new OnClickListener() {

			@Override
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
		// Cancelled results and unknown request codes are ignored, so the popup stays open after a
		// cancel.
		if (resultCode == Activity.RESULT_OK
				&& (requestCode == SELECT_PIC_BY_TACK_PHOTO || requestCode == SELECT_PIC_BY_PICK_PHOTO)) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			// The gallery returns the chosen image in data; the camera usually returns no data
			// because EXTRA_OUTPUT was given, so photoUri keeps the Uri set in takePhoto.
			if (data != null && data.getData() != null) {
				// 得到返回图片的Uri
				photoUri = data.getData();
			}

			if (photoUri != null) {

				ContentResolver cr = this.getContentResolver();
				// Converts the content Uri to a file path, because the upload takes a list of file
				// paths.
				picPath = CommonUtils.getRealPathFromURI(photoUri, cr);

				List<String> files = new ArrayList<String>();
				files.add(picPath);
				// The progress dialog is cancelled first in the callback, whether or not a
				// response arrived.
				MyProgressDialog.progressDialog(this);
				HttpResponseUtils
						.getInstace(this)
						.postJson(
								HttpPath.USER_CHGPOST,
								files,
								HttpPostParams.getInstance()
										.getUsetChgpostParams(user.getUcode()),
								new PostCommentResponseListener() {

									@Override
									public void requestCompleted(String response) throws JSONException {
										MyProgressDialog.cancleProgress();
										if (response != null) {
											Base base = GsonHandler
													.getNoExportGson()
													.fromJson(response,
															Base.class);
											// A status of 0 counts as success; any other status
											// shows the failure toast and leaves the cached user
											// unchanged.
											if (base.getStatus() == 0) {
												try {
													// Shows the local file at once, so the new avatar
													// appears without downloading it again.
													ImageLoader
															.getInstance()
															.displayImage(
																	"file://"
																			+ picPath,
																	headView);
												} catch (Throwable e) {
													e.printStackTrace();
												}
												// Saves the server-returned path as the poster and
												// writes the whole user back to preferences as JSON,
												// so the next onResume draws the new avatar.
												user.setPoster(base.getUrl());
												preferenceUtil
														.setUser(GsonHandler
																.getNoExportGson()
																.toJson(user));
												Toast.makeText(WoActivity.this,
														"修改成功",
														Toast.LENGTH_SHORT)
														.show();
											} else {
												Toast.makeText(WoActivity.this,
														"修改失败",
														Toast.LENGTH_SHORT)
														.show();
											}
										}
									}
								});
			}
		}
	}

	// Shared between takePhoto, onActivityResult and the upload callback, which reads picPath
	// after the request completes.
	private String picPath;
	private Uri photoUri;

	/**
	 * 拍照获取图片
	 */
	private void takePhoto() {
		// 执行拍照前，应该先判断SD卡是否存在
		String SDState = Environment.getExternalStorageState();
		// The camera writes to a MediaStore entry on external storage, so this requires storage to
		// be mounted.
		if (SDState.equals(Environment.MEDIA_MOUNTED)) {
			/*
			 * 通过IMAGE_CAPTURE_ACTION启动照像机，得到拍照后的照片 在指定文件中存放地址 设置好文件地址，启动照像机
			 */

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Inserting an empty row gives a MediaStore Uri for the camera to write into; the same
			// Uri is kept in photoUri for onActivityResult.
			ContentValues values = new ContentValues();
			photoUri = this.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);

		} else {
			Toast.makeText(this, "内存卡不存在", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 从相册获取图片
	 */
	private void pickPhoto() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed, and it goes to exitBy2Click; for other keys this returns
		// false without calling super.
		boolean flag = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
			flag = true;
		}
		return flag;
	}

}
