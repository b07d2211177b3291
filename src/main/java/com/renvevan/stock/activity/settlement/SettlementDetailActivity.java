/*
 * Shows one settled order's details. onCreate reads the product id and type from the launching
 * intent, then binds the views and click listeners. Each onResume shows a loading state and
 * requests the order detail. onProtocolSuccess stores the reply in the detail field and draws it
 * through showDetail, where the order state decides whether profit and sell data or only a state
 * name appear. The dissent and agreement clicks read that stored detail, so they depend on a reply
 * having arrived.
 */
package com.renvevan.stock.activity.settlement;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvevan.stock.R;
import com.renvevan.stock.activity.SuperActivity;
import com.renvevan.stock.activity.WebActivity;
import com.renvevan.stock.activity.mine.DissentCommitActivity;
import com.renvevan.stock.mode.BaseRes;

import unnamed.NumberFormatter;
import unnamed.ProductOrderDetail;
import unnamed.RequestType;
import unnamed.ResUtil;
import unnamed.TimeFormatter;
import unnamed.UrlFactory;

public class SettlementDetailActivity extends SuperActivity implements View.OnClickListener {

    /**
     * Comes from the launching intent and is -1 when that extra is absent; it is sent as-is in
     * every detail request.
     */
    private int          productId;
    /**
     * Comes from the launching intent and is null when that extra is absent.
     */
    private String       productType;
    /**
     * Null until the first PRODUCT_ORDER_DETAILS reply, then replaced by each later reply; onClick
     * checks it before acting.
     */
    private ProductOrderDetail detail;

    private View         profitLayout;
    private TextView     dissent;
    private TextView     profit;
    private TextView     stateName;

    // 买入
    private TextView     buyPrice;
    private TextView     buyAmount;
    private TextView     buyFund;
    private TextView     buyApply;
    private TextView     buyDeal;

    // 卖出
    private TextView     sellPrice;
    private TextView     sellAmount;
    private TextView     sellFund;
    private TextView     sellApply;
    private TextView     sellDeal;
    
    private TextView investerInfo;

    private TextView     agreementNo;

    // 策略
    private TextView stockStrategy;
    
    private TextView stockName;
    private TextView createTime;
    private TextView stockScale;   // 投资额
    private TextView detailAmount; // 持有额
    private TextView stopGain;     // 止盈
    private TextView stopLoss;     // 止损
    private TextView stopTime;     // 强平日期

    /**
     * Must run after setContentView in onCreate, since every lookup resolves ids in the inflated
     * layout and bindListeners needs dissent and agreementNo set.
     */
    private void initLayout() {
        profitLayout = findViewById(R.id.view_profit);
        dissent = (TextView) findViewById(R.id.tv_dissent);
        profit = (TextView) findViewById(R.id.tv_profit);
        stateName = (TextView) findViewById(R.id.tv_state_name);
        buyPrice = (TextView) findViewById(R.id.tv_buy_price);
        buyAmount = (TextView) findViewById(R.id.tv_buy_amount);
        buyFund = (TextView) findViewById(R.id.tv_buy_fund);
        buyApply = (TextView) findViewById(R.id.tv_buy_applay);
        buyDeal = (TextView) findViewById(R.id.tv_buy_deal);
        sellPrice = (TextView) findViewById(R.id.tv_sell_price);
        sellAmount = (TextView) findViewById(R.id.tv_sell_amount);
        sellFund = (TextView) findViewById(R.id.tv_sell_fund);
        sellApply = (TextView) findViewById(R.id.tv_sell_applay);
        sellDeal = (TextView) findViewById(R.id.tv_sell_deal);
        investerInfo = (TextView) findViewById(R.id.tv_invester_info);
        agreementNo = (TextView) findViewById(R.id.tv_agreement_no);
        stockStrategy = (TextView) findViewById(R.id.tv_stock_strategy);
        stockName = (TextView) findViewById(R.id.tv_stock_name);
        createTime = (TextView) findViewById(R.id.tv_create_time);
        stockScale = (TextView) findViewById(R.id.tv_stock_scale);
        detailAmount = (TextView) findViewById(R.id.tv_detail_amount);
        stopGain = (TextView) findViewById(R.id.tv_stop_gain);
        stopLoss = (TextView) findViewById(R.id.tv_stop_loss);
        stopTime = (TextView) findViewById(R.id.tv_stop_time);
    }

