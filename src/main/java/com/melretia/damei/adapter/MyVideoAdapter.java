/*
 * Reuses MyDianzishuAdapter's product binding with the video row layout, which must carry the same
 * three view ids.
 */
package com.melretia.damei.adapter;

import android.content.Context;

import com.melretia.damei.R;
import com.melretia.damei.bean.Product;

import java.util.List;

/**
 * 我的视频：已购买视频的封面、标题和价格。
 */
public class MyVideoAdapter extends MyDianzishuAdapter {

	public MyVideoAdapter(Context context, List<Product> products) {
		super(context, products, R.layout.video_item);
	}
}
