package com.quaneno.three.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.quaneno.three.R;
import com.quaneno.three.ShopTestBase;
import com.quaneno.three.ui.activity.AddressActivity;
import com.quaneno.three.ui.activity.EditAddresActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

import stub.shop.ShopServer;

import static com.quaneno.three.ui.SettingActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class AddressActivityTest extends ShopTestBase {

    @Test
    public void addressesListAddEditAndDelete() throws Exception {
        String key = login();
        ActivityController<AddressActivity> controller = Robolectric.buildActivity(AddressActivity.class).setup();
        AddressActivity list = controller.get();
        ListView rows = list.findViewById(R.id.yi_address_list);
        waitFor(() -> rows.getChildCount() > 0);
        View row = rows.getChildAt(0);
        assertEquals("收件人：张三", text(row.findViewById(R.id.yi_address_list_item_name)));
        assertEquals(USER, text(row.findViewById(R.id.yi_address_list_item_mobile)));
        assertEquals("江苏省", text(row.findViewById(R.id.yi_address_list_item_province)));

        list.findViewById(R.id.yi_address_add).performClick();
        Intent add = nextStarted();
        // The add button launches the edit screen without an "info" extra; an edit launch carries
        // one.
        assertNull(add.getSerializableExtra("info"));
        EditAddresActivity edit = start(EditAddresActivity.class, add);
        Spinner province = edit.findViewById(R.id.yi_edit_address_province);
        // The province spinner gets its adapter only after the area list has loaded.
        waitFor(() -> province.getAdapter() != null);
        province.setSelection(1);
        // Waits for the cities of the newly selected province to load before choosing one.
        settle();
        ((Spinner) edit.findViewById(R.id.yi_edit_address_city)).setSelection(1);
        settle();
        fill(edit, R.id.yi_edit_address_name, "李四");
        fill(edit, R.id.yi_edit_address_mobile, "13900000000");
        fill(edit, R.id.yi_edit_address_address, "文三路2号");
        click(edit, "保存");
        // The zipcode was left empty, so saving must stop at validation with this toast.
        assertEquals("邮编为空", toast());
        fill(edit, R.id.yi_edit_address_zipcode, "310000");
        click(edit, "保存");
        waitFor(edit::isFinishing);
        // Pausing and resuming the list activity makes it show the new address, which the next
        // wait checks for.
        controller.pause().resume();
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("浙江省", text(rows.getChildAt(1).findViewById(R.id.yi_address_list_item_province)));
        rows.getChildAt(1).findViewById(R.id.yi_address_list_item_edit).performClick();
        settle();
        EditAddresActivity same = start(EditAddresActivity.class, nextStarted());
        // Editing an existing address must preselect its saved city, which is city index 1 chosen
        // above.
        assertEquals("宁波市", ((Spinner) same.findViewById(R.id.yi_edit_address_city)).getSelectedItem().toString());
        click(same, "保存");
        waitFor(same::isFinishing);
        assertEquals("宁波市", addresses(key).getJSONObject(1).getString("city"));

        // row is the first row captured at the start: the original 张三 address.
        row.findViewById(R.id.yi_address_list_item_edit).performClick();
        settle();
        EditAddresActivity change = start(EditAddresActivity.class, nextStarted());
        assertEquals("中山路1号", text(change.findViewById(R.id.yi_edit_address_address)));
        fill(change, R.id.yi_edit_address_name, "王五");
        click(change, "保存");
        waitFor(change::isFinishing);
        controller.pause().resume();
        waitFor(() -> text(rows.getChildAt(0).findViewById(R.id.yi_address_list_item_name)).equals("收件人：王五"));

        row.findViewById(R.id.yi_address_list_item_delete).performClick();
        settle();
        // Deleting asks for confirmation first; pressing 确定 sends the request.
        pressDialogButton("确定");
        waitFor(() -> "删除成功".equals(toast()) && rows.getChildCount() == 1);
        assertEquals("收件人：李四", text(rows.getChildAt(0).findViewById(R.id.yi_address_list_item_name)));
        rows.getChildAt(0).findViewById(R.id.yi_address_list_item_delete).performClick();
        settle();
        pressDialogButton("确定");
        waitFor(() -> rows.getChildCount() == 0);
        assertEquals(0, addresses(key).size());
    }

    @Test
    public void emptyAreaListClosesTheWaitDialog() throws Exception {
        Field areas = ShopServer.class.getDeclaredField("areas");
        areas.setAccessible(true);
        ((List<?>) areas.get(server)).clear();
        start(EditAddresActivity.class, null);
        // The test assumes a dialog was shown; getLatestDialog returns the last one, which must be
        // closed even though no areas arrived.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static void fill(EditAddresActivity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    private static JSONArray addresses(String key) throws Exception {
        return api("address", "get_user_address", "login_key", key).getJSONObject("data").getJSONArray("list");
    }
}
