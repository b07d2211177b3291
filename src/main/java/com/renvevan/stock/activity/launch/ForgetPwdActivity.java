/*
 * Runs the first screen of password recovery. The user enters a phone number, requests an SMS
 * code, and submits phone and code for checking; a "Y" check result opens ForgetPwdResetActivity
 * with the phone number and closes this screen. The activity is its own click, editor-action and
 * check-state listener. The commit button is enabled while neither field is EMPTY, but a click
 * still needs both fields in state NONE before the check is sent. A successful code request starts
 * a countdown that disables the verify label and locks the phone field until it finishes.
 */
package com.renvevan.stock.activity.launch;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.renvevan.stock.R;
import com.renvevan.stock.activity.SuperActivity;
import com.renvevan.stock.mode.BaseRes;
import com.renvevan.stock.ui.CheckEditText;
import com.renvevan.stock.ui.CheckEditText.CheckState;
import com.renvevan.stock.ui.PhoneCheckEditText;
import com.renvevan.stock.ui.PhoneVerifyCheckEditText;

import unnamed.CountdownTimer;
import unnamed.DialogHelper;
import unnamed.ForgetMobileCheckRes;
import unnamed.ForgetMobileCheckRes.ForgetMobileCheckReq;
import unnamed.ForgetMobileCodeRes;
import unnamed.ForgetMobileCodeRes.ForgetMobileCodeReq;
import unnamed.RequestType;
import unnamed.ResUtil;

