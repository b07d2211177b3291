/*
 * Shows one held product order with a live quote and profit, and lets the user sell it. onCreate
 * reads the product id and type from the intent, finds the views and registers two repeating tasks
 * whose tags reach onTick. onResume requests the order detail, and onProtocolSuccess sends each
 * response by request type to a binder or handler. bindOrderDetail fills the static fields and
 * sets stockCode, which the handicap request needs. Selling runs from the button through a confirm
 * dialog to submitSell, and exitAllowed blocks leaving until the sell request fails or the delayed
 * return after success.
 */
package com.renvevan.stock.activity.sell;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevan.stock.App;
import com.renvevan.stock.R;
import com.renvevan.stock.activity.ProductActivity;
import com.renvevan.stock.activity.SuperActivity;
import com.renvevan.stock.activity.WebActivity;
import com.renvevan.stock.mode.BaseRes;
import com.renvevan.stock.ui.CProductHqKLineChart;

import unnamed.DialogHelper;
import unnamed.Handicap;
import unnamed.NumberFormatter;
import unnamed.OrderList;
import unnamed.ProductOrderDetail;
import unnamed.PublicSellOrderRes;
import unnamed.RequestType;
import unnamed.ResUtil;
import unnamed.Stock;
import unnamed.StockManager;
import unnamed.TimeFormatter;
import unnamed.UrlFactory;

/**
 * Handles clicks for the agreement number, the quote-panel arrow and the sell button, all
 * registered in bindListeners.
 */
