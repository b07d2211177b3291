/*
 * Confirms and submits a buy order for one stock under one chosen scheme. onCreate reads the
 * product, stock, scheme, handicap, share amount and profit ratio from the intent. onResume
 * derives the fee and earnest from the amount and handicap.price_max. The next-step button runs a
 * pre-buy check, and its reason code picks between submitting directly, a dialog, agreement
 * signing and renaming. submitOrder builds the order and sets ordering, which blocks back
 * navigation until the buy response or error arrives. Four error codes drop the cached scheme and
 * return to StrategyHqActivity.
 */
package com.renvevan.stock.activity.strategy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvevan.stock.R;
import com.renvevan.stock.activity.SetNickNameActivity;
import com.renvevan.stock.activity.SignAgreementActivity;
import com.renvevan.stock.activity.SuperActivity;
import com.renvevan.stock.activity.WebActivity;
import com.renvevan.stock.mode.BaseRes;
import com.renvevan.stock.ui.AgreementSignContainer;
import com.renvevan.stock.ui.HqInfoView;

import java.util.List;

import unnamed.BuyOrderRes;
import unnamed.ConfirmRiskRes;
import unnamed.Handicap;
import unnamed.ProductListRes;
import unnamed.PreBuyCheckRes;
import unnamed.ProductScheme;
import unnamed.ProductSchemeDetail;
import unnamed.UnsignedRes;
import unnamed.Stock;
import unnamed.RequestType;
import unnamed.NumberFormatter;
import unnamed.ResUtil;
import unnamed.UrlFactory;
import unnamed.DialogHelper;
import unnamed.ErrorCode;

