/*
 * Drives the password and user-info screens against the server that ShopTestBase holds in its
 * server field, and checks both the on-screen toasts and what the server reports afterwards. The
 * password test submits with empty fields first, so the two validation toasts appear in order
 * before a valid save. The user-info test edits nickname, sex, birthday and avatar and saves. It
 * then reopens the screen twice: once to check that a nickname-only save keeps the stored icon,
 * and once, after stopping the server, to check that a failed save shows a toast and leaves the
 * screen open.
 */
package com.quaneno.three.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.quaneno.three.R;
import com.quaneno.three.ShopTestBase;
import com.quaneno.three.ui.activity.EditPassWordActivity;
import com.quaneno.three.ui.activity.UserInfoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

import static com.quaneno.three.ui.SettingActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserInfoActivityTest extends ShopTestBase {

    @Test
    public void editPasswordRefusesEmptyThenSavesAndLogsIn() throws Exception {
        // The key from login() is kept so the test can show that saving a new password produces a
        // different app().login_key.
        String key = login();
        EditPassWordActivity a = start(EditPassWordActivity.class, null);
        // Both fields are empty on the first submit, so the old-password check must fire before
        // the new-password one.
        click(a, "提交");
        assertEquals("旧密码为空", toast());
        ((TextView) a.findViewById(R.id.yi_edit_old_password)).setText(PASSWORD);
        click(a, "提交");
        assertEquals("新密码为空", toast());
        ((TextView) a.findViewById(R.id.yi_edit_new_password)).setText("654321");
        click(a, "提交");
        // The save is not finished when click returns, so the test waits until the screen finishes
        // before reading the stored password.
        waitFor(a::isFinishing);
        // The new password must land both in the "config" preferences and in the in-memory app
        // field.
        assertEquals("654321", app().getSharedPreferences("config", Context.MODE_PRIVATE).getString("password", ""));
        assertEquals("654321", app().password);
        // The key must change, and the new key must still work in a cart call, which the server
        // answers with result_code 1.
        assertNotEquals(key, app().login_key);
        assertEquals(1, (int) api("cart", "get_cart_count", "login_key", app().login_key).getInteger("result_code"));
    }

    @Test
    public void userInfoLoadsAndSavesBirthdaySexAndAvatar() throws Exception {
        String key = login();
        UserInfoActivity a = start(UserInfoActivity.class, null);
        TextView nick = a.findViewById(R.id.yi_user_info_nickname), birthday = a.findViewById(R.id.yi_user_info_birthday);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // The profile loads asynchronously, so the test waits until the nickname shows the
        // server's value before checking sex and birthday.
        waitFor(() -> text(nick).equals("张三"));
        assertTrue(((RadioButton) a.findViewById(R.id.yi_user_info_sex_male)).isChecked());
        // The stored birthday is compared as a yyyy-MM-dd string formatted in the JVM's default
        // time zone.
        assertEquals(day.format(new Date(641491200000L)), text(birthday));

        // An empty nickname must be refused with a toast, and the screen stays open for the next
        // edits.
        nick.setText("");
        click(a, "提交");
        assertEquals("昵称不能为空", toast());

        nick.setText("李四");
        a.findViewById(R.id.yi_user_info_sex_female).performClick();
        birthday.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 1 must show as 02 in the field.
        picker.updateDate(2001, 1, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("2001-02-03", text(birthday));

        a.findViewById(R.id.yi_user_center_icon).performClick();
        // Choosing the gallery option in the dialog must start an ACTION_GET_CONTENT request for a
        // result.
        pressDialogButton("相册");
        ShadowActivity sa = shadowOf(a);
        Intent pick = sa.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Returning a content URI from the gallery must lead straight into a crop request.
        sa.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = sa.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop result is read from temp.jpg on external storage, so an 8x8 JPEG is written
        // there before the result is delivered.
        File photo = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
        photo.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // The crop result arrives once with null data and once with an empty Intent; the icon
        // check below must hold after both.
        sa.receiveResult(crop, Activity.RESULT_OK, null);
        sa.receiveResult(crop, Activity.RESULT_OK, new Intent());
        assertTrue(((ImageView) a.findViewById(R.id.yi_user_center_icon)).getDrawable() instanceof BitmapDrawable);

        click(a, "提交");
        waitFor(a::isFinishing);
        JSONObject user = api("usercenter", "get_user_info", "login_key", key).getJSONObject("data");
        assertEquals("李四", user.getString("nick_name"));
        // Choosing the female button must be stored as sex 2.
        assertEquals(2, (int) user.getInteger("sex"));
        assertEquals("2001-02-03", day.format(new Date(user.getLongValue("birthday"))));
        assertTrue(user.getString("ico").contains("/upload/avatar/1_"));

        // A second screen changes only the nickname; the icon the first save stored must survive a
        // save without a new photo.
        UserInfoActivity b = start(UserInfoActivity.class, null);
        waitFor(() -> text(b.findViewById(R.id.yi_user_info_nickname)).equals("李四"));
        ((TextView) b.findViewById(R.id.yi_user_info_nickname)).setText("王五");
        click(b, "提交");
        waitFor(b::isFinishing);
        JSONObject after = api("usercenter", "get_user_info", "login_key", key).getJSONObject("data");
        assertEquals("王五", after.getString("nick_name"));
        assertEquals(user.getString("ico"), after.getString("ico"));

        UserInfoActivity c = start(UserInfoActivity.class, null);
        waitFor(() -> text(c.findViewById(R.id.yi_user_info_nickname)).equals("王五"));
        // With the server stopped, submit must end in the network-error toast, and the screen must
        // not finish.
        server.stop();
        click(c, "提交");
        waitFor(() -> "网络异常".equals(toast()));
        assertFalse(c.isFinishing());
    }
}
