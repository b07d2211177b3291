/*
 * Shows a dialog that cannot be dismissed while a buy order is processed, polling its status and
 * then showing the outcome. onResume starts a 15-second CountdownTimer. Each tick updates the
 * seconds label and posts message 1 to timerHandler, which about a second later requests the buy
 * status. handleBuyStatus turns a detail in state 1 into an invest-info request whose reply shows
 * the success view, and a detail in state 2 into the failure view; the timer running out shows the
 * timeout view. resultState records which view is showing, and the confirm button routes from it
 * to the holdings tab or back to the quote screen.
 */
package com.renvevan.stock.activity.strategy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvevan.stock.R;
import com.renvevan.stock.activity.ProductActivity;
import com.renvevan.stock.activity.SuperActivity;
import com.renvevan.stock.mode.BaseRes;

import unnamed.BuyOrderRes;
import unnamed.BuyStatus;
import unnamed.CountdownTimer;
import unnamed.OrderInvestInfoRes;
import unnamed.ProductListRes;
import unnamed.RequestType;
import unnamed.Stock;

public class StrategyFeedbackActivity extends SuperActivity implements View.OnClickListener {

	private String orderId;
	private int feedbackType;
	private BuyOrderRes.BuyOrderReq params;
	private ProductListRes.ProductItem product;
	private Stock stock;
	private String productType;

	private View processContainer;
	private View resultContainer;

	private TextView resultTitle;
	private TextView resultContent;
	private TextView resultConfirm;
	private TextView secondsText;

	private TextView investorName;
	private TextView investorAccount;
	private View investContainer;

	private CountdownTimer countdown;
	private int remainingSeconds = 15;
	/**
	 * 0 while polling. 1001 means timeout, 1002 failure and 1003 success; each is set by the
	 * matching view method and read by onClick and onResume.
	 */
	private int resultState = 0;

