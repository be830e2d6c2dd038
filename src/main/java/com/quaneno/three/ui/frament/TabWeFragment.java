/*
 * Shows the "my" tab. With a login key in LocalApplication it shows the user panel and fetches two
 * things: the profile (nickname and avatar) and the account counters (orders, favourites, points,
 * card value, coupons, balance). With no key it shows the login/register panel. Both requests are
 * signed the same way, so the server can tie the time, the key and the token together. The
 * callbacks write results straight into the injected views. Clicks on list items first send users
 * who have no login key to the login screen, and the points count from the last load is passed on
 * to the points list.
 */
package com.quaneno.three.ui.frament;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quaneno.three.R;
import com.quaneno.three.app.LocalApplication;
import com.quaneno.three.cache.AsyncImageLoader;
import com.quaneno.three.engine.JsonParser;
import com.quaneno.three.entity.UserInfo;
import com.quaneno.three.ui.activity.CollectActivity;
import com.quaneno.three.ui.activity.LoginActivity;
import com.quaneno.three.ui.activity.OrderListActivity;
import com.quaneno.three.ui.activity.ScoreListActivity;
import com.quaneno.three.ui.activity.SettingActivity;
import com.quaneno.three.util.CommonUtil;
import com.quaneno.three.util.ConstValues;
import com.quaneno.three.util.DensityKit;

/**
 * tab四版块，我的三农
 */
public class TabWeFragment extends BaseFragment {

    /**
     * Each view is bound by xUtils view injection through its R.id and is only usable once that
     * injection has run.
     */
    @ViewInject(R.id.yi_tab_we_name)
    TextView tab_we_name;

    @ViewInject(R.id.yi_tab_we_tv_order)
    TextView tab_we_tv_order;
    @ViewInject(R.id.yi_tab_we_tv_collect)
    TextView tab_we_tv_collect;
    @ViewInject(R.id.yi_tab_we_tv_integral)
    TextView tab_we_tv_integral;
    @ViewInject(R.id.yi_tab_we_tv_card)
    TextView tab_we_tv_card;
    @ViewInject(R.id.yi_tab_we_tv_roll)
    TextView tab_we_tv_roll;
    @ViewInject(R.id.yi_tab_we_tv_balance)
    TextView tab_we_tv_balance;
    /**
     * tab_we_user and tab_we_no are opposite panels, and onResume makes exactly one of them
     * visible.
     */
    @ViewInject(R.id.yi_tab_we_user)
    LinearLayout tab_we_user;
    @ViewInject(R.id.yi_tab_we_no)
    LinearLayout tab_we_no;
    @ViewInject(R.id.yi_tab_we_image)
    ImageView tab_we_image;

    /**
     * Counters are copied from the last successful get_num response. Only score is reused
     * elsewhere, by itemClick; the rest are just shown.
     */
    private int order_num;
    private int collect_num;
    private int score;
    private double score_money;
    private int coupons_num;
    private double user_money;


