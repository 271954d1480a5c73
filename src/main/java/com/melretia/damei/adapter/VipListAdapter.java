/*
 * Binds each Member in a shared list to one row. The avatar and up to three work thumbnails load
 * through ImageLoader from a fixed host prefix plus the member's relative paths. The text fields
 * show nickname, city, fan count and works count. The follow button shows one of two drawables
 * depending on the member's follow flag. Tapping it hands the member to the owning
 * VipListActivity's fallow method, so the follow action itself happens in the activity.
 */
package com.melretia.damei.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melretia.damei.R;
import com.melretia.damei.activity.VipListActivity;
import com.melretia.damei.bean.Member;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class VipListAdapter extends BaseAdapter {
	/**
	 * Kept as the concrete activity type because the follow button calls its fallow method.
	 */
	private VipListActivity activity;
	private LayoutInflater inflater;
	private List<Member> members;

	public VipListAdapter(VipListActivity activity, List<Member> members) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		this.members = members;
	}

	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.vip_list_item, null);
			holder = new ViewHolder();
			holder.iv_avator = (ImageView) convertView.findViewById(R.id.iv_avator);
			holder.tv_nickName = (TextView) convertView.findViewById(R.id.tv_nickName);
			holder.tv_city = (TextView) convertView.findViewById(R.id.tv_city);
			holder.tv_fans = (TextView) convertView.findViewById(R.id.tv_fans);
			holder.tv_works = (TextView) convertView.findViewById(R.id.tv_works);
			holder.iv_fallow = (ImageView) convertView.findViewById(R.id.iv_fallow);

			holder.iv_works1 = (ImageView) convertView.findViewById(R.id.iv_works1);
			holder.iv_works2 = (ImageView) convertView.findViewById(R.id.iv_works2);
			holder.iv_works3 = (ImageView) convertView.findViewById(R.id.iv_works3);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Member member = members.get(position);
		ImageLoader.getInstance().displayImage("http://img.photo-host.example/" + member.getAvator(), holder.iv_avator);
		holder.tv_nickName.setText(member.getNickName());
		holder.tv_city.setText(member.getCity());
		// Concatenating with "" turns the count into text before it is passed to setText.
		holder.tv_fans.setText(member.getFans() + "");
		holder.tv_works.setText(member.getWorks() + "");

		if (null != member.getPictures()) {
			// Paths are separated by ';' and only the first three are shown. Each slot is visible
			// when its path exists and invisible otherwise, so a member with two paths shows
			// works1 and works2 and hides works3.
			String[] pictures = member.getPictures().split(";");
			if (pictures.length > 0) {
				ImageLoader.getInstance().displayImage("http://img.photo-host.example/" + pictures[0], holder.iv_works1);
				holder.iv_works1.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the slot's space, unlike GONE, so the thumbnails stay in fixed
				// positions.
				holder.iv_works1.setVisibility(View.INVISIBLE);
			}
			if (pictures.length > 1) {
				ImageLoader.getInstance().displayImage("http://img.photo-host.example/" + pictures[1], holder.iv_works2);
				holder.iv_works2.setVisibility(View.VISIBLE);
			} else {
				holder.iv_works2.setVisibility(View.INVISIBLE);
			}
			if (pictures.length > 2) {
				ImageLoader.getInstance().displayImage("http://img.photo-host.example/" + pictures[2], holder.iv_works3);
				holder.iv_works3.setVisibility(View.VISIBLE);
			} else {
				holder.iv_works3.setVisibility(View.INVISIBLE);
			}
		} else {
			// recycled rows must not keep the previous member's works
			holder.iv_works1.setVisibility(View.INVISIBLE);
			holder.iv_works2.setVisibility(View.INVISIBLE);
			holder.iv_works3.setVisibility(View.INVISIBLE);
		}

		// A flag of 0 shows btn_guanzhu; any other value shows btn_yiguanzhu.
		if (member.getIsfallow() == 0) {
			holder.iv_fallow.setImageResource(R.drawable.btn_guanzhu);
		} else {
			holder.iv_fallow.setImageResource(R.drawable.btn_yiguanzhu);
		}

		// A new listener is set on every bind, so the captured member matches the row currently
		// shown, even after the row is recycled.
		holder.iv_fallow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is read at click time, so tapping an already-followed member does
				// nothing.
				if (member.getIsfallow() == 0) {
					activity.fallow(member);
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		ImageView iv_avator;
		TextView tv_nickName;
		TextView tv_city;
		TextView tv_fans;
		TextView tv_works;
		ImageView iv_fallow;
		ImageView iv_works1;
		ImageView iv_works2;
		ImageView iv_works3;
	}
}
