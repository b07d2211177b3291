package com.renvevan.stock.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevan.stock.App;
import com.renvevan.stock.R;
import com.renvevan.stock.activity.SuperActivity;
import com.renvevan.stock.activity.WebActivity;
import com.renvevan.stock.mode.BaseRes;
import com.renvevan.stock.ui.CItemBar;

import unnamed.AppUtils;
import unnamed.CheckVoucherRes;
import unnamed.CustomerServiceRes;
import unnamed.DialogHelper;
import unnamed.NoticeRes;
import unnamed.NumberFormatter;
import unnamed.ProdQueryRes;
import unnamed.ProductListRes;
import unnamed.QuotaGetRes;
import unnamed.RequestType;
import unnamed.ResUtil;
import unnamed.TimeRes;
import unnamed.UserInfoRes;
import unnamed.UserQualFailInfoRes;
import unnamed.UserQualInfoRes;

/**
 * The personal screen shows login state, quotas, qualification levels, account balance, coupon and
 * the message icon. Almost every field is filled from replies handled in onProtocolSuccess.
 */
public class UserMineActivity extends SuperActivity implements View.OnClickListener, CItemBar.OnItemBarClickListener {

    private CustomerServiceRes customerService;

    private TextView loginText;
    private View unloginItem;
    private View userInfoView;
    private ImageView headImage;
    private TextView nicknameText;
    private View cLevelView;
    private TextView cLevelText;
    private ImageView cLevelIcon;
    private View mLevelView;
    private TextView mLevelText;
    private ImageView mLevelIcon;
    private UserQualInfoRes qualInfo;
    private ImageView letterIcon;
    private View loginItem;
    private View settingView;
    private TextView t1AmountText;
    private TextView t5AmountText;
    private View couponView;
    private ProdQueryRes prodInfo;
    private NoticeRes msgNotice;
    private ProductListRes.ProductItem selectedProduct;
    private CItemBar cpbAccountItem;

    /**
     * type is also the request code. A reply with code 1 stores the stock time; code 2 stores the
     * message time and then opens UserLetterActivity.
     */
    private void fetchTime(int type) {
        showLoading(RequestType.GET_TIME);
        TimeRes.requestTime(UserMineActivity.this, type);
    }

    /**
     * Runs on every resume while logged in, so all these requests repeat each time the screen
     * comes back.
     */
    private void loadUserData() {
        requestQuotas();
        requestProdInfo();
        loadQual();
        loadMsgNotice();
        loadQualStatus();
        loadCoupon();
    }

    /**
     * The type (1 for the c level, 2 for the m level) doubles as the request code. The retry
     * button in the failure dialog therefore reopens UserQuotaTempActivity with the same type.
     */
    private void loadQualFailInfo(int type) {
        showLoading(RequestType.USER_GET_QUAL_FAIL_INFO);
        final UserQualFailInfoRes.UserQualFailInfoReq req = new UserQualFailInfoRes.UserQualFailInfoReq();
        req.type = type;
        UserQualFailInfoRes.userGetQualFailInfo(req, this, type);
    }

    /**
     * Stays true for the life of this instance, so a new instance fetches again.
     */
    private boolean hasFetchedTime = false;

    /**
     * Two quota queries for the selected product: code 1 for p_type and code 5 for the "_5"
     * variant. onProtocolSuccess writes code 1 to the T1 text and code 5 to the T5 text. Both are
     * skipped when no product is selected.
     */
    private void requestQuotas() {
        {
            if (selectedProduct != null) {
                final QuotaGetRes.QuotaGetReq req = new QuotaGetRes.QuotaGetReq();
                req.uid = userSession.getUid();
                req.p_type = selectedProduct.p_type;
                QuotaGetRes.quotaGet(req, UserMineActivity.this, 1);
            }
        }
        {
            if (selectedProduct != null) {
                final QuotaGetRes.QuotaGetReq req = new QuotaGetRes.QuotaGetReq();
                req.uid = userSession.getUid();
                // For example, a p_type of "abc" is sent as "abc_5".
                req.p_type = selectedProduct.p_type + "_5";
                QuotaGetRes.quotaGet(req, UserMineActivity.this, 5);
            }
        }
    }

