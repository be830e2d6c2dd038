/*
 * Lists goods rows with image, name, spec and price, and lets each row add its item to the cart
 * directly over HTTP rather than through a caller. A tap builds a signed POST from the item's ids,
 * the login_key held by LocalApplication and the current time. It sends the request with the
 * application's shared HttpUtils and then shows either a network-error toast or the server's
 * message. Views are recycled through a tagged ViewHolder.
 */
package com.quaneno.three.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.quaneno.three.R;
import com.quaneno.three.app.LocalApplication;
import com.quaneno.three.cache.AsyncImageLoader;
import com.quaneno.three.engine.JsonParser;
import com.quaneno.three.entity.CollectItemInfo;
import com.quaneno.three.util.CommonUtil;
import com.quaneno.three.util.DensityKit;

import java.util.List;

/**
 * 收藏商品列表适配器
 * 
 */
public class CollectListAdapter extends SimpleBaseAdapter<CollectItemInfo> {

	private ListView mListView;

	public CollectListAdapter(Context context, List<CollectItemInfo> datas, ListView listView) {
		super(context, datas);
		this.mListView = listView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final CollectItemInfo info = datas.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.layout_collect_list_item, null);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String url = info.thumb;
		// Tagging before the load keeps the ImageView's tag equal to the URL of the row it
		// currently shows, even when the view is recycled.
		holder.image.setTag(url);
		AsyncImageLoader.getInstance(context).loadBitmaps(mListView, holder.image, url, DensityKit.dip2px(context, 60), DensityKit.dip2px(context, 60));
		holder.name.setText(info.name);
		holder.spec.setText(info.spec_str);
		holder.price.setText("￥" + info.shop_price);
		holder.add_to_cart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				RequestParams params = new RequestParams();
				// Milliseconds since the epoch as a decimal string. The same string is both hashed
				// into the token and sent as "time", so the two must stay in step.
				String time = System.currentTimeMillis() + "";
				String goods_id = info.id;
				String product_id = info.product_id;
				String login_key = LocalApplication.getInstance().login_key;
				// request signature: double md5 of the parameters plus a shared salt
				String token = CommonUtil.md5(CommonUtil.md5(goods_id + login_key + product_id + time + "API_SALT_PLACEHOLDER"));
				// Every value hashed into the token except the salt is also sent as its own body
				// field. The hash input order is goods_id, login_key, product_id, time.
				params.addBodyParameter("time", time);
				params.addBodyParameter("goods_id", goods_id);
				params.addBodyParameter("product_id", product_id);
				params.addBodyParameter("login_key", login_key);
				params.addBodyParameter("token", token);
				// The send is asynchronous, so the click returns at once and the outcome only
				// surfaces later as a toast built from the adapter's context.
				LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/index.php?m=api&c=usercenter&a=add_cart", params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {

						Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						// The toast shows the server's message text whatever result code the
						// response carries.
						JsonParser.getResultCode(responseInfo.result);
						String result_message = JsonParser.getResultMessage(responseInfo.result);
						Toast.makeText(context, result_message, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		return convertView;
	}

	class ViewHolder {

		@ViewInject(R.id.yi_collect_list_item_image)
		ImageView image;

		@ViewInject(R.id.yi_collect_list_item_name)
		TextView name;

		@ViewInject(R.id.yi_collect_list_item_spec)
		TextView spec;

		@ViewInject(R.id.yi_collect_list_item_price)
		TextView price;

		@ViewInject(R.id.yi_collect_list_item_add_to_cart)
		TextView add_to_cart;
	}
}
