/*
 * Shows the app version and two rows that open web pages in WebActivity, one for the service
 * agreement and one for the privacy clause. onCreate must set the layout before initLayout,
 * because initLayout looks the views up in it. Each row click builds an Intent carrying a title
 * extra and a URL extra, where the URL comes from a RequestType constant.
 */
package com.renvevan.stock.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.renvevan.stock.App;
import com.renvevan.stock.R;
import com.renvevan.stock.activity.SuperActivity;
import com.renvevan.stock.activity.WebActivity;
import com.renvevan.stock.ui.CItemBar;

import unnamed.RequestType;
import unnamed.ResUtil;

/**
 * 会员 -- 关于
 * 
 */
public class UserAboutActivity extends SuperActivity implements CItemBar.OnItemBarClickListener {

    /**
     * Fills the version text from the App singleton and makes this activity the listener for both
     * agreement rows.
     */
    private void initLayout() {
        ((TextView) findViewById(R.id.tv_version)).setText(App.getInstance().getVersionName());
        ((CItemBar) findViewById(R.id.user_platform_agreement)).setOnItemBarClickListener(this);// 平台服务协议
        ((CItemBar) findViewById(R.id.user_privacy_clause)).setOnItemBarClickListener(this);// 平台隐私条款
        
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setTitle(R.string.user_about);// 关于平台
        getTitleBar().showBackButton();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initLayout();
    }

    @Override
    public void onItemBarClick(CItemBar view) {
        switch (view.getId()) {
            case R.id.user_platform_agreement:// 平台服务协议
                // The title and URL go under fixed string keys, the same keys the other activities
                // in this package use to open WebActivity.
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("com.renvevan.stock.extra.TITLE", getString(R.string.user_platform_agreement));
                intent.putExtra("com.renvevan.stock.extra.URL", RequestType.PLATFORM_STRATEGY_AGREEMENT.getUrl());
                startActivity(intent);
                break;
            case R.id.user_privacy_clause:// 平台隐私条款
                 // Reuses the intent variable declared in the previous case, since all cases of a
                 // switch share one scope. The title here comes from ResUtil rather than
                 // getString.
                 intent = new Intent(this, WebActivity.class);
                 intent.putExtra("com.renvevan.stock.extra.TITLE", ResUtil.getString(R.string.user_privacy_clause));
                 intent.putExtra("com.renvevan.stock.extra.URL", RequestType.PRIVATE_POLICY.getUrl());
                 startActivity(intent);
                 break;
        }

    }
}
