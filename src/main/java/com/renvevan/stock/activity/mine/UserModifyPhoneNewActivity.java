/*
 * Second step of changing the bound phone: the user enters a new number, requests an SMS code for
 * it, and submits number and code together to bind it. The same 60-second resend countdown as the
 * first step runs through updateVerifyButton and countdownHandler, started in onResume and stopped
 * in onPause. On a successful bind the raw number goes to appStore, the session's user info gets a
 * masked copy, and closing the success dialog finishes this screen and broadcasts the action that
 * makes UserModifyPhoneActivity finish as well.
 */
package com.renvevan.stock.activity.mine;

import android.content.Intent;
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
import com.renvevan.stock.ui.PhoneCheckEditText;
import com.renvevan.stock.ui.PhoneVerifyCheckEditText;

import unnamed.DialogHelper;
import unnamed.MobileBindNewCodeRes;
import unnamed.MobileSendNewMobileCodeRes;
import unnamed.RequestType;
import unnamed.UserInfoRes;

public class UserModifyPhoneNewActivity extends SuperActivity implements View.OnClickListener, CheckEditText.OnCheckEditTextChangeListener {

    private TextView verifyCodeView;
    private PhoneCheckEditText phoneEdit;
    private PhoneVerifyCheckEditText verifyEdit;
    private Button nextButton;
    /**
     * Set only by an accepted send and read by every countdown tick.
     */
    private long lastSendTime = 0L;

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setTitle(R.string.user_phone_number_title);
        getTitleBar().showBackButton();
    }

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
            // Whole seconds left: 59.2 s after a send, 59200 / 1000 = 59, so the label shows 1;
            // each call posts one more tick until 60000 ms have passed.
            verifyCodeView.setText(getString(R.string.phone_verify_countdown, 60 - (currentTime - lastSendTime) / 1000));
            verifyCodeView.setEnabled(false);
            // The view stays disabled during the countdown, so no second send and no second tick
            // chain can start from a click.
            countdownHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    @Override
    public void onStateChanged(CheckEditText.CheckState state) {
        // Both fields must be non-empty; the stricter checks wait for the click.
        nextButton.setEnabled(phoneEdit.getCheckState() != CheckEditText.CheckState.EMPTY && verifyEdit.getCheckState() != CheckEditText.CheckState.EMPTY);
    }

    @Override
    public void onProtocolSuccess(RequestType protocolType, BaseRes res, int requestCode) {
        super.onProtocolSuccess(protocolType, res, requestCode);

        if (protocolType == RequestType.MOBILE_SEND_NEW_MOBILE_CODE) {
            MobileSendNewMobileCodeRes sendCodeRes = (MobileSendNewMobileCodeRes) res;
            // A result other than "Y" leaves the button enabled so the user can retry at once.
            if ("Y".equals(sendCodeRes.result)) {
                lastSendTime = SystemClock.elapsedRealtime();
                verifyCodeView.setBackgroundResource(R.drawable.btn_white_selector);
                updateVerifyButton();
            }
        } else if (protocolType == RequestType.MOBILE_BIND_NEW_CODE) {
            MobileBindNewCodeRes bindRes = (MobileBindNewCodeRes) res;
            if ("Y".equals(bindRes.result)) {
                String phone = phoneEdit.getPhoneText();
                // The full number is kept in appStore, while the session keeps only the masked
                // form, which UserPhoneLoginSettingActivity and UserModifyPhoneActivity display.
                appStore.setLastPhoneInput(phone);
                UserInfoRes userInfo = userSession.getUserInfo();
                userInfo.bind_mobile = maskPhone(phone);
                userSession.setUserInfo(userInfo);
                new DialogHelper.Builder(this)
                        .setMessage(R.string.phone_modify_success_tips, R.drawable.layer_success)
                        .setPositiveButton(R.string.btn_confirm, new DialogHelper.ButtonListener() {
                            @Override
                            public void onClick(int which) {
                                // The broadcast action matches the receiver registered in
                                // UserModifyPhoneActivity, which then finishes, so the user leaves
                                // both steps at once.
                                finish();
                                Intent intent = new Intent();
                                intent.setAction("com.renvevan.stock.comm.Finshmodifyphonenum");
                                sendBroadcast(intent);
                            }
                        }).create().show();
            } else {
                new DialogHelper.Builder(this)
                        .setMessage(R.string.phone_number_verify_check_error_tips, R.drawable.layer_remind)
                        .setPositiveButton(R.string.btn_confirm, null).create().show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_get_verify) {
            // The number is passed as typed; sendVerifyCode checks the field state before making
            // any request.
            String phone = phoneEdit.getPhoneText();
            sendVerifyCode(phone);
        } else if (v.getId() == R.id.btn_next_step) {
            bindNewPhone(verifyEdit.getText().toString());
        }
    }

    private void bindNewPhone(String mobileCode) {
        // Phone errors are reported before code errors; only when both states are NONE is a bind
        // request sent with the phone text and the code.
        if (phoneEdit.getCheckState() != CheckEditText.CheckState.NONE) {
            showToast(phoneEdit.getErrorText());
        } else if (verifyEdit.getCheckState() != CheckEditText.CheckState.NONE) {
            showToast(verifyEdit.getErrorText());
        } else {
            showLoading(RequestType.MOBILE_BIND_NEW_CODE);
            MobileBindNewCodeRes.MobileBindNewCodeReq req = new MobileBindNewCodeRes.MobileBindNewCodeReq();
            req.mobile = phoneEdit.getPhoneText();
            req.mobile_code = mobileCode;
            MobileBindNewCodeRes.mobileBindNewCode(req, this);
        }
    }

    private void sendVerifyCode(String newPhone) {
        // This path toasts a fixed message rather than the field's own error text.
        if (phoneEdit.getCheckState() != CheckEditText.CheckState.NONE) {
            showToastRes(R.string.phone_number_check_error_tips);
        } else {
            showLoading(RequestType.MOBILE_SEND_NEW_MOBILE_CODE);
            MobileSendNewMobileCodeRes.MobileSendNewMobileCodeReq req = new MobileSendNewMobileCodeRes.MobileSendNewMobileCodeReq();
            req.mobile = newPhone;
            MobileSendNewMobileCodeRes.mobileSendNewMobileCode(req, this);
        }
    }

    // Hides the middle four digits of an 11-digit phone number
    private String maskPhone(String phone) {
        // Keeps characters 0-2 and 7-10, so "13812345678" becomes "138****5678"; the input needs
        // at least 11 characters for both substrings, and anything after the eleventh is dropped.
        StringBuilder sb = new StringBuilder();
        sb.append(phone.substring(0, 3));
        sb.append("****").append(phone.substring(7, 11));
        return sb.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_number_new);

        phoneEdit = (PhoneCheckEditText) findViewById(R.id.et_phone);
        phoneEdit.setOnCheckEditTextChangeListener(this);

        verifyCodeView = (TextView) findViewById(R.id.tv_get_verify);
        verifyCodeView.setOnClickListener(this);
        verifyEdit = (PhoneVerifyCheckEditText) findViewById(R.id.et_verify);
        verifyEdit.setOnCheckEditTextChangeListener(this);
        nextButton = (Button) findViewById(R.id.btn_next_step);
        nextButton.setText(R.string.btn_confirm);
        nextButton.setOnClickListener(this);
        // Stays disabled until onStateChanged sees both fields filled.
        nextButton.setEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts or clears the countdown after onPause removed its pending tick.
        updateVerifyButton();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The countdown ticks only while the screen shows; onResume starts it again.
        countdownHandler.removeMessages(0);
    }
}