    public TabWeFragment() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_tab_we;
    }

    @Override
    protected void initParams() {
        // Marks the application-wide index as 4, the number of this fourth tab.
        LocalApplication.getInstance().index = 4;
        // TextUtils.isEmpty treats both null and "" as logged out, so nothing is requested without
        // a key.
        if (!TextUtils.isEmpty(LocalApplication.getInstance().login_key)) {
            loadData();
            loadUserInfo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every return to the tab, so a login or logout done on another screen shows
        // up here. The cached username is shown first and is replaced by nick_name if loadUserInfo
        // succeeds.
        if (LocalApplication.getInstance().login_key.equals("")) {
            tab_we_user.setVisibility(View.GONE);
            tab_we_no.setVisibility(View.VISIBLE);
        } else {
            tab_we_user.setVisibility(View.VISIBLE);
            tab_we_no.setVisibility(View.GONE);
            tab_we_name.setText(LocalApplication.getInstance().username);
            loadData();
            loadUserInfo();
        }
    }

    private void loadUserInfo() {
        RequestParams params = new RequestParams();
        // The token is md5 applied twice to login key + time + KEY. For example, with key "abc"
        // and time "123" it is md5(md5("abc123" + KEY)), and the same time string is sent so the
        // two can be matched.
        String timeStr = System.currentTimeMillis() + "";
        String login_key = LocalApplication.getInstance().login_key;
        String token = CommonUtil.md5(CommonUtil.md5(login_key + timeStr + ConstValues.KEY));
        params.addBodyParameter("time", timeStr);
        params.addBodyParameter("login_key", login_key);
        params.addBodyParameter("token", token);
        // onFailure does nothing, so on a network error the panel keeps the cached username and
        // whatever avatar it already had.
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST,
                ConstValues.URL_GET_USER_INFO, params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Only result code 1 is handled, and any other code leaves the views
                        // unchanged. The "data" field is read out as a string and then mapped onto
                        // UserInfo by fastjson.
                        if (JsonParser.getResultCode(responseInfo.result) == 1) {
                            JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                            String data = jsonObject.getString("data");
                            UserInfo userInfo = JSON.parseObject(data, UserInfo.class);
                            tab_we_name.setText(userInfo.nick_name);
                            // The view is tagged with the icon URL, and that same URL is passed to
                            // the loader with a 60dp square size converted to pixels by
                            // DensityKit.
                            tab_we_image.setTag(userInfo.ico);
                            AsyncImageLoader.getInstance(context).loadBitmaps(tab_we_user,
                                    tab_we_image, userInfo.ico, DensityKit.dip2px(context, 60), DensityKit.dip2px(context, 60));
                        }
                    }
                });
    }

    private void loadData() {
        RequestParams params = new RequestParams();
        String timeStr = System.currentTimeMillis() + "";
        params.addBodyParameter("time", timeStr);
        params.addBodyParameter("login_key", LocalApplication.getInstance().login_key);
        String token = CommonUtil.md5(CommonUtil.md5(LocalApplication.getInstance().login_key + timeStr + ConstValues.KEY));
        params.addBodyParameter("token", token);
        // The body is signed in the same way as loadUserInfo. The counters come back nested under
        // data.list.
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST,
                ConstValues.URL_GET_NUM, params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (JsonParser.getResultCode(responseInfo.result) == 1) {
                            JSONObject data = JsonParser.getData(responseInfo.result);
                            JSONObject list = data.getJSONObject("list");
                            order_num = list.getInteger("order_num");
                            collect_num = list.getInteger("collect_num");
                            score = list.getInteger("score");
                            score_money = list.getDoubleValue("score_money");
                            coupons_num = list.getInteger("coupons_num");
                            user_money = list.getDoubleValue("user_money");
                            // Numbers are joined into the labels as they are: order_num 3 gives
                            // "全部订单 3". Money uses Double.toString, so score_money 5.0 shows as
                            // "￥5.0" and 2.5 as "￥2.5".
                            tab_we_tv_order.setText("全部订单 " + order_num);
                            tab_we_tv_collect.setText(collect_num + "个");
                            tab_we_tv_integral.setText("目前已有" + score + "积分");
                            tab_we_tv_card.setText("￥" + score_money + "");
                            tab_we_tv_roll.setText(coupons_num + "张");
                            tab_we_tv_balance.setText("￥" + user_money + "");
                        } else {
                            // On a code other than 1, the server's own message is shown. A
                            // transport failure gets the fixed network-error toast instead.
                            Toast.makeText(context, JsonParser.getResultMessage(responseInfo.result), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * These three buttons do not require a login. Login and register both open LoginActivity, and
     * the int argument (1 or 2) picks the mode.
     */
    @OnClick({R.id.yi_tab_we_login, R.id.yi_tab_we_register, R.id.yi_tab_we_setting})
    public void click(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.yi_tab_we_setting:
                intent = SettingActivity.newIntent(context);
                startActivity(intent);
                break;
            case R.id.yi_tab_we_login:
                intent = LoginActivity.newIntent(context, 1);
                startActivity(intent);
                break;
            case R.id.yi_tab_we_register:
                intent = LoginActivity.newIntent(context, 2);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @OnClick({R.id.yi_tab_we_order, R.id.yi_tab_we_collect, R.id.yi_tab_we_integral,
            R.id.yi_tab_we_balance, R.id.yi_tab_we_card, R.id.yi_tab_we_roll})
    public void itemClick(View v) {
        Intent intent;
        // This guard checks for both null and empty before any target is opened, and sends the
        // user to the login screen in mode 1 instead.
        if (LocalApplication.getInstance().login_key == null || "".equals(LocalApplication.getInstance().login_key)) {
            intent = LoginActivity.newIntent(context, 1);
            startActivity(intent);
            return;
        }

        switch (v.getId()) {
            case R.id.yi_tab_we_order:
                intent = OrderListActivity.newIntent(context);
                startActivity(intent);
                break;
            case R.id.yi_tab_we_collect:
                intent = CollectActivity.newIntent(context);
                startActivity(intent);
                break;
            case R.id.yi_tab_we_integral:
                // Passes score from the last loadData. If no load has succeeded yet, it is the int
                // default of 0.
                intent = ScoreListActivity.newIntent(context,score);
                startActivity(intent);
                break;
            case R.id.yi_tab_we_card:
                break;
            case R.id.yi_tab_we_roll:
                break;
            case R.id.yi_tab_we_balance:
                break;
            default:
                break;
        }
    }
}
