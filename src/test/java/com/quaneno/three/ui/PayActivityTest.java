/*
 * Opens PayActivity for one cart key and checks that the page it loads carries the keys, the login
 * key and the Base64 username. Fetching that page directly creates one order and leaves only goods
 * 2 in the cart. Then, after goback("1"), a back key sent to the web view's key listener must be
 * handled and finish the activity.
 */
package com.quaneno.three.ui;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.quaneno.three.R;
import com.quaneno.three.ShopTestBase;
import com.quaneno.three.ui.activity.PayActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PayActivityTest extends ShopTestBase {

    @Test
    public void checkoutAddressMakesOrderAndGobackClosesOnBack() throws Exception {
        String key = login();
        api("usercenter", "add_cart", "login_key", key, "goods_id", "1");
        api("usercenter", "add_cart", "login_key", key, "goods_id", "2");
        // "1_11," selects only goods 1's cart line, so goods 2 stays in the cart.
        PayActivity pay = start(PayActivity.class, PayActivity.newIntent(RuntimeEnvironment.getApplication(), "1_11,"));
        WebView web = pay.findViewById(R.id.yi_pay_content);
        String url = shadowOf(web).getLastLoadedUrl();
        // The username is expected in java.util.Base64's standard encoding.
        assertTrue(url, url.contains("keys=1_11,") && url.contains("login_key=" + key)
                && url.contains("username=" + Base64.getEncoder().encodeToString(USER.getBytes())));

        // Loading the page is what places the order; the body is read so the request completes.
        try (InputStream in = new URL(url).openConnection().getInputStream()) {
            in.readAllBytes();
        }
        assertEquals(1, api("usercenter", "get_order_num", "login_key", key).getJSONObject("data").getIntValue("all"));
        // With goods 1 ordered, goods 2's line, "2_21", is now the cart's first.
        assertEquals("2_21", api("cart", "get_cart_list", "login_key", key).getJSONObject("data").getJSONArray("list")
                .getJSONObject(0).getString("key"));

        // Although the web view reports it can go back, after goback("1") the back key must finish
        // the screen.
        pay.goback("1");
        shadowOf(web).setCanGoBack(true);
        // Robolectric's WebView passes no key events on, so the back press goes to its key listener directly
        View.OnKeyListener onKey = ReflectionHelpers.getField(ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
        assertTrue(onKey.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(pay.isFinishing());
    }
}
