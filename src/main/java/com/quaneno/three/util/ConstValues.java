/*
 * Holds app-wide constants: a service phone number, a database version, a page size, the shared
 * string mixed into request tokens, and every server address. Each address is built from
 * HTTP_SERVER when the class initializes, so changing that one base moves all endpoints and pages.
 * API endpoints choose the module, controller and action through the m, c and a query parameters.
 * HTML pages also carry is_app=1. Several page constants end in an open parameter (id=, order_sn=,
 * keys=) that callers must append a value to.
 */
package com.quaneno.three.util;

/**
 * 一些固定不变的字段
 */
public class ConstValues {

    public static final String SERVICE_TEL = "0100-5550100";

    public static final int SQL_VERSION = 1;

    public static final int PAGE_SIZE = 20;

    /**
     * Appended to login key and time before the double MD5 that TabWeFragment sends as the token.
     * Changing it changes every token the app produces.
     */
    public static final String KEY = "API_SALT_PLACEHOLDER";

    /**
     * There is no trailing slash, so each path below starts with "/" or "?". HTML_TAB_HOME appends
     * its query directly to the base.
     */
    public static final String HTTP_SERVER = "http://www.store.example";

    /**首页请求分类及list接口*/
    public static final String HTTP_URL_HOME_GOODS_LIST = HTTP_SERVER +
            "/index.php?m=api&c=category&a=get_index_cate";


    /**获取短信验证码*/
    public static final String URL_GET_SMS_CODE = HTTP_SERVER + "/index.php?m=api&c=sendmes&a=send_mes";
    /**验证短信验证码*/
    public static final String URL_CHECK_VERIFY = HTTP_SERVER + "/index.php?m=api&c=sendmes&a=check_verify_out";
    /**注册 url值 */
    public static final String URL_REGISTER = HTTP_SERVER + "/index.php?m=api&c=sendmes&a=reg";
    /**登录*/
    public static final String URL_LOGIN = HTTP_SERVER + "/index.php?m=api&c=sendmes&a=login";
    /**重置密码*/

    public static final String URL_RESET_PASSWORD_PHONE = HTTP_SERVER + "/index.php?m=api&c=sendmes&a=reset_pwd_phone";

    /**获取用户信息*/
    public static final String URL_GET_USER_INFO = HTTP_SERVER + "/index.php?m=api&c=usercenter&a=get_user_info";
    /**获取我的数量 获取订单 收藏*/
    public static final String URL_GET_NUM = HTTP_SERVER + "/index.php?m=api&c=usercenter&a=get_num";

    /**
     * The favourites list lives under the usercenter controller. Adding a favourite uses the
     * separate collect controller, and deleting uses usercenter.
     */
    public static final String URL_COLLECT_LIST = HTTP_SERVER + "/index.php?m=api&c=usercenter&a=get_collect_list";

    /**
     * This is separate from URL_GET_NUM, which is where TabWeFragment gets order_num along with
     * its other counters.
     */
    public static final String URL_GET_ORDER_NUM = HTTP_SERVER + "/index.php?m=api&c=usercenter&a=get_order_num";
    /**我的积分*/
    public static final String URL_SCORE_LIST = HTTP_SERVER + "/index.php?m=api&c=usercenter&a=score_list";

    /**
     * Cart update, delete, count and list all use the cart controller. Adding to the cart (buy
     * now) goes through usercenter.
     */
    public static final String URL_UPDATE_CART = HTTP_SERVER + "/index.php?m=api&c=cart&a=update_cart";
    /**删除购物车内容*/
    public static final String URL_DEL_CART = HTTP_SERVER + "/index.php?m=api&c=cart&a=del_cart";
    /**获取地址*/
    public static final String URL_GET_ADDRESS = HTTP_SERVER + "/index.php?m=api&c=sendmes&a=get_address";
    /**保存地址*/
    public static final String URL_SAVE_ADDRESS = HTTP_SERVER + "/index.php?m=api&c=address&a=save_address";
    /**删除地址*/
    public static final String URL_DELETE_ADDRESS = HTTP_SERVER + "/index.php?m=api&c=address&a=del_address";
    /**获取地址列表*/
    public static final String URL_ADDRESS_LIST = HTTP_SERVER + "/index.php?m=api&c=address&a=get_user_address";
    /**添加收藏*/
    public static final String URL_ADD_COLLECT = HTTP_SERVER + "/index.php?m=api&c=collect&a=add_collect";
    /**添加购物车（立即购买）*/
    public static final String URL_ADD_TO_CART = HTTP_SERVER + "/index.php?m=api&c=usercenter&a=add_cart";

    /**取消或删除订单*/
    public static final String URL_CANCLE_ORDER = HTTP_SERVER + "/index.php?m=api&c=usercenter&a=order_cancel";

    /**删除收藏*/
    public static final String URL_COLLECT_DEL = HTTP_SERVER + "/index.php?m=api&c=usercenter&a=collect_del";

    /**获取购物车数量*/
    public static final String URL_GET_CART_COUNT = HTTP_SERVER + "/index.php?m=api&c=cart&a=get_cart_count";

    /**编辑用户信息*/
    public static final String URL_EDIT_USER_INFO = HTTP_SERVER + "/index.php?m=api&c=usercenter&a=user_info_edit";

    /**编辑密码*/
    public static final String URL_EDIT_PASSWORD = HTTP_SERVER + "/index.php?m=api&c=usercenter&a=update_pwd";

    /**获取订单列表*/
    public static final String URL_ORDER_LIST = HTTP_SERVER + "/index.php?m=api&c=usercenter&a=get_order_list";

    /**获取订单详情*/
    public static final String URL_ORDER_DETAIL = HTTP_SERVER + "/index.php?m=api&c=usercenter&a=get_order_detail";
    /**购物车列表*/
    public static final String URL_CRAT_LIST = HTTP_SERVER + "/index.php?m=api&c=cart&a=get_cart_list";

    /**HTML首页*/
    public static final String HTML_TAB_HOME = HTTP_SERVER + "?is_app=1";
    /**HTML分类页面*/
    public static final String HTML_TAB_CATEGORY = HTTP_SERVER + "/index.php?m=goods&c=index&a=category&is_app=1";
    /**美食列表*/
    public static final String HTML_TAB_FOOD = HTTP_SERVER + "/index.php?m=article&c=index&a=lists&id=3&is_app=1";
    /**商品详情*/
    public static final String HTML_GOODS_DETAIL = HTTP_SERVER + "/index.php?m=goods&c=index&a=detail&is_app=1";
    /**商品列表*/
    public static final String HTML_GOODS_LIST = HTTP_SERVER + "/index.php?m=goods&c=index&a=lists&is_app=1";


    /**美食详情*/
    public static final String HTML_FOOD_DETAIL = HTTP_SERVER + "/index.php?m=article&c=index&a=detail&is_app=1&id=";

    /**支付详情*/
    public static final String HTML_PAY = HTTP_SERVER + "/index.php?m=goods&c=order&a=detail&is_app=1&order_sn=";


    /**购物车付款*/
    public static final String HTML_CART_PAY = HTTP_SERVER + "/index.php?m=goods&c=order&a=index&is_app=1&keys=";

}
