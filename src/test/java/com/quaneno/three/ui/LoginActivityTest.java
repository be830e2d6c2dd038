/*
 * Exercises LoginActivity in both modes: open(1) shows the login form and open(2) the registration
 * forms. The login test covers the empty-field toasts and the server's wrong-password message. It
 * also covers the password and service links, switching to registration and back, and a successful
 * login that saves its flag and credentials in "config". The registration test checks the
 * cascading province, city and area spinners of the phone and email forms. It then registers by
 * phone with an SMS code and by email, each confirmed by a direct login call. Last, it reopens the
 * screen with the server stopped to see that the areas still load.
 */
package com.quaneno.three.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.quaneno.three.R;
import com.quaneno.three.ShopTestBase;
import com.quaneno.three.ui.activity.FindPassWordActivity;
import com.quaneno.three.ui.activity.LoginActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoginActivityTest extends ShopTestBase {

    private static LoginActivity open(int type) throws Exception {
        return start(LoginActivity.class, LoginActivity.newIntent(app(), type));
    }

    /**
     * type sets the text directly, with no key events, which is all the click handlers read.
     */
    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * Joins the adapter items of the given spinners, in argument order, into one list and returns
     * its toString, e.g. "[江苏省, 浙江省, 南京市, ...]". This lets province, city and area lists be
     * compared as one string.
     */
    private static String items(Activity a, int... spinners) {
        List<Object> all = new ArrayList<>();
        for (int id : spinners) {
            Adapter adapter = ((Spinner) a.findViewById(id)).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                all.add(adapter.getItem(i));
            }
        }
        return all.toString();
    }

    /**
     * Logs in straight through the API and returns result_code; the tests treat 1 as a successful
     * login.
     */
    private static int apiLogin(String user, String pwd) throws Exception {
        return api("sendmes", "login", "username", user, "password", pwd).getIntValue("result_code");
    }

    @Test
    public void loginRefusesEmptyFieldsShowsServerMessageSwitchesAndSaves() throws Exception {
        LoginActivity login = open(1);
        View button = login.findViewById(R.id.yi_bt_login);
        // The empty checks run in order, username first and then password, and their toasts are
        // read at once; only the server's wrong-password message below needs waitFor.
        button.performClick();
        assertEquals("用户名为空", toast());
        type(login, R.id.yi_login_et_username, USER);
        button.performClick();
        assertEquals("密码为空", toast());
        type(login, R.id.yi_login_et_passward, "wrong1");
        button.performClick();
        waitFor(() -> "用户名或密码错误".equals(toast()));

        // Both password links open FindPassWordActivity.
        for (int link : new int[] {R.id.yi_tv_forget_psw, R.id.yi_tv_find_psw}) {
            login.findViewById(link).performClick();
            assertEquals(FindPassWordActivity.class.getName(), nextStarted().getComponent().getClassName());
        }
        login.findViewById(R.id.yi_tv_service).performClick();
        assertEquals("tel:0100-5550100", nextStarted().getData().toString());
        login.findViewById(R.id.yi_tv_register).performClick();
        // The register view counts as ready once the email area spinner has an adapter; then the
        // register button must show and the login button must be hidden.
        waitFor(() -> ((Spinner) login.findViewById(R.id.yi_email_address_area)).getAdapter() != null);
        assertTrue(login.findViewById(R.id.yi_tel_bt_register).isShown());
        assertFalse(button.isShown());
        login.findViewById(R.id.tv_login).performClick();
        settle();
        assertTrue(button.isShown());
        assertFalse(login.findViewById(R.id.yi_tel_bt_register).isShown());

        // Checked before the good login so that the later wait proves the login itself finished
        // the screen.
        assertFalse(login.isFinishing());
        type(login, R.id.yi_login_et_passward, PASSWORD);
        button.performClick();
        waitFor(login::isFinishing);
        assertFalse(app().login_key.isEmpty());
        SharedPreferences sp = login.getSharedPreferences("config", Context.MODE_PRIVATE);
        assertTrue(sp.getBoolean("login", false));
        // Joining the two stored strings lets one assertion cover both the saved username and
        // password.
        assertEquals(USER + PASSWORD, sp.getString("username", "") + sp.getString("password", ""));
    }

    @Test
    public void registerLoadsAreasThenRegistersByPhoneCodeAndByEmail() throws Exception {
        LoginActivity reg = open(2);
        waitFor(() -> ((Spinner) reg.findViewById(R.id.yi_email_address_area)).getAdapter() != null);
        // Two provinces, then two cities and two areas, each list following the first choice of
        // the level above; both forms must start with the same lists.
        String areas = "[江苏省, 浙江省, 南京市, 苏州市, 玄武区, 鼓楼区]";
        assertEquals(areas, items(reg, R.id.yi_tel_address_province, R.id.yi_tel_address_city, R.id.yi_tel_address_area));
        assertEquals(areas, items(reg, R.id.yi_email_address_province, R.id.yi_email_address_city, R.id.yi_email_address_area));
        // The email form's province is changed first; the phone form's area list below must still
        // follow only its own city choice, giving the second city's two areas.
        reg.findViewById(R.id.yi_tv_change_register_email).performClick();
        settle();
        ((Spinner) reg.findViewById(R.id.yi_email_address_province)).setSelection(1);
        settle();
        reg.findViewById(R.id.yi_tv_change_register_tel).performClick();
        ((Spinner) reg.findViewById(R.id.yi_tel_address_city)).setSelection(1);
        settle();
        assertEquals("[姑苏区, 吴中区]", items(reg, R.id.yi_tel_address_area));

        String phone = "13900000001";
        type(reg, R.id.yi_register_et_phone, phone);
        reg.findViewById(R.id.yi_tel_register_bt_getsmscode).performClick();
        // The test server logs each SMS it sends; the code typed below is the last six characters
        // of the first entry.
        waitFor(() -> !server.smsLog.isEmpty());
        String sms = server.smsLog.get(0);
        // A five-character password is refused with the minimum-length toast, read at once.
        type(reg, R.id.yi_register_et_smscode, "000");
        type(reg, R.id.yi_register_et_password, "12345");
        reg.findViewById(R.id.yi_tel_bt_register).performClick();
        assertEquals("密码至少为6位", toast());
        // Six characters pass the length rule, but the code "000" is then refused with the
        // server's wrong-code message and the screen stays open.
        type(reg, R.id.yi_register_et_password, "123457");
        reg.findViewById(R.id.yi_tel_bt_register).performClick();
        waitFor(() -> "验证码错误".equals(toast()));
        assertFalse(reg.isFinishing());
        type(reg, R.id.yi_register_et_smscode, sms.substring(sms.length() - 6));
        reg.findViewById(R.id.yi_tel_bt_register).performClick();
        waitFor(reg::isFinishing);
        assertFalse(app().login_key.isEmpty());
        // A result_code of 1 from logging in with the new phone and password shows the account was
        // created.
        assertEquals(1, apiLogin(phone, "123457"));

        // The key is cleared so the email wait below can only pass once the email registration
        // sets a new one.
        app().login_key = "";
        LoginActivity mail = open(2);
        mail.findViewById(R.id.yi_tv_change_register_email).performClick();
        assertTrue(mail.findViewById(R.id.bt_register_mail_fragment_register).isShown());
        type(mail, R.id.yi_et_mail_fragment_register, "a@b.example");
        type(mail, R.id.yi_et_setpwd_mail_fragment_register, "abcdef");
        mail.findViewById(R.id.bt_register_mail_fragment_register).performClick();
        waitFor(() -> !app().login_key.isEmpty());
        assertEquals(1, apiLogin("a@b.example", "abcdef"));

        // With last_update reset to 0 and the server stopped, the third screen must still show the
        // same area lists without the server.
        mail.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putLong("last_update", 0).commit();
        server.stop();
        LoginActivity offline = open(2);
        assertEquals(areas, items(offline, R.id.yi_tel_address_province, R.id.yi_tel_address_city, R.id.yi_tel_address_area));
    }
}