    private void openQuotaTemp(int type) {
        final Intent intent = new Intent(this, UserQuotaTempActivity.class);
        intent.putExtra("com.renvevan.stock.extra.TYPE", type);
        startActivity(intent);
    }

    /**
     * The balance query runs only when bind_cpb_tblid > 0. Its reply fills cpbAccountItem and
     * prodInfo.
     */
    private void requestProdInfo() {
        final UserInfoRes userInfoRes = userSession.getUserInfo();
        if (userInfoRes != null && userInfoRes.bind_cpb_tblid > 0) {
            ProdQueryRes.prodQuery(null, this);
        }
    }

    private void loadQual() {
        UserQualInfoRes.userGetQualInfo(this);
    }

    /**
     * Checks for messages newer than the stored message time. The reply switches letterIcon.
     */
    private void loadMsgNotice() {
        final NoticeRes.NoticeReq req = new NoticeRes.NoticeReq();
        req.type = NoticeRes.MSG;
        req.from_time = userSession.getMineMsg();
        NoticeRes.requestNotice(req, this);
    }

    private void loadCustomerService() {
        CustomerServiceRes.getMyCustomerService(this);
    }

    private void loadQualStatus() {
        showLoading(RequestType.USER_GET_QUAL_INFO);
        UserQualInfoRes.userGetQualInfo(this);
    }

    private void loadCoupon() {
        CheckVoucherRes.checkVoucher(this);
    }

    /**
     * Uses cached user info when present. Otherwise it requests the info; the USER_INFO reply
     * caches it and calls this again, which then takes the cached branch.
     */
    private void refreshUserInfo() {
        final UserInfoRes userInfoRes = userSession.getUserInfo();
        if (userInfoRes != null) {
            nicknameText.setText(userInfoRes.nick_name);
            AppUtils.loadImage(headImage, userInfoRes.pic, R.drawable.item_head60);
        } else {
            final UserInfoRes.UserInfoReq req = new UserInfoRes.UserInfoReq();
            req.uid = userSession.getUid();
            UserInfoRes.requestUserInfo(req, this);
        }
    }

    /**
     * Both callbacks do nothing, so any effect comes from onItemAction itself.
     */
    private void requireLogin() {
        onItemAction(new ResultCallback() {
            @Override
            public void onConfirmed() {
            }

            @Override
            public void onDeclined() {

            }

            @Override
            public boolean isStrategy() {
                return false;
            }
        });
    }

    @Override
    public int resolveError(RequestType type, int errorCode, String errMsg, int requestCode) {
        // A failed coupon check hides the entry, the same as a non-"Y" result.
        if (RequestType.CHECK_VOUCHER == type) {
            couponView.setVisibility(View.GONE);
        }
        return super.resolveError(type, errorCode, errMsg, requestCode);
    }

