/*
 * Checks that the main tabs and the list, web and recipe screens load the expected addresses into
 * their WebViews. It also checks that their goodsDetail, goodsList, special, slide, addToCart and
 * articleDetail methods start the right screen with the right extras. Addresses are read from
 * Robolectric's shadow WebView. Started screens are taken one at a time from nextStarted(), so
 * each call that starts a screen is followed by its own started() check before the next call.
 */
package com.quaneno.three.ui;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.quaneno.three.R;
import com.quaneno.three.ShopTestBase;
import com.quaneno.three.ui.activity.CommonWebActivity;
import com.quaneno.three.ui.activity.FoodDetailActivity;
import com.quaneno.three.ui.activity.GoodsDetailActivity;
import com.quaneno.three.ui.activity.GoodsListActivity;
import com.quaneno.three.ui.activity.LoginActivity;
import com.quaneno.three.ui.activity.MainActivity;
import com.quaneno.three.ui.frament.TabClassifyFragment;
import com.quaneno.three.ui.frament.TabCookBookFragment;
import com.quaneno.three.ui.frament.TabHomeFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class WebPagesTest extends ShopTestBase {

    /**
     * H is the site root and P the prefix of its index.php?m= routes; every expected address below
     * is built from them.
     */
    private static final String H = "http://www.shop.example", P = H + "/index.php?m=";

    private static String url(Activity a, int id) {
        // Reads the last URL the WebView with this id was asked to load, through its Robolectric
        // shadow.
        return shadowOf((WebView) a.findViewById(id)).getLastLoadedUrl();
    }

    /** The next started screen is cls with these extras (key, value, ...). */
    private static void started(Class<?> cls, String... kv) {
        Intent i = nextStarted();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        // kv is read in pairs, key then expected value. Each extra is compared through
        // String.valueOf, so a missing extra compares as "null" and a numeric extra compares by
        // its text.
        for (int k = 0; k < kv.length; k += 2) {
            assertEquals(kv[k + 1], String.valueOf(i.getExtras().get(kv[k])));
        }
    }

    @Test
    public void tabsLoadTheirPagesAndBridgesOpenScreensAndAddToCart() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        TabHomeFragment home = main.getHomePageFragment();
        assertEquals(H + "?is_app=1", url(main, R.id.yi_tab_home_content));
        WebView web = main.findViewById(R.id.yi_tab_home_content);
        // This host only begins with the shop's host name. Such a link must leave the tab page
        // unchanged and instead start a screen whose data is that URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.shop.example.other.example/x");
        assertEquals(H + "?is_app=1", url(main, R.id.yi_tab_home_content));
        assertEquals("http://www.shop.example.other.example/x", nextStarted().getDataString());
        // A link under P must load inside the same WebView instead.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, P + "goods");
        assertEquals(P + "goods", url(main, R.id.yi_tab_home_content));
        home.goodsDetail("1", "11");
        started(GoodsDetailActivity.class, "goods_id", "1", "product_id", "11");
        home.goodsList("5", "蔬菜");
        started(GoodsListActivity.class, "id", "5", "category_name", "蔬菜");
        home.special("3");
        // The expected content_url for special("3") holds no id, only the hot-search route.
        started(CommonWebActivity.class, "content_url", P + "goods&c=index&a=prompt&search=hot&is_app=1");
        home.slide(H + "/slide");
        started(CommonWebActivity.class, "content_url", H + "/slide");
        // Before login, addToCart must start LoginActivity with type 1 instead of adding the item.
        home.addToCart("1", "11");
        started(LoginActivity.class, "type", "1");
        String key = login();
        home.addToCart("1", "12");
        waitFor(() -> "已加入购物车".equals(toast()));
        // After login, the cart key joins goods id and product id with an underscore: 1 and 12
        // give "1_12".
        assertEquals("1_12", api("cart", "get_cart_list", "login_key", key).getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("key"));

        main.findViewById(R.id.home_main_classify).performClick();
        // settle() runs after the tab click, so the newly shown fragment has loaded its page
        // before the address is read.
        settle();
        assertEquals(P + "goods&c=index&a=category&is_app=1", url(main, R.id.yi_tab_classify_content));
        ((TabClassifyFragment) main.getCurrentFragment()).goodsList("6", "水果");
        started(GoodsListActivity.class, "id", "6", "category_name", "水果");

        main.findViewById(R.id.home_main_find).performClick();
        settle();
        // The find tab's page is the article list route with id=3, and its fragment is a
        // TabCookBookFragment.
        assertEquals(P + "article&c=index&a=lists&id=3&is_app=1", url(main, R.id.yi_tab_food_content));
        ((TabCookBookFragment) main.getCurrentFragment()).articleDetail("7");
        started(FoodDetailActivity.class, "id", "7");
    }

    @Test
    public void goodsListCommonWebAndRecipeScreensLoadFromTheirExtras() throws Exception {
        GoodsListActivity list = start(GoodsListActivity.class, GoodsListActivity.newIntent(app(), "5", "蔬菜"));
        assertEquals("蔬菜", text(list.findViewById(R.id.yi_goods_list_title)));
        // newIntent carries the id and the name: the name becomes the title, and the id goes after
        // is_app=1 in the list address.
        assertEquals(P + "goods&c=index&a=lists&is_app=1&id=5", url(list, R.id.yi_goods_list_content));
        list.goodsDetail("2", "21");
        started(GoodsDetailActivity.class, "goods_id", "2", "product_id", "21");

        CommonWebActivity web = start(CommonWebActivity.class, CommonWebActivity.newIntent(app(), H + "/slide"));
        // CommonWebActivity must load its content_url unchanged, with no is_app added.
        assertEquals(H + "/slide", url(web, R.id.yi_webview_content));
        web.goodsDetail("3", "31");
        started(GoodsDetailActivity.class, "goods_id", "3", "product_id", "31");

        FoodDetailActivity food = start(FoodDetailActivity.class, FoodDetailActivity.newIntent(app(), "7"));
        // The recipe id likewise goes after is_app=1.
        assertEquals(P + "article&c=index&a=detail&is_app=1&id=7", url(food, R.id.yi_food_detail_content));
    }
}
