/*
 * Checks OrderListAdapter's status label, pay button and control button for each order state in
 * CASES. One row view is reused throughout, to catch fields left over from the previous state.
 * Tapping the visible pay buttons of non-unpaid states must not post message 1 to the handler. A
 * second goods image must appear only for an order with two goods.
 */
package com.quaneno.three.adapter;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quaneno.three.R;
import com.quaneno.three.entity.OrderItemInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class OrderListAdapterTest {

    // order fields, status text, pay button text ("" = hidden), ctrl text
    private static final String[][] CASES = {
            {"pay_type:0,pay_status:0,order_status:0", "待付款", "付款", "取消订单"},
            {"order_status:1,delivery_status:0", "待发货", "", "再次购买"},
            {"order_status:1,delivery_status:1", "待收货", "确认收货", "再次购买"},
            {"order_status:2,is_comment:0", "待评价", "评价订单", "再次购买"},
            {"order_status:0,pay_status:1", "待确认", "", "取消订单"},
            {"order_status:2,is_comment:1", "已完成", "", "再次购买"},
            {"order_status:3", "已作废", "", "再次购买"},
            {"order_status:4", "已取消", "", "再次购买"},
    };

    @Test
    public void statusAndButtonsForEachOrderStateOnARecycledRow() {
        List<OrderItemInfo> orders = new ArrayList<>();
        for (String[] c : CASES) {
            // fastjson accepts these unquoted keys. Each order has one goods entry with an empty
            // thumb.
            orders.add(JSON.parseObject("{num:1,_goods_info:[{thumb:''}]," + c[0] + "}", OrderItemInfo.class));
        }
        // The extra order with two goods entries, used only for the final image2 check.
        orders.add(JSON.parseObject("{num:2,order_status:4,_goods_info:[{thumb:''},{thumb:''}]}", OrderItemInfo.class));
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        Handler handler = new Handler(Looper.getMainLooper());
        OrderListAdapter adapter = new OrderListAdapter(RuntimeEnvironment.getApplication(), orders, list, handler);
        View row = null;
        for (int i = 0; i < CASES.length; i++) {
            // Passing back the previous row exercises convertView reuse, so each state must reset
            // whatever the previous state changed.
            row = adapter.getView(i, row, list);
            TextView pay = row.findViewById(R.id.yi_order_list_item_pay);
            assertEquals(CASES[i][1], ((TextView) row.findViewById(R.id.yi_order_list_item_status)).getText().toString());
            assertEquals(CASES[i][2], pay.getVisibility() == View.VISIBLE ? pay.getText().toString() : "");
            assertEquals(CASES[i][3], ((TextView) row.findViewById(R.id.yi_order_list_item_ctrl)).getText().toString());
            // Every CASES order has exactly one goods entry, so the second image stays hidden.
            assertEquals(View.GONE, row.findViewById(R.id.yi_order_list_item_image2).getVisibility());
            // Skips index 0, the unpaid order; only the other states' visible buttons,
            // confirm-receipt and review, are tapped.
            if (i > 0 && pay.getVisibility() == View.VISIBLE) {
                pay.performClick();
            }
        }
        // only the unpaid order's button pays
        assertFalse(handler.hasMessages(1));
        // Reuses the row once more for the two-goods order, whose second image must now show.
        assertEquals(View.VISIBLE, adapter.getView(CASES.length, row, list).findViewById(R.id.yi_order_list_item_image2).getVisibility());
    }
}
