/*
 * Verifies the user's currently bound phone before letting them change it. The screen shows the
 * bound number from the session, requests an SMS code, and checks the typed code with the server;
 * a passing check opens UserModifyPhoneNewActivity. A receiver registered in onCreate and removed
 * in onDestroy closes this screen when that next step broadcasts its finish action. The next
 * button is enabled by the input listener, while updateVerifyButton runs a 60-second resend
 * countdown through countdownHandler, started in onResume and stopped in onPause.
 */
package com.renvevan.stock.activity.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvevan.stock.R;
import com.renvevan.stock.activity.SuperActivity;
import com.renvevan.stock.mode.BaseRes;
import com.renvevan.stock.ui.CheckEditText;
import com.renvevan.stock.ui.PhoneVerifyCheckEditText;

import unnamed.DialogHelper;
import unnamed.MobileCheckMobileCodeRes;
import unnamed.MobileSendCodeForAuthRes;
import unnamed.RequestType;
import unnamed.UserInfoRes;

public class UserModifyPhoneActivity extends SuperActivity implements View.OnClickListener, CheckEditText.OnCheckEditTextChangeListener {

    private TextView verifyCodeView;
    private PhoneVerifyCheckEditText verifyEdit;
    private Button nextButton;
    /**
     * Stamp in SystemClock.elapsedRealtime milliseconds of the last accepted send, 0 until the
     * first one; the countdown measures time from it.
     */
    private long lastSendTime = 0L;

    /**
     * Finishes this screen when UserModifyPhoneNewActivity broadcasts the same action after a
     * successful bind, so both steps close together.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.renvevan.stock.comm.Finshmodifyphonenum".equals(intent.getAction())) {
                finish();
            }
        }
    };

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setTitle(R.string.user_phone_number_title);
        getTitleBar().showBackButton();
    }

    /**
     * Each message is one tick: updateVerifyButton redraws the button and, while time remains,
     * posts the next message, forming one chain per countdown.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            updateVerifyButton();
        }
    };

    // Refreshes the "get code" button, ticking once a second during the 60-second resend countdown
    private void updateVerifyButton() {
        long currentTime = SystemClock.elapsedRealtime();

        if (currentTime - lastSendTime >= 60 * 1000) {
            verifyCodeView.setText(R.string.phone_get_number_verify);
            verifyCodeView.setBackgroundResource(R.drawable.btn_white_selector);
            verifyCodeView.setEnabled(true);
        } else {
            verifyCodeView.setBackgroundColor(getResources().getColor(R.color.color_e0e0e0));
            // Integer division keeps whole seconds: 23.5 s after a send the label shows 60 - 23 =
            // 37; once 60000 ms have passed, the other branch resets the button and posts nothing,
            // ending the chain.
            verifyCodeView.setText(getString(R.string.phone_verify_countdown, 60 - (currentTime - lastSendTime) / 1000));
            // Keeping the view disabled blocks another send, so a click cannot start a second tick
            // chain.
            verifyCodeView.setEnabled(false);
            countdownHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    @Override
    public void onStateChanged(CheckEditText.CheckState state) {
        // Only emptiness gates the button; whether the code is valid is checked on click against
        // the NONE state.
        nextButton.setEnabled(verifyEdit.getCheckState() != CheckEditText.CheckState.EMPTY);
    }

    @Override
    public void onProtocolSuccess(RequestType protocolType, BaseRes res, int requestCode) {
        super.onProtocolSuccess(protocolType, res, requestCode);

        // Only a "Y" result stamps the time and starts the countdown; any other result leaves the
        // button usable.
        if (protocolType == RequestType.MOBILE_SEND_CODE_FOR_AUTH) {
            MobileSendCodeForAuthRes sendCodeForAuthRes = (MobileSendCodeForAuthRes) res;
            if ("Y".equals(sendCodeForAuthRes.result)) {
                lastSendTime = SystemClock.elapsedRealtime();
                verifyCodeView.setBackgroundResource(R.drawable.btn_white_selector);
                updateVerifyButton();
            }
        } else if (protocolType == RequestType.MOBILE_CHECK_MOBILE_CODE) {
            MobileCheckMobileCodeRes checkMobileCodeRes = (MobileCheckMobileCodeRes) res;
            // Any other result keeps the user here with an error dialog whose button only
            // dismisses it.
            if ("Y".equals(checkMobileCodeRes.result)) {
                startNewPhoneActivity();
            } else {
                new DialogHelper.Builder(this)
                        .setMessage(R.string.phone_number_verify_check_error_tips, R.drawable.layer_remind)
                        .setPositiveButton(R.string.btn_confirm, null).create().show();
            }
        }
    }

    private void startNewPhoneActivity() {
        Intent intent = new Intent(UserModifyPhoneActivity.this,
                UserModifyPhoneNewActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_get_verify) {
            sendAuthCode();
        } else if (v.getId() == R.id.btn_next_step) {
            checkVerifyCode(verifyEdit.getText().toString());
        }
    }

    private void checkVerifyCode(String verifyCode) {
        // Any state other than NONE counts as invalid, and the field's own error text is toasted
        // instead of sending a request.
        if (verifyEdit.getCheckState() != CheckEditText.CheckState.NONE) {
            showToast(verifyEdit.getErrorText());
        } else {
            showLoading(RequestType.MOBILE_CHECK_MOBILE_CODE);
            MobileCheckMobileCodeRes.MobileCheckMobileCodeReq req = new MobileCheckMobileCodeRes.MobileCheckMobileCodeReq();
            req.mobile_code = verifyCode;
            MobileCheckMobileCodeRes.mobileCheckMobileCode(req, this);
        }
    }

    private void sendAuthCode() {
        showLoading(RequestType.MOBILE_SEND_CODE_FOR_AUTH);
        MobileSendCodeForAuthRes.mobileSendCodeForAuth(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.renvevan.stock.comm.Finshmodifyphonenum");
        // The receiver lives from here until onDestroy unregisters it; the two calls must stay
        // paired.
        registerReceiver(finishReceiver, filter);
        setContentView(R.layout.activity_phone_number);

        UserInfoRes userInfo = userSession.getUserInfo();
        // Without user info or a bound number, the layout's default text stays.
        if (userInfo != null && userInfo.bind_mobile != null) {
            TextView phoneNumView = ((TextView) findViewById(R.id.tv_phone_number));
            phoneNumView.setText(userInfo.bind_mobile);
        }
        verifyCodeView = (TextView) findViewById(R.id.tv_get_verify);
        verifyCodeView.setOnClickListener(this);
        verifyEdit = (PhoneVerifyCheckEditText) findViewById(R.id.et_verify);
        verifyEdit.setOnCheckEditTextChangeListener(this);
        nextButton = (Button) findViewById(R.id.btn_next_step);
        nextButton.setText(R.string.btn_next_step);
        nextButton.setOnClickListener(this);
        nextButton.setEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tick was removed in onPause, so this restarts the countdown display, or just
        // re-enables the button if 60 s have passed.
        updateVerifyButton();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The countdown ticks only while the screen shows; onResume starts it again.
        countdownHandler.removeMessages(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
    }
}
