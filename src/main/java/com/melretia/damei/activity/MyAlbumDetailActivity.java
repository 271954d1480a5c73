/*
 * Shows the pictures of one album passed in the intent, lets the user upload more, and opens an
 * image browser on a tapped picture. loadData replaces the whole picture list with the server's
 * response, both at creation and after an upload reports RESULT_OK. Tapping a picture converts
 * every loaded Picture into an Image and passes the full list with the tapped index, so the
 * browser can page through the whole album. Users who are not logged in are sent to the login
 * screen.
 */
package com.melretia.damei.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.reflect.TypeToken;
import com.melretia.damei.R;
import com.melretia.damei.adapter.AlbumPictureAdapter;
import com.melretia.damei.bean.Album;
import com.melretia.damei.bean.Image;
import com.melretia.damei.bean.Picture;
import com.melretia.damei.bean.User;
import com.melretia.damei.net.HttpPostParams;
import com.melretia.damei.net.HttpResponseUtils;
import com.melretia.damei.net.PostCommentResponseListener;
import com.melretia.damei.utils.GsonHandler;
import com.melretia.damei.utils.HttpPath;
import com.melretia.damei.utils.SharePreferenceUtil;
import com.melretia.damei.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class MyAlbumDetailActivity extends MyActivity implements AdapterView.OnItemClickListener {
	private SharePreferenceUtil preferenceUtil;
	private AlbumPictureAdapter adapter;
	private GridView gv_picture;
	
	private User user;
	private Album album;
	private List<Picture> pictures=new ArrayList<Picture>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_album_detail);
		preferenceUtil=SharePreferenceUtil.getInstance(this);
		// The Album arrives as the "album" extra, which MyAlbumActivity sets when an item is
		// tapped. It is read before the login check, so the extra must be present.
		album=(Album) getIntent().getExtras().get("album");
		user=preferenceUtil.getUser();
		if(user==null){
			Intent intent=new Intent(MyAlbumDetailActivity.this,LoginActivity.class);
			startActivity(intent);
			finish();
		}else{
			gv_picture=(GridView)findViewById(R.id.gv_picture);
			setTitle(album.getName());
			setTitleLeftImg(R.drawable.nav_back_white);
			setTitleRightImg(R.drawable.nav_shangchuan_white);
			adapter=new AlbumPictureAdapter(this, pictures);
			gv_picture.setAdapter(adapter);
			gv_picture.setOnItemClickListener(this);
			
			loadData();
		}
	}
	
	// Not paged: each response replaces every picture, and a null list leaves the grid empty. A
	// null result keeps the old pictures.
	private void loadData(){
		MyProgressDialog.progressDialog(this);
		HttpResponseUtils.getInstace(this).postJson(HttpPath.ALBUM_PICTURES, HttpPostParams.getInstance().getAlbumPicturesParams(album.getId()), new PostCommentResponseListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void requestCompleted(String result) throws JSONException {
				MyProgressDialog.cancleProgress();
				if(result!=null){
					List<Picture> list=GsonHandler.getNoExportGson().fromJson(result, new TypeToken<List<Picture>>(){}.getType());
					pictures.clear();
					if(list!=null){
						pictures.addAll(list);
					}
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	protected void onRightImageViewClick(View view) {
		Intent intent=new Intent(this,AlbumUploadActivity.class);
		intent.putExtra("album", album);
		// Request code 0 is not checked when the result comes back; only RESULT_OK decides whether
		// the grid reloads.
		startActivityForResult(intent, 0);
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			loadData();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//查看图片
		Intent intent=new Intent(MyAlbumDetailActivity.this,ImageBrowserActivity.class);
		ArrayList<Image> photos=new ArrayList<Image>();
		// Each Image gets a full address built from a fixed host prefix and the picture's relative
		// file path.
		for(Picture picture:pictures){
			Image image=new Image();
			image.setId(picture.getId());
			image.setTitle(picture.getTitle());
			image.setPath("http://img.gallery.example/"+picture.getFilePath());
			image.setDesc(picture.getDesc());
			photos.add(image);
		}
		intent.putExtra("photos", photos);
		// The grid has no header row, so position indexes photos directly, unlike the one-based
		// offset in the album list.
		intent.putExtra("position", position);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);		
	}
}