public class StrategyPayActivity extends SuperActivity implements
        View.OnClickListener {

    private HqInfoView hq_info_view;

    private TextView tv_pay;

    private TextView tv_freeze;

    private Button btn_next_step;

    private TextView tv_cpb;

    private TextView tv_tip;

    private ProductListRes.ProductItem product;

    private ProductScheme.Scheme scheme;

    private ProductSchemeDetail.SchemeDetail schemeDetail;

    private Stock stock;

    private Handicap handicap;

    /**
     * Share count from the intent, 0 when the extra is missing. The order's hand count is this
     * divided by 100.
     */
    private int amount;

    /**
     * Profit-ratio text; submitOrder drops its last character before parsing the number.
     */
    private String profitRatio;

    private String zsValue;

    private float fund;

    /**
     * Total fee for display: rounded-up thousands times the scheme's feeshow rate.
     */
    private float fee;

    /**
     * Frozen earnest: rounded-up thousands times the scheme's earnest rate; it is sent with the
     * order.
     */
    private float earnest;

    /**
     * Submits the order without recording anything in userSession; it serves as the check dialog's
     * second button.
     */
    private DialogHelper.ButtonListener buyListener = new DialogHelper.ButtonListener() {

        @Override
        public void onClick(int which) {
            submitOrder();
        }
    };

    /**
     * Last order built; it is passed to the feedback screen after a successful buy.
     */
    private BuyOrderRes.BuyOrderReq order;

    /**
     * True from submitOrder until the buy order succeeds or fails. While set, both the back key
     * and the title-bar back button are ignored.
     */
    private boolean ordering;

    private void openSignAgreement(UnsignedRes.UnsignedItem item) {
        Intent intent = new Intent(this, SignAgreementActivity.class);
        intent.putExtra("com.renvevan.stock.extra.UNSIGN_AGREEMENT", item);
        intent.putExtra("com.renvevan.stock.extra.TYPE", 0);
        startActivity(intent);
    }

    /**
     * Two steps before dialing: the contact dialog's button opens a call confirmation, and only
     * that confirmation dials checkRes.tel.
     */
    private void showContactDialog(final PreBuyCheckRes checkRes) {
        ResUtil.showContactDialog(this, checkRes, null,
                new DialogHelper.ButtonListener() {

                    @Override
                    public void onClick(int which) {
                        ResUtil.showCallConfirm(StrategyPayActivity.this,
                                checkRes.tel, null, new DialogHelper.ButtonListener() {

                                    @Override
                                    public void onClick(int which) {
                                        ResUtil.dial(
                                                StrategyPayActivity.this,
                                                checkRes.tel);
                                    }
                                });
                    }
                });
    }

    /**
     * The first button records the auth notice in userSession, but only for reason 6. The second
     * shows the risk tip with the given tip value and closes this screen; reason 1 passes 2 and
     * reason 6 passes 1.
     */
    private void showReasonDialog(final PreBuyCheckRes checkRes,
                                  final int tip) {
        ResUtil.showReasonDialog(this, checkRes,
                new DialogHelper.ButtonListener() {

                    @Override
                    public void onClick(int which) {
                        if (checkRes.reason == 6) {
                            userSession.markAuthInform();
                        }
                    }
                }, new DialogHelper.ButtonListener() {

                    @Override
                    public void onClick(int which) {
                        ResUtil.showRiskTip(StrategyPayActivity.this,
                                tip);
                        finish();
                    }
                });
    }

    /**
     * All unsigned agreements go into one container. The dialog closes once the container reports
     * them signed, and the order is not submitted from here.
     */
    private void showAgreementDialog(List<UnsignedRes.UnsignedItem> items) {
        final DialogHelper.Builder builder = new DialogHelper.Builder(this);

        AgreementSignContainer view = new AgreementSignContainer(this);
        for (UnsignedRes.UnsignedItem item : items) {
            view.addAgreement(item);
        }
        final DialogHelper dialog = builder.setView(view).create();
        view.setOnAgreementSignedListener(new AgreementSignContainer.OnAgreementSignedListener() {

            @Override
            public void onAgreementSigned() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void initViews() {
        hq_info_view = (HqInfoView) findViewById(R.id.hq_info_view);
        tv_pay = (TextView) findViewById(R.id.tv_pay);
        tv_freeze = (TextView) findViewById(R.id.tv_freeze);
        btn_next_step = (Button) findViewById(R.id.btn_next_step);
        btn_next_step.setOnClickListener(this);
        tv_cpb = (TextView) findViewById(R.id.tv_cpb);
        tv_tip = (TextView) findViewById(R.id.tv_tip);

        // Colours fixed character ranges, 0 to 3 and 8 to 11, so the indices depend on the current
        // wording of these string resources.
        tv_cpb.setText(ResUtil.highlightText(
                getString(R.string.strategy_pay_content2), 0, 3,
                ResUtil.getColor(R.color.color_ff7e00)));
        tv_tip.setText(ResUtil.highlightText(
                getString(R.string.strategy_pay_tip), 8, 11,
                ResUtil.getColor(R.color.color_ff7e00)));
    }

    /**
     * The confirm button sends a risk confirmation carrying the check's msg_id; it does not submit
     * the order itself.
     */
    private void showMessageDialog(final PreBuyCheckRes checkRes) {
        ResUtil.showMessageDialog(this, checkRes, null,
                new DialogHelper.ButtonListener() {

                    @Override
                    public void onClick(int which) {
                        ConfirmRiskRes.ConfirmRiskReq confirmReq = new ConfirmRiskRes.ConfirmRiskReq();
                        confirmReq.msg_id = checkRes.msg_id;
                        ConfirmRiskRes.confirmRisk(confirmReq, StrategyPayActivity.this);
                    }
                });
    }

    private void openFeedback(String productId) {
        Intent intent = new Intent();
        intent.setClass(this, StrategyFeedbackActivity.class);
        intent.putExtra("com.renvevan.stock.extra.ORDER_ID", productId);
        intent.putExtra("com.renvevan.stock.extra.FEEDBACK_TYPE", 1);
        intent.putExtra("com.renvevan.stock.extra.TYPE", product.p_type);
        intent.putExtra("com.renvevan.stock.extra.PARAMS", order);
        intent.putExtra("com.renvevan.stock.extra.PRODUCT", product);
        intent.putExtra("com.renvevan.stock.extra.STOCK", stock);
        startActivity(intent);
    }

    /**
     * Rebuilds the scheme detail from the chosen scheme, replacing the one from the intent.
     * Example: amount 1500 at price_max 12.34 gives 18510, which divides to 18.51 and rounds up to
     * 19 thousands. The fee is then 19 × feeshow and the earnest 19 × earnest. A null handicap or
     * scheme throws here.
     */
    private void showFees() {
        schemeDetail = new ProductSchemeDetail.SchemeDetail();
        schemeDetail.scheme_num = scheme.scheme_num;
        schemeDetail.fee = scheme.fee;
        schemeDetail.trade_fee = scheme.trade_fee;
        schemeDetail.feeshow = scheme.feeshow;
        schemeDetail.invert_fee = scheme.invert_fee;

        int thousands = (int) Math.ceil((amount * handicap.price_max) / 1000.0F);
        fee = thousands * schemeDetail.feeshow;
        tv_pay.setText(NumberFormatter.formatTwoDecimals(fee)
                + ResUtil.getString(R.string.stock_unit_price));

        earnest = thousands * scheme.earnest;
        tv_freeze.setText(NumberFormatter.formatTwoDecimals(earnest)
                + ResUtil.getString(R.string.stock_unit_price));
    }

    /**
     * The first button records that auth was shown and then submits. The second submits through
     * buyListener without recording it.
     */
    private void showCheckDialog(final PreBuyCheckRes checkRes) {
        ResUtil.showCheckDialog(this, checkRes,
                new DialogHelper.ButtonListener() {

                    @Override
                    public void onClick(int which) {
                        userSession.markShowAuth();
                        submitOrder();
                    }
                }, buyListener);
    }

    private void checkPreBuy() {
        showLoading(RequestType.PRODUCT_PRE_BUY_CHECK);

        PreBuyCheckRes.PreBuyCheckReq req = new PreBuyCheckRes.PreBuyCheckReq();
        req.p_type = product.p_type;
        PreBuyCheckRes.productPreBuyCheck(req, this);
    }

    /**
     * Nothing is sent unless product and scheme are set. Stock, handicap and profitRatio are used
     * without null checks.
     */
    private void submitOrder() {
        if (product != null && scheme != null) {
            order = new BuyOrderRes.BuyOrderReq();

            order.p_type = product.p_type;
            order.stock_code = stock.getCode();
            order.stock_name = stock.getName();
            order.scheme_num = scheme.scheme_num;
            order.integral = 0;
            // The price is filled only when the info view already holds a quote; otherwise the
            // field keeps its default.
            if (hq_info_view.getHqInfo() != null) {
                order.price = NumberFormatter.formatWithUnit(hq_info_view.getHqInfo().New, product);
            }
            order.buy_way = 0;
            // round the buying fund up to a multiple of 100
            float buyFund = amount * handicap.price_max;
            // Example: 18510.0 floors to 18500 and is above it, so the fund becomes 18600; exactly
            // 18500 stays 18500.
            int flooredFund = (int) (buyFund / 100) * 100;
            order.stock_fund = flooredFund + (buyFund > flooredFund ? 100 : 0);
            // Integer division drops odd shares: 1550 becomes 15.
            order.hand = amount / 100;
            order.earnest = earnest;
            // This sends the per-thousand rate, not the total fee computed in showFees.
            order.fee = scheme.feeshow;
            // For example, 8 followed by one trailing character parses to 8 and becomes 0.08.
            order.profit_point = Float.parseFloat(profitRatio.substring(0,
                    profitRatio.length() - 1)) / 100;
            // Sub_type 0 maps to 1 and sub_type 5 to 5; any other value leaves the order's
            // default.
            if (scheme.sub_type == 0) {
                order.sub_type = 1;
            } else if (scheme.sub_type == 5) {
                order.sub_type = 5;
            }
            showLoading(RequestType.PRODUCT_BUY_ORDER);
            ordering = true;
            BuyOrderRes.productBuyOrder(order, StrategyPayActivity.this);
        }
    }

    /**
     * The loading indicator is shown after the request is sent; the PROTOCOL_UNSIGNED branch of
     * onProtocolSuccess handles the result.
     */
    private void requestProtocol() {
        UnsignedRes.UnsignedReq req = new UnsignedRes.UnsignedReq();
        req.prd_type = 0;
        req.user_type = 1;
        UnsignedRes.requestUnsigned(req, this);
        showLoading(RequestType.PROTOCOL_UNSIGNED);
    }

    /**
     * The GET_HANDICAP branch of onProtocolSuccess stores the new handicap and redraws the fees.
     */
    private void requestHandicap() {
        Handicap.requestHandicap(stock.getCode(), this);
    }

    private void openResetNickName() {
        Intent intent = new Intent(this, SetNickNameActivity.class);
        intent.putExtra("com.renvevan.stock.extra.RESET_NICK_NAME", true);
        startActivity(intent);
    }

    /**
     * Give up just closes the dialog. Recharge opens the recharge web page with type 1.
     */
    private void showNotEnoughDialog() {
        new DialogHelper.Builder(this)
                .setMessage(R.string.cooperation_cpb_not_enough)
                .setNegativeButton(
                        R.string.cooperation_cpb_not_enough_give_up, null)
                .setPositiveButton(
                        R.string.cooperation_cpb_not_enough_recharge,
                        new DialogHelper.ButtonListener() {

                            @Override
                            public void onClick(int which) {
                                openWebPage(
                                        getString(R.string.user_prod_recharge_title),
                                        UrlFactory
                                                .newBuilder(RequestType.PROD_URL)
                                                .appendParam("type", 1L)
                                                .build(), true);
                            }
                        }).create().show();
    }

    @Override
    public int resolveError(RequestType requestType, int errorCode, String msg, int requestCode) {
        int result = 0;
        // These four codes apply to any request type. The cached scheme for the product type is
        // cleared, and StrategyHqActivity is brought back with clear-top; its onResume then finds
        // no cache and fetches the schemes again. Returns 1.
        if (errorCode == 30007 || errorCode == 30015
                || errorCode == 30037 || errorCode == 30034) {
            appStore.setScheme(null, product.p_type);
            Intent intent = new Intent(StrategyPayActivity.this,
                    StrategyHqActivity.class);
            intent.putExtra("com.renvevan.stock.extra.PRODUCT", product);
            intent.putExtra("com.renvevan.stock.extra.STOCK", stock);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();

            result = 1;

            return result;
        } else if (requestType == RequestType.PRODUCT_BUY_ORDER) {
            // Any buy-order error ends the ordering state, so back navigation works again.
            ordering = false;

            // The server message is shown as is, and confirming refreshes the handicap so the fees
            // and later orders use the new price_max. Both this case and the charge case return 0
            // without calling the superclass.
            if (errorCode == 30303) {
                new DialogHelper.Builder(this).setMessage(msg)
                        .setNegativeButton(R.string.btn_confirm, new DialogHelper.ButtonListener() {

                            @Override
                            public void onClick(int which) {
                                requestHandicap();
                            }
                        }).create().show();

                return result;
            } else if (errorCode == ErrorCode.CHARGE_NOT_ENOUGH.getValue()) {
                showNotEnoughDialog();

                return result;
            }
        }

        result = super.resolveError(requestType, errorCode, msg, requestCode);

        return result;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();

        getTitleBar().setTitle(R.string.strategy_pay_title);
        getTitleBar().showBackButton();
    }

    /**
     * FINISH_DIRECT is always sent as true; needLogin is not put into the intent.
     */
    public void openWebPage(String title, String url, boolean needLogin) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("com.renvevan.stock.extra.TITLE", title);
        intent.putExtra("com.renvevan.stock.extra.URL", url);
        intent.putExtra("com.renvevan.stock.extra.FINISH_DIRECT", true);
        startActivity(intent);
    }

    @Override
    public void onProtocolSuccess(RequestType requestType, BaseRes response, int requestCode) {
        if (requestType == RequestType.PRODUCT_PRE_BUY_CHECK) {
            PreBuyCheckRes checkRes = (PreBuyCheckRes) response;
            // A "Y" result submits at once. Reason 1 shows the reason dialog with tip 2, and 5
            // shows the contact dialog. Reasons 2, 3 and 6 submit directly unless their
            // userSession or appStore flag asks for a dialog first. Reason 10 loads unsigned
            // agreements, 20 opens nickname reset, and any other code submits.
            if ("Y".equals(checkRes.result)) {
                submitOrder();
            } else {
                if (checkRes.reason == 1) {
                    showReasonDialog(checkRes, 2);
                } else if (checkRes.reason == 2) {
                    if (appStore.isIgnoreRiskNotice()) {
                        submitOrder();
                    } else {
                        showMessageDialog(checkRes);
                    }
                } else if (checkRes.reason == 3) {
                    if (userSession.needsShowAuth()) {
                        showCheckDialog(checkRes);
                    } else {
                        submitOrder();
                    }
                } else if (checkRes.reason == 5) {
                    showContactDialog(checkRes);
                } else if (checkRes.reason == 6) {
                    if (userSession.needsAuthInform()) {
                        showReasonDialog(checkRes, 1);
                    } else {
                        submitOrder();
                    }
                } else if (checkRes.reason == 10) {
                    requestProtocol();
                } else if (checkRes.reason == 20) {
                    openResetNickName();
                } else {
                    submitOrder();
                }
            }
        } else if (requestType == RequestType.PROTOCOL_UNSIGNED) {
            UnsignedRes res = (UnsignedRes) response;
            // An empty or null list submits the order. One item opens the sign screen; several
            // items go into a single dialog.
            if (res.res_data != null && res.res_data.size() > 0) {
                if (res.res_data.size() == 1) {
                    openSignAgreement(res.res_data.get(0));
                } else {
                    showAgreementDialog(res.res_data);
                }
            } else {
                submitOrder();
            }
        } else if (requestType == RequestType.PRODUCT_BUY_ORDER) {
            BuyOrderRes res = (BuyOrderRes) response;
            // Product ids are joined with commas and passed as the feedback screen's order id.
            String productId = ResUtil.join(",", res.p_id);
            openFeedback(productId);
            ordering = false;
        }

        // A separate check, so a handicap refreshed after a 30303 error replaces the one from the
        // intent. Later orders use the new price_max, and the fee and earnest are shown anew.
        if (requestType == RequestType.GET_HANDICAP) {
            handicap = (Handicap) response;
            showFees();
        }
    }

    @Override
    public void onBackPressed() {
        if (!ordering) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next_step:
                checkPreBuy();
                break;
        }
    }

    /**
     * Missing extras leave null objects, or 0 for the amount and fund; a 0 amount gives a 0 fee
     * and earnest.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_strategy_pay);

        product = (ProductListRes.ProductItem) getIntent()
                .getSerializableExtra("com.renvevan.stock.extra.PRODUCT");
        stock = (Stock) getIntent().getSerializableExtra("com.renvevan.stock.extra.STOCK");
        scheme = (ProductScheme.Scheme) getIntent().getSerializableExtra("com.renvevan.stock.extra.SCHEME_ITEM");
        schemeDetail = (ProductSchemeDetail.SchemeDetail) getIntent().getSerializableExtra(
                "com.renvevan.stock.extra.SCHEME_DETAIL");
        handicap = (Handicap) getIntent().getSerializableExtra(
                "com.renvevan.stock.extra.HANDICAP");
        amount = getIntent().getIntExtra("com.renvevan.stock.extra.AMOUNT", 0);
        profitRatio = getIntent().getStringExtra("com.renvevan.stock.extra.ZY");
        zsValue = getIntent().getStringExtra("com.renvevan.stock.extra.ZS");
        fund = getIntent().getFloatExtra("com.renvevan.stock.extra.FUND", 0);

        initViews();
    }

    @Override
    public void onLeftClick(View view) {
        if (!ordering) {
            super.onLeftClick(view);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        hq_info_view.stopTimer();
    }

    /**
     * The fees are recomputed on every resume. The scheme's sub_type sets the info view type only
     * when a stock is present.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (stock != null) {
            hq_info_view.setType(scheme.sub_type);
            hq_info_view.setStock(stock);
        }

        hq_info_view.startTimer();

        showFees();
    }
}
