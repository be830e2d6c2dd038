/*
 * Shows one order's details: number, status, amount, recipient, area, address, payment method and
 * its goods list. newIntent packs an order number and a status string, and initParams reads them
 * back. initParams then binds an OrderGoodsListAdapter to the shared datas list and calls
 * loadData, which posts a signed request and fills the views from the reply. The status line shows
 * the string that was passed in, not one from the server.
 */
package com.quaneno.three.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.quaneno.three.R;
import com.quaneno.three.adapter.OrderGoodsListAdapter;
import com.quaneno.three.app.LocalApplication;
import com.quaneno.three.engine.JsonParser;
import com.quaneno.three.entity.OrderDetailInfo;
import com.quaneno.three.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailActivity extends BaseActivity {
    @ViewInject(R.id.yi_order_detail_sn)
    TextView order_detail_sn;
    @ViewInject(R.id.yi_order_detail_status)
    TextView order_detail_status;
    @ViewInject(R.id.yi_order_detail_real_amount)
    TextView order_detail_real_amount;
    @ViewInject(R.id.yi_order_detail_accept_name)
    TextView order_detail_accept_name;
    @ViewInject(R.id.yi_order_detail_area)
    TextView order_detail_area;
    @ViewInject(R.id.yi_order_detail_address)
    TextView order_detail_address;
    @ViewInject(R.id.yi_order_detail_pay_type)
    TextView order_detail_pay_type;
    @ViewInject(R.id.yi_order_goods_list)
    ListView order_goods_list;
    private OrderGoodsListAdapter adapter;
    /**
     * Replaced in initParams by the intent extra, which is null if the caller did not set it.
     */
    private String order_sn = "";
    private String order_status = "";
    /**
     * Backing list shared with the adapter. loadData clears and refills this same list instead of
     * replacing it.
     */
    private List<OrderDetailInfo.GoodsItemInfo> datas = new ArrayList<OrderDetailInfo.GoodsItemInfo>();

    @Override
    protected int getLayoutId() {
        return R.layout.layout_order_detail;
    }

    @Override
    protected void initParams() {
        order_sn = getIntent().getStringExtra("order_sn");
        order_status = getIntent().getStringExtra("order_status");
        adapter = new OrderGoodsListAdapter(OrderDetailActivity.this, datas,order_goods_list);
        order_goods_list.setAdapter(adapter);
        loadData();
    }

    private void loadData() {
        RequestParams params = new RequestParams();
        String time = System.currentTimeMillis() + "";
        params.addBodyParameter("time", time);
        params.addBodyParameter("login_key", LocalApplication.getInstance().login_key);
        params.addBodyParameter("order_sn", order_sn);
        // The token is double MD5 of login_key, order_sn, time and a fixed salt, concatenated in
        // that order. The same time string is sent in the body.
        String token = CommonUtil.md5(CommonUtil.md5(LocalApplication.getInstance().login_key + order_sn + time + "YOUR_TOKEN_SALT"));
        params.addBodyParameter("token", token);
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/index.php?m=api&c=usercenter&a=get_order_detail", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(OrderDetailActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                int code = JsonParser.getResultCode(responseInfo.result);
                if (code == 1) {
                    JSONObject data = JsonParser.getData(responseInfo.result);
                    // The order arrives as a JSON string under list inside data, and its fields
                    // are mapped onto OrderDetailInfo by name.
                    OrderDetailInfo info = JSON.parseObject(data.getString("list"), OrderDetailInfo.class);
                    if (info!=null) {
                        order_detail_sn.setText("订单号 ： " + info.order_sn);
                        order_detail_status.setText("订单状态 ： " + order_status);
                        order_detail_real_amount.setText("应付总额： " + info.real_amount);
                        order_detail_accept_name.setText("收货人: " + info.accept_name + "      联系方式： " + info.mobile);
                        order_detail_area.setText(info.province + "   " + info.city+"   "+ info.area);
                        order_detail_address.setText(info.address);
                        // pay_type 0 shows online payment. Any other value, such as 1, shows cash
                        // on delivery.
                        if (info.pay_type == 0) {
                            order_detail_pay_type.setText("支付方式       在线支付");
                        } else {
                            order_detail_pay_type.setText("支付方式      货到付款");
                        }
                    }
                    // An empty or missing goods list leaves any earlier list in place. Otherwise
                    // the shared list is refilled and the adapter refreshed.
                    if (info!=null&&info._goods_info != null && info._goods_info.size() > 0) {
                        datas.clear();
                        datas.addAll(info._goods_info);
                        adapter.refreshDatas(datas);
                    }
                } else {
                    // Any result code other than 1 shows the server's message as a toast.
                    String errorMsg = JsonParser.getResultMessage(responseInfo.result);
                    Toast.makeText(OrderDetailActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                }

            }

        });
    }
    /**
     * order_status is displayed as given, so pass the exact text to show.
     */
    public static Intent newIntent(Context context,String order_sn,String order_status){
        Intent intent = new Intent(context,OrderDetailActivity.class);
        intent.putExtra("order_sn", order_sn);
        intent.putExtra("order_status", order_status);
        return intent;
    }
    /**
     * Takes a View, which is the signature a layout onClick attribute requires.
     */
    public void back(View v){
        finish();
    }
}