public class ForgetPwdActivity extends SuperActivity implements View.OnClickListener,
        TextView.OnEditorActionListener, CheckEditText.OnCheckEditTextChangeListener {

    private PhoneCheckEditText phoneEdit;

    private PhoneVerifyCheckEditText codeEdit;

    private TextView verifyText;

    private Button commitButton;

    /**
     * Null until the first successful code request; onDestroy stops it through resetVerifyButton.
     */
    private CountdownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        initLayout();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown before the activity is torn down, so ticks stop updating its views.
        resetVerifyButton();
        super.onDestroy();
    }

    private void initLayout() {
        phoneEdit = (PhoneCheckEditText) findViewById(R.id.et_phone);
        codeEdit = (PhoneVerifyCheckEditText) findViewById(R.id.et_verify);
        verifyText = (TextView) findViewById(R.id.tv_verify);
        commitButton = (Button) findViewById(R.id.bt_commit);
    }

    private void showDialog(String message) {
        new DialogHelper.Builder(this).setMessage(message, R.drawable.layer_remind)
                .setPositiveButton(R.string.btn_confirm, null).create().show();
    }

    private void startCountDown() {
        countDownTimer = new CountdownTimer(60);
        countDownTimer.setListener(countDownListener);
        countDownTimer.start();
        // Disabled at once rather than on the first tick, so the label cannot be clicked again in
        // between.
        verifyText.setEnabled(false);
    }

    private void resetVerifyButton() {
        if (countDownTimer != null) {
            countDownTimer.stop();
        }
        verifyText.setText(ResUtil.getString(R.string.phone_get_number_verify));
        verifyText.setEnabled(true);
        verifyText.setBackgroundResource(R.drawable.btn_white_selector);
    }

    private void bindListeners() {
        verifyText.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        phoneEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        phoneEdit.setOnEditorActionListener(this);
        phoneEdit.setOnCheckEditTextChangeListener(this);
        codeEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        codeEdit.setOnEditorActionListener(this);
        codeEdit.setOnCheckEditTextChangeListener(this);
    }

    private void requestSmsCode() {
        ForgetMobileCodeReq req = new ForgetMobileCodeReq();
        req.mobile = phoneEdit.getPhoneText();
        // The request carries the device identifier from appStore along with the phone number.
        req.UUID = appStore.getOpenUdid();
        ForgetMobileCodeRes.requestForgetMobileCode(req, this);
    }

    private void submitCheck() {
        ForgetMobileCheckReq req = new ForgetMobileCheckReq();
        req.mobile = phoneEdit.getPhoneText();
        req.code = codeEdit.getText().toString();
        ForgetMobileCheckRes.checkForgetMobile(req, this);
        // The loading indicator is keyed to FORGET_MOBILE_CHECK, and resolveError hides it on
        // failure.
        showLoading(RequestType.FORGET_MOBILE_CHECK);
    }

    @Override
    public int resolveError(RequestType reqType, int errorCode, String message, int requestCode) {
        // Returns 2 after showing a dialog for a failed code check, and 1 after a toast for any
        // other failed request.
        int result = 1;
        if (RequestType.FORGET_MOBILE_CHECK == reqType) {
            result = 2;
            showDialog(message);
        } else {
            showToast(message);
        }
        hideLoading(reqType);
        return result;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setTitle(R.string.login_forget_pwd_title);
        getTitleBar().showBackButton();
    }

    protected void updateCountDown(int secondsLeft) {
        if (secondsLeft == 0) {
            verifyText.setText(R.string.phone_get_number_verify);
            verifyText.setEnabled(true);
            verifyText.setBackgroundResource(R.drawable.btn_white_selector);
        } else {
            verifyText.setEnabled(false);
            // secondsLeft is passed to the countdown string as an int format argument.
            verifyText.setText(getString(R.string.phone_verify_countdown, secondsLeft));
            verifyText.setBackgroundColor(getResources().getColor(R.color.color_e0e0e0));
        }
    }

    // The phone number stays locked while the countdown runs
    private CountdownTimer.CountdownListener countDownListener = new CountdownTimer.CountdownListener() {

        @Override
        public void onTick(int duration, int secondsLeft) {
            updateCountDown(secondsLeft);
            phoneEdit.setEnabled(false);
        }

        @Override
        public void onFinish() {
            updateCountDown(0);
            resetVerifyButton();
            // The phone field is unlocked only once the countdown ends.
            phoneEdit.setEnabled(true);
        }
    };

    @Override
    public void onStateChanged(CheckState state) {
        // For example, with the phone filled and the code empty, the button stays disabled; it
        // enables once both are non-EMPTY, whatever their validity.
        commitButton.setEnabled((phoneEdit.getCheckState() != CheckState.EMPTY)
                && (codeEdit.getCheckState() != CheckState.EMPTY));
    }

    @Override
    public void onProtocolSuccess(RequestType reqType, BaseRes response, int requestCode) {
        super.onProtocolSuccess(reqType, response, requestCode);
        if (RequestType.FORGET_MOBILE_CODE_GET == reqType) {
            ForgetMobileCodeRes res = (ForgetMobileCodeRes) response;
            // Also requires the label to be enabled, so a reply that arrives while a countdown is
            // running does not start a second timer.
            if ("Y".equals(res.result) && verifyText.isEnabled()) {
                startCountDown();
            }
        } else if (RequestType.FORGET_MOBILE_CHECK == reqType) {
            ForgetMobileCheckRes res = (ForgetMobileCheckRes) response;
            if ("Y".equals(res.result)) {
                Intent intent = new Intent(this, ForgetPwdResetActivity.class);
                // The checked phone number goes to the reset screen under the MOBILE extra, and
                // finish takes this screen off the back stack.
                intent.putExtra("com.renvevan.stock.extra.MOBILE", phoneEdit.getPhoneText());
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void onLeftClick(View view) {
        // The title bar's back button closes the screen after the base handling.
        super.onLeftClick(view);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen directly, without calling the base implementation.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_verify:
                // A code is requested only for a phone whose state is NONE; otherwise the phone's
                // error text is toasted.
                if (phoneEdit.getCheckState() == CheckState.NONE) {
                    requestSmsCode();
                } else {
                    showToast(phoneEdit.getErrorText());
                }
                break;
            case R.id.bt_commit:
                // Errors are reported for the phone first, then the code; the check is sent only
                // when both are NONE and the button is enabled.
                if (phoneEdit.getCheckState() != CheckState.NONE) {
                    showToast(phoneEdit.getErrorText());
                } else if (codeEdit.getCheckState() != CheckState.NONE) {
                    showToast(codeEdit.getErrorText());
                } else if (commitButton.isEnabled()) {
                    submitCheck();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Next on the phone field moves focus to the code field. False is returned in every case,
        // so the editor's default action handling still runs.
        if ((view.getId() == R.id.et_phone) && (actionId == EditorInfo.IME_ACTION_NEXT)) {
            codeEdit.requestFocus();
            return false;
        }
        return false;
    }
}
