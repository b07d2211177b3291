/*
 * Lists the phone-login settings: one item shows the bound phone and opens
 * UserModifyPhoneActivity, and another opens UserModifyPwdActivity. The phone text is re-read from
 * the session on create and on every resume.
 */
package com.renvevan.stock.activity.mine;

import android.content.Intent;
import android.os.Bundle;

import com.renvevan.stock.R;
import com.renvevan.stock.activity.SuperActivity;
import com.renvevan.stock.ui.CItemBar;

import unnamed.UserInfoRes;

public class UserPhoneLoginSettingActivity extends SuperActivity implements CItemBar.OnItemBarClickListener {

    private CItemBar phoneItemBar;
    private CItemBar pwdItemBar;

    /**
     * Sets the number and its detail marker only when the session has one; otherwise the item
     * keeps its layout state.
     */
    private void initLayout() {
        UserInfoRes userInfo = userSession.getUserInfo();
        if (userInfo != null && userInfo.bind_mobile != null) {
            phoneItemBar.setContent(userInfo.bind_mobile);
            phoneItemBar.setShowDetail(true);
        }
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setTitle(R.string.user_phone_login_setting);
        getTitleBar().showBackButton();
    }

    @Override
    public void onItemBarClick(CItemBar itemBar) {
        if (itemBar.getId() == R.id.user_phone_number) {
            Intent intent = new Intent(this, UserModifyPhoneActivity.class);
            startActivity(intent);
        } else if (itemBar.getId() == R.id.user_modify_pwd) {
            Intent intent = new Intent(this, UserModifyPwdActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login_setting);
        phoneItemBar = (CItemBar) findViewById(R.id.user_phone_number);
        phoneItemBar.setOnItemBarClickListener(this);
        pwdItemBar = (CItemBar) findViewById(R.id.user_modify_pwd);
        pwdItemBar.setOnItemBarClickListener(this);
        initLayout();
    }

    @Override
    protected void onResume() {
        // Refreshed on every return so a number changed in the modify-phone screens, which store a
        // masked copy in the session, appears here.
        initLayout();
        super.onResume();
    }
}
