/*
 * Covers two paths of the main screen. The first test saves a login flag and credentials in
 * "config" and clears the key. It then expects MainActivity to log in from them, show a cart count
 * of 2, select the home tab and load the home page. The second clicks the four other tabs in
 * order, checking each tab's icon selection and the page view in the current fragment. It then
 * checks that a pause and resume restores the tab named by the app's index, and that the first
 * back press shows an exit prompt.
 */
package com.quaneno.three.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.quaneno.three.R;
import com.quaneno.three.ShopTestBase;
import com.quaneno.three.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends ShopTestBase {

    @Test
    public void startLogsInBySavedLoginAndShowsCartCount() throws Exception {
        // Two adds of the same goods make the badge read "2".
        String key = login();
        api("usercenter", "add_cart", "login_key", key, "goods_id", "1");
        api("usercenter", "add_cart", "login_key", key, "goods_id", "1");
        // Clearing the key leaves the saved preferences as the only way for the key to become
        // non-empty again.
        app().login_key = "";
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putBoolean("login", true).putString("username", USER).putString("password", PASSWORD).commit();

        MainActivity main = start(MainActivity.class, null);
        // The badge turning visible is used as the sign that the saved login and the cart fetch
        // have both finished.
        waitFor(() -> main.findViewById(R.id.tv_number).getVisibility() == View.VISIBLE);

        assertFalse(app().login_key.isEmpty());
        assertEquals("2", text(main.findViewById(R.id.tv_number)));
        assertTrue(main.findViewById(R.id.iv_home_main_home).isSelected());
        WebView home = main.findViewById(R.id.yi_tab_home_content);
        assertEquals("http://www.shop.example?is_app=1", shadowOf(home).getLastLoadedUrl());
    }

    @Test
    public void tabsSwitchAndComeBackOnResume() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        int[] tabs = {R.id.home_main_classify, R.id.home_main_find, R.id.home_main_shoppingcart, R.id.home_main_mychunbo};
        int[] icons = {R.id.iv_classify_main_home, R.id.iv_find_main_home, R.id.iv_shoppingcart_main_home, R.id.iv_mychunbo_main_home};
        int[] pages = {R.id.yi_tab_classify_content, R.id.yi_tab_food_content, R.id.yi_tab_cart_list, R.id.yi_tab_we_no};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            settle();
            assertTrue(main.findViewById(icons[i]).isSelected());
            assertFalse(main.findViewById(R.id.iv_home_main_home).isSelected());
            assertTrue(main.getCurrentFragment().getView().findViewById(pages[i]) != null);
        }
        // The index follows tab order: the fourth clicked tab leaves 4, and setting 1 below must
        // bring back the classify tab.
        assertEquals(4, app().index);

        app().index = 1;
        // Pausing and resuming runs the resume path again, which is where the index is read.
        controller.pause().resume();
        settle();
        assertTrue(main.findViewById(R.id.iv_classify_main_home).isSelected());

        // onKeyDown must return true on the first back press, showing the prompt rather than
        // letting the press close the activity.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出程序", toast());
    }
}
