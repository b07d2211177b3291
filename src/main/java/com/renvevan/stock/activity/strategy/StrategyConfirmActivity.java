/*
 * Shows the purchase check page for a stock strategy order and drives that order from confirmation
 * to submission. onCreate reads the product, stock, scheme, hold time, amount, stop levels and
 * fund from the Intent. initLayout renders the summary and fees and computes the earnest that
 * later requests reuse. Tapping submit runs a pre-buy check; onProtocolSuccess either submits the
 * order or routes through dialogs, protocol signing or nickname setup, some of which lead back to
 * submitBuyOrder. buyInFlight covers the order request and blocks back navigation until a success
 * or a buy-order error clears it, and four server error codes send the user back to
 * StrategyHqActivity.
 */
package com.renvevan.stock.activity.strategy;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

import unnamed.ArticleDialog;
import unnamed.ArticleContentRes;
import unnamed.ArticleContentRes.ArticleContentReq;
import unnamed.ArticleListRes;
import unnamed.ArticleListRes.ArticleListItem;
import unnamed.ArticleListRes.ArticleListReq;
import unnamed.BuyOrderRes;
import unnamed.BuyOrderRes.BuyOrderReq;
import unnamed.ConfirmRiskRes;
import unnamed.ConfirmRiskRes.ConfirmRiskReq;
import unnamed.DialogHelper;
import unnamed.ErrorCode;
import unnamed.Handicap;
import unnamed.NumberFormatter;
import unnamed.PreBuyCheckRes;
import unnamed.PreBuyCheckRes.PreBuyCheckReq;
import unnamed.ProductListRes.ProductItem;
import unnamed.ProductScheme.Scheme;
import unnamed.ProductSchemeDetail.SchemeDetail;
import unnamed.RequestType;
import unnamed.ResUtil;
import unnamed.Stock;
import unnamed.TipsInfoRes;
import unnamed.TipsInfoRes.TipsInfoReq;
import unnamed.UnsignedRes;
import unnamed.UnsignedRes.UnsignedItem;
import unnamed.UnsignedRes.UnsignedReq;
import unnamed.UrlFactory;

/**
 * 购买核对页面
 */
public class StrategyConfirmActivity extends SuperActivity implements View.OnClickListener{
    /**
     * Summary labels written only by showOrderSummary from the Intent values; amountView's text is
     * read back later by loadArticleContent.
     */
    private TextView holdTypeView;
    private TextView stockNameView;
    private TextView fundView;
    private TextView amountView;
    private TextView stopProfitView;
    private TextView stopLossView;
    private TextView profitView;//您将拥有的收益
    private TextView lossView;//您将遭受的亏损

    /**
     * Fee and frozen-amount labels written by showFees; the info views beside them fetch server
     * tips of type 1 and 2 when tapped.
     */
    private TextView chargeView;
    private TextView freezeView;

    private TextView chargeInfoView;
    private TextView freezeInfoView;

    /**
     * Shows the title of the first article in the list; tapping it loads that article's content
     * filled in with this order's values.
     */
    private TextView articleTitleView;

    /**
     * Gates the submit button: showOrderSummary presets it from the stored agreement list, and
     * later changes enable or disable submit only while the checkbox is on screen.
     */
    private CheckBox articleCheckBox;
    private Button submitButton;
    private View articleLayout;

    /**
     * Quote view polled by a timer between onResume and onPause; its latest price becomes the
     * order price.
     */
    private HqInfoView hqInfoView;

    private Stock stock;

    /**
     * stopProfit must end with exactly one trailing character, such as a percent sign, because
     * submitBuyOrder strips the last character before parsing; "20%" is sent as 0.2.
     */
    private String stopProfit;//止盈
    private String stopLoss;//止损
    private String uid;
    private String holdTime;//持有时间
    /**
     * Set just before the order request is sent. It is cleared when the order succeeds or when
     * resolveError handles a buy-order error outside the four return-to-quote codes. While it is
     * true, back and the title bar's left button do nothing.
     */
    private boolean buyInFlight;//是否已经提交购买请求
    /**
     * Share count; submitBuyOrder sends it as hands using integer division by 100, so 1550 shares
     * go out as 15.
     */
    private Integer amount;//股数
    /**
     * Replaced in showFees by a new object copied from schemeItem, so the value from the Intent is
     * not read after initLayout.
     */
    private SchemeDetail schemeDetail;//方案详情
    private Scheme schemeItem;//方案item

