/*
 * Lets a logged-in user pick up to six pictures for an album, by camera or gallery, and upload
 * them with a title, words and a description. paths backs the grid as the chosen file paths
 * followed by an ADD tile. Tapping the tile opens a bottom popup whose buttons start the camera or
 * the picker; onActivityResult turns the returned Uri into a file path and puts the tile back. The
 * right title text starts the upload, which on success sets MyAlbumActivity.onResume to 0 and
 * finishes with RESULT_OK; without a stored user the screen opens LoginActivity and finishes at
 * once.
 */
package com.melretia.damei.activity;

import android.annotation.SuppressLint;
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

import com.melretia.damei.R;
import com.melretia.damei.adapter.PictureAdapter;
import com.melretia.damei.bean.Album;
import com.melretia.damei.bean.Base;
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
 * 相册上传图片，选图方式同SubmitUploadActivity
 *
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class AlbumUploadActivity extends MyActivity implements OnItemClickListener {
	// Request codes passed to startActivityForResult and checked in onActivityResult; results with
	// any other code are ignored there.
	private static final int SELECT_PIC_BY_TACK_PHOTO = 0;
	private static final int SELECT_PIC_BY_PICK_PHOTO = 1;
	private PopupWindow popupWindow;
	private GridView gv_picture;
	private EditText et_title;
	private EditText et_words;
	private EditText et_desc;
	private PictureAdapter adapter;
	// Chosen picture paths, followed by the "ADD" tile while fewer than six are chosen.
	private List<String> paths = new ArrayList<String>();
	// The picture's content Uri: set by takePhoto before the camera starts, or replaced by the Uri
	// a picker returns.
	private Uri photoUri;

	private SharePreferenceUtil preferenceUtil;
	// The album to add to, taken from the album extra. Its name becomes the title, and its id, cid
	// and cname go into the upload parameters.
	private Album album;
	private User user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_upload);
		preferenceUtil = SharePreferenceUtil.getInstance(this);
		// Read before the user check, so the extras must hold album even when the user is then
		// sent to log in.
		album = (Album) getIntent().getExtras().get("album");
		user = preferenceUtil.getUser();
		// Without a user none of the views are set up, so the screen must end right away and
		// LoginActivity takes its place.
		if (user == null) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			this.finish();
		} else {
			et_title = (EditText) findViewById(R.id.et_title);
			et_words = (EditText) findViewById(R.id.et_words);
			et_desc = (EditText) findViewById(R.id.et_desc);
			gv_picture = (GridView) findViewById(R.id.gv_picture);
			setTitle(album.getName());
			setTitleLeftImg(R.drawable.nav_back_white);
			setTitleRightText("上传");

			// Start state: only the ADD tile, so the grid shows a single add button.
			paths.add("ADD");
			adapter = new PictureAdapter(this, paths);
			gv_picture.setAdapter(adapter);
			gv_picture.setOnItemClickListener(this);
			initSelectPhoto();
		}
	}

	private void initSelectPhoto() {
		View v = getLayoutInflater().inflate(R.layout.select_pic, null);
		// The popup spans the full width. Being focusable, it takes key events such as back while
		// it shows.
		popupWindow = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x90000000));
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
		// Cancel and a tap anywhere on the popup's own root view both close it; taps on the two
		// buttons are taken by the buttons first.
		OnClickListener dismiss = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		};
		v.findViewById(R.id.btn_cancel).setOnClickListener(dismiss);
		v.setOnClickListener(dismiss);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or picker returns another result code, so paths stays as it was and
		// the popup stays open.
		if (resultCode == RESULT_OK && (requestCode == SELECT_PIC_BY_TACK_PHOTO || requestCode == SELECT_PIC_BY_PICK_PHOTO)) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			// A camera shot with EXTRA_OUTPUT may return no data; the Uri from takePhoto stays.
			if (data != null && data.getData() != null) photoUri = data.getData();
			if (photoUri != null) {
				// Removing the tile, appending the path and adding the tile back only while fewer
				// than six entries exist keeps the tile last and drops it once six pictures are
				// chosen. Example: 5 paths plus ADD and a new picture give 5 after the removal, 6
				// after the add, and 6 is not below 6, so no tile follows.
				paths.remove("ADD");
				// CommonUtils resolves the content Uri to a file path, which is what the upload
				// sends.
				paths.add(CommonUtils.getRealPathFromURI(photoUri, getContentResolver()));
				if (paths.size() < 6)
					paths.add("ADD");
				// notifyDataSetInvalidated makes the grid rebuild its views from paths.
				adapter.notifyDataSetInvalidated();
			}
		}
	}

	private void takePhoto() {
		// The camera writes to shared media storage, so it is started only when external storage
		// is mounted; otherwise a toast says there is no memory card.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// An empty MediaStore row is inserted first and its Uri passed as EXTRA_OUTPUT, so the
			// camera saves the full-size shot there; onActivityResult then resolves that same Uri
			// to a path.
			photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
		} else {
			Toast.makeText(this, "内存卡不存在", Toast.LENGTH_SHORT).show();
		}
	}

	private void pickPhoto() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the ADD tile reacts; taps on chosen pictures do nothing.
		if ("ADD".equals(paths.get(position))) {
			// The keyboard is hidden first so it does not cover the popup at the bottom edge.
			if (getCurrentFocus() != null) {
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			// The view with id main only lends its window to the popup, which sits at the bottom
			// edge.
			popupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
		}
	}

	@Override
	protected void onRightClick(View view) {
		// All three fields are trimmed, and only the title is required.
		final String title = et_title.getText().toString().trim();
		final String words = et_words.getText().toString().trim();
		final String meno = et_desc.getText().toString().trim();
		// The checks run in this order, each toasting and stopping: network, then title, then at
		// least one picture.
		if (!NetStateUtils.isNetworkConnected(this)) {
			Toast.makeText(this, "没有联网", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(title)) {
			Toast.makeText(this, "请输入图片标题", Toast.LENGTH_SHORT).show();
			return;
		}
		// A copy, so removing the tile does not change the grid's list.
		List<String> files = new ArrayList<String>(paths);
		files.remove("ADD");
		if (files.size() == 0) {
			Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
			return;
		}
		MyProgressDialog.progressDialog(this);
		// Posts the picture files together with the form fields. The user's ucode and nickname and
		// the album's id, cid and cname identify the owner and the album.
		HttpResponseUtils.getInstace(this).postJson(HttpPath.ADD_ALBUM_PIC, files,
				HttpPostParams.getInstance().getAddAlbumPicParams(user.getUcode(), album.getId(), title, words, meno,
						user.getNickName(), album.getCid(), album.getCname()),
				new PostCommentResponseListener() {
					@Override
					public void requestCompleted(String response) throws JSONException {
						MyProgressDialog.cancleProgress();
						if (response != null) {
							Base base = GsonHandler.getNoExportGson().fromJson(response, Base.class);
							if (base.getStatus() == 0) {
								Toast.makeText(AlbumUploadActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
								MyAlbumActivity.onResume = 0;
								// MyAlbumDetailActivity reloads its grid on RESULT_OK.
								setResult(RESULT_OK);
								AlbumUploadActivity.this.finish();
							} else {
								// On failure the screen and its chosen pictures stay, so the user
								// can try again.
								Toast.makeText(AlbumUploadActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
	}

}
