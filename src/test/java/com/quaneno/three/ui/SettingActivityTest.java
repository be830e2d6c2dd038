/*
 * Seeds the image cache with one file and checks the settings screen's size label, before and
 * after clearing. Signed out, the three account rows each open LoginActivity; after login they
 * open their own screens in the same order. It then checks the service call and feedback rows.
 * Exiting the login must clear the key and the saved login flag and start MainActivity.
 * SecurityActivity's password row opens EditPassWordActivity.
 */
package com.quaneno.three.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.quaneno.three.R;
import com.quaneno.three.ShopTestBase;
import com.quaneno.three.ui.activity.*;
import com.quaneno.three.util.FileKit;

import org.junit.Test;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class SettingActivityTest extends ShopTestBase {

    @Test
    public void settingsRowsCacheAndExitLogin() throws Exception {
        File images = new File(FileKit.getDiskCacheDir(app()), "images");
        images.mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(new File(images, "a"), "rw")) {
            // 1536 * 1024 bytes is 1.5 × 1024 × 1024, which the label shows as "1.5 M".
            f.setLength(1536 * 1024);
        }
        SettingActivity s = start(SettingActivity.class, null);
        assertEquals("1.5 M", text(s.findViewById(R.id.yi_setting_cache_size)));
        s.findViewById(R.id.yi_setting_clear_cache).performClick();
        assertEquals("0.0 M", text(s.findViewById(R.id.yi_setting_cache_size)));
        assertEquals(0, images.list().length);

        int[] rows = {R.id.yi_setting_edit_user, R.id.yi_setting_security_center, R.id.yi_setting_manger_address};
        for (int row : rows) {
            s.findViewById(row).performClick();
            assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        }
        login();
        // Screens are listed in the same order as rows, so index i pairs each row with its target.
        Class<?>[] screens = {UserInfoActivity.class, SecurityActivity.class, AddressActivity.class};
        for (int i = 0; i < rows.length; i++) {
            s.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
        s.findViewById(R.id.yi_setting_service_tel).performClick();
        Intent call = nextStarted();
        // This row uses ACTION_CALL with the service number as a tel: address.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0100-5550100", call.getData().toString());
        s.findViewById(R.id.yi_setting_feedback).performClick();
        assertEquals(FeedbackActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The exit row is found by its label rather than an id.
        click(s, "退出登录");
        assertEquals("", app().login_key);
        assertFalse(app().getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("login", true));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        SecurityActivity sec = start(SecurityActivity.class, null);
        sec.findViewById(R.id.yi_security_edit_password).performClick();
        assertEquals(EditPassWordActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * findViewsWithText with FIND_VIEWS_WITH_TEXT matches any view whose text contains the label,
     * ignoring case; the first match is clicked, and no match throws IndexOutOfBoundsException.
     */
    static void click(Activity a, String label) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }
}