    /**
     * Null until the article list returns at least one item; tapping the title reads its id.
     */
    private ArticleListItem article;//协议item

    /**
     * Built by submitBuyOrder and passed on to the feedback page after a successful order.
     */
    private BuyOrderReq orderParams;//下单参数
    private ProductItem product;//产品
    private Handicap handicap;//盘口信息
    /**
     * Fund in units of ten thousand: it is shown with the ten-thousand suffix and multiplied by
     * 10000 for the order, so 2.5 is sent as 25000.
     */
    private float fund;//出资金额
    /**
     * Set in showFees as fund times the scheme's earnest rate, and sent unscaled with the
     * order.
     */
    private float earnest;//保证金

    /**
     * Read from the stored agreement users in showOrderSummary; when false, tapping submit adds
     * this uid to that store so later visits start with the box checked.
     */
    private boolean agreed = false;//是否已签署协议

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strategy_confirm);
        // Every order input comes from the Intent; amount defaults to 0 and fund to 0f when
        // absent, and the string extras can be null.
        product = (ProductItem) getIntent().getSerializableExtra("com.renvevan.stock.extra.PRODUCT");
        stock = (Stock) getIntent().getSerializableExtra("com.renvevan.stock.extra.STOCK");
        schemeItem = (Scheme) getIntent().getSerializableExtra("com.renvevan.stock.extra.SCHEME_ITEM");
        schemeDetail = (SchemeDetail) getIntent().getSerializableExtra("com.renvevan.stock.extra.SCHEME_DETAIL");
        handicap = (Handicap) getIntent().getSerializableExtra("com.renvevan.stock.extra.HANDICAP");
        amount = getIntent().getIntExtra("com.renvevan.stock.extra.AMOUNT", 0);
        stopProfit = getIntent().getStringExtra("com.renvevan.stock.extra.ZY");
        stopLoss = getIntent().getStringExtra("com.renvevan.stock.extra.ZS");
        holdTime = getIntent().getStringExtra("com.renvevan.stock.extra.HOLD_TIME");
        fund = getIntent().getFloatExtra("com.renvevan.stock.extra.FUND", 0f);
        // uid is the key looked up in the stored agreement list in showOrderSummary.
        uid = userSession.getUserInfo().uid;
        // initLayout must run after all the fields above are set, because it renders them and
        // computes earnest.
        initLayout();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops quote polling while the page is hidden; onResume starts it again.
        hqInfoView.stopTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads schemeItem.sub_type, so schemeItem must be present whenever stock is.
        if(stock != null) {
            hqInfoView.setType(schemeItem.sub_type);
            hqInfoView.setStock(stock);
        }
        hqInfoView.startTimer();
        // The article list is fetched on every resume, so returning from signing or other pages
        // refreshes the agreement row.
        requestArticleList();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while an order request is pending, which keeps the page alive to receive
        // its result.
        if(!buyInFlight) {
            super.onBackPressed();
        }
    }

    @Override
    public int resolveError(RequestType type, int code, String message, int requestCode) {
        // Returns 0 when this class handled a buy-order error itself, 1 after sending the user
        // back to the quote page, and otherwise the base class result.
        int result = 0;
        // These four codes leave the confirmation page whatever the request type; every other code
        // takes this first branch.
        if(code != 30007
                && code != 30015
                && code != 30037
                && code != 30034) {
            if(type == RequestType.PRODUCT_BUY_ORDER) {
                // Any other buy-order error ends the pending state, so back navigation works
                // again.
                buyInFlight = false;
                // Code 30303 shows the server message and refetches the handicap data on confirm,
                // skipping the base handler.
                if(code == 30303) {
                    new DialogHelper.Builder(StrategyConfirmActivity.this)
                            .setMessage(message)
                            .setNegativeButton(R.string.btn_confirm, new DialogHelper.ButtonListener() {
                                @Override
                                public void onClick(int which) {
                                   requestHandicap();
                                }
                            })
                            .create().show();
                    return result;
                }
                // Insufficient balance offers the recharge page instead of the generic error
                // handling.
                if(code == ErrorCode.CHARGE_NOT_ENOUGH.getValue()) {
                    showRechargeDialog();
                    return result;
                }
            }
            result = super.resolveError(type, code, message, requestCode);
        } else {//刷新产品状态并返回下单页面
            // Clearing the cached scheme for this product type makes the quote page load schemes
            // again. CLEAR_TOP returns to an existing quote page in the task instead of stacking a
            // new one, and finish removes this page.
            appStore.setScheme(null, product.p_type);
            Intent intent = new Intent(this, StrategyHqActivity.class);
            intent.putExtra("com.renvevan.stock.extra.PRODUCT", product);
            intent.putExtra("com.renvevan.stock.extra.STOCK", stock);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            result = 1;
        }
        return result;
    }

    @Override
    public void onLeftClick(View v) {
        // Mirrors onBackPressed for the title bar's back button.
        if(!buyInFlight) {
            super.onLeftClick(v);
        }
    }

    /**
     * Order matters: showOrderSummary fills the labels and sets the agreement state, and
     * showFees computes earnest, which the article request and the order both read later.
     */
    private void initLayout() {
        hqInfoView = (HqInfoView) findViewById(R.id.hq_info_view);
        holdTypeView = (TextView) findViewById(R.id.tv_hold_type);
        stockNameView = (TextView) findViewById(R.id.tv_stock_name_s);
        fundView = (TextView) findViewById(R.id.tv_fund);
        amountView = (TextView) findViewById(R.id.tv_amount);
        stopProfitView = (TextView) findViewById(R.id.tv_stop_profit);
        stopLossView = (TextView) findViewById(R.id.tv_stop_loss);
        profitView = (TextView) findViewById(R.id.tv_profit);
        lossView = (TextView) findViewById(R.id.tv_loss);

        chargeView = (TextView) findViewById(R.id.tv_charge);
        freezeView = (TextView) findViewById(R.id.tv_freeze);

        chargeInfoView = (TextView) findViewById(R.id.tv_charge_info);
        freezeInfoView = (TextView) findViewById(R.id.tv_freeze_info);

        articleLayout = findViewById(R.id.ll_article);
        articleCheckBox = (CheckBox) findViewById(R.id.cb_article);
        articleTitleView = (TextView) findViewById(R.id.tv_article_title);

        submitButton = (Button) findViewById(R.id.btn_submit);
        // Submit starts disabled; showOrderSummary enables it when this user has agreed before.
        submitButton.setEnabled(false);
        submitButton.setText(R.string.cooperation_confirm_next);

        showOrderSummary();
        showFees();

        articleLayout.setOnClickListener(this);
        chargeInfoView.setOnClickListener(this);
        freezeInfoView.setOnClickListener(this);
        articleTitleView.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // Registered after showOrderSummary, so its initial setChecked does not pass through this
        // listener. isShown is false while the article row is gone, and in that case toggling the
        // box leaves the button as it is.
        articleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (articleCheckBox.isShown()) {
                    submitButton.setEnabled(isChecked);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_article:
                // Tapping anywhere on the row toggles the box, which then drives the submit button
                // through its listener.
                articleCheckBox.setChecked(!articleCheckBox.isChecked());
                break;
            case R.id.tv_charge_info:
                requestTipsInfo(1);
                break;
            case R.id.tv_freeze_info:
                requestTipsInfo(2);
                break;
            case R.id.btn_submit://购买
                // The pre-check result arrives in onProtocolSuccess, which decides whether the
                // order is sent.
                checkPreBuy();
                if (!agreed) {
                    appStore.addAgreementUser(uid);
                }
                break;
            case R.id.tv_article_title:
                // article is set once the list returns an item, and the title sits inside the
                // article row, which is only made visible at that point.
                loadArticleContent(article.id);
                break;
        }
    }

    private void requestTipsInfo(int type) {
        // Fetches explanatory text for the fee or freeze amount of the current scheme; the reply
        // is shown by showFeeTips.
        TipsInfoReq req = new TipsInfoReq();
        req.type = type;//类型 1-费用相关 2-冻结相关
        req.sid = schemeItem.scheme_num;//方案编号
        TipsInfoRes.productGetTipsInfo(req, this);
        showLoading(RequestType.PRODUCT_GET_TIPS_INFO);
    }

    private void loadArticleContent(int articleId) {
        // Asks the server for the agreement text filled in with this order's values; nothing is
        // requested without a scheme.
        if (schemeItem != null) {
            ArticleContentReq req = new ArticleContentReq();
            req.id = articleId;
            req.apportionment = NumberFormatter.formatIntegerPercent(schemeItem.distribution.user_profit);//分红比例
            req.fund = NumberFormatter.formatInteger(fund);
            req.stockName = stock.getName();
            req.stockCode = stock.getCode();
            // Amount is taken from the label, so it carries the share unit suffix added in
            // showOrderSummary.
            req.amount = amountView.getText().toString();
            req.holdType = holdTime;//持有期
            req.zy = stopProfit;
            req.zs = stopLoss;
            // earnest was already set by showFees during initLayout.
            req.bid_bond = NumberFormatter.formatTwoDecimals(earnest);//保证金
            req.fee = schemeItem.fee;//费率
            // Scheme sub_type 0 maps to request value 1 and 5 stays 5; any other value leaves the
            // request field at its default.
            if (schemeItem.sub_type == 0) {
                req.sub_type = 1;
            } else if (schemeItem.sub_type == 5) {
                req.sub_type = 5;
            }

            ArticleContentRes.articleContent(req, this);
            showLoading(RequestType.P_ARTICLE_CONTENT);
        }
    }

    /**
     * 发送查询允许下单状态
     */
    private void checkPreBuy() {
        // Loading is shown first; onProtocolSuccess hides it when the check returns.
        showLoading(RequestType.PRODUCT_PRE_BUY_CHECK);
        PreBuyCheckReq req = new PreBuyCheckReq();
        req.p_type = product.p_type;
        PreBuyCheckRes.productPreBuyCheck(req, this);
    }

    /**
     * 下单
     * 发送购买请求
     */
    private void submitBuyOrder() {
        // Without a product or scheme nothing is sent and buyInFlight stays false.
        if (product == null || schemeItem == null) return;

        orderParams = new BuyOrderReq();
        orderParams.p_type = product.p_type;
        orderParams.stock_code = stock.getCode();
        orderParams.stock_name = stock.getName();
        orderParams.scheme_num = schemeItem.scheme_num;//方案编号
        orderParams.integral = 0f;
        // Price is set only once the quote view has data; otherwise the field keeps its default.
        if(hqInfoView.getHqInfo() != null) {
            orderParams.price = NumberFormatter.formatWithUnit(hqInfoView.getHqInfo().New, product);
        }
        orderParams.buy_way = 0;
        orderParams.stock_fund = fund * 10000;//出资金额,以元为最底层单位
        orderParams.hand = amount / 100;//转为手
        orderParams.earnest = earnest;//保证金
        // The display fee rate feeshow is sent, the same value showFees multiplies by fund for the
        // charge label.
        orderParams.fee = schemeItem.feeshow;
        orderParams.profit_point = Float.parseFloat(stopProfit.substring(0, stopProfit.length() - 1)) / 100;//%转小数

        // Same sub_type mapping as loadArticleContent.
        if (schemeItem.sub_type == 0) {
            orderParams.sub_type = 1;
        } else if (schemeItem.sub_type == 5) {
            orderParams.sub_type = 5;
        }

        showLoading(RequestType.PRODUCT_BUY_ORDER);
        // Set before the request goes out, so back presses are already blocked while it is
        // pending.
        buyInFlight = true;
        BuyOrderRes.productBuyOrder(orderParams, this);
    }

    /**
     * 发送查询未签署协议状态
     */
    private void queryUnsignedProtocol() {
        // The reply is handled in the PROTOCOL_UNSIGNED branch of onProtocolSuccess.
        UnsignedReq req = new UnsignedReq();
        req.prd_type = 0;
        req.user_type = 1;
        UnsignedRes.requestUnsigned(req, this);
        showLoading(RequestType.PROTOCOL_UNSIGNED);
    }

    /**
     * 拉取盘口数据
     */
    private void requestHandicap() {
        // The reply replaces the handicap field in the GET_HANDICAP branch of onProtocolSuccess.
        Handicap.requestHandicap(stock.getCode(), this);
    }

    /**
     * 拉取文章列表
     */
    private void requestArticleList() {
        // Only the first item of the reply is used, as the agreement shown beside the checkbox.
        showLoading(RequestType.P_ARTICLE_LIST);
        ArticleListReq req = new ArticleListReq();
        req.p_type = product.p_type;
        req.user_type = 1;
        ArticleListRes.articleList(req, this);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setTitle(R.string.strategy_confirm_title);
        getTitleBar().showBackButton();
    }

    @Override
    public void onProtocolSuccess(RequestType type, BaseRes res, int requestCode) {
        // Loading is hidden for every reply type before dispatching.
        hideLoading(type);
        if (type == RequestType.PRODUCT_PRE_BUY_CHECK) {
            PreBuyCheckRes checkRes = (PreBuyCheckRes) res;
            // "Y" lets the order go ahead at once; any other result is routed by reason.
            if ("Y".equals(checkRes.result)) {
                submitBuyOrder();
            } else {
                //不可购买，按原因分别处理
                if (checkRes.reason == 1) {
                    // Reason 1 shows the reason dialog with risk tip 2, and neither of its buttons
                    // sends the order.
                    showReasonDialog(checkRes, 2);
                } else if (checkRes.reason == 2) {
                    // Reason 2 submits at once when the user chose to ignore risk notices;
                    // otherwise the message must be confirmed, which sends a risk acknowledgement.
                    if (appStore.isIgnoreRiskNotice()) {
                        submitBuyOrder();
                    } else {
                        confirmMessage(checkRes);
                    }
                } else if (checkRes.reason == 3) {
                    // Reason 3 shows the frozen dialog only while the session still needs it, and
                    // both of its buttons go on to submit.
                    if (userSession.needsShowAuth()) {
                        showFrozenDialog(checkRes);
                    } else {
                        submitBuyOrder();
                    }
                } else if (checkRes.reason == 5) {
                    // Reason 5 offers to phone the number given in the reply.
                    showContactDialog(checkRes);
                } else if (checkRes.reason == 6) {
                    // Reason 6 shows the reason dialog with tip 1 until the user has been informed
                    // once.
                    if (userSession.needsAuthInform()) {
                        showReasonDialog(checkRes, 1);
                    } else {
                        submitBuyOrder();
                    }
                } else if (checkRes.reason == 10) {
                    // Reason 10 checks for unsigned protocols before ordering.
                    queryUnsignedProtocol();
                } else if (checkRes.reason == 20) {//未设置昵称
                    openNickNameSetting();
                } else {
                    // Any reason not listed above is treated as allowed and the order is sent.
                    submitBuyOrder();
                }
            }
        } else if (type == RequestType.PROTOCOL_UNSIGNED) {
            UnsignedRes unsigned = (UnsignedRes) res;
            // One unsigned protocol opens the signing page; several are listed in one dialog. With
            // none left to sign, the order is submitted.
            if (unsigned.res_data != null && unsigned.res_data.size() > 0) {
                if (unsigned.res_data.size() == 1) {
                    openSignAgreement(unsigned.res_data.get(0));
                } else {
                    showAgreementSigning(unsigned.res_data);
                }
            } else {
                submitBuyOrder();
            }
        } else if (type == RequestType.PRODUCT_BUY_ORDER) {
            BuyOrderRes buyOrderRes = (BuyOrderRes) res;
            // p_id can hold several ids; they are joined with commas into one string for the
            // feedback page.
            String orderId = ResUtil.join(",", buyOrderRes.p_id);//批量
            openFeedback(orderId);
            buyInFlight = false;
        }
        // A separate chain, so these types are matched after the first chain has run.
        if (type == RequestType.GET_HANDICAP) {
            handicap = (Handicap) res;
        } else if (type == RequestType.P_ARTICLE_LIST) {
            ArticleListRes articleListRes = (ArticleListRes) res;
            if (articleListRes != null && articleListRes.list != null && articleListRes.list.size() > 0) {
                // Only the first article is shown. An empty or missing list hides the whole
                // agreement row, which also stops the checkbox listener from changing the button.
                article = articleListRes.list.get(0);
                articleLayout.setVisibility(View.VISIBLE);
                articleTitleView.setText("《" + article.name + "》");
            } else {
                articleLayout.setVisibility(View.GONE);
            }
        } else if (type == RequestType.P_ARTICLE_CONTENT) {
            ArticleContentRes contentRes = (ArticleContentRes) res;
            if (contentRes != null && contentRes.content != null) {
                showArticleContent(contentRes);
            }
        } else if (type == RequestType.PRODUCT_GET_TIPS_INFO) {
            TipsInfoRes tipInfo = (TipsInfoRes) res;
            // Tip content is HTML rendered by showFeeTips; null or empty content shows nothing.
            if (tipInfo != null && !TextUtils.isEmpty(tipInfo.content)) {
                showFeeTips(tipInfo.content);
            }
        }
    }

    public void openWebPage(String title, String url, boolean isPostMethod) {
        // Opens a WebActivity with the FINISH_DIRECT flag set to true.
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("com.renvevan.stock.extra.TITLE", title);
        intent.putExtra("com.renvevan.stock.extra.URL", url);
        intent.putExtra("com.renvevan.stock.extra.FINISH_DIRECT", true);
        startActivity(intent);
    }

    private void showFeeTips(String content) {
        new DialogHelper.Builder(this)
                .setMessage(Html.fromHtml(content))
                .setNegativeButton(R.string.strategy_confirm_freeze_info_ok, null)
                .create().show();
    }

    private void showFrozenDialog(PreBuyCheckRes checkRes) {
        // After the user continues, the session is marked so reason 3 will not show this dialog
        // again, and the order is sent.
        ResUtil.showCheckDialog(StrategyConfirmActivity.this, checkRes, new DialogHelper.ButtonListener() {
            @Override
            public void onClick(int which) {//继续推进
                userSession.markShowAuth();
                submitBuyOrder();
            }
        }, refreshListener);
    }

    /**
     * Second button of the frozen dialog; it also sends the order.
     */
    private DialogHelper.ButtonListener refreshListener = new DialogHelper.ButtonListener() {
        @Override
        public void onClick(int which) {
            submitBuyOrder();
        }
    };

    private void openFeedback(String orderId) {
        // Hands the order id, the order parameters, the product and the stock to the feedback
        // page; this page is not finished and stays below it.
        Intent intent = new Intent();
        intent.setClass(StrategyConfirmActivity.this, StrategyFeedbackActivity.class);
        intent.putExtra("com.renvevan.stock.extra.ORDER_ID", orderId);
        intent.putExtra("com.renvevan.stock.extra.FEEDBACK_TYPE", 1);
        intent.putExtra("com.renvevan.stock.extra.TYPE", product.p_type);
        intent.putExtra("com.renvevan.stock.extra.PARAMS", orderParams);
        intent.putExtra("com.renvevan.stock.extra.PRODUCT", product);
        intent.putExtra("com.renvevan.stock.extra.STOCK", stock);
        startActivity(intent);
    }

    private void showOrderSummary() {
        // Picks the hold type label from sub_type, where 0 gives type 1 and every other value
        // gives type 5, and logs a matching event.
        final String holdTypeStr;
        if (schemeItem.sub_type == 0) {
            holdTypeStr = getString(R.string.cooperation_scheme_type_1);
            ResUtil.trackEvent(this, "Strategic_Result_T1");
        } else {
            holdTypeStr = getString(R.string.cooperation_scheme_type_5);
            ResUtil.trackEvent(this, "Strategic_Result_T5");
        }
        holdTypeView.setText(getString(R.string.strategy_confirm_hold_type, holdTypeStr));
        stockNameView.setText(stock.getName());
        fundView.setText(NumberFormatter.formatInteger(fund) + getString(R.string.ten_thousand_money));
        amountView.setText(amount + getString(R.string.stock_amount_unit));
        stopProfitView.setText(getString(R.string.strategy_confirm_stop_profit, stopProfit));
        stopLossView.setText(getString(R.string.strategy_confirm_stop_loss, stopLoss));

        // The profit and loss percentages are inserted into template text and then found with
        // indexOf, so only that substring is colored. For example, a percent string of length 3
        // found at index 10 colors characters 10 to 12.
        String profitStr = NumberFormatter.formatIntegerPercent(schemeItem.distribution.user_profit);
        String lossStr = NumberFormatter.formatSignedIntegerPercent(schemeItem.zs);
        String profitText = getString(R.string.strategy_confirm_profit_content, profitStr);
        String lossText = getString(R.string.strategy_confirm_loss_content, lossStr);

        int profitStart = profitText.indexOf(profitStr);
        int lossStart = lossText.indexOf(lossStr);

        SpannableString profitSpan = ResUtil.highlightText(profitText, profitStart, profitStart + profitStr.length()
                , ResUtil.getColor(R.color.gain_color));
        SpannableString lossSpan = ResUtil.highlightText(lossText, lossStart, lossStart + lossStr.length()
                , ResUtil.getColor(R.color.loss_color));
        profitView.setText(profitSpan);
        lossView.setText(lossSpan);

        if (appStore.getAgreementUsers() != null && appStore.getAgreementUsers().list != null) {
            agreed = appStore.getAgreementUsers().list.contains(uid);//说明之前选过
        }
        // These set the initial state directly, because the checkbox listener is not attached yet.
        articleCheckBox.setChecked(agreed);
        submitButton.setEnabled(agreed);
    }

    private void showFees() {
        schemeDetail = new SchemeDetail();
        schemeDetail.scheme_num = schemeItem.scheme_num;
        schemeDetail.fee = schemeItem.fee;//费率（买入）
        schemeDetail.trade_fee = schemeItem.trade_fee;//交易费用（买入）
        schemeDetail.feeshow = schemeItem.feeshow;
        schemeDetail.invert_fee = schemeItem.invert_fee;

        // Charge is fund times the display fee rate; for example, fund 2 with feeshow 0.01 gives
        // 0.02 before formatting.
        chargeView.setText(NumberFormatter.formatTwoDecimals(fund * schemeDetail.feeshow) + ResUtil.getString(R.string.stock_unit_price));
        // For example, fund 3 with an earnest rate of 0.1 gives 0.3, which is shown here and
        // reused by the article and order requests.
        earnest = fund * schemeItem.earnest;//保证金
        freezeView.setText(NumberFormatter.formatTwoDecimals(earnest) + ResUtil.getString(R.string.stock_unit_price));
    }

    //协议选择
    private void showAgreementSigning(List<UnsignedItem> list) {
        // Each unsigned protocol gets its own entry in one container dialog, which closes when the
        // container reports that signing is done.
        DialogHelper.Builder builder = new DialogHelper.Builder(this);
        final AgreementSignContainer container = new AgreementSignContainer(this);
        for (UnsignedItem item : list) {
            container.addAgreement(item);
        }

        final DialogHelper dialog = builder.setView(container).create();
        container.setOnAgreementSignedListener(new AgreementSignContainer.OnAgreementSignedListener() {
            @Override
            public void onAgreementSigned() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void openSignAgreement(UnsignedItem item) {
        // A single unsigned protocol is signed on its own page, opened with type 0.
        Intent intent = new Intent(StrategyConfirmActivity.this, SignAgreementActivity.class);
        intent.putExtra("com.renvevan.stock.extra.UNSIGN_AGREEMENT", item);
        intent.putExtra("com.renvevan.stock.extra.TYPE", 0);
        startActivity(intent);
    }

    private void showReasonDialog(final PreBuyCheckRes checkRes, final int tip) {
        // The first button marks reason 6 as informed, so the next pre-check submits; the second
        // shows the risk tip numbered tip.
        ResUtil.showReasonDialog(StrategyConfirmActivity.this, checkRes, new DialogHelper.ButtonListener() {
            @Override
            public void onClick(int which) {
                if (checkRes.reason == 6) {
                    userSession.markAuthInform();
                }
            }
        }, new DialogHelper.ButtonListener() {
            @Override
            public void onClick(int which) {
                ResUtil.showRiskTip(StrategyConfirmActivity.this, tip);
            }
        });
    }

    private void showContactDialog(final PreBuyCheckRes checkRes) {
        // The second button asks the user to confirm a call to the reply's tel and then dials it.
        ResUtil.showContactDialog(StrategyConfirmActivity.this, checkRes, null, new DialogHelper.ButtonListener() {
            @Override
            public void onClick(int which) {
                ResUtil.showCallConfirm(StrategyConfirmActivity.this, checkRes.tel, null, new DialogHelper.ButtonListener() {
                    @Override
                    public void onClick(int which) {
                        ResUtil.dial(StrategyConfirmActivity.this, checkRes.tel);
                    }
                });
            }
        });
    }

    private void showArticleContent(ArticleContentRes res) {
        // The title comes from the article field and the body from the reply.
        ArticleDialog dialog = new ArticleDialog(StrategyConfirmActivity.this);
        dialog.show();
        dialog.setArticle(article.name, res.content);
    }

    private void confirmMessage(PreBuyCheckRes checkRes) {
        // Confirming sends the reply's msg_id back as a risk acknowledgement.
        ResUtil.showMessageDialog(StrategyConfirmActivity.this, checkRes, null, new DialogHelper.ButtonListener() {
            @Override
            public void onClick(int which) {
                ConfirmRiskReq req = new ConfirmRiskReq();
                req.msg_id = checkRes.msg_id;
                ConfirmRiskRes.confirmRisk(req, StrategyConfirmActivity.this);
            }
        });
    }

    private void showRechargeDialog() {
        // Giving up just closes the dialog; recharge opens the recharge web page with type 1.
        new DialogHelper.Builder(StrategyConfirmActivity.this)
                .setTitle(R.string.cooperation_cpb_not_enough)
                .setNegativeButton(R.string.cooperation_cpb_not_enough_give_up, null)
                .setPositiveButton(R.string.cooperation_cpb_not_enough_recharge, new DialogHelper.ButtonListener() {
                    @Override
                    public void onClick(int which) {
                        openWebPage(getString(R.string.user_prod_recharge_title), UrlFactory.newBuilder(RequestType.PROD_URL).appendParam("type", 1L).build(), true);
                    }
                }).create().show();
    }

    private void openNickNameSetting() {
        // Opens nickname setup in reset mode when the pre-check reports reason 20.
        Intent intent = new Intent(this, SetNickNameActivity.class);
        intent.putExtra("com.renvevan.stock.extra.RESET_NICK_NAME", true);
        startActivity(intent);
    }
}
