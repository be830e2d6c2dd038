/*
 * Places two orders through the checkout page, one for goods 1 and one for goods 2 and 3, then
 * drives the order list against them. It checks the per-status counts, the goods count per row,
 * and that paying starts ReallyPayActivity with the order number. It checks that cancelling
 * changes a row's status in place, and that a row click passes number and status. Then it switches
 * to the unpaid tab, opens OrderDetailActivity from the row's intent and checks its fields. Last,
 * it checks how the list reacts to a failed request and to a missing login key.
 */
package com.quaneno.three.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.quaneno.three.R;
import com.quaneno.three.ShopTestBase;
import com.quaneno.three.ui.activity.OrderDetailActivity;
import com.quaneno.three.ui.activity.OrderListActivity;
import com.quaneno.three.ui.activity.ReallyPayActivity;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;

public class OrderListActivityTest extends ShopTestBase {

    @Test
    public void ordersCountsFilterPayCancelAndDetail() throws Exception {
        String key = login();
        order(key, "1");
        order(key, "2", "3");
        // The server lists the later order at index 0, so first is goods 1 alone and second is
        // goods 2 and 3.
        JSONArray orders = api("usercenter", "get_order_list", "login_key", key).getJSONObject("data").getJSONArray("list");
        String first = orders.getJSONObject(1).getString("order_sn"), second = orders.getJSONObject(0).getString("order_sn");

        OrderListActivity activity = start(OrderListActivity.class, null);
        ListView list = activity.findViewById(R.id.yi_order_list);
        // Both orders are unpaid, so the unpaid count is 2 and the finished count is 0.
        waitFor(() -> list.getChildCount() == 2 && text(activity.findViewById(R.id.yi_order_list_pay_num)).equals("2"));
        assertEquals("2", text(activity.findViewById(R.id.yi_order_list_all_num)));
        assertEquals("0", text(activity.findViewById(R.id.yi_order_list_finish_num)));
        // Row 0 is the goods 2 and 3 order, hence two items.
        assertEquals("共有2件商品", text(row(list, 0, R.id.yi_order_list_item_num)));

        row(list, 0, R.id.yi_order_list_item_pay).performClick();
        settle();
        Intent pay = nextStarted();
        assertEquals(ReallyPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(second, pay.getStringExtra("order_sn"));

        // Cancelling keeps the row in the list, two rows still, with its status changed to 已取消,
        // which the row click then passes on.
        assertEquals("取消订单", text(row(list, 0, R.id.yi_order_list_item_ctrl)));
        row(list, 0, R.id.yi_order_list_item_ctrl).performClick();
        waitFor(() -> text(row(list, 0, R.id.yi_order_list_item_status)).equals("已取消"));
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("已取消", nextStarted().getStringExtra("order_status"));

        // Switching to the unpaid tab adds one loading footer at once.
        activity.findViewById(R.id.yi_order_list_pay_ll).performClick();
        assertEquals(1, list.getFooterViewsCount());
        // Position 2 is that footer, after the two current rows; the tab then loads only the first
        // order, the one still unpaid.
        list.performItemClick(null, 2, 0);  // the loading row, while the tab loads
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(first, text(row(list, 0, R.id.yi_order_list_item_order_sn)));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = nextStarted();
        assertEquals(first, detail.getStringExtra("order_sn"));
        assertEquals("待付款", detail.getStringExtra("order_status"));

        // The row click's intent is reused to start the detail screen, so it carries order_sn and
        // order_status.
        OrderDetailActivity screen = start(OrderDetailActivity.class, detail);
        ListView goods = screen.findViewById(R.id.yi_order_goods_list);
        waitFor(() -> goods.getChildCount() == 1);
        assertEquals("订单号 ： " + first, text(screen.findViewById(R.id.yi_order_detail_sn)));
        assertEquals("订单状态 ： 待付款", text(screen.findViewById(R.id.yi_order_detail_status)));
        assertEquals("应付总额： 58.0", text(screen.findViewById(R.id.yi_order_detail_real_amount)));
        assertEquals("收货人: 张三      联系方式： 13800000000", text(screen.findViewById(R.id.yi_order_detail_accept_name)));
        assertEquals("江苏省   南京市   玄武区", text(screen.findViewById(R.id.yi_order_detail_area)));
        assertEquals("中山路1号", text(screen.findViewById(R.id.yi_order_detail_address)));
        assertEquals("有机大米", text(row(goods, 0, R.id.yi_order_goods_list_item_name)));

        // Pointing http.proxyPort at port 1 makes requests fail, so reloading the all tab must
        // hide the list; restoring the server's port lets the unpaid tab load again.
        System.setProperty("http.proxyPort", "1");
        activity.findViewById(R.id.yi_order_list_all_ll).performClick();
        waitFor(() -> list.getVisibility() == View.GONE);
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        activity.findViewById(R.id.yi_order_list_pay_ll).performClick();
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 1);
        // With an empty key the all tab still shows the loading footer at first and must remove it
        // afterwards.
        app().login_key = "";
        activity.findViewById(R.id.yi_order_list_all_ll).performClick();
        assertEquals(1, list.getFooterViewsCount());
        waitFor(() -> list.getFooterViewsCount() == 0);
    }

    /** Puts the goods in the cart and loads the checkout page for them, as the pay screen does. */
    private static void order(String key, String... goods) throws Exception {
        // Cart keys are built as id + "_" + id + "1", so goods "2" and "3" give "2_21,3_31," with
        // a trailing comma.
        String keys = "";
        for (String id : goods) {
            api("usercenter", "add_cart", "login_key", key, "goods_id", id);
            keys += id + "_" + id + "1,";
        }
        // The body is read to the end so the request completes; the order list above relies on
        // loading this page having created the order.
        try (InputStream in = new URL("http://www.shop.example/index.php?m=goods&c=order&a=index&is_app=1&keys=" + keys
                + "&login_key=" + key).openConnection().getInputStream()) {
            in.readAllBytes();
        }
    }

    /**
     * getChildAt counts only the views the list has on screen, so i is a visible row, not an
     * adapter position.
     */
    private static View row(ListView list, int i, int id) {
        return list.getChildAt(i).findViewById(id);
    }
}
