/*
 * Drives the goods detail screen twice against the test server, first with no login and then after
 * logging in. The signed-out pass checks the address the web view loaded. It checks that
 * collecting and adding to the cart both lead to LoginActivity, and that the cart button sets the
 * app's tab index to 3 and finishes the screen. The signed-in pass first adds goods 2 to the cart
 * twice. It then checks the cart badge and the collect toast, and that adding goods 1 finishes the
 * screen and leaves it in the server's collect and cart lists.
 */
package com.quaneno.three.ui;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jauker.widget.BadgeView;
import com.quaneno.three.R;
import com.quaneno.three.ShopTestBase;
import com.quaneno.three.ui.activity.GoodsDetailActivity;
import com.quaneno.three.ui.activity.LoginActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GoodsDetailActivityTest extends ShopTestBase {

    /**
     * The launch intent carries goods id "1" and "12"; the cart key expected at the end, "1_12",
     * is made of these two values.
     */
    private GoodsDetailActivity open() throws Exception {
        return start(GoodsDetailActivity.class, GoodsDetailActivity.newIntent(app(), "1", "12"));
    }

    @Test
    public void detailShowsCartCountCollectsAddsToCartOrAsksToLogIn() throws Exception {
        GoodsDetailActivity out = open();
        assertEquals("http://www.shop.example/index.php?m=goods&c=index&a=detail&is_app=1&id=1",
                shadowOf((WebView) out.findViewById(R.id.yi_goods_detail_content)).getLastLoadedUrl());
        // Both actions need a login, so each click is matched against the next started intent,
        // which must be LoginActivity.
        for (int id : new int[] {R.id.yi_detail_collect, R.id.yi_detail_add_to_cart}) {
            out.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        }
        out.findViewById(R.id.yi_detail_to_cart).performClick();
        assertEquals(3, app().index);
        assertTrue(out.isFinishing());

        // Two adds of goods 2 are what make the badge read "2" on the signed-in screen.
        String key = login();
        api("usercenter", "add_cart", "login_key", key, "goods_id", "2");
        api("usercenter", "add_cart", "login_key", key, "goods_id", "2");
        GoodsDetailActivity in = open();
        // The badge has no id of its own; it is taken as the child at index 1 of the cart button's
        // parent.
        BadgeView badge = (BadgeView) ((ViewGroup) in.findViewById(R.id.yi_detail_to_cart).getParent()).getChildAt(1);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", text(badge));
        in.findViewById(R.id.yi_detail_collect).performClick();
        waitFor(() -> "收藏成功".equals(toast()));
        in.findViewById(R.id.yi_detail_add_to_cart).performClick();
        waitFor(in::isFinishing);
        // The collect list's first entry must be goods 1, the goods this screen was opened for.
        assertEquals("1", api("usercenter", "get_collect_list", "login_key", key).getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("id"));
        // Index 1 is checked because the goods 2 line added before the screen opened sits at index
        // 0.
        assertEquals("1_12", api("cart", "get_cart_list", "login_key", key).getJSONObject("data").getJSONArray("list").getJSONObject(1).getString("key"));
    }
}
