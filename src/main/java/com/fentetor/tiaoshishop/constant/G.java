/*
 * Holds app-wide string constants in nested classes. Host builds every server endpoint by
 * appending a path to one base URL, read from the system property "tiaoshi.host" with a fixed
 * default. Local holds a pattern for typed money amounts, and SP holds fixed name strings. All
 * values are static finals computed when each nested class is first loaded.
 */
package com.fentetor.tiaoshishop.constant;

public final class G {

    public static final class Host {
        private static final String HOST = System.getProperty("tiaoshi.host", "https://api.shop.example/");
        /**
         * Each endpoint below is a plain concatenation performed at class initialisation, so all
         * of them share whatever base HOST held at that moment.
         */
        public static final String LOGIN = HOST + "shop/login";//登录
        public static final String REGISTER = HOST + "shop/reg";//注册
        public static final String REGISTER2 = HOST + "shop/reg2";//注册2
        public static final String FORGET_PWD = HOST + "shop/forget_password";//忘记密码
        public static final String SUPPLIER = HOST + "shop/supplier_info_list";
        public static final String AFFIRM_ORDER = HOST + "shop/order_confirm";
        public static final String SEND_TYPE = HOST + "shop/set_delivery_way";
        public static final String SAVE_TIME = HOST + "shop/save_open_close_time";
        public static final String UPLOAD_PRODUCT = HOST + "shop/add_goods";
        public static final String LIST_UNIT = HOST + "shop/list_unit";
        /**
         * Unlike the shop and user paths around it, this path starts with "store/" and uses a
         * capitalised segment name.
         */
        public static final String PRODUCT_DETAIL = HOST + "store/ProductDetail";
        public static final String ABOUTUS = HOST + "user/get_about_us";//关于我们
        public static final String GET_CODE = HOST + "user/verify_code";//获取验证码
        public static final String STORE_SETTING = HOST + "shop/settings";//商家设置页面接口
        public static final String SAVE_GOODS = HOST + "shop/save_goods";//新建商品
        public static final String DEL_GOODS = HOST + "shop/del_goods";//删除商品
        public static final String PRELEASE_LIST = HOST + "shop/list_new";//商家发布列表
        public static final String DELETE_PRELEASE = HOST + "shop/del_new";//删除发布
        public static final String ADDPRELEASE = HOST + "shop/add_new";//新建发布
        public static final String STORE_PRODUCT_LIST = HOST + "shop/get_goods_list_by_shop_id";//通过商家id获取商品列表
        public static final String SET_LAT_LNG = HOST + "shop/set_lng_lat";//设置店铺坐标

        public static final String ORDER_MANAGE_LIST = HOST + "shop/order_list";//订单管理
        public static final String ORDER_DETAIL = HOST + "shop/order_detail";//订单管理详情
        public static final String ORDER_EVALUATE_LIST = HOST + "shop/list_evaluation";//获取评论列表

        public static final String GET_MY_WALLET = HOST + "shop/account_balance";//我的钱包总体情况
        public static final String CONSUME_INFO = HOST + "shop/consumption_list";//用户消费明细

        public static final String GET_MONEY_LIST = HOST + "shop/list_withdraw";//提现申请记录
        public static final String GET_MONEY = HOST + "shop/withdraw";//提现

        public static final String MY_BANK_LIST = HOST + "shop/list_bankcard";//我的银行卡列表
        public static final String ADD_MY_BANK = HOST + "shop/add_bankcard";//增加银行卡
        public static final String BANKLIST = HOST + "shop/list_bank";//开户银行
        public static final String DELETE_CARD = HOST + "shop/del_bankcard";//删除银行卡

        public static final String DELETE_MSG = HOST + "shop/del_msg";//删除msg消息

        public static final String MESSAGE_LIST = HOST + "shop/list_msg";//消息列表
        public static final String MESSAGE_GET = HOST + "shop/get_msg";//消息详情

        public static final String COUPON_LIST = HOST + "shop/list_discount";//代金券列表
        public static final String DEL_COUPON = HOST + "shop/del_discount";//删除代金券

        public static final String ADDPRELEASE_LIST = HOST + "shop/listall_new";//商家发布列表new
        public static final String GET_GOODS_DETAIL = HOST + "shop/get_goods_detail";//商品详情

        public static final String ADD_COUPON = HOST + "shop/add_discount";//添加代金券
        public static final String ADD_COUPON_LIST = HOST + "shop/list_discount_type";//代金券种类列表
        public static final String GET_CATEGORY = HOST + "shop/list_goods_category";//商品类别列表
        /**
         * This endpoint is the only one under the "mobile/" path.
         */
        public static final String DEMO_STORE_LIST = HOST + "mobile/store/storeList";


    }

    /**
     * With a full match, "12", "12." and ".5" are accepted and so is the empty string, because the
     * whole group is optional, while "." alone and "1.2.3" are rejected.
     */
    public static final class Local {
        /** An amount of money as it is typed: digits with at most one decimal point, or nothing. */
        public static final String AMOUNT = "(\\d+\\.?\\d*|\\.\\d+)?";
    }

    /**
     * Fixed name strings grouped together; each value here equals its constant's name except
     * APP_NAME.
     */
    public static final class SP {
        public static final String APP_NAME = "TIAOSHISP";
        public static final String LOGIN_NAME = "LOGIN_NAME";
        public static final String LOGIN_PWD = "LOGIN_PWD";
        public static final String IS_FIRST_IN = "IS_FIRST_IN";
    }
}
