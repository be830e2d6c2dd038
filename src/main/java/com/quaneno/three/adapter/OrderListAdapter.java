/*
 * Renders a user's orders and derives each row's status label and action buttons from pay_type,
 * pay_status, order_status, delivery_status and is_comment. Pay taps send what=1 and cancel taps
 * send what=2 to the Handler, each with the order_sn as obj, and the handler's owner does the
 * work. Each row also shows the goods count, the real amount and up to two thumbnails taken from
 * _goods_info.
 */
package com.quaneno.three.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.quaneno.three.R;
import com.quaneno.three.cache.AsyncImageLoader;
import com.quaneno.three.entity.OrderItemInfo;
import com.quaneno.three.util.DensityKit;

import java.util.List;

public class OrderListAdapter extends SimpleBaseAdapter<OrderItemInfo> {

	private Handler handler;
	private ListView listView;

	public OrderListAdapter(Context context, List<OrderItemInfo> datas, ListView listView, Handler handler) {
		super(context, datas);
		this.listView = listView;
		this.handler = handler;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final OrderItemInfo info = datas.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.layout_order_list_item, null);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_order_sn.setText(info.order_sn);
		// pay_status:0表示未付款
		// order_status:0待确认，1为已确认，2为已完成，3为已作废，4为已取消
		String order_status = "";
		// Clearing the listener first stops a recycled row from keeping the pay listener of an
		// earlier unpaid order. Only the unpaid branch sets a new one.
		holder.tv_pay.setOnClickListener(null);
		// Branch order matters because the checks overlap. An unpaid order_status 0 order with
		// pay_type 0 shows 待付款, and any other order_status 0 falls through to 待确认. Likewise,
		// order_status 2 shows 待评价 when is_comment is 0 and 已完成 otherwise.
		if (info.pay_type == 0 && info.pay_status == 0 && info.order_status == 0) {
			order_status = "待付款";
			holder.tv_pay.setVisibility(View.VISIBLE);
			holder.tv_pay.setText("付款");
			holder.tv_pay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// This overload puts the order_sn string in obj, so the handler gets the order
					// id rather than a list position.
					Message msg = Message.obtain(handler, 1, info.order_sn);
					handler.sendMessage(msg);
				}
			});
		} else if (info.order_status == 1 && info.delivery_status == 0) {
			order_status = "待发货";
			holder.tv_pay.setVisibility(View.GONE);
		} else if (info.order_status == 1 && info.delivery_status == 1) {
			order_status = "待收货";
			holder.tv_pay.setVisibility(View.VISIBLE);
			holder.tv_pay.setText("确认收货");
		} else if (info.order_status == 2 && info.is_comment == 0) {
			order_status = "待评价";
			holder.tv_pay.setVisibility(View.VISIBLE);
			holder.tv_pay.setText("评价订单");
		} else if (info.order_status == 0) {
			order_status = "待确认";
			holder.tv_pay.setVisibility(View.GONE);
		} else if (info.order_status == 2) {
			order_status = "已完成";
			holder.tv_pay.setVisibility(View.GONE);
		} else if (info.order_status == 3) {
			order_status = "已作废";
			holder.tv_pay.setVisibility(View.GONE);
		} else if (info.order_status == 4) {
			order_status = "已取消";
			holder.tv_pay.setVisibility(View.GONE);
		}
		// 取消或再次购买
		if (info.order_status == 0) {
			holder.tv_order_ctrl.setVisibility(View.VISIBLE);
			holder.tv_order_ctrl.setText("取消订单");
			holder.tv_order_ctrl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					cancelOrder(info.order_sn);
				}
			});
		} else {
			holder.tv_order_ctrl.setVisibility(View.VISIBLE);
			holder.tv_order_ctrl.setText("再次购买");
			holder.tv_order_ctrl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					buyAgain(info);
				}
			});
		}
		holder.tv_status.setText(order_status);
		holder.tv_goods_num.setText("共有" + info.num + "件商品");
		holder.tv_amount.setText("￥" + info.real_amount);
		// Precondition: _goods_info must hold at least one entry, and at least two whenever num is
		// above 1, or get throws IndexOutOfBoundsException.
		String url = info._goods_info.get(0).thumb;
		holder.iv_image1.setTag(url);
		AsyncImageLoader.getInstance(context).loadBitmaps(listView, holder.iv_image1, url, DensityKit.dip2px(context, 60), DensityKit.dip2px(context, 60));
		// The second image is shown only for multi-item orders and is hidden otherwise, so a
		// recycled row does not keep an earlier order's second thumbnail.
		if (info.num > 1) {
			holder.iv_image2.setVisibility(View.VISIBLE);
			url = info._goods_info.get(1).thumb;
			holder.iv_image2.setTag(url);
			AsyncImageLoader.getInstance(context).loadBitmaps(listView, holder.iv_image2, url, DensityKit.dip2px(context, 60), DensityKit.dip2px(context, 60));
		} else {
			holder.iv_image2.setVisibility(View.GONE);
		}
		return convertView;
	}

	private void buyAgain(OrderItemInfo info) {
	}

	/**
	 * Only sends what=2 with the order_sn; datas is left unchanged here.
	 */
	protected void cancelOrder(String order_sn) {

		Message msg = Message.obtain(handler, 2, order_sn);
		handler.sendMessage(msg);
	}

	class ViewHolder {

		@ViewInject(R.id.yi_order_list_item_order_sn)
		TextView tv_order_sn;

		@ViewInject(R.id.yi_order_list_item_image1)
		ImageView iv_image1;

		@ViewInject(R.id.yi_order_list_item_image2)
		ImageView iv_image2;

		@ViewInject(R.id.yi_order_list_item_num)
		TextView tv_goods_num;

		@ViewInject(R.id.yi_order_list_item_amount)
		TextView tv_amount;

		@ViewInject(R.id.yi_order_list_item_pay)
		TextView tv_pay;

		@ViewInject(R.id.yi_order_list_item_ctrl)
		TextView tv_order_ctrl;

		@ViewInject(R.id.yi_order_list_item_status)
		TextView tv_status;
	}
}
