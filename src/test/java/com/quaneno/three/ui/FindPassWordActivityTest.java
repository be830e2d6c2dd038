package com.quaneno.three.ui;

import android.view.View;
import android.widget.EditText;

import com.quaneno.three.R;
import com.quaneno.three.ShopTestBase;
import com.quaneno.three.ui.activity.FindPassWordActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class FindPassWordActivityTest extends ShopTestBase {

    @Test
    public void codeCheckAndNewPasswordLetTheUserLogIn() throws Exception {
        FindPassWordActivity find = start(FindPassWordActivity.class, null);
        EditText pwd = find.findViewById(R.id.yi_find_et_passward);
        ((EditText) find.findViewById(R.id.yi_find_et_phone)).setText(USER);
        find.findViewById(R.id.yi_find_bt_getsmscode).performClick();
        waitFor(() -> !server.smsLog.isEmpty());
        String sms = server.smsLog.get(0);
        ((EditText) find.findViewById(R.id.yi_find_et_smscode)).setText(sms.substring(sms.length() - 6));
        find.findViewById(R.id.yi_tel_bt_find).performClick();
        // Verification passing is shown by the password field becoming visible.
        waitFor(() -> pwd.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, find.findViewById(R.id.yi_find_ll_verify).getVisibility());
        pwd.setText("654321");
        // The same button, pressed a second time, submits the new password.
        find.findViewById(R.id.yi_tel_bt_find).performClick();
        waitFor(find::isFinishing);
        // result_code 1 means the login with the new password succeeded.
        assertEquals(1, api("sendmes", "login", "username", USER, "password", "654321").getIntValue("result_code"));
    }
}
