/*
 * Checks the "me" tab signed out and then signed in. Signed out, the settings row opens
 * SettingActivity, and the login and register rows open LoginActivity with type 1 and 2. The order
 * row also asks for a login. After login and one collected goods, a pause and resume refreshes the
 * tab. The name, points text, order count and collect count are then checked, the rows must open
 * their own screens, and the points row passes the score 128.
 */
package com.quaneno.three.ui;

import android.content.Intent;
import android.view.View;

import com.quaneno.three.R;
import com.quaneno.three.ShopTestBase;
import com.quaneno.three.ui.activity.CollectActivity;
import com.quaneno.three.ui.activity.LoginActivity;
import com.quaneno.three.ui.activity.MainActivity;
import com.quaneno.three.ui.activity.OrderListActivity;
import com.quaneno.three.ui.activity.ScoreListActivity;
import com.quaneno.three.ui.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TabWeFragmentTest extends ShopTestBase {

    @Test
    public void meTabLoginRegisterCountsAndRows() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.home_main_mychunbo).performClick();
        settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.yi_tab_we_no).getVisibility());
        assertTrue(main.findViewById(R.id.yi_tab_we_setting).isShown());
        opened(main, R.id.yi_tab_we_setting, SettingActivity.class);
        assertEquals(1, opened(main, R.id.yi_tab_we_login, LoginActivity.class).getIntExtra("type", 0));
        assertEquals(2, opened(main, R.id.yi_tab_we_register, LoginActivity.class).getIntExtra("type", 0));
        opened(main, R.id.yi_tab_we_order, LoginActivity.class);

        String key = login();
        api("collect", "add_collect", "login_key", key, "goods_id", "1");
        // Pausing and resuming is how the tab is made to reload after the login.
        controller.pause().resume();
        waitFor(() -> text(main.findViewById(R.id.yi_tab_we_name)).equals("张三")
                && text(main.findViewById(R.id.yi_tab_we_tv_integral)).equals("目前已有128积分"));
        assertEquals(View.GONE, main.findViewById(R.id.yi_tab_we_no).getVisibility());
        // No orders are placed in this test, so the count reads 0.
        assertEquals("全部订单 0", text(main.findViewById(R.id.yi_tab_we_tv_order)));
        assertEquals("1个", text(main.findViewById(R.id.yi_tab_we_tv_collect)));
        opened(main, R.id.yi_tab_we_order, OrderListActivity.class);
        opened(main, R.id.yi_tab_we_collect, CollectActivity.class);
        assertEquals(128, opened(main, R.id.yi_tab_we_integral, ScoreListActivity.class).getIntExtra("score", 0));
    }

    /**
     * Clicks the view, checks that the next started intent targets cls, and returns it so callers
     * can read its extras.
     */
    private static Intent opened(MainActivity main, int id, Class<?> cls) {
        main.findViewById(id).performClick();
        Intent intent = nextStarted();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
