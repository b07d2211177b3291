/*
 * Shows one order's buy and sell details for a dissent and submits it after an SMS code check. The
 * order arrives as a serialized ProductOrderDetail extra and is bound to the views once in
 * onCreate. Tapping the get-code text requests a code, and a "Y" reply starts a 60-second
 * CountdownTimer that keeps that text disabled until onFinish. The submit button first checks the
 * code; only a "Y" reply builds the dissent request from the two price fields and posts it, and a
 * "Y" result there shows a success dialog that returns RESULT_OK. The button is enabled only while
 * a code and at least one price are filled.
 */
package com.renvevan.stock.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renvevan.stock.App;
import com.renvevan.stock.R;
import com.renvevan.stock.activity.SuperActivity;
import com.renvevan.stock.activity.WebActivity;
import com.renvevan.stock.mode.BaseRes;
import com.renvevan.stock.ui.CheckEditText;
import com.renvevan.stock.ui.PhoneVerifyCheckEditText;

import unnamed.CheckDissentMobileCodeRes;
import unnamed.CountdownTimer;
import unnamed.DialogHelper;
import unnamed.DissentMobileCodeRes;
import unnamed.NumberFormatter;
import unnamed.ProductOrderDetail;
import unnamed.PublicCreateDissentRes;
import unnamed.RequestType;
import unnamed.ResUtil;
import unnamed.TimeFormatter;
import unnamed.UrlFactory;

