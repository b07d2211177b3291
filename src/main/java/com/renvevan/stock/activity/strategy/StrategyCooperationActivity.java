/*
 * Lets the user set up a strategy scheme for one stock by picking a fund level from a grid, a
 * stop-profit and a stop-loss percentage, then hands the result to StrategyConfirmActivity.
 * onCreate feeds initLayout and then loadSchemes, which picks the fund and profit arrays by the
 * first scheme's sub_type, fills both option lists and builds the amount grid. The grid needs a
 * nonzero quote price, so it shows placeholders until a handicap with one arrives, either as an
 * intent extra or in a GET_HANDICAP reply. Each onResume restarts the quote timer and asks again
 * for the hold time and the simple buy check, whose reply decides whether the next button is
 * enabled.
 */
package com.renvevan.stock.activity.strategy;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renvevan.stock.App;
import com.renvevan.stock.R;
import com.renvevan.stock.activity.SuperActivity;
import com.renvevan.stock.mode.BaseRes;
import com.renvevan.stock.ui.CSelectViewContainer;
import com.renvevan.stock.ui.HqInfoView;

import java.util.ArrayList;
import java.util.List;

import unnamed.Handicap;
import unnamed.ListPopup;
import unnamed.NumberFormatter;
import unnamed.PreBuyCheckRes;
import unnamed.ProductListRes;
import unnamed.ProductScheme;
import unnamed.ProductSchemeDetail;
import unnamed.PublicHoldTime;
import unnamed.RequestType;
import unnamed.ResUtil;
import unnamed.SimpleBuyCheck;
import unnamed.Stock;

public class StrategyCooperationActivity extends SuperActivity implements View.OnClickListener {

	private Handicap handicap;
	private Stock stock;
	private ProductListRes.ProductItem product;
	private ProductListRes strategyInfo;
	private ProductScheme schemes;

	private HqInfoView hqInfoView;

	private TextView fundText;
	private TextView useRatioText;
	private TextView amountText;

	/**
	 * Index into fundValues and amountLevels. It stays 0 unless buildAmountGrid moves it to the
	 * first enabled level or the user picks another cell.
	 */
	private int selectedAmountIndex = 0;

	private CSelectViewContainer amountSelector;
	private AmountAdapter amountAdapter;

	/**
	 * Share count for each fund level, kept at the same index as fundValues so one selected index
	 * reads both.
	 */
	private List<Integer> amountLevels = new ArrayList<>();
	private List<Float> fundValues = new ArrayList<>();
	private float[] fundArray;
	private float[] profitArray;
	private ProductSchemeDetail schemeDetail;

	private TextView stopProfitText;
	private TextView stopLossText;

	private ArrayList<String> profitOptions = new ArrayList<>();

	/**
	 * -1 means no stop-profit has been chosen yet, so updateStopProfit and showProfitPicker derive
	 * a default.
	 */
	private int selectedProfitIndex = -1;

	private ArrayList<String> lossOptions = new ArrayList<>();

	private int selectedLossIndex = -1;

	private TextView holdTimeText;

	private Button nextButton;

	private ListPopup<String> profitPopup;
	private ListPopup<String> lossPopup;

	private TextView bottomNoticeText;

	/**
	 * Set once the real grid is built, so later GET_HANDICAP replies do not rebuild it. It is
	 * cleared only when a reply comes without a usable price, and it also gates enabling the next
	 * button.
	 */
	private boolean amountLoaded = false;

	/**
	 * Copied from the first scheme's sub_type. Only 0 and 5 select arrays, tracking events and
	 * hold-time product types; any other value leaves them unset.
	 */
	private int subType = -1;