    @Override
    public void onItemBarClick(CItemBar itemBar) {
        final Intent intent;
        switch (itemBar.getId()) {
            case R.id.user_customer_service_online:
                // 在线客服
                if (customerService != null && customerService.url != null) {
                    intent = new Intent(this, WebActivity.class);
                    intent.putExtra("com.renvevan.stock.extra.TITLE", getString(R.string.user_customer_service_online));
                    intent.putExtra("com.renvevan.stock.extra.URL", customerService.url);
                    startActivity(intent);
                }
                break;
            case R.id.user_common_question:
                // 常见问题解答
                requireLogin();
                ResUtil.trackEvent(this, "common_question");
                break;
            case R.id.user_new_comer_guide:
                // 新手引导
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("com.renvevan.stock.extra.TITLE", getString(R.string.user_new_comer_guide));
                intent.putExtra("com.renvevan.stock.extra.URL", RequestType.NEWCOMER_GUIDE.getUrl());
                startActivity(intent);
                ResUtil.trackEvent(this, "newer_guide");
                break;
            case R.id.user_cpb_account:
                // CPB账户
                if (userSession.getUserInfo() != null) {
                    intent = new Intent(this, UserCpbAccountActivity.class);
                    intent.putExtra("com.renvevan.stock.extra.PROD", prodInfo);
                    startActivity(intent);
                }
                break;
            case R.id.user_strategy:
                startActivity(new Intent(this, UserStrategyActivity.class));
                break;
            case R.id.user_dissentrecord_compensate:
                startActivity(new Intent(this, DissentRecordCompensateActivity.class));
                break;
            case R.id.user_service:
                startActivity(new Intent(this, UserServiceActivity.class));
                break;
            case R.id.user_share:
                // 分享好友
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("com.renvevan.stock.extra.TITLE", getString(R.string.user_share));
                intent.putExtra("com.renvevan.stock.extra.URL", RequestType.USER_SHARE.getUrl());
                startActivity(intent);
                break;
            case R.id.user_coupon:
                // 我的优惠券
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("com.renvevan.stock.extra.TITLE", getString(R.string.user_coupon));
                intent.putExtra("com.renvevan.stock.extra.URL", RequestType.USER_COUPON.getUrl());
                startActivity(intent);
                break;

        }
    }