public class DissentCommitActivity extends SuperActivity implements View.OnClickListener,
        TextView.OnEditorActionListener, CheckEditText.OnCheckEditTextChangeListener, CountdownTimer.CountdownListener {
    /**
     * Order shown and submitted; bindData and the click handlers dereference it, so the DETAIL
     * extra must be present.
     */
    private ProductOrderDetail detail;

    private TextView strategyText;
    private TextView stockNameText;

    private TextView agreementNoText;

    private TextView buyCreateText;
    private TextView buyApplyText;
    private TextView buyDealText;
    private TextView buyFundText;
    private TextView buyPriceText;

    private TextView sellCreateText;
    private TextView sellApplyText;
    private TextView sellDealText;
    private TextView sellFundText;
    private TextView sellPriceText;
    private EditText buyPriceEdit;
    private EditText sellPriceEdit;

    private TextView verifyTipText;
    private PhoneVerifyCheckEditText verifyEdit;
    private TextView getVerifyText;

    private Button nextButton;
    /**
     * Built in onCreate for 60 seconds; started only on a "Y" reply to a code request and stopped
     * in onFinish and onDestroy.
     */
    private CountdownTimer countdownTimer;

    private void initViews() {
        strategyText = (TextView) findViewById(R.id.tv_stock_strategy);
        stockNameText = (TextView) findViewById(R.id.tv_stock_name);

        agreementNoText = (TextView) findViewById(R.id.tv_agreement_no);
        agreementNoText.setOnClickListener(this);

        buyCreateText = (TextView) findViewById(R.id.tv_dissent_buy_create);
        buyApplyText = (TextView) findViewById(R.id.tv_dissent_buy_applay);
        buyDealText = (TextView) findViewById(R.id.tv_dissent_buy_deal);
        buyFundText = (TextView) findViewById(R.id.tv_dissent_buy_fund);
        buyPriceText = (TextView) findViewById(R.id.tv_dissent_buy_price);

        sellCreateText = (TextView) findViewById(R.id.tv_dissent_sell_create);
        sellApplyText = (TextView) findViewById(R.id.tv_dissent_sell_applay);
        sellDealText = (TextView) findViewById(R.id.tv_dissent_sell_deal);
        sellFundText = (TextView) findViewById(R.id.tv_dissent_sell_fund);
        sellPriceText = (TextView) findViewById(R.id.tv_dissent_sell_price);

        buyPriceEdit = (EditText) findViewById(R.id.edit_buy_price_accept);
        // Each price field gets its own watcher holding that field, so the two-decimal trim
        // rewrites the field that changed.
        buyPriceEdit.addTextChangedListener(new PriceTextWatcher(buyPriceEdit));
        buyPriceEdit.setOnEditorActionListener(this);

        sellPriceEdit = (EditText) findViewById(R.id.edit_sell_price_accept);
        sellPriceEdit.addTextChangedListener(new PriceTextWatcher(sellPriceEdit));
        sellPriceEdit.setOnEditorActionListener(this);

        verifyTipText = (TextView) findViewById(R.id.tv_get_verify_tip);

        verifyEdit = (PhoneVerifyCheckEditText) findViewById(R.id.et_verify);
        verifyEdit.setOnCheckEditTextChangeListener(this);
        verifyEdit.setOnEditorActionListener(this);

        getVerifyText = (TextView) findViewById(R.id.tv_get_verify);
        getVerifyText.setOnClickListener(this);

        nextButton = (Button) findViewById(R.id.btn_next_step);
        nextButton.setOnClickListener(this);
        // Starts disabled because every input is empty; PriceTextWatcher and onStateChanged enable
        // it later through isInputValid.
        nextButton.setEnabled(false);
        nextButton.setText(ResUtil.getString(R.string.dissent_commit));
    }

    /**
     * A single confirm button with no listener, so confirming only closes the dialog and keeps the
     * form.
     */
    private void showDialog(String message) {
        new DialogHelper.Builder(this).setMessage(message,
                R.drawable.layer_remind).setPositiveButton(
                R.string.btn_confirm,
                null).create().show();

    }

    private void bindData() {
        // sub_type 0 and 5 pick their strategy labels; any other value leaves the strategy text
        // untouched.
        if (detail.sub_type == 0) {
            strategyText.setText(ResUtil.getString(R.string.sell_detail_durative_1));
        } else if (detail.sub_type == 5) {
            strategyText.setText(ResUtil.getString(R.string.sell_detail_durative_5));
        }

        stockNameText.setText(detail.stock_name);

        agreementNoText.setText(getString(R.string.sell_detail_pno_tip, detail.pno));

        // The create and apply rows both show the execute time, for buy and sell alike.
        buyCreateText.setText(TimeFormatter.formatMonthDayTimeSeconds(detail.buy_execute_time));
        buyApplyText.setText(TimeFormatter.formatMonthDayTimeSeconds(detail.buy_execute_time));
        buyDealText.setText(TimeFormatter.formatMonthDayTimeSeconds(detail.buy_deal_time));
        buyFundText.setText(NumberFormatter.formatGrouped(detail.buy_fund));
        buyPriceText.setText(NumberFormatter.formatTwoDecimals(detail.buy_deal_price_avg));

        sellCreateText.setText(TimeFormatter.formatMonthDayTimeSeconds(detail.sell_execute_time));
        sellApplyText.setText(TimeFormatter.formatMonthDayTimeSeconds(detail.sell_execute_time));
        sellDealText.setText(TimeFormatter.formatMonthDayTimeSeconds(detail.sell_deal_time));
        sellFundText.setText(NumberFormatter.formatGrouped(detail.sell_fund));
        sellPriceText.setText(NumberFormatter.formatTwoDecimals(detail.sell_deal_price_avg));

        String phoneNumber = userSession.getUserInfo().bind_mobile;
        // Only the last four characters of the bound mobile are shown, e.g. a number ending in
        // 5678 shows 5678.
        verifyTipText.setText(getString(R.string.dissent_get_verify_tip,
                phoneNumber.substring(phoneNumber.length() - 4)));
    }

    /**
     * 停止倒计时
     */
    private void stopCountdown() {
        // The null check covers a call before onCreate has built the timer.
        if (countdownTimer != null) {
            countdownTimer.stop();
        }
    }

    /**
     * 检测输入的合法性
     */
    private boolean isInputValid() {
        // Needs a non-blank code and at least one non-blank price; e.g. a code with only a sell
        // price gives true, two prices with no code give false. A lone "." counts as filled here
        // and is later sent as 0.0.
        return !verifyEdit.getText().toString().trim().isEmpty() && (!buyPriceEdit.getText().toString().trim().isEmpty()
                || !sellPriceEdit.getText().toString().trim().isEmpty());

    }

    @Override
    public int resolveError(RequestType requestType, int errorCode, String errorMessage, int requestCode) {
        int result;
        // Submit errors show a toast and return 0; every other type goes to the base handler.
        if (RequestType.PUBLIC_CREATE_DISSENT == requestType ) {
            showToast(errorMessage);
            result = 0;
        } else {
            result = super.resolveError(requestType, errorCode, errorMessage, requestCode);
        }
        return result;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setTitle(R.string.user_dissent_commit_title);
        getTitleBar().showBackButton();
    }

    @Override
    public void onStateChanged(CheckEditText.CheckState state) {
        // Only the code field reports here; the price fields reach isInputValid through
        // PriceTextWatcher.
        nextButton.setEnabled(isInputValid());
    }

    @Override
    public void onTick(int duration, int secondsLeft) {
        // Each tick shows the seconds left and keeps the get-code text grey and disabled, so no
        // new code can be requested until onFinish.
        getVerifyText.setText(ResUtil.formatString(R.string.phone_verify_countdown, secondsLeft));
        getVerifyText.setBackgroundResource(R.drawable.btn_rect_e0e0e0);
        getVerifyText.setTextColor(ResUtil.getColor(R.color.color_bebebe));
        getVerifyText.setEnabled(false);
    }

    @Override
    public void onProtocolSuccess(RequestType requestType, BaseRes response, int requestCode) {
        // The base handler runs first for every reply; then the code request, the code check and
        // the submit are handled as steps of one chain.
        super.onProtocolSuccess(requestType, response, requestCode);
        if (RequestType.PUBLIC_CREATE_DISSENT == requestType) {
            PublicCreateDissentRes res = (PublicCreateDissentRes)response;
            // Only "Y" counts as success, and confirming returns RESULT_OK and closes; any other
            // result shows error_msg and keeps the form.
            if ("Y".equals(res.result)) {
                new DialogHelper.Builder(this).setMessage(R.string.dissent_commit_y,
                        R.drawable.layer_success).setPositiveButton(R.string.btn_confirm,
                        new DialogHelper.ButtonListener() {
                    @Override
                    public void onClick(int which) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }).create().show();
            } else {
                showDialog(res.error_msg);
            }
        } else if (RequestType.CHECK_DISSTENT_MOBILE_CODE == requestType) {
            CheckDissentMobileCodeRes res = (CheckDissentMobileCodeRes) response;
            // Any result other than "Y" sends nothing further and the form stays as it is.
            if (res.result.equals("Y")) {
                PublicCreateDissentRes.PublicCreateDissentReq req = new PublicCreateDissentRes.PublicCreateDissentReq();
                // p_type comes from the app's selected record and the id from this order.
                req.p_type = App.getInstance().getSelectedRecord().p_type;
                req.p_id = detail.id;
                String buyPrice = buyPriceEdit.getText().toString().trim();
                // Blank or a lone "." becomes 0.0, so an empty field sends zero; e.g. "12.5" sends
                // 12.5.
                if (buyPrice.isEmpty() || ".".equals(buyPrice)) {
                    req.buy_price = 0.0;
                } else {
                    req.buy_price = Double.parseDouble(buyPrice);
                }

                String sellPrice = sellPriceEdit.getText().toString().trim();
                if (sellPrice.isEmpty() || ".".equals(sellPrice)) {
                    req.sell_price = 0.0;
                } else {
                    req.sell_price = Double.parseDouble(sellPrice);
                }
                // The reply lands in the PUBLIC_CREATE_DISSENT branch above or in resolveError.
                PublicCreateDissentRes.publicCreateDissent(req, this);
                showLoading(RequestType.PUBLIC_CREATE_DISSENT);
            }
        } else if (RequestType.GET_DISSTENT_MOBILE_CODE == requestType) {
            DissentMobileCodeRes res = (DissentMobileCodeRes) response;
            // The countdown starts only on "Y", so a refused request leaves the get-code text
            // enabled.
            if (res.result.equals("Y")) {
                countdownTimer.start();
            }

        }
    }

    @Override
    public void onFinish() {
        // Undoes what onTick changed (label, background, colour, enabled state), then stops the
        // timer.
        getVerifyText.setText(R.string.phone_get_number_verify);
        getVerifyText.setBackgroundResource(R.drawable.btn_rect_3179ff);
        getVerifyText.setTextColor(ResUtil.getColor(R.color.color_3179ff));
        getVerifyText.setEnabled(true);
        stopCountdown();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_agreement_no:
                //协议
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("com.renvevan.stock.extra.TITLE", getString(R.string.sell_detail_agreement_title));
                // The agreement page URL carries this order's id as cid.
                intent.putExtra("com.renvevan.stock.extra.URL",
                        UrlFactory.newBuilder(RequestType.AGREEMENT_DETAIL)
                                .appendParam("cid", detail.id).build());
                startActivity(intent);
                break;
            case R.id.tv_get_verify:
                DissentMobileCodeRes.getDissentMobileCode(this);
                showLoading(RequestType.GET_DISSTENT_MOBILE_CODE);
                break;
            case R.id.btn_next_step:
                // 校验验证码和保存异议是否成功
                showLoading(RequestType.CHECK_DISSTENT_MOBILE_CODE);
                CheckDissentMobileCodeRes.CheckDissentMobileCodeReq req = new CheckDissentMobileCodeRes.CheckDissentMobileCodeReq();
                req.mobile_code = verifyEdit.getText().toString().trim();
                CheckDissentMobileCodeRes.checkDissentMobileCode(req, this);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: detail must be read and views found before bindData fills them, and the
        // timer is built before any click can start it.
        super.onCreate(savedInstanceState);
        ResUtil.trackEvent(this, "Repay_ObjectionApplication");
        setContentView(R.layout.activity_dissent_commit);
        detail = (ProductOrderDetail) getIntent()
                .getSerializableExtra("com.renvevan.stock.extra.DETAIL");
        initViews();
        bindData();
        countdownTimer = new CountdownTimer(60);
        countdownTimer.setListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopCountdown();
    }

    /**
     * Next moves from buy price to sell price and from sell price to the code field; returning
     * false lets the keyboard's default handling run.
     */
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (view.getId() == R.id.edit_buy_price_accept) {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                sellPriceEdit.requestFocus();
            }
        } else if (view.getId() == R.id.edit_sell_price_accept) {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                verifyEdit.requestFocus();
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Keeps a price to at most two digits after the point by rewriting the field when an insertion
     * leaves more.
     */
    class PriceTextWatcher implements TextWatcher {

        private EditText editText;

        public PriceTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The button is refreshed on every change, before any trim below.
            nextButton.setEnabled(isInputValid());
            if (s.length() > 0) {
                // Only insertions (before < count) are trimmed; deletions pass through unchanged.
                if (before < count) {
                    // Two parts come only from text with one point and digits after it; e.g.
                    // "12.345" splits into "12" and "345" and is cut to "12.34", while "12." gives
                    // one part and is left alone.
                    String[] arr = s.toString().split("\\.");
                    if (arr.length == 2) {
                        if (arr[1].length() > 2) {
                            String text = arr[0] + "." + arr[1].substring(0, 2);
                            // setText calls this watcher again, but as a replacement of 6
                            // characters by 5, so before < count is false and no second trim runs.
                            editText.setText(text);
                            // start + count - before is where the cursor sat after the insertion.
                            // Typing "5" at the end of "12.34" gives 5 + 1 - 0 = 6, past the 5
                            // characters of "12.34", so the cursor goes to the end; typing "9"
                            // between "3" and "4" gives 4 + 1 - 0 = 5, kept after the "9" in
                            // "12.39".
                            if ((start + count - before) > text.length()) {
                                // 解决在“12.34”中间输入一个值不合法问题
                                editText.setSelection(text.length());
                            } else {
                                //光标位置，在输入的时候定位光标位置
                                editText.setSelection(start + count - before);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

}
