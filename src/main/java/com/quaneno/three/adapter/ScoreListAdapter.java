/*
 * Shows points-history rows, each with the signed points change, a description and a formatted
 * time. The text colour and arrow icon are chosen by the sign of the change. There are no
 * listeners, and views are recycled through a tagged ViewHolder.
 */
package com.quaneno.three.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.quaneno.three.R;
import com.quaneno.three.entity.ScoreItemInfo;
import com.quaneno.three.util.TimeKit;

import java.util.List;

public class ScoreListAdapter extends SimpleBaseAdapter<ScoreItemInfo> {

	public ScoreListAdapter(Context context, List<ScoreItemInfo> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ScoreItemInfo info = datas.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.layout_score_list_item, null);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only negative values get red text and the down icon; zero counts as a gain and shows
		// green with the up icon.
		if (info.pay_points < 0) {
			holder.pay_points.setTextColor(context.getResources().getColor(R.color.red));
			// No plus sign is added for gains, while negatives keep the minus sign from the number
			// itself.
			holder.pay_points.setText(info.pay_points + "");
			holder.image.setImageResource(R.drawable.ic_down);
		} else {
			holder.pay_points.setTextColor(context.getResources().getColor(R.color.green));
			holder.pay_points.setText(info.pay_points + "");
			holder.image.setImageResource(R.drawable.ic_up);
		}
		holder.descript.setText(info.descript);
		// time holds seconds. The L makes the multiply long, because for example 1,700,000,000 ×
		// 1000 would overflow an int, whose limit is about 2.1 billion.
		holder.time.setText(TimeKit.getTimeDetail(info.time * 1000L));
		return convertView;
	}

	class ViewHolder {

		@ViewInject(R.id.yi_score_list_item_pay_points)
		TextView pay_points;

		@ViewInject(R.id.yi_score_list_item_pay_descript)
		TextView descript;

		@ViewInject(R.id.yi_score_list_item_pay_time)
		TextView time;

		@ViewInject(R.id.yi_score_list_item_image)
		ImageView image;
	}
}
