/*
 * Creates a new album from a name, a description and a chosen type, then hands the album to the
 * upload screen. If no user is saved, onCreate opens LoginActivity and finishes. Otherwise it
 * wires up the type list, and loadData fetches the types and preselects the first one. onItemClick
 * changes the selected type, and onRightClick validates the input, posts the album and opens
 * AlbumUploadActivity on success.
 */
package com.melretia.damei.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.melretia.damei.R;
import com.melretia.damei.adapter.AlbumTypeAdapter;
import com.melretia.damei.bean.AddAlbumResult;
import com.melretia.damei.bean.Album;
import com.melretia.damei.bean.Type;
import com.melretia.damei.bean.User;
import com.melretia.damei.net.HttpPostParams;
import com.melretia.damei.net.HttpResponseUtils;
import com.melretia.damei.net.PostCommentResponseListener;
import com.melretia.damei.utils.GsonHandler;
import com.melretia.damei.utils.HttpPath;
import com.melretia.damei.utils.NetStateUtils;
import com.melretia.damei.utils.SharePreferenceUtil;
import com.melretia.damei.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 创建相册页面
 * 
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class CreateAlbumActivity extends MyActivity implements AdapterView.OnItemClickListener{

	private SharePreferenceUtil preferenceUtil;
	private User user;
	
	private ListView listView;
	private AlbumTypeAdapter adapter;
	private List<Type> types = new ArrayList<Type>();
	// The selected album type. It stays null until types load or one is tapped, and onRightClick
	// refuses to post while it is null.
	private Type type;
	
	private EditText et_name;
	private EditText et_desc;
	private Album album;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_album);
		preferenceUtil = SharePreferenceUtil.getInstance(this);
		user = preferenceUtil.getUser();
		if(user == null){
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			this.finish();
		}else{
			et_name = (EditText) findViewById(R.id.et_name);
			et_desc = (EditText) findViewById(R.id.et_desc);

			setTitle("新建相册");
			setTitleLeftImg(R.drawable.nav_back_white);
			setTitleRightText("确定");

			listView = (ListView) findViewById(R.id.xListView);
			adapter = new AlbumTypeAdapter(this, types);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			
			loadData();
		}
	}
	
	private void loadData(){
		MyProgressDialog.progressDialog(this);
		// Requests system types with parameter 1. Any non-null reply clears types, so an empty
		// reply leaves the list empty and type unchanged.
		HttpResponseUtils.getInstace(this).postJson(HttpPath.SYS_TYPE, HttpPostParams.getInstance().getSysTypeParams(1), new PostCommentResponseListener() {
			@Override
			public void requestCompleted(String response) throws JSONException {
				MyProgressDialog.cancleProgress();
				if(response != null){
					List<Type> list = GsonHandler.getNoExportGson().fromJson(response, new TypeToken<List<Type>>() {}.getType());
					types.clear();
					if(list != null && list.size() > 0){
						types.addAll(list);
						type = types.get(0);
						adapter.setSelectType(type);
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
	}
	
	@Override
	protected void onRightClick(View view) {
		final String name = et_name.getText().toString().trim();
		final String meno = et_desc.getText().toString().trim();
				
		// Checks run in this order: network, name, description, type. The first failure shows a
		// toast and stops. Name and description are trimmed, so whitespace-only input counts as
		// empty.
		if(!NetStateUtils.isNetworkConnected(this)){
			Toast.makeText(this, "没有联网", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, "请输入相册名称", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(meno)) {
			Toast.makeText(this, "请输入相册描述", Toast.LENGTH_SHORT).show();
			return;
		}
		if (type == null) {
			Toast.makeText(this, "相册类型错误", Toast.LENGTH_SHORT).show();
			return;
		}
		
		MyProgressDialog.progressDialog(this);
		HttpResponseUtils.getInstace(this).postJson(HttpPath.ADD_ALBUM, HttpPostParams.getInstance().getAddAlbumParams(user.getUid(), user.getUcode(), name, type.getId(), type.getName(), meno), new PostCommentResponseListener() {
			@Override
			public void requestCompleted(String response) throws JSONException {
				MyProgressDialog.cancleProgress();
				if (response != null) {
					AddAlbumResult result = GsonHandler.getNoExportGson().fromJson(response, AddAlbumResult.class);
					// Status 0 means the album was created; any other status shows a failure toast
					// and keeps the screen open.
					if(result.getStatus() == 0){
						
						// Sets the static MyAlbumActivity.onResume field to 0 before leaving this
						// screen.
						MyAlbumActivity.onResume = 0;
						// The Album passed on combines the server's new albumid with the local
						// name and the type selected when the reply arrives. The description is
						// not copied into it.
						album = new Album();
						album.setId(result.getAlbumid());
						album.setName(name);
						album.setCid(type.getId());
						album.setCname(type.getName());
						
						Intent intent = new Intent(CreateAlbumActivity.this, AlbumUploadActivity.class);
						intent.putExtra("album", album);
						startActivity(intent);
						// Finishing removes this screen, so going back from the upload screen
						// skips it.
						CreateAlbumActivity.this.finish();
						
					}else{
						Toast.makeText(CreateAlbumActivity.this, "创建失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes types directly. The adapter is told the new selection and redrawn to
		// show it.
		type = types.get(position);
		adapter.setSelectType(type);
		adapter.notifyDataSetChanged();
	}
	
}
