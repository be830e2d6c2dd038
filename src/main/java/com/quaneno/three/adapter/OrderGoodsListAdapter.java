/*
 * Read-only ListView adapter for the goods of one order. Each row shows the name, the spec, one
 * line combining quantity and unit price, and a thumbnail loaded through AsyncImageLoader. There
 * are no listeners, and views are recycled through a tagged ViewHolder.
 */
package com.quaneno.three.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.quaneno.three.R;
import com.quaneno.three.cache.AsyncImageLoader;
import com.quaneno.three.entity.OrderDetailInfo;
import com.quaneno.three.util.DensityKit;

import java.util.List;

public class OrderGoodsListAdapter extends SimpleBaseAdapter<OrderDetailInfo.GoodsItemInfo> {

	private ListView listView;

	public OrderGoodsListAdapter(Context context, List<OrderDetailInfo.GoodsItemInfo> datas, ListView listView) {
		super(context, datas);
		this.listView = listView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final OrderDetailInfo.GoodsItemInfo info = datas.get(position);
		ViewHolder holder;
		// Only a new row is inflated and injected; a recycled one reuses the holder kept in its
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.layout_order_goods_list_item, null);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 名称
		holder.name.setText(info.name);
		// 销售属性
		holder.spec.setText(info.spec_text);
		// 价格与数量
		holder.number.setText("x" + info.shop_number + "    ￥" + info.shop_price);
		// 产品图片
		String url = info.thumb;
		// The URL tag is set before the load is requested, so a recycled view's tag always names
		// the image for the row it now shows.
		holder.image.setTag(url);
		// Width and height are both 60 passed through DensityKit.dip2px.
		AsyncImageLoader.getInstance(context).loadBitmaps(listView, holder.image, url, DensityKit.dip2px(context, 60), DensityKit.dip2px(context, 60));
		return convertView;
	}

	class ViewHolder {

		@ViewInject(R.id.yi_order_goods_list_item_image)
		ImageView image;

		@ViewInject(R.id.yi_order_goods_list_item_name)
		TextView name;

		@ViewInject(R.id.yi_order_goods_list_item_spec)
		TextView spec;

		@ViewInject(R.id.yi_order_goods_list_item_number)
		TextView number;
	}
}
