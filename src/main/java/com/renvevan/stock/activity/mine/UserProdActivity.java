/*
 * Shows the user's quota for one product type taken from the TYPE extra, with a title and tracked
 * event chosen by whether that type is "stock". Each onResume requests the quota for prodType, and
 * onProtocolSuccess fills the amount views and sets the raise view's text, color and clickability
 * from the reply's state. Clicking the raise view opens UserElevatorProdActivity for the same
 * type, and the bottom button returns to the product screen's strategy tab.
 */
package com.renvevan.stock.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvevan.stock.R;
import com.renvevan.stock.activity.ProductActivity;
import com.renvevan.stock.activity.SuperActivity;
import com.renvevan.stock.mode.BaseRes;

import unnamed.NumberFormatter;
import unnamed.RequestType;
import unnamed.ResUtil;
import unnamed.UserQuotaInfoRes;

public class UserProdActivity extends SuperActivity implements View.OnClickListener {

    private TextView prodAmountView;
    private TextView everydayProdView;
    private TextView elevatorView;
    private Button nextButton;
    /**
     * Filled from the intent in initTitleBar, then sent in every quota request and passed on to
     * UserElevatorProdActivity.
     */
    private String prodType = "";

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        prodType = getIntent().getStringExtra("com.renvevan.stock.extra.TYPE");
        if (prodType.equals("stock")) {
            getTitleBar().setTitle(ResUtil.getString(R.string.user_t1_amount));
            ResUtil.trackEvent(this, "My_Limit_T1");
        } else {
            getTitleBar().setTitle(ResUtil.getString(R.string.user_t5_amount));
            ResUtil.trackEvent(this, "My_Limit_T5");
        }
        getTitleBar().showBackButton();

    }

    private void initLayout() {
        prodAmountView = (TextView) findViewById(R.id.user_prod);
        everydayProdView = (TextView) findViewById(R.id.user_everyday_prod);
        elevatorView = (TextView) findViewById(R.id.user_prod_elevator);
        elevatorView.setOnClickListener(this);
        // Disabled until a reply with state 0 enables it, so clicks before the data loads do
        // nothing.
        elevatorView.setEnabled(false);
        nextButton = (Button) findViewById(R.id.btn_next_step);
        nextButton.setOnClickListener(this);
        nextButton.setText(ResUtil.getString(R.string.product_empty_list_btn));
    }


    @Override
    public int resolveError(RequestType protocolType, int code, String errorMsg,
                            int requestCode) {
        return super.resolveError(protocolType, code, errorMsg, requestCode);
    }

    @Override
    public void onProtocolSuccess(RequestType protocolType, BaseRes res, int requestCode) {
        super.onProtocolSuccess(protocolType, res, requestCode);

        if (protocolType.equals(RequestType.USER_GET_QUOTA_INFO)) {
            UserQuotaInfoRes userQuotaRes = (UserQuotaInfoRes) res;
            // The amount is divided by 10000 before formatting: for example now = 1250000 gives
            // 125.0, and the second view shows the same value with the ten-thousand unit string
            // appended.
            prodAmountView.setText(NumberFormatter.formatTwoDecimals(userQuotaRes.now / 10000.00d));
            everydayProdView.setText(NumberFormatter.formatInteger(userQuotaRes.now / 10000.00d) + ResUtil.getString(R.string.stock_unit_price_ten_thousand));
            // State 0 offers a raise to next, also scaled by 10000, and enables the view; state 1
            // disables it, and state 2 disables it while still showing next. Any other state
            // leaves the view as it was.
            if (userQuotaRes.state == 0) {
                elevatorView.setText(getString(R.string.user_prod_show_0, NumberFormatter.formatInteger(userQuotaRes.next / 10000.00d)));
                elevatorView.setTextColor(ResUtil.getColor(R.color.color_3173ff));
                elevatorView.setEnabled(true);
            } else if (userQuotaRes.state == 1) {
                elevatorView.setText(ResUtil.getString(R.string.user_prod_show_1));
                elevatorView.setTextColor(ResUtil.getColor(R.color.color_cccccc));
                elevatorView.setEnabled(false);
            } else if (userQuotaRes.state == 2) {
                elevatorView.setText(getString(R.string.user_prod_show_2, NumberFormatter.formatInteger(userQuotaRes.next / 10000.00d)));
                elevatorView.setTextColor(ResUtil.getColor(R.color.color_ff7e00));
                elevatorView.setEnabled(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_prod_elevator:
                Intent intent = new Intent(this, UserElevatorProdActivity.class);
                intent.putExtra("com.renvevan.stock.extra.TYPE", prodType);
                startActivity(intent);
                break;
            case R.id.btn_next_step:
                Intent it = new Intent(this, ProductActivity.class);
                // CLEAR_TOP with SINGLE_TOP brings an existing ProductActivity forward and closes
                // the screens above it instead of stacking a new copy; the extra names the tab to
                // show, and finish removes this screen as well.
                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                it.putExtra("com.renvevan.stock.extra.WHICH_FRAGMENT", R.id.tab_strategy);
                startActivity(it);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_prod);
        initLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the raise screen reloads the quota.
        showLoading(RequestType.USER_GET_QUOTA_INFO);
        UserQuotaInfoRes.UserQuotaInfoReq req = new UserQuotaInfoRes.UserQuotaInfoReq();
        req.type = prodType;
        UserQuotaInfoRes.userGetQuotaInfo(req, this);
    }
}
