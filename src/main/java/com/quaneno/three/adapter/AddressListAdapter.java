/*
 * Builds one row per shipping address for a ListView and turns each row's edit and delete taps
 * into Handler messages, leaving the real editing and deleting to whoever owns the handler. Rows
 * are recycled through a tagged ViewHolder filled by xUtils injection. Each bind refreshes all
 * text and replaces both click listeners.
 */
package com.quaneno.three.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.quaneno.three.R;
import com.quaneno.three.entity.AddressItemInfo;

import java.util.List;

public class AddressListAdapter extends SimpleBaseAdapter<AddressItemInfo> {

	/**
	 * Receives what=1 for edit and what=2 for delete, with the row position in arg1. It must not
	 * be null, since every tap calls sendMessage on it.
	 */
	private Handler handler;

	public AddressListAdapter(Context context, List<AddressItemInfo> datas, Handler handler) {
		super(context, datas);
		this.handler = handler;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final AddressItemInfo info = datas.get(position);
		
		ViewHolder holder;
		// A new row is inflated and injected once, and its holder is stored as the tag so later
		// recycled views skip the lookups.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.layout_address_list_item, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder,convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText("收件人：" + info.address_name);
		holder.mobile.setText(info.mobile);
		holder.province.setText(info.province);
		holder.city.setText(info.city);
		holder.district.setText(info.district);
		holder.address.setText(info.address);
		// The position is captured per bind, so on a recycled view the new listener reports the
		// row it now shows, not the one it showed before.
		holder.edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Message msg = Message.obtain(handler, 1, position, 0);
				handler.sendMessage(msg);

			}
		});

		holder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Message msg = Message.obtain(handler, 2, position, 0);
				handler.sendMessage(msg);
				
			}
		});
		return convertView;
	}

	class ViewHolder {

		@ViewInject(R.id.yi_address_list_item_name)
		TextView name;

		@ViewInject(R.id.yi_address_list_item_mobile)
		TextView mobile;

		@ViewInject(R.id.yi_address_list_item_province)
		TextView province;

		@ViewInject(R.id.yi_address_list_item_city)
		TextView city;

		@ViewInject(R.id.yi_address_list_item_district)
		TextView district;

		@ViewInject(R.id.yi_address_list_item_address)
		TextView address;

		@ViewInject(R.id.yi_address_list_item_edit)
		TextView edit;

		@ViewInject(R.id.yi_address_list_item_delete)
		TextView delete;
	}
}
