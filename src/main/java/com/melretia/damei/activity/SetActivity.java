/*
 * Profile settings screen for the signed-in user: onCreate reads the cached User from
 * SharePreferenceUtil and either sends the visitor to LoginActivity or fills the avatar, nickname,
 * city and memo fields. Tapping a row opens an editor or picker with startActivityForResult.
 * onActivityResult only writes the returned text into the matching on-screen field. The title
 * bar's right button later reads those fields back and posts them to the server; on status 0 it
 * saves the updated User as JSON. The avatar path runs from the popup to takePhoto or pickPhoto,
 * then to onActivityResult, which uploads the image at once and stores the returned path.
 */
package com.melretia.damei.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.melretia.damei.R;
import com.melretia.damei.bean.Base;
import com.melretia.damei.bean.User;
import com.melretia.damei.bean.Version;
import com.melretia.damei.net.HttpPostParams;
import com.melretia.damei.net.HttpResponseUtils;
import com.melretia.damei.net.PostCommentResponseListener;
import com.melretia.damei.utils.CommonUtils;
import com.melretia.damei.utils.GsonHandler;
import com.melretia.damei.utils.HttpPath;
import com.melretia.damei.utils.SharePreferenceUtil;
import com.melretia.damei.utils.StringUtils;
import com.melretia.damei.view.MyProgressDialog;
import com.melretia.damei.view.UpdateManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class SetActivity extends MyActivity implements View.OnClickListener {
	// Cached profile loaded in onCreate; when it is null, login starts and nothing else on the
	// screen is wired up. The same object is changed and re-serialised after both the avatar
	// upload and the text save.
	private User user;
	private SharePreferenceUtil preferenceUtil;

	// Request codes that onActivityResult switches on; each value must stay distinct or two
	// results would take the same branch.
	private static final int NICKNAME_REQUEST_CODE = 0;
	private static final int CITY_REQUEST_CODE = 1;
	private static final int MEMO_REQUEST_CODE = 2;
	private static final int SELECT_PIC_BY_TACK_PHOTO = 3;
	private static final int SELECT_PIC_BY_PICK_PHOTO = 4;

	private ImageView headView;
	private TextView nickNameView;
	private TextView cityView;
	private TextView memoView;
	private TextView versionView;
	private LinearLayout nickNameLView;
	private LinearLayout cityLView;
	private LinearLayout memoLView;
	private LinearLayout versionLView;
	private LinearLayout aboutLView;
	private ImageButton btn_logout;

	private PopupWindow popupWindow;
	// Set by takePhoto before the camera starts, because a capture written to EXTRA_OUTPUT may
	// come back with no data Uri, and onActivityResult then falls back to this value. A picked
	// image replaces it.
	private Uri photoUri;
	private String picPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		preferenceUtil = SharePreferenceUtil.getInstance(this);

		headView = (ImageView) findViewById(R.id.head);
		nickNameView = (TextView) findViewById(R.id.nickName);
		cityView = (TextView) findViewById(R.id.city);
		memoView = (TextView) findViewById(R.id.memo);
		versionView = (TextView) findViewById(R.id.version);
		nickNameLView = (LinearLayout) findViewById(R.id.nickName_l);
		cityLView = (LinearLayout) findViewById(R.id.city_l);
		memoLView = (LinearLayout) findViewById(R.id.memo_l);
		versionLView = (LinearLayout) findViewById(R.id.version_l);
		aboutLView = (LinearLayout) findViewById(R.id.about_l);
		btn_logout = (ImageButton) findViewById(R.id.logout);

		// The user record must exist before anything else: with none, login starts and this
		// activity finishes without click listeners or the photo popup being built.
		user = preferenceUtil.getUser();
		if (user == null) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			// The stored poster is a relative path appended to the image host; a blank value
			// leaves the layout's default image.
			String headPath = user.getPoster();
			if (!StringUtils.isBlank(headPath))
				ImageLoader.getInstance().displayImage(
						"http://images.gallery-host.example/" + headPath, headView);

			nickNameView.setText(user.getNickName());
			cityView.setText(user.getCity());
			// A blank memo keeps whatever text the layout supplies.
			if (!StringUtils.isBlank(user.getMemo()))
				memoView.setText(user.getMemo());

			setTitle("设置");
			setTitleLeftImg(R.drawable.nav_back_white);
			setTitleRightText("完成");
			setVersionShow(versionView);
			// The popup has to exist before the avatar can be tapped, because onClick shows
			// popupWindow directly.
			initSelectPhoto();

			headView.setOnClickListener(this);
			nickNameLView.setOnClickListener(this);
			cityLView.setOnClickListener(this);
			memoLView.setOnClickListener(this);
			versionLView.setOnClickListener(this);
			aboutLView.setOnClickListener(this);
			btn_logout.setOnClickListener(this);
		}
	}

	/**
	 * set the current version information
	 */
	private void setVersionShow(TextView version) {
		// Reads this package's versionName; a null or empty name leaves the label as it is, and a
		// failed lookup is only logged.
		PackageManager pm = getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(getPackageName(), 0);
			String versionName = pi.versionName;
			if (versionName != null && versionName.length() > 0) {
				version.setText("版本更新" + versionName);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.head: // 头像上传
			// Closes the soft keyboard first, if some view holds focus, before the popup is shown
			// at the bottom of R.id.main.
			if (getCurrentFocus() != null)
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
			popupWindow.showAtLocation((View) findViewById(R.id.main),
					Gravity.BOTTOM, 0, 0);
			break;
		case R.id.nickName_l: // 昵称
			Intent nickNameIntent = new Intent(this, EditTextActivity.class);
			// The type extra tells EditTextActivity which field it edits: 0 for the nickname here,
			// 1 for the memo below. The edited text comes back under the "result" key.
			nickNameIntent.putExtra("type", 0);
			nickNameIntent.putExtra("title", "昵称");
			startActivityForResult(nickNameIntent, NICKNAME_REQUEST_CODE);
			break;
		case R.id.memo_l: // 简介
			Intent memoIntent = new Intent(this, EditTextActivity.class);
			memoIntent.putExtra("type", 1);
			memoIntent.putExtra("title", "简介");
			startActivityForResult(memoIntent, MEMO_REQUEST_CODE);
			break;
		case R.id.city_l: // 城市
			Intent cityIntent = new Intent(this, CitySelectActivity.class);
			startActivityForResult(cityIntent, CITY_REQUEST_CODE);
			break;
		case R.id.version_l: // 检查更新
			loadUpdateData();
			break;
		case R.id.about_l: // 关于大美
			Intent aboutIntent = new Intent(this, WebActivity.class);
			aboutIntent.putExtra("title", "关于大美");
			aboutIntent.putExtra("url", HttpPath.ABOUT);
			startActivity(aboutIntent);
			break;
		case R.id.logout: // 退出登录
			// Logging out overwrites the stored user with an empty string and sets the static
			// MainActivity.onResume flag to 1 before closing.
			preferenceUtil.setUser("");
			MainActivity.onResume = 1;
			finish();
			break;
		default:
			break;
		}
	}

	// Builds the photo-source popup once, at full width and content height. The camera and gallery
	// buttons start their intents and leave the popup open. It is dismissed in onActivityResult,
	// by the cancel button, or by a tap on the popup's root view.
	private void initSelectPhoto() {
		View selectPic = getLayoutInflater().inflate(R.layout.select_pic, null);

		popupWindow = new PopupWindow(selectPic,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		popupWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x90000000);
		popupWindow.setBackgroundDrawable(dw);

		selectPic.findViewById(R.id.btn_take_photo).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						takePhoto();
					}

				});
		selectPic.findViewById(R.id.btn_pick_photo).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pickPhoto();
					}
				});
		selectPic.findViewById(R.id.btn_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
					}
				});
		selectPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
				}
					
			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored entirely, so an edit screen closed with back leaves its
		// field unchanged.
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			// The three text cases only update the visible TextView; nothing is saved until
			// onRightClick posts the fields.
			case NICKNAME_REQUEST_CODE: {
				if (data != null && data.getExtras() != null) {
					String result = data.getExtras().getString("result");
					nickNameView.setText(result);
				}
			}
				break;
			case CITY_REQUEST_CODE: {
				if (data != null && data.getExtras() != null) {
					String result = data.getExtras().getString("result");
					cityView.setText(result);
				}
			}
				break;
			case MEMO_REQUEST_CODE: {
				if (data != null && data.getExtras() != null) {
					String result = data.getExtras().getString("result");
					memoView.setText(result);
				}
			}
				break;
			// Both photo sources share one path. A returned data Uri wins; otherwise the Uri that
			// takePhoto inserted into MediaStore is used. For example, a camera app that writes to
			// EXTRA_OUTPUT and returns null data still uploads through the earlier photoUri.
			case SELECT_PIC_BY_TACK_PHOTO:
			case SELECT_PIC_BY_PICK_PHOTO:
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				if (data != null && data.getData() != null) {
					photoUri = data.getData();
				}
				if (photoUri != null) {
					ContentResolver cr = getContentResolver();
					// The content Uri is turned into a file path because the upload call takes a
					// list of file paths; exactly one file is sent.
					picPath = CommonUtils.getRealPathFromURI(photoUri, cr);
					List<String> files = new ArrayList<String>();
					files.add(picPath);
					MyProgressDialog.progressDialog(this);
					// The upload runs right away, apart from the Finish button, with the user's
					// ucode as its parameters.
					HttpResponseUtils.getInstace(this).postJson(
							HttpPath.USER_CHGPOST, files,
							HttpPostParams.getInstance().getUsetChgpostParams(
									user.getUcode()),
							new PostCommentResponseListener() {
								@Override
								public void requestCompleted(
										String response)
										throws JSONException {
									MyProgressDialog.cancleProgress();
									if (response != null) {
										Base base = GsonHandler
												.getNoExportGson()
												.fromJson(response,
														Base.class);
										// Status 0 means accepted. The local file is shown at once
										// rather than reloaded from the server, and the URL in the
										// response becomes the poster saved with the user JSON.
										// Any other status shows a toast and leaves the user
										// unchanged; a null response only closes the progress
										// dialog.
										if (base.getStatus() == 0) {
											try {
												ImageLoader
														.getInstance()
														.displayImage(
																"file://"
																		+ picPath,
																headView);
											} catch (Throwable e) {
												e.printStackTrace();
											}
											user.setPoster(base.getUrl());
											preferenceUtil.setUser(GsonHandler
													.getNoExportGson()
													.toJson(user));
											Toast.makeText(
													SetActivity.this,
													"修改成功",
													Toast.LENGTH_SHORT)
													.show();
										} else {
											Toast.makeText(
													SetActivity.this,
													"您还未修改任何信息",
													Toast.LENGTH_SHORT)
													.show();
										}
									}
								}
							});
				}
				break;
			default:
				break;
			}
		}
	}

	// 拍照获取图片
	private void takePhoto() {
		// Works only with mounted external storage. An empty MediaStore row is inserted first and
		// its Uri is passed as EXTRA_OUTPUT, so the camera writes there and photoUri already
		// points to the image on return.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();
			photoUri = getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
		} else {
			Toast.makeText(this, "内存卡不存在", Toast.LENGTH_SHORT).show();
		}
	}

	// 从相册中取图片
	private void pickPhoto() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
	}

	@Override
	protected void onRightClick(View view) {
		// Reads the trimmed text of the three fields, copies it into user before the request, and
		// posts all three with the ucode. Only on status 0 is the changed user saved and the
		// screen closed. On any other status the in-memory user keeps the new values while the
		// stored copy does not.
		final String nickName = nickNameView.getText().toString().trim();
		final String city = cityView.getText().toString().trim();
		final String memo = memoView.getText().toString().trim();
		user.setNickName(nickName);
		user.setCity(city);
		user.setMemo(memo);
		MyProgressDialog.progressDialog(this);
		HttpResponseUtils.getInstace(this).postJson(HttpPath.USER_UPDATE,
				HttpPostParams.getInstance().getUsetUpdateParams(nickName,
						city, memo, user.getUcode()),
				new PostCommentResponseListener() {
					@Override
					public void requestCompleted(String response)
							throws JSONException {
						MyProgressDialog.cancleProgress();
						if (response != null) {
							Base base = GsonHandler.getNoExportGson()
									.fromJson(response, Base.class);
							if (base.getStatus() == 0) {
								preferenceUtil.setUser(GsonHandler
										.getNoExportGson().toJson(user));
								Toast.makeText(SetActivity.this, "修改成功",
										Toast.LENGTH_SHORT).show();
								finish();
							} else {
								Toast.makeText(SetActivity.this, "修改失败",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
	}

	/**
	 * load the update data
	 */
	private void loadUpdateData() {
		// Posts an empty parameter map and compares the server's integer version with the
		// installed versionCode. For example, server 12 against installed 11 opens the update
		// dialog with the version name and download URL, while a server value of 11 or lower shows
		// the up-to-date toast. A null response or unparsed body does nothing.
		HttpResponseUtils.getInstace(this).postJson(HttpPath.VERSION,
				new HashMap<String, String>(), new PostCommentResponseListener() {
					@Override
					public void requestCompleted(String response)
							throws JSONException {
						if (response != null) {
							Version version = GsonHandler.getNoExportGson()
									.fromJson(response, Version.class);

							if (version != null) {
								PackageManager pm = getPackageManager();
								try {
									PackageInfo pi = pm.getPackageInfo(
											getPackageName(), 0);
									int versionCode = pi.versionCode;
									if (version.getVersion() > versionCode) {
										UpdateManager.dialog_update(
												SetActivity.this,
												version.getVname(),
												version.getUrl());
									} else {
										Toast.makeText(SetActivity.this,
												"当前已是最新版本",
												Toast.LENGTH_LONG).show();
									}
								} catch (PackageManager.NameNotFoundException e) {
									e.printStackTrace();
								}
							}
						}
					}
				});
	}

}
