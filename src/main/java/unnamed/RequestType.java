/*
 * Lists every endpoint as a constant that carries its service, operation name, HTTP method and
 * whether its answer may be cached. getBaseUrl looks up the service's root in ServiceUrls on every
 * call and appends "/" and the operation name, so a root changed in ServiceUrls applies to every
 * address built afterwards. NetworkTask hands the constant itself to TaskManager to tell queued
 * requests apart, so each constant is its own type even when two share a service. Only GET
 * constants are marked cacheable; every POST is false.
 */
package unnamed;

/**
 * Every request the app makes: the service it goes to, its path there, its HTTP method and whether
 * its answer may be cached. The service addresses come from ServiceUrls.
 */
public enum RequestType {
    /**
     * Constants are sorted by name in ASCII order, so PRODUCT_ comes before PROD_, and P_ARTICLE
     * after PWD_CHECK. Inserting one shifts the ordinal() of every constant after it.
     */
    AGREEMENT_DETAIL(Service.H5, "agreement_detail", HttpMethod.GET, false),
    CHANGE_PWD(Service.USER, "change_pwd", HttpMethod.POST, false),
    CHECK_DISSTENT_MOBILE_CODE(Service.PLATFORM, "check_disstent_mobile_code", HttpMethod.POST, false),
    CHECK_VERIFY(Service.USER, "check_verify", HttpMethod.POST, false),
    CHECK_VOUCHER(Service.PLATFORM, "check_voucher", HttpMethod.GET, false),
    COMMON_QUESTION(Service.H5, "common_question", HttpMethod.GET, false),
    CONFIRM_RISK(Service.PLATFORM, "confirm_risk", HttpMethod.POST, false),
    FIRST_OPEN_APP(Service.PLATFORM, "first_open_app", HttpMethod.POST, false),
    FORGET_MOBILE_CHECK(Service.USER, "forget_mobile_check", HttpMethod.POST, false),
    FORGET_MOBILE_CODE_GET(Service.USER, "forget_mobile_code_get", HttpMethod.POST, false),
    FORGET_RESET_PWD(Service.USER, "forget_reset_pwd", HttpMethod.POST, false),
    /**
     * The bar-chart reads (GET_15K to GET_60K, GET_K, GET_MINUTE) and the quote reads (GET_HQ,
     * GET_HANDICAP) all use the HQ root, GET and no caching, so their data is requested fresh each
     * time.
     */
    GET_15K(Service.HQ, "15k", HttpMethod.GET, false),
    GET_30K(Service.HQ, "30k", HttpMethod.GET, false),
    GET_5K(Service.HQ, "5k", HttpMethod.GET, false),
    GET_60K(Service.HQ, "60k", HttpMethod.GET, false),
    /**
     * The cacheable entries are ads, tips, the product list, protocol text, articles, trend info
     * and the qualification template. All are GETs whose answer changes rarely, unlike prices,
     * orders and account calls.
     */
    GET_AD(Service.PLATFORM, "get_ad", HttpMethod.GET, true),
    GET_AD_INFO(Service.PLATFORM, "get_ad_info", HttpMethod.GET, true),
    GET_CODE_BY_SHORT_URL(Service.PLATFORM, "get_code_by_short_url", HttpMethod.GET, false),
    GET_DISSTENT_MOBILE_CODE(Service.PLATFORM, "get_disstent_mobile_code", HttpMethod.POST, false),
    GET_HANDICAP(Service.HQ, "handicap", HttpMethod.GET, false),
    GET_HQ(Service.HQ, "hq", HttpMethod.GET, false),
    GET_K(Service.HQ, "k", HttpMethod.GET, false),
    GET_MINUTE(Service.HQ, "minute", HttpMethod.GET, false),
    GET_MY_CUSTOMER_SERVICE(Service.PLATFORM, "get_my_customer_service", HttpMethod.GET, false),
    GET_REGISTER_STATE(Service.USER, "get_register_state", HttpMethod.GET, false),
    GET_SYSTEM_STATE(Service.PLATFORM, "get_system_state", HttpMethod.GET, false),
    GET_TIME(Service.PLATFORM, "get_time", HttpMethod.GET, false),
    GET_TRADE_STATE(Service.PLATFORM, "get_trade_state", HttpMethod.GET, false),
    GET_VERIFY_IMG(Service.USER, "get_verify_img", HttpMethod.GET, false),
    /**
     * The H5 entries build page addresses the same way as the API entries: the H5 root plus "/"
     * plus the name.
     */
    LETTER_DETAIL(Service.H5, "letter_detail", HttpMethod.GET, false),
    LOGIN(Service.USER, "login", HttpMethod.POST, false),
    LOGIN_BY_SSO(Service.USER, "login_by_sso", HttpMethod.POST, false),
    /**
     * CPB_H5 uses its own root, from ServiceUrls.getCpbH5Url(), separate from the H5 root.
     */
    LOGIN_CPB(Service.CPB_H5, "login_cpb", HttpMethod.GET, false),
    LOGOUT(Service.USER, "logout", HttpMethod.POST, false),
    MOBILE_BIND_NEW_CODE(Service.USER, "mobile_bind_new_code", HttpMethod.POST, false),
    MOBILE_CHECK_MOBILE_CODE(Service.USER, "mobile_check_mobile_code", HttpMethod.POST, false),
    MOBILE_SEND_CODE_FOR_AUTH(Service.USER, "mobile_send_code_for_auth", HttpMethod.POST, false),
    MOBILE_SEND_NEW_MOBILE_CODE(Service.USER, "mobile_send_new_mobile_code", HttpMethod.POST, false),
    MSG_LIST(Service.PLATFORM, "msg_list", HttpMethod.GET, false),
    MSG_NEED_NOTICE(Service.PLATFORM, "msg_need_notice", HttpMethod.GET, false),
    MSG_POPUP_MESSAGE(Service.PLATFORM, "msg_popup_message", HttpMethod.GET, false),
    MSG_PREPARE(Service.PLATFORM, "msg_prepare", HttpMethod.GET, false),
    MSG_READ_MSG(Service.PLATFORM, "msg_read_msg", HttpMethod.POST, false),
    NEWCOMER_GUIDE(Service.H5, "newcomer_guide", HttpMethod.GET, false),
    PLATFORM_STRATEGY_AGREEMENT(Service.H5, "platform_strategy_agreement", HttpMethod.GET, false),
    PRIVATE_POLICY(Service.H5, "private_policy", HttpMethod.GET, false),
    PRODUCT_BUY_ORDER(Service.PLATFORM, "product_buy_order", HttpMethod.POST, false),
    PRODUCT_BUY_STATUS(Service.PLATFORM, "product_buy_status", HttpMethod.GET, false),
    PRODUCT_CHECK_DISALLOW_STOCK(Service.PLATFORM, "product_check_disallow_stock", HttpMethod.GET, false),
    PRODUCT_GET_MY_ALL_LIST(Service.PLATFORM, "product_get_my_all_list", HttpMethod.GET, false),
    PRODUCT_GET_TIPS_INFO(Service.PLATFORM, "product_get_tips_info", HttpMethod.GET, true),
    PRODUCT_LIST(Service.PLATFORM, "product_list", HttpMethod.GET, true),
    PRODUCT_ORDER_DETAILS(Service.PLATFORM, "product_order_details", HttpMethod.GET, false),
    PRODUCT_ORDER_INVEST_INFO(Service.PLATFORM, "product_order_invest_info", HttpMethod.GET, false),
    PRODUCT_PRE_BUY_CHECK(Service.PLATFORM, "product_pre_buy_check", HttpMethod.POST, false),
    PRODUCT_PROFIT(Service.PLATFORM, "product_profit", HttpMethod.GET, false),
    PRODUCT_SCHEME_V2(Service.PLATFORM, "product_scheme_v2", HttpMethod.GET, false),
    PRODUCT_SCHEME_V2_DETAIL(Service.PLATFORM, "product_scheme_v2_detail", HttpMethod.GET, false),
    PRODUCT_SETTLEMENT_ORDERS(Service.PLATFORM, "product_settlement_orders", HttpMethod.GET, false),
    PRODUCT_SIMPLE_BUY_CHECK(Service.PLATFORM, "product_simple_buy_check", HttpMethod.POST, false),
    PRODUCT_TODO_ORDERS_V3(Service.PLATFORM, "product_todo_orders_v3", HttpMethod.GET, false),
    PROD_QUERY(Service.PLATFORM, "prod_query", HttpMethod.GET, false),
    PROD_URL(Service.CPB_H5, "prod_url", HttpMethod.GET, false),
    PROTOCOL_CONTENT(Service.PLATFORM, "protocol_content", HttpMethod.GET, true),
    PROTOCOL_SIGN(Service.PLATFORM, "protocol_sign", HttpMethod.POST, false),
    PROTOCOL_UNSIGNED(Service.PLATFORM, "protocol_unsigned", HttpMethod.GET, false),
    PUBLIC_AMENDMENTS(Service.PLATFORM, "public_amendments", HttpMethod.GET, false),
    PUBLIC_CREATE_DISSENT(Service.PLATFORM, "public_create_dissent", HttpMethod.POST, false),
    PUBLIC_HOLD_TIME(Service.PLATFORM, "public_hold_time", HttpMethod.GET, false),
    PUBLIC_MY_DISSENT(Service.PLATFORM, "public_my_dissent", HttpMethod.GET, false),
    PUBLIC_SELL_ORDER(Service.PLATFORM, "public_sell_order", HttpMethod.POST, false),
    PWD_CHECK(Service.USER, "pwd_check", HttpMethod.POST, false),
    P_ARTICLE_CONTENT(Service.PLATFORM, "p_article_content", HttpMethod.GET, true),
    P_ARTICLE_LIST(Service.PLATFORM, "p_article_list", HttpMethod.GET, true),
    QUOTA_GET(Service.PLATFORM, "quota_get", HttpMethod.GET, false),
    RECEIVE_VOUCHER(Service.PLATFORM, "receive_voucher", HttpMethod.POST, false),
    REGISTER_CPB(Service.CPB_H5, "register_cpb", HttpMethod.GET, false),
    RESET_PWD(Service.USER, "reset_pwd", HttpMethod.POST, false),
    SET_MOBILE_AND_PASSWORD(Service.USER, "set_mobile_and_password", HttpMethod.POST, false),
    SET_NICKNAME(Service.USER, "set_nickname", HttpMethod.POST, false),
    SUGGESTION_FEEDBACK(Service.H5, "suggestion_feedback", HttpMethod.GET, false),
    S_DISSENT_CORRECTION_PAY(Service.PLATFORM, "s_dissent_correction_pay", HttpMethod.POST, false),
    TREND_INFO(Service.PLATFORM, "trend_info", HttpMethod.GET, true),
    UPDATE_PATH_GET(Service.PLATFORM, "update_path_get", HttpMethod.GET, false),
    USER_APPLY_QUAL(Service.USER, "user_apply_qual", HttpMethod.POST, false),
    USER_COUPON(Service.H5, "user_coupon", HttpMethod.GET, false),
    USER_DEVICE(Service.USER, "user_device", HttpMethod.POST, false),
    USER_GET_QUAL_FAIL_INFO(Service.USER, "user_get_qual_fail_info", HttpMethod.GET, false),
    USER_GET_QUAL_INFO(Service.USER, "user_get_qual_info", HttpMethod.GET, false),
    USER_GET_QUAL_TEMP(Service.USER, "user_get_qual_temp", HttpMethod.GET, true),
    USER_GET_QUOTA_INFO(Service.USER, "user_get_quota_info", HttpMethod.GET, false),
    USER_INFO(Service.USER, "user_info", HttpMethod.GET, false),
    USER_QUOTA_APPLY(Service.USER, "user_quota_apply", HttpMethod.POST, false),
    USER_SHARE(Service.H5, "user_share", HttpMethod.GET, false);