public class SellDetailActivity extends SuperActivity
		implements View.OnClickListener {

	private TextView profitText;
	private TextView agreementNoText;
	private TextView buyPriceText;
	private TextView buyAmountText;
	private TextView buyFundText;
	private TextView applyTimeText;
	private TextView dealTimeText;
	private TextView investerInfoText;
	private Button nextStepButton;
	private TextView strategyText;
	private TextView stockNameDetailText;
	private TextView createTimeText;
	private TextView scaleText;
	private TextView amountText;
	private TextView stopProfitText;
	private TextView stopLossText;
	private TextView stopTimeText;
	private TextView curPriceText;
	private TextView stockCodeText;
	private TextView changeText;
	private TextView stockNameText;
	private ImageView subTypeIcon;
	private ImageView showHqIcon;

	private View profitView;

	private View hqContainer;
	private View hqLayout;
	private CProductHqKLineChart klineChart;

	/**
	 * Read in onCreate, -1 when the intent has no id extra; sent with every detail, profit and
	 * sell request.
	 */
	private int productId;
	private String productType;

	/**
	 * Null until the first non-null detail response, so an earlier tap on the agreement number
	 * does nothing.
	 */
	private ProductOrderDetail orderDetail;
	private OrderList.OrderRecord quote;
	private StockManager stockManager;
	/**
	 * Null until bindOrderDetail runs; requestHandicap skips while it is null or empty.
	 */
	private String stockCode;

	/**
	 * Posts the delayed return to the product screen after a successful sell.
	 */
	private Handler handler = new Handler();

	private Animation downAnimation;
	/**
	 * False while a sell request is pending or has succeeded; onBackPressed and onLeftClick do
	 * nothing while it is false.
	 */
	private boolean exitAllowed = true;

	/**
	 * Toggled by the quote-panel arrow; it gates handicap polling on tick 2 and chart pausing in
	 * onPause and onResume.
	 */
	private boolean hqExpanded = false;


	/**
	 * A null detail leaves every field unchanged. The header name, sub-type icon and
	 * market-prefixed code are set only for a stock found in the local stock list.
	 */
	private void bindOrderDetail(ProductOrderDetail detail){
		if (detail != null){
			orderDetail = detail;
			stockCode = orderDetail.code;
			Stock stock = stockManager.findStock(orderDetail.code);
			if (stock != null) {
				stockNameText.setText(orderDetail.stock_name);
				// Only sub_type 0 and 5 pick an icon; any other value leaves the icon as it was.
				if (detail.sub_type == 0) {
					subTypeIcon.setImageResource(R.drawable.icon_t1_1);
				} else if (detail.sub_type == 5) {
					subTypeIcon.setImageResource(R.drawable.icon_t5_5);
				}
				// Joins market and code with a dot, so market "X" and code "123" show as "X.123".
				stockCodeText.setText(stock.getMarket() + "." + orderDetail.code);
			}


			buyPriceText.setText(NumberFormatter.formatTwoDecimals(orderDetail
					.buy_deal_price_avg));
			buyAmountText.setText(NumberFormatter.formatStockAmount(orderDetail.buy_amount_float));
			buyFundText.setText(NumberFormatter.formatGrouped(orderDetail.buy_fund));
			applyTimeText.setText(TimeFormatter
					.formatMonthDayTimeSeconds(orderDetail.buy_execute_time));
			dealTimeText.setText(TimeFormatter
					.formatMonthDayTimeSeconds(orderDetail.buy_deal_time));
			// Null name or account becomes an empty string, so the literal text "null" is never
			// shown.
			investerInfoText.setText((orderDetail.invester_name == null ? ""
					: orderDetail.invester_name)
					+ ResUtil.formatString(R.string.sell_data_tip_invester,
					orderDetail.invest_account == null ? ""
							: orderDetail.invest_account));
			// Same two sub_type cases as the icon; other values leave the strategy text unchanged.
			if (orderDetail.sub_type == 0) {
				strategyText.setText(ResUtil
						.getString(R.string.sell_detail_durative_1));
			} else if (orderDetail.sub_type == 5) {
				strategyText.setText(ResUtil
						.getString(R.string.sell_detail_durative_5));
			}
			stockNameDetailText.setText(orderDetail.stock_name);
			agreementNoText.setText(getString(
					R.string.sell_detail_pno_tip,
					orderDetail.pno));
			createTimeText.setText(TimeFormatter
					.formatMonthDayTimeSeconds(orderDetail.create_time));
			// Shows the fund in units of ten thousand: a fund of 50000 gives 5.0 before integer
			// formatting, then the unit string is appended.
			scaleText.setText(NumberFormatter.formatInteger(orderDetail.fund / 10000f)+ ResUtil.getString(R.string.ten_thousand_money));
			amountText.setText(NumberFormatter.formatStockAmount(orderDetail.amount));

			// Stop profit and stop loss share one template that takes a percent and a price.
			stopProfitText.setText(getString(
					R.string.settlement_detail_stop_percent_price,
					NumberFormatter
							.formatIntegerPercent(orderDetail.stop_profit_point),
					NumberFormatter
							.formatTwoDecimals(orderDetail.stop_win_price)));
			stopLossText.setText(getString(
					R.string.settlement_detail_stop_percent_price,
					NumberFormatter
							.formatIntegerPercent(orderDetail.stop_loss_point),
					NumberFormatter
							.formatTwoDecimals(orderDetail.stop_lose_price)));

			stopTimeText
					.setText(TimeFormatter.formatMonthDayTimeSeconds(orderDetail.end_time));
		}
	}

	/**
	 * Callers must pass a non-null record; onProtocolSuccess passes only the first element of a
	 * non-empty list.
	 */
	private void bindQuote(OrderList.OrderRecord quote){
		this.quote = quote;


		// States 201, 204 and 207 hide the sell button; any other state shows it.
		if (this.quote.state == 201 || this.quote.state == 204 || this.quote.state == 207) {
			nextStepButton.setVisibility(View.GONE);
		} else {
			nextStepButton.setVisibility(View.VISIBLE);
		}
		// The header background color follows the sign of the price change from y_close.
		profitView.setBackgroundColor(ResUtil.colorForChange(this.quote.cur_price - this.quote.y_close));

		curPriceText.setText(NumberFormatter.formatTwoDecimals(this.quote.cur_price));
		// A current price of 0 shows the placeholder twice. Otherwise the change is cur_price
		// minus y_close, and the percent is that change over y_close: 10.5 against 10 gives 0.5
		// and 0.05 before formatting.
		if (this.quote.cur_price != 0) {
			changeText.setText(NumberFormatter.formatSigned((this.quote.cur_price - this.quote.y_close))
					+ "  " + NumberFormatter.formatSignedPercent((this.quote.cur_price - this.quote.y_close) / this.quote.y_close));
		}else {
			changeText.setText(ResUtil.getString(R.string.default_value)
					+ "  " + ResUtil.getString(R.string.default_value));
		}

		profitText.setText(NumberFormatter.formatTwoDecimals(quote.profit));
		// Profit is colored by its own sign, independent of the price change.
		profitText.setTextColor(ResUtil.colorForChange(quote.profit));
	}

	private void initLayout(){
		profitView = findViewById(R.id.view_top_profit);
		stockNameText = (TextView) findViewById(R.id.tv_top_stock_name);
		subTypeIcon = (ImageView) findViewById(R.id.img_sub_type);
		curPriceText = (TextView) findViewById(R.id.tv_top_cur_price);
		stockCodeText = (TextView) findViewById(R.id.tv_top_stock_code);
		changeText = (TextView) findViewById(R.id.tv_top_increase_decrease);
		showHqIcon = (ImageView) findViewById(R.id.img_top_show_hq);

		// The font comes from the app's assets and is applied only to the three header numbers.
		Typeface dinTypeface = Typeface.createFromAsset(getAssets(), "DIN-Medium.otf");
		stockCodeText.setTypeface(dinTypeface);
		curPriceText.setTypeface(dinTypeface);
		changeText.setTypeface(dinTypeface);

		profitText = (TextView) findViewById(R.id.tv_profit);
		buyPriceText = (TextView) findViewById(R.id.tv_buy_price);
		buyAmountText = (TextView) findViewById(R.id.tv_buy_amount);
		buyFundText = (TextView) findViewById(R.id.tv_buy_fund);
		applyTimeText = (TextView) findViewById(R.id.tv_buy_detail_applay);
		dealTimeText = (TextView) findViewById(R.id.tv_buy_detail_deal);
		nextStepButton = (Button) findViewById(R.id.btn_next_step);
		investerInfoText = (TextView) findViewById(R.id.tv_invester_info);
		agreementNoText = (TextView) findViewById(R.id.tv_agreement_no);
		strategyText = (TextView) findViewById(R.id.tv_stock_strategy);
		stockNameDetailText = (TextView) findViewById(R.id.tv_stock_name);
		createTimeText = (TextView) findViewById(R.id.tv_create);
		scaleText = (TextView) findViewById(R.id.tv_detail_scale);
		amountText = (TextView) findViewById(R.id.tv_detail_amount);
		stopProfitText = (TextView) findViewById(R.id.tv_stop_gain);
		stopLossText = (TextView) findViewById(R.id.tv_stop_loss);
		stopTimeText = (TextView) findViewById(R.id.tv_stop_time);

		hqContainer = findViewById(R.id.container_hq);
		hqLayout = findViewById(R.id.ll_hq);
		klineChart = (CProductHqKLineChart) findViewById(R.id.container_hq_kline_chart);

		// Played on hqLayout each time the quote panel expands.
		downAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_down);
	}

	private void bindListeners(){
		agreementNoText.setOnClickListener(this);
		showHqIcon.setOnClickListener(this);
		nextStepButton.setOnClickListener(this);
	}

	/**
	 * The reply arrives in onProtocolSuccess as PRODUCT_ORDER_DETAILS.
	 */
	private void requestOrderDetail(){
		ProductOrderDetail.DetailRequest request = new ProductOrderDetail.DetailRequest();
		request.p_id = productId;
		request.p_type = productType;
		ProductOrderDetail.request(request, this);
	}

	private void requestProfit(){
		OrderList.ProfitParams req = new OrderList.ProfitParams();
		// The id goes as text in p_id_arr, so 42 becomes "42"; the request code is 0.
		req.p_id_arr = productId + "";
		OrderList.productProfit(req, this, 0);
	}

	private void requestHandicap(){
		// Skipped until an order detail has supplied the stock code.
		if (stockCode == null || stockCode.equals(""))
			return;
		Handicap.requestHandicap(stockCode, this);
	}




	private void returnToProductAfterDelay() {
		// Runs 3000 ms after a successful sell. CLEAR_TOP with SINGLE_TOP reuses a running
		// ProductActivity and removes activities above it, and the extras pick the receivable tab
		// and ask for a refresh.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// 卖出后返回产品详情界面
				Intent intent = new Intent(SellDetailActivity.this,
						ProductActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("com.renvevan.stock.extra.WHICH_FRAGMENT",
						R.id.tab_receivable);
				intent.putExtra("com.renvevan.stock.extra.REFRESH", true);
				startActivity(intent);
				finish();
			}
		}, 3000);
	}

	private void showSellConfirm() {
		// Cancel has no listener, so only confirm reaches submitSell.
		new DialogHelper.Builder(this)
				.setTitleAndMessage(R.string.sell_detail_order_title,
						R.string.sell_detail_order_content)
				.setNegativeButton(R.string.btn_cancel, null)
				.setPositiveButton(R.string.btn_confirm, new DialogHelper.ButtonListener() {
					@Override
					public void onClick(int which) {
						submitSell();
					}
				}).create().show();
	}

	private void submitSell() {
		// Cleared before sending so the user cannot leave mid-request; resolveError or a non-"Y"
		// result sets it back to true.
		exitAllowed = false;
		PublicSellOrderRes.PublicSellOrderReq req = new PublicSellOrderRes.PublicSellOrderReq();
		req.p_id = productId;
		req.p_type = productType;
		PublicSellOrderRes.publicSellOrder(req, this);
		showLoading(RequestType.PUBLIC_SELL_ORDER);
	}

	@Override
	public int resolveError(RequestType type, int code, String message,
							int requestCode) {
		// Only sell errors restore exiting; every error still goes through the superclass handler.
		if (RequestType.PUBLIC_SELL_ORDER == type) {
			exitAllowed = true;
		}
		return super.resolveError(type, code, message, requestCode);
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		getTitleBar().setTitle(R.string.sell_detail_title_text);
		getTitleBar().showBackButton();
	}



	@Override
	public void onProtocolSuccess(RequestType type, BaseRes res, int requestCode) {
		// A null detail changes nothing, and the chart gets no stock code.
		if (RequestType.PRODUCT_ORDER_DETAILS == type) {
			ProductOrderDetail detail = (ProductOrderDetail) res;
			bindOrderDetail(detail);
			if (detail != null)
			klineChart.setStockCode(detail.code);
		} else if (RequestType.PRODUCT_PROFIT == type) {
			OrderList data = (OrderList) res;
			// Only the first record is used; a null or empty list keeps the previous quote on
			// screen.
			if (data.records != null && data.records.size() > 0)
				bindQuote(data.records.get(0));

		} else if (type == RequestType.GET_HANDICAP) {
			Handicap hq = (Handicap) res;
			klineChart.setQuote(hq);

		}  else if (RequestType.PUBLIC_SELL_ORDER == type) {
			PublicSellOrderRes data = (PublicSellOrderRes) res;
			// Only the exact string "Y" counts as success. Disabling the button stops a second
			// sell during the 3-second wait before returning.
			if ("Y".equals(data.result)) {
				nextStepButton.setEnabled(false);
				showToastRes(R.string.sell_detail_order_success);
				returnToProductAfterDelay();
			} else {
				exitAllowed = true;
				showToastRes(R.string.sell_detail_order_fail);
			}
		}
	}

	@Override
	public void onTick(int tag) {
		// Tags 1 and 2 match the postTask calls in onCreate; any other tag is ignored.
		switch (tag) {
			case 1:
				requestProfit();
				break;
			case 2:
				// The handicap is polled only while the quote panel is open.
				if (hqExpanded) {
					requestHandicap();

				}
				break;
		}


	}

	@Override
	public void onBackPressed() {
		// Back is swallowed while a sell is pending or has succeeded.
		if (exitAllowed) {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_agreement_no:
				// 查看协议, once the order detail has arrived
				if (orderDetail == null) {
					break;
				}
				// The agreement page URL carries the order's id as the cid parameter.
				Intent intent = new Intent(this, WebActivity.class);
				intent.putExtra("com.renvevan.stock.extra.TITLE",
				getString(R.string.sell_detail_agreement_title));
				intent.putExtra("com.renvevan.stock.extra.URL",
				UrlFactory.newBuilder(RequestType.AGREEMENT_DETAIL)
						.appendParam("cid", orderDetail.id)
						.build());
				startActivity(intent);
				break;

			case R.id.img_top_show_hq:
				// Collapsing pauses and hides the chart. Expanding readies and shows it, then
				// animates the panel down.
				if (hqExpanded) {
					showHqIcon.setImageResource(R.drawable.item_arrow_o);
					hqContainer.setVisibility(View.GONE);
					klineChart.onPause();
					klineChart.onHide();
					hqExpanded = false;
				} else {
					showHqIcon.setImageResource(R.drawable.item_arrow_u);
					hqContainer.setVisibility(View.VISIBLE);
					klineChart.onDataReady();
					klineChart.onShow();
					hqLayout.startAnimation(downAnimation);
					hqExpanded = true;
				}
				break;

			case R.id.btn_next_step:

				// The sell is not sent until the dialog's confirm button is pressed.
				showSellConfirm();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ResUtil.trackEvent(this, "Execute_DynamicInfo");
		setContentView(R.layout.activity_sell_detail);
		// The type is null when the intent has no type extra.
		productId = getIntent().getIntExtra("com.renvevan.stock.extra.ID", -1);
		productType = getIntent().getStringExtra("com.renvevan.stock.extra.TYPE");
		stockManager = App.getStockManager();

		initLayout();

		bindListeners();

		// Each tag comes back through onTick: 1 refreshes profit and 2 refreshes the handicap.
		postTask(3, 1);
		postTask(3, 2);
	}

	@Override
	public void onLeftClick(View button) {
		// The title bar's left button is gated like the back key.
		if (exitAllowed) {
			super.onLeftClick(button);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A collapsed chart was already paused when the panel closed, so only an open one is
		// paused here.
		if (hqExpanded) {
			klineChart.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The detail is requested again on every resume, so coming back to this screen refreshes
		// it behind a loading indicator.
		showLoading(RequestType.PRODUCT_ORDER_DETAILS);
		requestOrderDetail();
		// The open panel's chart, paused in onPause, polls again.
		if (hqExpanded) {
			klineChart.onDataReady();
		}
	}
}