    @Override
    public void onProtocolSuccess(RequestType type, BaseRes res, int requestCode) {
        super.onProtocolSuccess(type, res, requestCode);
        if (RequestType.QUOTA_GET == type) {
            // 查股票额度
            final QuotaGetRes quotaGetRes = (QuotaGetRes) res;
            if (quotaGetRes.res_data != null) {
                if (requestCode == 1 && quotaGetRes.res_data.stock!= null) {
                    // Quota is divided by 10000 before two-decimal formatting, so 123456 becomes
                    // 12.3456 first.
                    t1AmountText.setText(getString(R.string.ten_thousand, NumberFormatter.formatTwoDecimals(quotaGetRes.res_data.stock.quota/10000.d)));
                } else if (requestCode == 5 && quotaGetRes.res_data.stock_5 != null) {
                    t5AmountText.setText(getString(R.string.ten_thousand, NumberFormatter.formatTwoDecimals(quotaGetRes.res_data.stock_5.quota/10000.d)));
                }
            }
        } else if (RequestType.PROD_QUERY == type) {
            prodInfo = (ProdQueryRes) res;
            final String balance = NumberFormatter.formatWithCurrency(NumberFormatter.formatGrouped(prodInfo.available));
            cpbAccountItem.setContent(balance);
        } else if (RequestType.CHECK_VOUCHER == type) {
            // 查询优惠券
            final CheckVoucherRes checkVoucherRes = (CheckVoucherRes) res;
            // Only the exact string "Y" shows the coupon entry; a null result hides it.
            if ("Y".equals(checkVoucherRes.result)) {
                couponView.setVisibility(View.VISIBLE);
            } else {
                couponView.setVisibility(View.GONE);
            }
        } else if (RequestType.USER_GET_QUAL_INFO == type) {
            qualInfo = (UserQualInfoRes) res;
            cLevelText.setText(qualInfo.c_name);
            mLevelText.setText(qualInfo.m_name);
            // A state of -1 hides the row, and 0 or 3 shows the icon. onClick acts on the same
            // states: 0 opens the quota screen and 3 loads the failure info.
            if (qualInfo.c_state == -1) {
                cLevelView.setVisibility(View.GONE);
            } else {
                cLevelView.setVisibility(View.VISIBLE);
                if (qualInfo.c_state == 0 || qualInfo.c_state == 3) {
                    cLevelIcon.setVisibility(View.VISIBLE);
                } else {
                    cLevelIcon.setVisibility(View.GONE);
                }
            }
            if (qualInfo.m_state == -1) {
                mLevelView.setVisibility(View.GONE);
            } else {
                mLevelView.setVisibility(View.VISIBLE);
                if (qualInfo.m_state == 0 || qualInfo.m_state == 3) {
                    mLevelIcon.setVisibility(View.VISIBLE);
                } else {
                    mLevelIcon.setVisibility(View.GONE);
                }
            }
        } else if (RequestType.USER_GET_QUAL_FAIL_INFO == type) {
            final UserQualFailInfoRes failInfoRes = (UserQualFailInfoRes) res;
            new DialogHelper.Builder(UserMineActivity.this).
                    setTitleAndMessage(failInfoRes.title, failInfoRes.content).
                    setNegativeButton(R.string.user_auth_level_btn_ignore, null).
                    setPositiveButton(R.string.user_auth_level_btn_again, new DialogHelper.ButtonListener() {
                        @Override
                        public void onClick(int which) {
                            // requestCode here is the type passed to loadQualFailInfo, so it is 1
                            // or 2.
                            openQuotaTemp(requestCode);
                        }
                    }).create().show();
        } else if (RequestType.MSG_NEED_NOTICE == type) {
            msgNotice = (NoticeRes)res;
            // A null records map leaves the icon unchanged.
            if (msgNotice.records != null) {
                if (msgNotice.records.get(NoticeRes.MSG) > 0) {
                    letterIcon.setImageResource(R.drawable.nav_letter_new);
                } else {
                    letterIcon.setImageResource(R.drawable.nav_letter);
                }
            }
        } else if (RequestType.GET_TIME == type) {
            final TimeRes timeRes = (TimeRes) res;
            // Codes 1 and 2 come from the fetchTime calls in onResume and onClick.
            if (requestCode == 1) {
                userSession.setProductMsg(timeRes.time);
            } else if (requestCode == 2) {
                // The message time is stored before the letter screen opens.
                userSession.setMineMsg(timeRes.time);
                final Intent intent = new Intent(this, UserLetterActivity.class);
                startActivity(intent);
            }
        } else if (RequestType.USER_INFO == type) {
            final UserInfoRes userInfoRes = (UserInfoRes) res;
            userSession.setUserInfo(userInfoRes);
            refreshUserInfo();
        } else if (RequestType.GET_MY_CUSTOMER_SERVICE == type) {
            customerService = (CustomerServiceRes) res;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_back:
                onBackPressed();
                break;
            case R.id.tv_user_click_login:
                requireLogin();
                break;
            case R.id.view_user_auth_c_level:
                // Acts only once a USER_GET_QUAL_INFO reply has set qualInfo.
                if (qualInfo == null) {
                    break;
                } else if (qualInfo.c_state == 0) {
                    openQuotaTemp(1);
                } else if (qualInfo.c_state == 3) {
                    loadQualFailInfo(1);
                }
                break;
            case R.id.view_user_auth_m_level:
                if (qualInfo == null) {
                    break;
                } else if (qualInfo.m_state == 0) {
                    openQuotaTemp(2);
                } else if (qualInfo.m_state == 3) {
                    loadQualFailInfo(2);
                }
                break;
            case R.id.iv_user_letter:
                fetchTime(2);
                break;
            case R.id.tv_user_setting:
                startActivity(new Intent(this, UserSettingsActivity.class));
                break;
            case R.id.view_t1_amount: {
                final Intent intent = new Intent(this, UserProdActivity.class);
                intent.putExtra("com.renvevan.stock.extra.TYPE", "stock");
                startActivity(intent);
                break;
            }
            case R.id.view_t5_amount: {
                final Intent intent = new Intent(this, UserProdActivity.class);
                intent.putExtra("com.renvevan.stock.extra.TYPE", "stock_5");
                startActivity(intent);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResUtil.trackEvent(this, "My_Index");
        setContentView(R.layout.activity_user_mine);
        // May be null, in which case requestQuotas sends no quota queries.
        selectedProduct = App.getInstance().getSelectedRecord();

        findViewById(R.id.view_back).setOnClickListener(this);
        loginText = (TextView) findViewById(R.id.tv_user_click_login);
        loginText.setOnClickListener(this);
        unloginItem = findViewById(R.id.view_unlogin_item);

        CItemBar itemBar = (CItemBar) findViewById(R.id.user_new_comer_guide);
        itemBar.setOnItemBarClickListener(this);

        itemBar = (CItemBar) findViewById(R.id.user_common_question);
        itemBar.setOnItemBarClickListener(this);

        itemBar = (CItemBar) findViewById(R.id.user_customer_service_online);
        itemBar.setOnItemBarClickListener(this);

        userInfoView = findViewById(R.id.view_user_info);
        headImage = (ImageView) findViewById(R.id.iv_user_head);
        nicknameText = (TextView) findViewById(R.id.tv_nickname);

        cLevelView = findViewById(R.id.view_user_auth_c_level);
        cLevelText = (TextView) findViewById(R.id.tv_user_auth_c_level);
        cLevelIcon = (ImageView) findViewById(R.id.iv_user_auth_c_level);
        cLevelView.setOnClickListener(this);

        mLevelView = findViewById(R.id.view_user_auth_m_level);
        mLevelText = (TextView) findViewById(R.id.tv_user_auth_m_level);
        mLevelIcon = (ImageView) findViewById(R.id.iv_user_auth_m_level);
        mLevelView.setOnClickListener(this);

        settingView = findViewById(R.id.view_user_setting);
        letterIcon = (ImageView) findViewById(R.id.iv_user_letter);
        letterIcon.setOnClickListener(this);
        findViewById(R.id.tv_user_setting).setOnClickListener(this);

        loginItem = findViewById(R.id.view_login_item);
        findViewById(R.id.view_t1_amount).setOnClickListener(this);
        findViewById(R.id.view_t5_amount).setOnClickListener(this);

        t1AmountText = (TextView) findViewById(R.id.tv_t1_amount);
        t5AmountText = (TextView) findViewById(R.id.tv_t5_amount);

        cpbAccountItem = (CItemBar) findViewById(R.id.user_cpb_account);
        cpbAccountItem.setOnItemBarClickListener(this);

        itemBar = (CItemBar) findViewById(R.id.user_strategy);
        itemBar.setOnItemBarClickListener(this);

        itemBar = (CItemBar) findViewById(R.id.user_dissentrecord_compensate);
        itemBar.setOnItemBarClickListener(this);

        itemBar = (CItemBar) findViewById(R.id.user_service);
        itemBar.setOnItemBarClickListener(this);

        itemBar = (CItemBar) findViewById(R.id.user_share);
        itemBar.setOnItemBarClickListener(this);

        itemBar = (CItemBar) findViewById(R.id.user_coupon);
        itemBar.setOnItemBarClickListener(this);
        couponView = findViewById(R.id.view_user_coupon);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Visibility is recomputed on every resume so that a login or logout elsewhere is
        // reflected.
        boolean isLogined = userSession.isLoggedIn();
        loginText.setVisibility(isLogined ? View.GONE : View.VISIBLE);
        unloginItem.setVisibility(isLogined ? View.GONE : View.VISIBLE);
        userInfoView.setVisibility(isLogined ? View.VISIBLE : View.GONE);
        settingView.setVisibility(isLogined ? View.VISIBLE : View.GONE);
        loginItem.setVisibility(isLogined ? View.VISIBLE : View.GONE);
        if (isLogined) {
            // The stock time is only fetched once per activity instance
            if (!hasFetchedTime) {
                fetchTime(1);
                hasFetchedTime = true;
            }
            loadUserData();
            refreshUserInfo();
        } else {
            // While logged out, only customer service info is loaded.
            loadCustomerService();
        }
    }
}
