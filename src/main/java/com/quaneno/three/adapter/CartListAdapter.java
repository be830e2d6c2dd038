/*
 * Shows the cart's goods in a ListView, each row with a thumbnail, spec, price, count and
 * selection checkbox. Every user action is forwarded to a Handler instead of changing the cart
 * here, except that the checkbox also writes isSelected back into the item. Message codes all
 * carry the position in arg1: 1 for a selection change with arg2 1 or 0, 2 for delete, 3 for add
 * one and 4 for reduce one. Views are recycled through a tagged ViewHolder.
 */
package com.quaneno.three.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.quaneno.three.R;
import com.quaneno.three.cache.AsyncImageLoader;
import com.quaneno.three.entity.CartGoodsItemInfo;
import com.quaneno.three.util.DensityKit;

import java.util.List;

public class CartListAdapter extends SimpleBaseAdapter<CartGoodsItemInfo> {

	/**
	 * Handed to the image loader together with each row's ImageView.
	 */
	private ListView listView;
	private Handler handler;

	public CartListAdapter(Context context, List<CartGoodsItemInfo> datas, ListView listView, Handler handler) {
		super(context, datas);
		this.listView = listView;
		this.handler = handler;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final CartGoodsItemInfo info = datas.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.layout_cart_list_item, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.cart_list_item_name.setText(info.name);
		holder.cart_list_item_spec.setText(info.spec_text);
		holder.cart_list_item_price.setText("￥" + info.shop_price);
		holder.cart_list_item_count.setText(info.goods_num + "");
		String url = info.thumb;
		// The view is tagged with this row's URL before the load is requested, so the tag always
		// matches the row being shown, even on a recycled view.
		holder.cart_list_item_image.setTag(url);
		// Width and height are both 60 passed through DensityKit.dip2px, matching the other list
		// adapters' thumbnails.
		AsyncImageLoader.getInstance(context).loadBitmaps(listView, holder.cart_list_item_image, url, DensityKit.dip2px(context, 60), DensityKit.dip2px(context, 60));
		// Removing the old listener before setChecked is required. Otherwise, on a recycled view,
		// the previous row's listener would fire for the new state, overwrite isSelected on the
		// item that view showed before, and send a spurious what=1 message for the old position.
		holder.cart_list_item_select.setOnCheckedChangeListener(null);
		holder.cart_list_item_select.setChecked(info.isSelected);
		holder.cart_list_item_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// Writing into the item keeps the checkbox state across scrolling, since every
				// later bind reads isSelected back.
				info.isSelected = isChecked;

				Message msg = Message.obtain(handler, 1, position, isChecked ? 1 : 0);
				handler.sendMessage(msg);
			}
		});

		holder.cart_list_item_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Message msg = Message.obtain(handler, 2, position, 0);
				handler.sendMessage(msg);
			}
		});

		holder.cart_list_item_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Message msg = Message.obtain(handler, 3, position, 0);
				handler.sendMessage(msg);
			}
		});

		holder.cart_list_item_reduce.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Message msg = Message.obtain(handler, 4, position, 0);
				handler.sendMessage(msg);
			}
		});

		return convertView;
	}

	class ViewHolder {

		@ViewInject(R.id.yi_cart_list_item_select)
		CheckBox cart_list_item_select;

		@ViewInject(R.id.yi_cart_list_item_name)
		TextView cart_list_item_name;

		@ViewInject(R.id.yi_cart_list_item_spec)
		TextView cart_list_item_spec;

		@ViewInject(R.id.yi_cart_list_item_price)
		TextView cart_list_item_price;

		@ViewInject(R.id.yi_cart_list_item_add)
		ImageView cart_list_item_add;

		@ViewInject(R.id.yi_cart_list_item_reduce)
		ImageView cart_list_item_reduce;

		@ViewInject(R.id.yi_cart_list_item_count)
		TextView cart_list_item_count;

		@ViewInject(R.id.yi_cart_list_item_delete)
		ImageView cart_list_item_delete;

		@ViewInject(R.id.yi_cart_list_item_image)
		ImageView cart_list_item_image;
	}
}