    /**
     * Called only from onProtocolSuccess after the field is assigned, so the parameter and
     * this.detail are the same object here.
     */
    private void showDetail(ProductOrderDetail detail) {
    	// states 4, 5 and 8 show the profit and sell data
    	if (detail.state == 4
    			|| detail.state == 5
    			|| detail.state == 8) {
            profitLayout.setVisibility(View.VISIBLE);
            stateName.setVisibility(View.GONE);
            profit.setText(NumberFormatter.formatTwoDecimals(detail.profit));
            profit.setTextColor(ResUtil.colorForChange(detail.profit));
            // Flag 1 offers a new dissent, flag 2 reports one in progress, and any other value
            // hides the row with INVISIBLE, which keeps its space in the layout unlike the GONE
            // used for other states.
            if (detail.dissent_flag == 1) {
                dissent.setVisibility(View.VISIBLE);
                dissent.setText(R.string.settlement_detail_dissent_enable);
            } else if (detail.dissent_flag == 2) {
                dissent.setVisibility(View.VISIBLE);
                dissent.setText(R.string.settlement_detail_dissent_underway);
            } else {
                dissent.setVisibility(View.INVISIBLE);
            }
            // Sell figures are only filled for these settled states; in other states the profit
            // layout is hidden.
            sellPrice.setText(NumberFormatter.formatTwoDecimals(this.detail.sell_deal_price_avg));
            sellPrice.setTextColor(ResUtil.getColor(R.color.color_222222));
            sellAmount.setText(NumberFormatter.formatStockAmount(this.detail.sell_amount_float));
            sellAmount.setTextColor(ResUtil.getColor(R.color.color_8b8b8b));
            sellFund.setText(NumberFormatter.formatGrouped(this.detail.sell_fund));
            sellFund.setTextColor(ResUtil.getColor(R.color.color_222222));
            sellApply.setText(TimeFormatter.formatMonthDayTimeSeconds(this.detail.sell_execute_time));
            sellApply.setTextColor(ResUtil.getColor(R.color.color_8b8b8b));
            sellDeal.setText(TimeFormatter.formatMonthDayTimeSeconds(this.detail.sell_deal_time));
            sellDeal.setTextColor(ResUtil.getColor(R.color.color_8b8b8b));
            // The analytics event differs by branch, so settled and unsettled views are counted
            // separately.
            ResUtil.trackEvent(this, "Repay_StrategicResult");
        } else {
            profitLayout.setVisibility(View.GONE);
            stateName.setVisibility(View.VISIBLE);
            stateName.setText(detail.state_name);
            dissent.setVisibility(View.GONE);
            ResUtil.trackEvent(this, "Execute_DynamicResult");
        }
        buyPrice.setText(NumberFormatter.formatTwoDecimals(this.detail.buy_deal_price_avg));
        buyAmount.setText(NumberFormatter.formatStockAmount(this.detail.buy_amount_float));
        buyFund.setText(NumberFormatter.formatGrouped(this.detail.buy_fund));
        buyApply.setText(TimeFormatter.formatMonthDayTimeSeconds(this.detail.buy_execute_time));
        buyDeal.setText(TimeFormatter.formatMonthDayTimeSeconds(this.detail.buy_deal_time));
        // Only sub_type 0 and 5 set a strategy label; any other value leaves whatever text the
        // view already had.
        if (this.detail.sub_type == 0) {
            stockStrategy.setText(R.string.sell_detail_durative_1);
        } else if (this.detail.sub_type == 5) {
            stockStrategy.setText(R.string.sell_detail_durative_5);
        }
        stockName.setText(this.detail.stock_name);
        agreementNo.setText(getString(R.string.sell_detail_pno_tip, this.detail.pno));
        // A null name or account becomes an empty string, so the line never shows the word null.
        investerInfo.setText((this.detail.invester_name != null ? this.detail.invester_name : "") + ResUtil.formatString(R.string.sell_data_tip_invester, this.detail.invest_account != null ? this.detail.invest_account : ""));
        createTime.setText(TimeFormatter.formatMonthDayTimeSeconds(this.detail.create_time));
        // The fund is shown in units of ten thousand; for example a fund of 50000 becomes 5.0
        // before formatInteger and is followed by the ten-thousand unit text.
        stockScale.setText(NumberFormatter.formatInteger(this.detail.fund / 10000.0F) + ResUtil.getString(R.string.ten_thousand_money));
        detailAmount.setText(NumberFormatter.formatStockAmount(this.detail.amount));
        // Stop gain and stop loss share one template that joins the trigger percent with its
        // trigger price.
        stopGain.setText(getString(R.string.settlement_detail_stop_percent_price, NumberFormatter.formatIntegerPercent(this.detail.stop_profit_point), NumberFormatter.formatTwoDecimals(this.detail.stop_win_price)));
        stopLoss.setText(getString(R.string.settlement_detail_stop_percent_price, NumberFormatter.formatIntegerPercent(this.detail.stop_loss_point), NumberFormatter.formatTwoDecimals(this.detail.stop_lose_price)));
        stopTime.setText(TimeFormatter.formatMonthDayTimeSeconds(this.detail.end_time));

    }

