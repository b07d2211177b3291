/*
 * Settings menu with item bars for phone login, gesture password and about, plus a quit link.
 * onCreate looks up the views in initLayout and then attaches listeners in bindListeners. Tapping
 * an item starts the matching screen. Quit sends a logout request, then at once resets the app and
 * restarts it at ProductActivity in a fresh task.
 */
package com.renvevan.stock.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvevan.stock.R;
import com.renvevan.stock.activity.GestureSettingActiviy;
import com.renvevan.stock.activity.ProductActivity;
import com.renvevan.stock.activity.SuperActivity;
import com.renvevan.stock.mode.BaseRes;
import com.renvevan.stock.ui.CItemBar;

import unnamed.AppUtils;
import unnamed.LogoutRes;
import unnamed.RequestType;
import unnamed.ResUtil;
import unnamed.UserInfoRes;

public class UserSettingsActivity extends SuperActivity implements View.OnClickListener, CItemBar.OnItemBarClickListener {

    private CItemBar phoneLoginItem;
    private CItemBar gesturePwdItem;
    private CItemBar aboutItem;
    private TextView quitView;

    /**
     * Only looks up the views. It must run before bindListeners, which attaches listeners to
     * these fields.
     */
    private void initLayout() {
        phoneLoginItem = (CItemBar) findViewById(R.id.user_phone_login);
        gesturePwdItem = (CItemBar) findViewById(R.id.user_gesture_pwd);
        aboutItem = (CItemBar) findViewById(R.id.user_about);
        quitView = (TextView) findViewById(R.id.user_quit);
    }

    private void bindListeners() {
        phoneLoginItem.setOnItemBarClickListener(this);
        gesturePwdItem.setOnItemBarClickListener(this);
        aboutItem.setOnItemBarClickListener(this);
        quitView.setOnClickListener(this);
    }

    /**
     * resetApp runs before the restart. The new-task and clear-task flags replace the existing
     * task with ProductActivity, and finish also closes this screen.
     */
    private void restartLoggedOut() {
        AppUtils.resetApp();
        Intent intent = new Intent(this, ProductActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        this.finish();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setTitle(R.string.user_setting);
        getTitleBar().showBackButton();
    }

    @Override
    public void onItemBarClick(CItemBar itemBar) {
        switch (itemBar.getId()) {
            case R.id.user_phone_login:
                // Phone login settings open only when the session has user info with a bound
                // mobile; otherwise the tap does nothing.
                UserInfoRes loginInfo = userSession.getUserInfo();
                if (loginInfo != null && loginInfo.bind_mobile != null) {
                    Intent intent = new Intent(this, UserPhoneLoginSettingActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.user_gesture_pwd:
                startActivity(new Intent(this, GestureSettingActiviy.class));
                break;
            case R.id.user_about:
                startActivity(new Intent(this, UserAboutActivity.class));
                break;
        }
    }

    /**
     * Empty, so the logout response is ignored.
     */
    @Override
    public void onProtocolSuccess(RequestType type, BaseRes res, int requestCode) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_quit:
                // The restart follows straight after the request is sent, without waiting for its
                // response.
                LogoutRes.logout(null, this);
                restartLoggedOut();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ResUtil.trackEvent(this, "My_Set_System");
        initLayout();
        bindListeners();
    }
}