	/**
	 * Last stop-profit the session stored for this subType, read in updateStopProfit.
	 */
	private String defaultStopProfit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_strategy_cooperation);

		// The scheme extra must hold at least one scheme, because loadSchemes reads its first
		// entry.
		strategyInfo = App.getInstance().getProductList();

		product = App.getInstance().getSelectedRecord();

		stock = (Stock) getIntent().getSerializableExtra("com.renvevan.stock.extra.STOCK");
		schemes = (ProductScheme) getIntent().getSerializableExtra("com.renvevan.stock.extra.SCHEME");
		schemeDetail = (ProductSchemeDetail) getIntent().getSerializableExtra("com.renvevan.stock.extra.SCHEME_DETAIL");
		handicap = (Handicap) getIntent().getSerializableExtra("com.renvevan.stock.extra.HANDICAP");

		initLayout();
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		getTitleBar().setTitle(R.string.cooperation_scheme_cooperation_title);
		getTitleBar().showBackButton();
	}

	private void initLayout() {
		hqInfoView = (HqInfoView) findViewById(R.id.hq_info_view);

		fundText = (TextView) findViewById(R.id.tv_fund);
		amountText = (TextView) findViewById(R.id.tv_amount);
		useRatioText = (TextView) findViewById(R.id.tv_use_ratio);
		amountSelector = (CSelectViewContainer) findViewById(R.id.select_view_container);
		amountSelector.setNumColumns(3);

		amountAdapter = new AmountAdapter(this);

		stopProfitText = (TextView) findViewById(R.id.tv_stop_profit);
		// Placeholder that stays until updateStopProfit finds a non-empty profit array.
		stopProfitText.setText("5%");

		stopLossText = (TextView) findViewById(R.id.tv_stop_loss);
		holdTimeText = (TextView) findViewById(R.id.tv_hold_time);
		findViewById(R.id.rl_profit).setOnClickListener(this);
		findViewById(R.id.rl_loss).setOnClickListener(this);

		nextButton = (Button) findViewById(R.id.btn_next_step);
		nextButton.setText(R.string.cooperation_scheme_confirm);
		nextButton.setOnClickListener(this);
		// Stays disabled until a simple buy check reply arrives after the grid is built.
		nextButton.setEnabled(false);

		bottomNoticeText = (TextView) findViewById(R.id.tv_bottom_notice);
		bottomNoticeText.setVisibility(View.GONE);

		loadSchemes(schemes);
	}

	private void loadSchemes(ProductScheme productScheme) {
		// The whole screen follows the first scheme's sub_type.
		subType = productScheme.schemes.get(0).sub_type;
		if (subType == 0) {
			// Both arrays come from the first product record. If records is null they stay null:
			// the profit options stay empty and buildAmountGrid skips the real grid.
			if(strategyInfo.records != null && strategyInfo.records.get(0) != null) {
				fundArray = strategyInfo.records.get(0).fund_array_1;
				profitArray = strategyInfo.records.get(0).profit_array_1;
			}
			ResUtil.trackEvent(this, "Strategic_Set_T1");
		} else if (subType == 5) {
			if(strategyInfo.records != null && strategyInfo.records.get(0) != null) {
				fundArray = strategyInfo.records.get(0).fund_array_5;
				profitArray = strategyInfo.records.get(0).profit_array_5;
			}
			ResUtil.trackEvent(this, "Strategic_Set_T5");
		}

		// Stop-loss options are the distinct formatted zs values in scheme order, so two schemes
		// with the same loss show one entry. findSelectedScheme later maps the chosen text back to
		// the first matching scheme.
		lossOptions.clear();
		for (int i = 0; i < productScheme.schemes.size(); i++) {
			ProductScheme.Scheme item = productScheme.schemes.get(i);
			if (!lossOptions.contains(NumberFormatter.formatIntegerPercent(item.zs))) {
				lossOptions.add(NumberFormatter.formatIntegerPercent(item.zs));
			}
		}
		updateStopLoss(lossOptions);

		updateStopProfit();
		buildAmountGrid();
	}

	private void updateStopLoss(List<String> lossOptions) {
		// An empty list leaves the view untouched. With a single option the row is drawn plain,
		// without an arrow, and is not clickable. The first option is always shown, which matches
		// showLossPicker's default index 0.
		if (lossOptions.size() > 0) {
			if (lossOptions.size() == 1) {
				stopLossText.setTextColor(ResUtil.getColor(R.color.color_222222));
				stopLossText.setCompoundDrawables(null, null, null, null);
				findViewById(R.id.rl_loss).setClickable(false);
			} else if (lossOptions.size() > 1) {
				stopLossText.setTextColor(ResUtil.getColor(R.color.color_3179ff));
				Drawable arrow = getResources().getDrawable(R.drawable.item_goto);
				arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
				stopLossText.setCompoundDrawablePadding(ResUtil.getDimensionPx(R.dimen.margin_xhdpi_5));
				stopLossText.setCompoundDrawables(null, null, arrow, null);
				findViewById(R.id.rl_loss).setClickable(true);
			}
			stopLossText.setText(lossOptions.get(0));
		}
	}

	private void updateStopProfit() {
		if (profitArray != null && profitArray.length > 0) {
			profitOptions.clear();
			for (float profit : profitArray) {
				profitOptions.add(NumberFormatter.formatIntegerPercent(profit));
			}
			defaultStopProfit = userSession.getSelectProfit(subType);

			// An index that is already set is kept, so a reload does not undo the user's pick.
			// Otherwise the saved value is used, or the last option if it is missing. Example:
			// options 3%, 5%, 8% with a saved 10% select 8%; with nothing saved they select 5% at
			// index 1.
			if (selectedProfitIndex == -1) {
				if (!TextUtils.isEmpty(defaultStopProfit)) {
					selectedProfitIndex = profitOptions.indexOf(defaultStopProfit);
					//如果找不到，就选最后一项
					if (selectedProfitIndex == -1) {
						selectedProfitIndex = profitOptions.size() - 1;
					}
				} else {
					//如果没有之前保存的止盈选择，默认选择5%
					selectedProfitIndex = profitOptions.indexOf("5%");
					if (selectedProfitIndex == -1) {
						selectedProfitIndex = 0;
					}
				}
			}
			stopProfitText.setText(profitOptions.get(selectedProfitIndex));

			if (profitOptions.size() == 1) {
				stopProfitText.setTextColor(ResUtil.getColor(R.color.color_222222));
				stopProfitText.setCompoundDrawables(null, null, null, null);
				findViewById(R.id.rl_profit).setClickable(false);
			} else if (profitOptions.size() > 1) {
				stopProfitText.setTextColor(ResUtil.getColor(R.color.color_3179ff));
				Drawable arrow = getResources().getDrawable(R.drawable.item_goto);
				arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
				stopProfitText.setCompoundDrawablePadding(ResUtil.getDimensionPx(R.dimen.margin_xhdpi_5));
				stopProfitText.setCompoundDrawables(null, null, arrow, null);
				findViewById(R.id.rl_profit).setClickable(true);
			}
		}
	}

	private void buildAmountGrid() {
		// The price must be nonzero because the fund is divided by it below.
		if (null != handicap && handicap.New != 0) {
			if (null != fundArray && !amountLoaded) {
				// Set before the request and the loop, so this branch runs only once per usable
				// price.
				amountLoaded = true;
				requestBuyCheck();

				amountLevels.clear();
				fundValues.clear();

				List<Integer> itemValues = new ArrayList<>();
				List<Integer> enableList = new ArrayList<>();

				for (Float item : fundArray) {
					fundValues.add(item);
					itemValues.add(item.intValue());

					// The fund level times 10000, divided by the price, is the number of shares it
					// could buy. For example, fund 5 at price 12.34 gives about 4051.9.
					double amountItem = item * 10000 / (double) handicap.New;

					// For the example, 4051.9 / 100 - 0.5 is about 36.02. The parsed formatInteger
					// result times 100 becomes the level, so a level is always a multiple of 100.
					int enableItem = Integer.parseInt(NumberFormatter.formatInteger(amountItem / 100 - 0.5)) * 100;
					// A level is enabled only when more than 100 shares are affordable and its
					// share count differs from every earlier level. The check runs before the add,
					// so the first of several equal levels stays enabled. Enabled cells are
					// recorded by their integer fund value, which is what isItemEnabled matches.
					if (amountItem > 100 && !amountLevels.contains(enableItem)) {
						enableList.add(item.intValue());
					}
					// Added for every level, enabled or not, so the indexes stay aligned with
					// fundValues.
					amountLevels.add(enableItem);
				}

				amountAdapter.setItems(itemValues, enableList);
				amountSelector.setAdapter(amountAdapter);

				// If some levels are disabled and nothing has been chosen yet, the selection jumps
				// to the first enabled cell. Example: funds 1, 5 and 10 at price 150 afford about
				// 66.7, 333.3 and 666.7 shares, so 1 is disabled and the index moves to 1.
				if (enableList.size() < itemValues.size() && selectedAmountIndex == 0 && !enableList.isEmpty()) {
					selectedAmountIndex = itemValues.indexOf(enableList.get(0));
				}

				updateAmountDisplay(selectedAmountIndex);
				// The listener is attached only on the first build.
				amountSelector.setOnSelectViewListener(new CSelectViewContainer.OnSelectViewListener() {
					@Override
					public void onItemSelected(int position) {
						selectedAmountIndex = position;
						updateAmountDisplay(selectedAmountIndex);
					}
				});
			}
		} else {
			// Placeholder grid of nine cells numbered 1 to 9. The null enabled list makes
			// isItemEnabled return false for every cell.
			List<Integer> itemValues = new ArrayList<>();
			for (int i = 1; i <= 9; i++) {
				itemValues.add(i);
			}
			amountAdapter.setItems(itemValues, null);

			amountSelector.setAdapter(amountAdapter);
			fundText.setText(getString(R.string.cooperation_scheme_fund,
					getString(R.string.default_value)));
			amountText.setText(getString(R.string.default_value));
			useRatioText.setText(getString(R.string.default_value));

			fundText.setTextColor(ResUtil.getColor(R.color.color_8b8b8b));
			useRatioText.setTextColor(ResUtil.getColor(R.color.color_8b8b8b));

			nextButton.setEnabled(false);

			// Cleared so that a later GET_HANDICAP reply with a usable price builds the real grid
			// again.
			amountLoaded = false;
		}
	}

	private void updateAmountDisplay(int selectedAmountIndex) {
		String fundStr = getString(R.string.cooperation_scheme_fund,
				NumberFormatter.formatInteger(fundValues.get(selectedAmountIndex)));

		String amountStr = String.valueOf(amountLevels.get(selectedAmountIndex))
				+ ResUtil.getString(R.string.stock_amount_unit);

		float shares = amountLevels.get(selectedAmountIndex);
		// Fraction of the fund that the chosen shares use at the current price. Example: 3600
		// shares at 12.34 on fund 5 gives 3600 * 12.34 / 5 / 10000, about 0.888.
		double useRatio = shares * handicap.New / fundValues.get(selectedAmountIndex) / 10000;

		String useRatioStr = getString(R.string.cooperation_scheme_use_ratio,
				NumberFormatter.formatIntegerPercent(useRatio));

		// Highlights the number in front of the ten-thousand-money unit in the fund text.
		fundText.setText(ResUtil.highlightText(fundStr, 0,
				fundStr.indexOf(getString(R.string.ten_thousand_money)),
				ResUtil.getColor(R.color.gain_color)));

		amountText.setText(amountStr);
		useRatioText.setText(useRatioStr);

		// At 0.8 or above the ratio turns orange, so the 0.888 example would be highlighted.
		if(useRatio >= 0.8) {
			useRatioText.setTextColor(ResUtil.getColor(R.color.color_ff7e00));
		} else {
			useRatioText.setTextColor(ResUtil.getColor(R.color.color_8b8b8b));
		}
	}

	private void updateHandicap(Handicap handicap) {
		hqInfoView.setHandicap(stock, handicap);
	}

	@Override
	public void onProtocolSuccess(RequestType requestType, BaseRes res, int requestCode) {
		if (requestType == RequestType.PRODUCT_PRE_BUY_CHECK) {
			PreBuyCheckRes checkRes = (PreBuyCheckRes) res;
			if ("Y".equals(checkRes.result)) {
				openConfirm();
			} else {
				// A result other than "Y" still opens the confirm screen, unless the reason is 4.
				if (checkRes.reason != 4) {
					openConfirm();
				}
			}
		} else if (requestType == RequestType.PUBLIC_HOLD_TIME) {
			PublicHoldTime holdTime = (PublicHoldTime) res;
			if(holdTime != null && !TextUtils.isEmpty(holdTime.time)) {
				holdTimeText.setText(holdTime.time);
			}
		} else if (requestType == RequestType.GET_HANDICAP) {
			// Each quote reply replaces handicap, which openConfirm passes on. Once the grid is
			// loaded, a reply only refreshes the quote view, unless its price is 0, which resets
			// the grid to placeholders.
			handicap = (Handicap) res;
			updateHandicap(handicap);
			buildAmountGrid();
		} else if (requestType == RequestType.PRODUCT_SIMPLE_BUY_CHECK) {
			SimpleBuyCheck buyCheck = (SimpleBuyCheck) res;
			// "N" disables the next button and shows the server message if there is one. Any other
			// reply enables the button once the amount grid is built.
			if(buyCheck != null && buyCheck.bullish.equals("N")) {
				if(!TextUtils.isEmpty(buyCheck.error_reason_msg)) {
					bottomNoticeText.setVisibility(View.VISIBLE);
					bottomNoticeText.setText(buyCheck.error_reason_msg);
				} else {
					bottomNoticeText.setVisibility(View.GONE);
					bottomNoticeText.setText("");
				}
				nextButton.setEnabled(false);
			} else {
				nextButton.setEnabled(amountLoaded);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// An open picker is closed first; back leaves the screen only when no popup is showing.
		if(profitPopup != null && profitPopup.isShowing()) {
			profitPopup.dismiss();
		} else if(lossPopup != null && lossPopup.isShowing()) {
			lossPopup.dismiss();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_next_step:
				// Logged-in users go straight to openConfirm. Otherwise onItemAction gets a
				// callback marked as a strategy, whose confirm and decline do nothing here.
				if(userSession.isLoggedIn()) {
					openConfirm();
				} else {
					onItemAction(new ResultCallback() {
						@Override
						public void onConfirmed() { }

						@Override
						public void onDeclined() { }

						@Override
						public boolean isStrategy() {
							return true;
						}
					});
				}
				break;
			case R.id.rl_profit:
				showProfitPicker();
				break;
			case R.id.rl_loss:
				showLossPicker();
				break;
		}
	}

	@Override
	public void onLeftClick(View view) {
		super.onLeftClick(view);
	}

	private void showProfitPicker() {
		// A new popup is made on each open, and its reference is kept so onBackPressed can dismiss
		// it.
		profitPopup = new ListPopup<>(this);
		profitPopup.setItems(profitOptions);
		profitPopup.setCyclic(false);

		// Repeats updateStopProfit's default for the case where the index is still -1.
		if (selectedProfitIndex == -1) {
			if (!TextUtils.isEmpty(defaultStopProfit)) {
				selectedProfitIndex = profitOptions.indexOf(defaultStopProfit);
				//如果找不到，就选最后一项
				if (selectedProfitIndex == -1) {
					selectedProfitIndex = profitOptions.size() - 1;
				}
			} else {
				//如果没有之前保存的止盈选择，默认选择5%
				selectedProfitIndex = profitOptions.indexOf("5%");
				if (selectedProfitIndex == -1) {
					selectedProfitIndex = 0;
				}
			}
		}
		profitPopup.setSelected(selectedProfitIndex);

		profitPopup.setListener(new ListPopup.ListPopupListener() {
			@Override
			public void onItemSelected(int option1, int option2, int option3) {
				selectedProfitIndex = option1;
				stopProfitText.setText(profitOptions.get(selectedProfitIndex));
				// Stored per subType, so updateStopProfit prefers this value the next time the
				// screen opens for that subType.
				userSession.setSelectProfit(profitOptions.get(selectedProfitIndex), subType);
				profitPopup.dismiss();
				// Cleared so that onBackPressed no longer treats the popup as open.
				profitPopup = null;
			}
		});
		profitPopup.show();
	}

	private void showLossPicker() {
		lossPopup = new ListPopup<>(this);
		lossPopup.setItems(lossOptions);
		lossPopup.setCyclic(false);

		// Index 0 matches the first option that updateStopLoss displays. The loss choice is not
		// persisted.
		if (selectedLossIndex == -1) {
			selectedLossIndex = 0;
		}

		lossPopup.setSelected(selectedLossIndex);
		lossPopup.setListener(new ListPopup.ListPopupListener() {
			@Override
			public void onItemSelected(int option1, int option2, int option3) {
				selectedLossIndex = option1;
				stopLossText.setText(lossOptions.get(selectedLossIndex));
				lossPopup.dismiss();
				lossPopup = null;
			}
		});
		lossPopup.show();
	}

	private void openConfirm() {
		// Does nothing without a quote. The amount and fund come from the selected index, and the
		// stop-profit, stop-loss and hold-time values are sent as their on-screen text.
		if(handicap != null) {
			Intent intent = new Intent(this, StrategyConfirmActivity.class);
			intent.putExtra("com.renvevan.stock.extra.STOCK", stock);
			intent.putExtra("com.renvevan.stock.extra.PRODUCT", product);
			intent.putExtra("com.renvevan.stock.extra.HANDICAP", handicap);
			// The scheme is recovered from the stop-loss text, and its detail is then matched by
			// scheme_num.
			ProductScheme.Scheme selectSchemeItem = findSelectedScheme();
			intent.putExtra("com.renvevan.stock.extra.SCHEME_ITEM", selectSchemeItem);
			ProductSchemeDetail.SchemeDetail detail = findDetail(selectSchemeItem);
			intent.putExtra("com.renvevan.stock.extra.SCHEME_DETAIL", detail);

			intent.putExtra("com.renvevan.stock.extra.AMOUNT", amountLevels.get(selectedAmountIndex));
			intent.putExtra("com.renvevan.stock.extra.FUND", fundValues.get(selectedAmountIndex));
			intent.putExtra("com.renvevan.stock.extra.ZY", stopProfitText.getText().toString());
			intent.putExtra("com.renvevan.stock.extra.ZS", stopLossText.getText().toString());
			intent.putExtra("com.renvevan.stock.extra.HOLD_TIME", holdTimeText.getText().toString());

			startActivity(intent);
		}
	}

	private ProductSchemeDetail.SchemeDetail findDetail(ProductScheme.Scheme selected) {
		// Returns null when there are no details or none shares the scheme's scheme_num; the first
		// match wins.
		if (schemeDetail == null || schemeDetail.details == null || schemeDetail.details.size() == 0)
			return null;

		for (ProductSchemeDetail.SchemeDetail detail : schemeDetail.details) {
			if (selected.scheme_num == detail.scheme_num) {
				return detail;
			}
		}
		return null;
	}

	private ProductScheme.Scheme findSelectedScheme() {
		ProductScheme.Scheme selected = null;
		for (int i = 0; i < schemes.schemes.size(); i++) {
			selected = schemes.schemes.get(i);
			// Compares each scheme's formatted zs with the displayed stop-loss text and returns
			// the first match, or null if none matches.
			if (NumberFormatter.formatIntegerPercent(selected.zs)
					.equals(stopLossText.getText().toString())) {
				return selected;
			}
		}
		return null;
	}

	/**
	 * Shows each fund level as its integer value plus the ten-thousand unit, and enables a cell
	 * only when its value is in the enabled list.
	 */
	class AmountAdapter extends CSelectViewContainer.SelectAdapter<Integer> {

		private LayoutInflater inflater;

		private List<Integer> enabledValues;

		public AmountAdapter(Context context) {
			super(context);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View createItemView(int position, View convertView, ViewGroup parent) {
			// A fresh view is inflated on every call; convertView is not reused.
			TextView itemView = (TextView) inflater.inflate(
					R.layout.select_item_strategy_amount, parent, false);
			Integer itemValue = (Integer) getItem(position);
			// A value of -1 is shown as the default-value placeholder.
			if (itemValue == -1) {
				itemView.setText(getString(R.string.default_value));
			} else {
				itemView.setText(itemValue
						+ ResUtil.getString(R.string.stock_unit_price_ten_thousand));
			}

			return itemView;
		}

		public void setItems(List<Integer> items, List<Integer> enabledValues) {
			this.items = items;
			this.enabledValues = enabledValues;
		}

		@Override
		public boolean isItemEnabled(int position) {
			// A null list, as in the placeholder grid, disables every cell. Otherwise the match is
			// by value, so two cells with the same integer value share one state.
			if(enabledValues == null) return false;
			int itemValue = items.get(position);
			return enabledValues.contains(itemValue);
		}
	}
	@Override
	protected void onPause(){
		super.onPause();
		// Stops the quote polling that onResume started.
		hqInfoView.stopTimer();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The quote view is configured only when there is a stock, but its timer starts either
		// way. Hold time and the buy check are requested on every resume, so returning from the
		// confirm screen refreshes them.
		if(stock != null) {
			hqInfoView.setType(subType);
			hqInfoView.setStock(stock);
			hqInfoView.setCallBack(this);
		}
		hqInfoView.startTimer();

		requestHoldTime();
		requestBuyCheck();
	}

	private void requestHoldTime() {
		PublicHoldTime.PublicHoldTimeRequest requestData = new PublicHoldTime.PublicHoldTimeRequest();
		// For subType 5 the product type gets a "_5" suffix. Subtypes other than 0 and 5 leave
		// p_type unset.
		if (subType == 0) {
			requestData.p_type = product.p_type;
		} else if (subType == 5) {
			requestData.p_type = product.p_type + "_5";
		}
		PublicHoldTime.requestPublicHoldTime(requestData, this);
	}

	private void requestBuyCheck() {
		// Checks the stock against the product type and the first scheme's number.
		if(schemes.schemes.get(0) != null) {
			ProductScheme.Scheme selected = schemes.schemes.get(0);
			SimpleBuyCheck.SimpleBuyCheckRequest params = new SimpleBuyCheck.SimpleBuyCheckRequest();
			params.stock_code = stock.getCode();
			params.p_type = product.p_type;
			params.scheme_id = selected.scheme_num;
			SimpleBuyCheck.requestSimpleBuyCheck(params, this);
		}
	}
}