    /**
     * Both rows send their clicks to onClick, which tells them apart by view id.
     */
    private void bindListeners() {
        dissent.setOnClickListener(this);
        agreementNo.setOnClickListener(this);
    }

    /**
     * Passes the whole detail to the dissent form under the DETAIL extra; a null detail starts
     * nothing.
     */
    private void openDissent(ProductOrderDetail info) {
        if (info != null) {
            Intent dissent = new Intent(this, DissentCommitActivity.class);
            dissent.putExtra("com.renvevan.stock.extra.DETAIL", info);
            startActivity(dissent);
        }
    }

    /**
     * Sends the id and type read in onCreate; the reply comes back as PRODUCT_ORDER_DETAILS, which
     * onProtocolSuccess renders.
     */
    private void requestOrderDetail() {
    	ProductOrderDetail.DetailRequest req = new ProductOrderDetail.DetailRequest();
        req.p_id = productId;
        req.p_type = productType;
        ProductOrderDetail.request(req, this);
    }
    
    @Override
    public int resolveError(RequestType type, int code, String message, int requestCode) {
    	return super.resolveError(type, code, message, requestCode);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setTitle(R.string.settlement_detail_title);
        getTitleBar().showBackButton();
    }

    @Override
    public void onProtocolSuccess(RequestType type, BaseRes res, int requestCode) {
        // Replies of any other request type are ignored here.
        if (RequestType.PRODUCT_ORDER_DETAILS == type) {
            detail = (ProductOrderDetail) res;
            showDetail(detail);
        }
    }

    @Override
    public void onClick(View v) {
        // Both rows act on the order detail, so nothing happens before it has arrived.
        if (detail == null) {
            return;
        }
        switch (v.getId()) {
        case R.id.tv_dissent:
            // Flag 1 opens the dissent form, flag 2 only shows a processing toast, and any other
            // flag does nothing.
            if (detail.dissent_flag == 1) {
                openDissent(detail);
            } else if (detail.dissent_flag == 2) {
                showToastRes(R.string.settlement_dissent_processing);
            }
            break;
        case R.id.tv_agreement_no:
            Intent agreement = new Intent(this, WebActivity.class);
            agreement.putExtra("com.renvevan.stock.extra.TITLE", getString(R.string.sell_detail_agreement_title));
            // The agreement page URL is built for AGREEMENT_DETAIL with the order's id as the cid
            // parameter.
            agreement.putExtra("com.renvevan.stock.extra.URL", UrlFactory.newBuilder(RequestType.AGREEMENT_DETAIL).appendParam("cid", detail.id).build());
            startActivity(agreement);
            break;
        default:
            break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settlement_detail);
        productId = getIntent().getIntExtra("com.renvevan.stock.extra.ID", -1);
        productType = getIntent().getStringExtra("com.renvevan.stock.extra.TYPE");
        initLayout();
        bindListeners();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The request runs on every resume, so coming back from the dissent form or the agreement
        // page reloads the order and its dissent flag.
        showLoading(RequestType.PRODUCT_ORDER_DETAILS);
        requestOrderDetail();
    }

}
