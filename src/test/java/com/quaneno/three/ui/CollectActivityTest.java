package com.quaneno.three.ui;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.quaneno.three.R;
import com.quaneno.three.ShopTestBase;
import com.quaneno.three.ui.activity.CollectActivity;
import com.quaneno.three.ui.activity.GoodsDetailActivity;

import org.junit.Test;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class CollectActivityTest extends ShopTestBase {

    @Test
    public void collectionsListOpenDeleteAndAddToCart() throws Exception {
        String key = login();
        api("collect", "add_collect", "login_key", key, "goods_id", "1");
        api("collect", "add_collect", "login_key", key, "goods_id", "3");
        CollectActivity activity = start(CollectActivity.class, null);
        ListView list = activity.findViewById(R.id.yi_collect_list);
        // Goods 3 is expected first and goods 1 second, as the next checks confirm.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("红富士苹果", text(list.getChildAt(0).findViewById(R.id.yi_collect_list_item_name)));
        assertEquals("有机大米", text(list.getChildAt(1).findViewById(R.id.yi_collect_list_item_name)));

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = nextStarted();
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Row 0 is goods 3, the last one favourited.
        assertEquals("3", detail.getStringExtra("goods_id"));

        list.getChildAt(1).findViewById(R.id.yi_collect_list_item_add_to_cart).performClick();
        waitFor(() -> "已加入购物车".equals(toast()));
        JSONArray cart = api("cart", "get_cart_list", "login_key", key).getJSONObject("data").getJSONArray("list");
        // The cart entry for goods 1, from the second row, is checked through the API.
        assertEquals("1_11", cart.getJSONObject(0).getString("key"));

        View row = list.getChildAt(0);
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Holding the press for twice the long-press timeout makes the long click fire before the
        // finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(ViewConfiguration.getLongPressTimeout() * 2L, TimeUnit.MILLISECONDS);
        list.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 10, y, 0));
        settle();
        // A long press must open no screen, only the delete confirmation.
        assertNull(nextStarted());
        pressDialogButton("确定");
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("有机大米", text(list.getChildAt(0).findViewById(R.id.yi_collect_list_item_name)));
        JSONArray left = api("usercenter", "get_collect_list", "login_key", key).getJSONObject("data").getJSONArray("list");
        assertEquals(1, left.size());
        // Only the entry with id 1 is left.
        assertEquals("1", left.getJSONObject(0).getString("id"));
    }
}