	/**
	 * Message 1 decrements remainingSeconds and polls the status; message 2 opens the holdings.
	 */
	private Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				remainingSeconds--;
				requestBuyStatus();
				break;
			case 2:
				openHoldings();
				break;
			default:
				break;
			}
		}
	};

	private CountdownTimer.CountdownListener countdownListener = new CountdownTimer.CountdownListener() {

		@Override
		public void onTick(int duration, int secondsLeft) {
			updateSecond(secondsLeft);
			// Each tick schedules one status request about a second later instead of polling at
			// once.
			sendTimerMessage(1, 1000);
		}

		@Override
		public void onFinish() {
			// The timeout view appears only if no result is visible yet.
			showTimeoutError();
			stopCountdown();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_dialog);
		// Full width with content height, and outside touches do not close it. With the empty
		// onBackPressed, the dialog closes only through its button or a navigation.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		setFinishOnTouchOutside(false);

		orderId = getIntent().getStringExtra("com.renvevan.stock.extra.ORDER_ID");
		// Polling and the holdings navigation act only when this is 1; it defaults to 0.
		feedbackType = getIntent().getIntExtra("com.renvevan.stock.extra.FEEDBACK_TYPE", 0);
		productType = getIntent().getStringExtra("com.renvevan.stock.extra.TYPE");
		params = (BuyOrderRes.BuyOrderReq) getIntent().getSerializableExtra("com.renvevan.stock.extra.PARAMS");
		product = (ProductListRes.ProductItem) getIntent().getSerializableExtra("com.renvevan.stock.extra.PRODUCT");
		stock = (Stock) getIntent().getSerializableExtra("com.renvevan.stock.extra.STOCK");

		processContainer = findViewById(R.id.container_feedback_process);
		resultContainer = findViewById(R.id.container_feedback_result);

		resultTitle = (TextView) findViewById(R.id.tv_result_title);
		resultContent = (TextView) findViewById(R.id.tv_result_content);
		resultConfirm = (TextView) findViewById(R.id.tv_result_confirm);
		secondsText = (TextView) findViewById(R.id.tv_second);

		investorName = (TextView) findViewById(R.id.tv_investor_name);
		investorAccount = (TextView) findViewById(R.id.tv_investor_account);
		investContainer = findViewById(R.id.ll_invest);

		resultConfirm.setOnClickListener(this);
	}

	private void showInvestSuccess(OrderInvestInfoRes res) {
		processContainer.setVisibility(View.GONE);
		resultContainer.setVisibility(View.VISIBLE);
		investContainer.setVisibility(View.VISIBLE);

		resultTitle.setText(R.string.cooperation_feedback_result_success_title);
		investorName.setText(res.invester_name);

		investorAccount
				.setText(getString(R.string.cooperation_feedback_result_success_investor_account,
						res.invest_account));

		resultContent.setText(getString(R.string.cooperation_feedback_result_success_content));

		resultConfirm.setText(R.string.cooperation_feedback_go_to_see_implement);
		resultState = 1003;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With null the status test fails, so this call changes nothing.
		handleBuyStatus(null);

		// Polls again only while no result is shown.
		if (resultState == 0) {
			// Each resume restarts the full 15 seconds.
			startCountdown(15);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// No further ticks schedule polls while the screen is paused.
		stopCountdown();
	}

	private void handleBuyStatus(BuyStatus status) {
		// Acts only when the overall state is 2, or the process is 4 with a nonzero state; any
		// other reply lets polling continue.
		if (status != null && (status.state == 2
				|| (status.process == 4 && status.state != 0))) {
			for (BuyStatus.BuyDetail detail : status.detail) {
				// The first detail in state 1 requests investor info and ends the loop. A detail
				// in state 2 shows failure but the loop goes on, so a later state-1 detail can
				// still switch to the success path.
				if (detail.state == 1) {
					requestInvestInfo(detail.p_id, productType);
					stopCountdown();
					break;
				} else if (detail.state == 2) {
					processContainer.setVisibility(View.GONE);
					resultContainer.setVisibility(View.VISIBLE);
					investContainer.setVisibility(View.GONE);

					resultTitle.setText(R.string.cooperation_feedback_result_fail_title);
					resultContent.setText(R.string.cooperation_feedback_result_fail_content);
					resultConfirm.setText(R.string.cooperation_feedback_go_to_strategy);
					resultState = 1002;
					stopCountdown();
				}
			}
		}
	}

	private void requestInvestInfo(String productId, String type) {
		OrderInvestInfoRes.OrderInvestInfoReq req = new OrderInvestInfoRes.OrderInvestInfoReq();
		req.p_id = productId;
		req.p_type = type;
		OrderInvestInfoRes.productOrderInvestInfo(req, this);
	}

	private void requestBuyStatus() {
		// Only feedback type 1 polls; other types just wait for the countdown to run out.
		if (feedbackType == 1) {
			BuyStatus.BuyRequest req = new BuyStatus.BuyRequest();
			req.p_id = orderId;
			BuyStatus.requestBuyStatus(req, this);
		}
	}

	private void sendTimerMessage(int type, long delay) {
		if (timerHandler != null) {
			timerHandler.sendEmptyMessageDelayed(type, delay);
		}
	}

	private void startCountdown(int seconds) {
		countdown = new CountdownTimer(seconds);
		countdown.setListener(countdownListener);
		countdown.start();
	}

	private void returnToQuote() {
		Intent intent = new Intent(this, StrategyHqActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses an existing quote activity in the stack and closes the
		// ones above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("com.renvevan.stock.extra.PRODUCT", product);
		intent.putExtra("com.renvevan.stock.extra.STOCK", stock);
		startActivity(intent);
		finish();
	}

	private void openHoldings() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Only type 1 opens the product screen's implement tab with a refresh, but every type
		// finishes this dialog.
		switch (feedbackType) {
		case 1:
			intent.setClass(this, ProductActivity.class);
			intent.putExtra("com.renvevan.stock.extra.WHICH_FRAGMENT", R.id.tab_implement);
			intent.putExtra("com.renvevan.stock.extra.REFRESH", true);
			startActivity(intent);
			break;
		}

		finish();
	}

	private void stopCountdown() {
		if (countdown != null) {
			countdown.stop();
		}
	}

	private void showTimeoutError() {
		// isShown keeps a success or failure already on screen from being overwritten.
		if (!resultContainer.isShown()) {
			processContainer.setVisibility(View.GONE);
			resultContainer.setVisibility(View.VISIBLE);
			investContainer.setVisibility(View.GONE);

			resultTitle.setText(R.string.cooperation_feedback_error_title);
			resultContent.setText(R.string.cooperation_feedback_error_content);
			resultConfirm.setText(R.string.cooperation_feedback_result_confirm);
			resultState = 1001;
		}
	}

	@Override
	public int resolveError(RequestType requestType, int errorCode, String error, int requestCode) {
		if (RequestType.PRODUCT_BUY_STATUS == requestType) {
			// A failed status poll changes nothing and the countdown keeps polling. A failed
			// invest-info request goes straight to the holdings.
			handleBuyStatus(null);
			return 0;
		} else if (RequestType.PRODUCT_ORDER_INVEST_INFO == requestType) {
			openHoldings();
			return 0;
		} else if (RequestType.PRODUCT_BUY_ORDER == requestType) {
			// For these buy-order error codes, the stored scheme for the product type is cleared
			// and the user goes back to the quote screen. Other codes only return 1.
			if (errorCode == 30007 ||
					errorCode == 30015 ||
					errorCode == 30037 ||
					errorCode == 30034) {
				appStore.setScheme(null, product.p_type);
				returnToQuote();
			}
			return 1;
		}
		return super.resolveError(requestType, errorCode, error, requestCode);
	}

	protected void updateSecond(int second) {
		// Stops updating once a result is visible.
		if (!resultContainer.isShown()) {
			secondsText.setText(getString(R.string.cooperation_feedback_wait_second, second));
		}
	}

	@Override
	public void onProtocolSuccess(RequestType requestType, BaseRes res, int requestCode) {
		super.onProtocolSuccess(requestType, res, requestCode);
		if (RequestType.PRODUCT_BUY_STATUS == requestType) {
			BuyStatus status = (BuyStatus) res;
			// Replies without details are ignored, and the countdown polls again.
			if (status.detail != null) {
				handleBuyStatus(status);
			}
		} else if (RequestType.PRODUCT_ORDER_INVEST_INFO == requestType) {
			OrderInvestInfoRes orderRes = (OrderInvestInfoRes) res;
			showInvestSuccess(orderRes);
		}
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_result_confirm:
			// Timeout and success both go to the holdings and failure returns to the quote screen;
			// in state 0 the button does nothing.
			if (resultState == 1001) {
				openHoldings();
			} else if (resultState == 1002) {
				returnToQuote();
			} else {
				if (resultState == 1003) {
					openHoldings();
				}
			}
			break;
		}
	}
}
