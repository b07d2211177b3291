/*
 * Shows the product account's avatar, name, available balance and frozen balance, plus three rows
 * that open web pages for deposit, withdrawal and account flow. The balances may first come from a
 * serialized extra in the launching Intent; a query then refreshes them, and its reply arrives in
 * onProtocolSuccess. onCreate blanks the balance texts and fills the avatar and name from the
 * session's user info. onResume shows any balances passed in the Intent and starts the query.
 */
package com.renvevan.stock.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.renvevan.stock.R;
import com.renvevan.stock.activity.SuperActivity;
import com.renvevan.stock.activity.WebActivity;
import com.renvevan.stock.mode.BaseRes;
import com.renvevan.stock.ui.CItemBar;
import com.renvevan.stock.ui.CircularImage;

import unnamed.AppUtils;
import unnamed.NumberFormatter;
import unnamed.ProdQueryRes;
import unnamed.RequestType;
import unnamed.ResUtil;
import unnamed.UrlFactory;
import unnamed.UserInfoRes;

/**
 * 会员 -- 产品账户
 * 
 */
public class UserCpbAccountActivity extends SuperActivity implements CItemBar.OnItemBarClickListener {

    private CircularImage avatarImage;
    private TextView cpbAccountText;
    private TextView availableText;
    private TextView freezeText;
    private TextView bottomText;

    /**
     * Last known balances, taken from the Intent extra or from the latest query reply.
     */
    private ProdQueryRes prodInfo;

    /**
     * Both amounts go through the same two steps: grouping first, then the currency formatting
     * applied to the grouped text.
     */
    private void showProdInfo(ProdQueryRes res) {
        availableText.setText(NumberFormatter.formatWithCurrency(NumberFormatter.formatGrouped(res.available)));
        freezeText.setText(NumberFormatter.formatWithCurrency(NumberFormatter.formatGrouped(res.freeze)));
    }

    private void requestProdInfo() {
        // Sends no request object. The reply comes back as RequestType.PROD_QUERY.
        ProdQueryRes.prodQuery(null, this);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setTitle(R.string.user_cpb_account_title);// 产品账户
        getTitleBar().showBackButton();
    }

    @Override
    public void onItemBarClick(CItemBar view) {
        switch (view.getId()) {
            case R.id.user_prod_recharge:// 存
                // All three rows open the same PROD_URL and differ only in the type parameter: 1
                // here, 2 for withdrawals and 3 for account flow.
                openWebPage(getString(R.string.user_prod_recharge_title), UrlFactory.newBuilder(RequestType.PROD_URL).appendParam("type", 1L).build(), true);
                ResUtil.trackEvent(this, "My_CPB_Recharge");
                break;
            case R.id.user_prod_withdrawals:// 取
                openWebPage(getString(R.string.user_prod_withdrawals_title), UrlFactory.newBuilder(RequestType.PROD_URL).appendParam("type", 2L).build(), true);
                ResUtil.trackEvent(this, "My_CPB_Withdraw");
                break;
            case R.id.user_prod_accountflow:// 查询
                openWebPage(getString(R.string.user_prod_accountflow_title), UrlFactory.newBuilder(RequestType.PROD_URL).appendParam("type", 3L).build(), false);
                ResUtil.trackEvent(this, "My_CPB_AccountFlow");
                break;
        }
    }

    /**
     * Used by all three rows. Every page is opened with the FINISH_DIRECT extra set to true.
     */
    public void openWebPage(String title, String url, boolean showNativeTitlebar) {
        Intent i = new Intent(this, WebActivity.class);
        i.putExtra("com.renvevan.stock.extra.TITLE", title);
        i.putExtra("com.renvevan.stock.extra.URL", url);
        i.putExtra("com.renvevan.stock.extra.FINISH_DIRECT", true);
        startActivity(i);
    }

    @Override
    public void onProtocolSuccess(RequestType requestType, BaseRes result, int requestCode) {
        super.onProtocolSuccess(requestType, result, requestCode);
        if (RequestType.PROD_QUERY == requestType) {
            // Keeps the reply, so the newest balances replace any that came from the Intent.
            prodInfo = (ProdQueryRes) result;
            showProdInfo(prodInfo);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResUtil.trackEvent(this, "My_CPB_Account");
        setContentView(R.layout.activity_prod_item);

        avatarImage = (CircularImage) findViewById(R.id.iv_head);
        cpbAccountText = (TextView) findViewById(R.id.tv_cpb_account);

        availableText = (TextView) findViewById(R.id.tv_prod_available);
        // The balances stay blank until the Intent extra or the query reply fills them.
        availableText.setText("");
        freezeText = (TextView) findViewById(R.id.tv_prod_freeze);
        freezeText.setText("");

        ((CItemBar) findViewById(R.id.user_prod_recharge)).setOnItemBarClickListener(this);// 充值
        ((CItemBar) findViewById(R.id.user_prod_withdrawals)).setOnItemBarClickListener(this);// 提现
        ((CItemBar) findViewById(R.id.user_prod_accountflow)).setOnItemBarClickListener(this);// 产品账户查询

        bottomText = (TextView) findViewById(R.id.tv_prod_item_bottom);
        String bottom = getString(R.string.user_prod_bottom);
        SpannableStringBuilder ssb = new SpannableStringBuilder(bottom);
        ForegroundColorSpan fcs = new ForegroundColorSpan(ResUtil.getColor(R.color.color_222222));
        // Colors characters 9 to 11 of the bottom string, since end index 12 is exclusive. The
        // string resource must be at least 12 characters long, or setSpan throws.
        ssb.setSpan(fcs, 9, 12, 0);
        bottomText.setText(ssb);

        UserInfoRes userInfo = userSession.getUserInfo();
        // Without session user info, the avatar and name keep the layout's defaults.
        if (userInfo != null) {
            AppUtils.loadImage(avatarImage, userInfo.pic, R.drawable.cpb_head90);
            if (userInfo.prod_username != null) {
                cpbAccountText.setText(userInfo.prod_username);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The extra is read again on every resume. The Intent's balances therefore overwrite a
        // newer query result on screen until the next reply arrives.
        prodInfo = (ProdQueryRes) getIntent().getSerializableExtra("com.renvevan.stock.extra.PROD");
        if (prodInfo != null) {
            showProdInfo(prodInfo);
        }
        // The query always runs. The loading indicator shows only when no balances were passed in
        // to display meanwhile.
        requestProdInfo();
        if (prodInfo == null) {
            showLoading(RequestType.PROD_QUERY);
        }
    }
}
