/*
 * Walks the cart tab of MainActivity through the signed-out prompt, an empty cart after login, and
 * a cart of goods 1 and 2. With two lines, it checks the total as a line is deselected, a row view
 * is rebound, all lines are reselected, and a quantity is raised and lowered. It checks that
 * lowering at 1 sends no request and that pay passes the selected keys. Deleting each line through
 * the confirm dialog must update the list, total, server cart and badge.
 */
package com.quaneno.three.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.quaneno.three.R;
import com.quaneno.three.ShopTestBase;
import com.quaneno.three.ui.activity.LoginActivity;
import com.quaneno.three.ui.activity.MainActivity;
import com.quaneno.three.ui.activity.PayActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TabCartFragmentTest extends ShopTestBase {

    @Test
    public void cartLinesTotalCountsDeleteAndPay() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        View tab = main.findViewById(R.id.home_main_shoppingcart);
        tab.performClick();
        settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_islogin_shoppingcart).getVisibility());
        main.findViewById(R.id.bt_login_shoppingcart).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        String key = login();
        tab.performClick();
        // Logged in with an empty cart, the layout seen while signed out is hidden and a different
        // one is shown.
        waitFor(() -> main.findViewById(R.id.bt_go_login).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_go_login_shopping).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rl_islogin_shoppingcart).getVisibility());

        api("usercenter", "add_cart", "login_key", key, "goods_id", "1");
        api("usercenter", "add_cart", "login_key", key, "goods_id", "2");
        tab.performClick();
        ListView list = main.findViewById(R.id.yi_tab_cart_list);
        View total = main.findViewById(R.id.yi_tab_cart_allprice);
        // 103.0 is 58 + 45: unselecting row 0 leaves 45.0, so row 0 is goods 1 at 58 and row 1 is
        // goods 2 at 45.
        waitFor(() -> list.getChildCount() == 2 && text(total).equals("￥103.0"));

        row(list, 0, R.id.yi_cart_list_item_select).performClick();
        waitFor(() -> text(total).equals("￥45.0"));
        // Rebinding position 1 into row 0's view, as a recycled view, must not change the total.
        list.getAdapter().getView(1, list.getChildAt(0), list);
        settle();
        assertEquals("￥45.0", text(total));
        main.findViewById(R.id.yi_tab_cart_pay).performClick();
        Intent pay = nextStarted();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // Only goods 2 is still selected, so the keys are "2_21," with a trailing comma.
        assertEquals("2_21,", pay.getStringExtra("keys"));
        main.findViewById(R.id.yi_tab_cart_select_all).performClick();
        waitFor(() -> text(total).equals("￥103.0"));

        row(list, 0, R.id.yi_cart_list_item_add).performClick();
        // Adding one unit to row 0 gives 2 × 58 + 45 = 161.0.
        waitFor(() -> text(total).equals("￥161.0") && text(row(list, 0, R.id.yi_cart_list_item_count)).equals("2"));
        row(list, 0, R.id.yi_cart_list_item_reduce).performClick();
        waitFor(() -> text(row(list, 0, R.id.yi_cart_list_item_count)).equals("1"));
        // Wrapping httpUtils records every request address while still sending it through
        // super.send.
        List<String> sent = new ArrayList<>();
        app().httpUtils = new HttpUtils() {
            @Override
            public void send(HttpRequest.HttpMethod m, String url, RequestParams p, RequestCallBack<String> c) {
                sent.add(url);
                super.send(m, url, p, c);
            }
        };
        row(list, 0, R.id.yi_cart_list_item_reduce).performClick();
        settle();
        // At a count of 1, reducing sends no request and the count stays 1.
        assertTrue(sent.isEmpty());
        assertEquals("1", text(row(list, 0, R.id.yi_cart_list_item_count)));

        row(list, 1, R.id.yi_cart_list_item_delete).performClick();
        settle();
        pressDialogButton("确定");
        // Deleting row 1, goods 2, leaves 58.0 and one line on the server.
        waitFor(() -> list.getAdapter().getCount() == 1 && text(total).equals("￥58.0"));
        assertEquals(1, api("cart", "get_cart_list", "login_key", key).getJSONObject("data").getJSONArray("list").size());

        View badge = main.findViewById(R.id.tv_number);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        row(list, 0, R.id.yi_cart_list_item_delete).performClick();
        settle();
        pressDialogButton("确定");
        // Deleting the last line brings the total to 0.0 and hides the badge.
        waitFor(() -> list.getAdapter().getCount() == 0 && text(total).equals("￥0.0") && badge.getVisibility() == View.GONE);
    }

    private static View row(ListView list, int i, int id) {
        return list.getChildAt(i).findViewById(id);
    }
}