    /**
     * Chooses the root address; getBaseUrl maps each value to one ServiceUrls getter.
     */
    enum Service {
        PLATFORM, HQ, USER, H5, CPB_H5
    }

    private final Service service;
    private final String opt;
    private final HttpMethod method;
    /**
     * Set only on GET entries; getMethod and isCacheable just return these fields.
     */
    private final boolean cacheable;

    RequestType(Service service, String opt, HttpMethod method, boolean cacheable) {
        this.service = service;
        this.opt = opt;
        this.method = method;
        this.cacheable = cacheable;
    }

    /** The operation name: the last part of the address, and the opt of a quote query. */
    public String getOpt() {
        return opt;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    /** The address without parameters. */
    public String getBaseUrl() {
        String root;
        // PLATFORM has no case and falls to default. A new Service value without its own case
        // would therefore also get the platform root, with no error.
        switch (service) {
            case HQ:
                root = ServiceUrls.getHqUrl();
                break;
            case USER:
                root = ServiceUrls.getUserUrl();
                break;
            case H5:
                root = ServiceUrls.getH5Url();
                break;
            case CPB_H5:
                root = ServiceUrls.getCpbH5Url();
                break;
            default:
                root = ServiceUrls.getPlatformUrl();
        }
        // Example: with a user root R, LOGIN gives R + "/login". A root that already ends in "/"
        // yields a double slash.
        return root + "/" + opt;
    }

    public String getUrl() {
        // Returns the same string as getBaseUrl; no query parameters are added here.
        return getBaseUrl();
    }
}
