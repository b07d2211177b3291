/*
 * Runs a two-step form that completes a user's account. First the phone number, SMS code and
 * password are sent; on a "Y" result the same screen switches to a nickname step, and saving the
 * nickname stores it in the session and finishes with RESULT_OK. The active step is known only
 * from which of the two layouts is visible, and updateSubmitState, onClick and onBackPressed all
 * branch on that visibility. Every field edit goes through one shared listener that enables the
 * commit button once no required field is EMPTY. On commit, each field's CheckState must still be
 * NONE before a request is sent; otherwise that field's error text is toasted.
 */
package com.renvevan.stock.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevan.stock.App;
import com.renvevan.stock.R;
import com.renvevan.stock.activity.SuperActivity;
import com.renvevan.stock.activity.launch.ProductLoginActivity;
import com.renvevan.stock.mode.BaseRes;
import com.renvevan.stock.ui.CheckEditText;
import com.renvevan.stock.ui.CheckEditText.CheckState;
import com.renvevan.stock.ui.PhoneCheckEditText;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import unnamed.AppUtils;
import unnamed.CountdownTimer;
import unnamed.DialogHelper;
import unnamed.MobileSendNewMobileCodeRes;
import unnamed.MobileSendNewMobileCodeRes.MobileSendNewMobileCodeReq;
import unnamed.NicknameRes;
import unnamed.NicknameRes.NicknameReq;
import unnamed.RequestType;
import unnamed.ResUtil;
import unnamed.SetMobilePasswordRes;
import unnamed.SetMobilePasswordRes.MobilePasswordReq;
import unnamed.TextDigest;
import unnamed.UserInfoRes;

public class HomeCompleteUserInfoActivity extends SuperActivity implements View.OnClickListener {

    private CheckEditText nicknameEdit;
    private PhoneCheckEditText phoneEdit;
    private CheckEditText verifyEdit;
    private CheckEditText passwordEdit;
    private ImageView passwordToggle;
    private TextView verifyText;
    private Button commitButton;
    /**
     * Shared by all four edits: any change of a field's check state re-evaluates whether the
     * commit button may be enabled for the step that is visible.
     */
    private CheckEditText.OnCheckEditTextChangeListener editChangeListener = new CheckEditText.OnCheckEditTextChangeListener() {

        @Override
        public void onStateChanged(CheckState state) {
            updateSubmitState();
        }
    };
    /**
     * True while the password is masked; the next toggle click then shows it as plain text.
     */
    private boolean passwordHidden = true;
    private View nicknameLayout;
    private View phonePasswordLayout;
    /**
     * Replaced by a new timer after each successful SMS request; stopped when the nickname step is
     * shown and again in onDestroy.
     */
    private CountdownTimer countDownTimer;
    /**
     * Holds the trimmed nickname sent in the last request, so onProtocolSuccess can write exactly
     * that value into the stored user info.
     */
    private String nickname;

    /**
     * Must run after setContentView because it looks up the views; it ends by showing the phone
     * step, so the activity always opens on that step.
     */
    private void initLayout() {
        nicknameEdit = (CheckEditText) findViewById(R.id.et_nickname);
        phoneEdit = (PhoneCheckEditText) findViewById(R.id.et_phone);
        verifyEdit = (CheckEditText) findViewById(R.id.et_verify);
        passwordEdit = (CheckEditText) findViewById(R.id.et_password);
        verifyText = (TextView) findViewById(R.id.tv_verify);
        passwordToggle = (ImageView) findViewById(R.id.iv_password_dispaly);
        commitButton = (Button) findViewById(R.id.btn_commit);
        nicknameLayout = findViewById(R.id.ll_nickname);
        phonePasswordLayout = findViewById(R.id.ll_phone_and_password);
        showPhoneStep();
    }

    // First step: phone number, verification code and password
    private void showPhoneStep() {
        nicknameLayout.setVisibility(View.GONE);
        phonePasswordLayout.setVisibility(View.VISIBLE);
        commitButton.setText(R.string.btn_confirm);
        // Starts disabled; the edit listener enables it once phone, code and password are all
        // non-EMPTY.
        commitButton.setEnabled(false);
        getTitleBar().setTitle(getString(R.string.complete_user_info_title_phone));
    }

    private void bindListeners() {
        verifyText.setOnClickListener(this);
        passwordToggle.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        nicknameEdit.setOnCheckEditTextChangeListener(editChangeListener);
        phoneEdit.setOnCheckEditTextChangeListener(editChangeListener);
        verifyEdit.setOnCheckEditTextChangeListener(editChangeListener);
        passwordEdit.setOnCheckEditTextChangeListener(editChangeListener);
    }

    /**
     * Only EMPTY disables the button; a field in some other non-NONE state still allows a click.
     * For example, with an invalid phone but a filled code and password the button is enabled, and
     * commitPhoneStep then toasts the phone error instead of sending.
     */
    private void updateSubmitState() {
        if (nicknameLayout.isShown()) {
            commitButton.setEnabled(nicknameEdit.getCheckState() != CheckState.EMPTY);
        } else {
            boolean empty = (phoneEdit.getCheckState() == CheckState.EMPTY)
                    || (verifyEdit.getCheckState() == CheckState.EMPTY)
                    || (passwordEdit.getCheckState() == CheckState.EMPTY);
            commitButton.setEnabled(!empty);
        }
    }

    private void requestSmsCode() {
        // The loading indicator is keyed to this request type; the countdown starts only after the
        // reply's result is "Y".
        showLoading(RequestType.MOBILE_SEND_NEW_MOBILE_CODE);
        MobileSendNewMobileCodeReq req = new MobileSendNewMobileCodeReq();
        req.mobile = phoneEdit.getPhoneText();
        MobileSendNewMobileCodeRes.mobileSendNewMobileCode(req, this);
    }

    private void submitPhoneAndPassword() {
        showLoading(RequestType.SET_MOBILE_AND_PASSWORD);
        MobilePasswordReq req = new MobilePasswordReq();
        req.mobile = phoneEdit.getPhoneText();
        req.mobile_code = verifyEdit.getText().toString();
        // The password is sent as the output of TextDigest.digest, not as the typed text.
        req.password = TextDigest.digest(passwordEdit.getText().toString());
        SetMobilePasswordRes.setMobileAndPassword(req, this);
    }

    private void submitNickname() {
        // Trimmed, so leading and trailing spaces are neither sent nor stored.
        nickname = nicknameEdit.getText().toString().trim();
        showLoading(RequestType.SET_NICKNAME);
        NicknameReq req = new NicknameReq();
        req.nickname = nickname;
        NicknameRes.setNickname(req, this);
    }

    // Second step: nickname
    private void showNicknameStep() {
        nicknameLayout.setVisibility(View.VISIBLE);
        phonePasswordLayout.setVisibility(View.GONE);
        commitButton.setText(R.string.complete_user_info_save);
        // Disabled again because the nickname field is still EMPTY when this step opens.
        commitButton.setEnabled(false);
        getTitleBar().setTitle(getString(R.string.set_nick_name_title));
        // Stops any running countdown and restores the verify label, since the phone step it
        // belongs to is now hidden.
        resetVerifyButton();
    }

    private void startCountDown() {
        // Counts down from 60; each tick passes the remaining count to updateCountDown through
        // countDownListener.
        countDownTimer = new CountdownTimer(60);
        countDownTimer.setListener(countDownListener);
        countDownTimer.start();
    }

    private void resetVerifyButton() {
        if (countDownTimer != null) {
            countDownTimer.stop();
        }
        verifyText.setText(ResUtil.getString(R.string.phone_get_number_verify));
        verifyText.setEnabled(true);
        verifyText.setBackgroundResource(R.drawable.btn_white_selector);
    }

    private void commitPhoneStep() {
        // Checked in the order phone, code, password; only the first failing field's error is
        // shown, and the request goes out only when all three are NONE.
        if (phoneEdit.getCheckState() != CheckState.NONE) {
            showToast(phoneEdit.getErrorText());
        } else if (verifyEdit.getCheckState() != CheckState.NONE) {
            showToast(verifyEdit.getErrorText());
        } else if (passwordEdit.getCheckState() != CheckState.NONE) {
            showToast(passwordEdit.getErrorText());
        } else {
            submitPhoneAndPassword();
        }
    }

    private void commitNickname() {
        if (nicknameEdit.getCheckState() != CheckState.NONE) {
            showToast(nicknameEdit.getErrorText());
        } else {
            submitNickname();
        }
    }

    private void goToLogin() {
        // App state is reset before login opens. CLEAR_TOP with SINGLE_TOP brings an existing
        // login activity forward and drops the activities above it, and finish removes this
        // screen.
        AppUtils.resetApp();
        Intent intent = new Intent(this, ProductLoginActivity.class);
        intent.putExtra("com.renvevan.stock.extra.ACTIVITY_FROM", 2);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    private CountdownTimer.CountdownListener countDownListener = new CountdownTimer.CountdownListener() {

        @Override
        public void onTick(int duration, int secondsLeft) {
            updateCountDown(secondsLeft);
        }

        @Override
        public void onFinish() {
            // Forces the idle label and enabled state, then resetVerifyButton stops the timer and
            // restores the same text and background.
            updateCountDown(0);
            resetVerifyButton();
        }
    };

    @Override
    public int resolveError(RequestType reqType, int errorCode, String message, int requestCode) {
        // Hides the loading indicator for the failed request type; the base class then handles the
        // error and supplies the return value.
        hideLoading(reqType);
        return super.resolveError(reqType, errorCode, message, requestCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a running countdown so its listener no longer updates this activity's views after
        // destruction.
        if (countDownTimer != null) {
            countDownTimer.stop();
        }
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setTitle(R.string.complete_user_info_title);
    }

    protected void updateCountDown(int secondsLeft) {
        // Zero means finished: restore the idle text, the enabled state and the white selector.
        // Otherwise, for example with 42 left, show the countdown string formatted with "42" on a
        // grey background and keep the label disabled so no second code request can be started.
        if (secondsLeft == 0) {
            verifyText.setText(R.string.phone_get_number_verify);
            verifyText.setEnabled(true);
            verifyText.setBackgroundResource(R.drawable.btn_white_selector);
        } else {
            verifyText.setEnabled(false);
            // secondsLeft + "" passes the count to the format string as a String.
            verifyText.setText(getString(R.string.phone_verify_countdown, secondsLeft + ""));
            verifyText.setBackgroundColor(getResources().getColor(R.color.color_e0e0e0));
        }
    }

    @Override
    public void onProtocolSuccess(RequestType reqType, BaseRes response, int requestCode) {
        if (RequestType.MOBILE_SEND_NEW_MOBILE_CODE == reqType) {
            MobileSendNewMobileCodeRes res = (MobileSendNewMobileCodeRes) response;
            // The countdown starts only on "Y"; any other result leaves the verify label enabled
            // so the user can retry.
            if ("Y".equals(res.result)) {
                startCountDown();
            }
        } else if (RequestType.SET_MOBILE_AND_PASSWORD == reqType) {
            hideLoading(reqType);
            SetMobilePasswordRes res = (SetMobilePasswordRes) response;
            // On "Y" the phone is saved through appStore and the nickname step is shown. When
            // analytics is enabled, a registration is reported with the session uid as a string.
            if (res != null && "Y".equals(res.result)) {
                appStore.setLastPhoneInput(phoneEdit.getPhoneText());
                showNicknameStep();
                if (App.getInstance().isAnalyticsEnabled()) {
                    TalkingDataAppCpa.onRegister(Long.toString(userSession.getUid()));
                }
            }
        } else if (RequestType.SET_NICKNAME == reqType) {
            hideLoading(reqType);
            NicknameRes res = (NicknameRes) response;
            // Writes the submitted nickname into the session's user info, toasts success, then
            // returns RESULT_OK to the caller and closes.
            if ("Y".equals(res.result)) {
                UserInfoRes userinfo = userSession.getUserInfo();
                userinfo.nick_name = nickname;
                userSession.setUserInfo(userinfo);
                showToastRes(R.string.complete_user_info_success);
                setResult(RESULT_OK);
                finish();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Back acts only on the phone step, where a dialog asks to confirm leaving; confirming
        // sets RESULT_CANCELED and goes to login. On the nickname step back does nothing, because
        // super.onBackPressed is never called.
        if (phonePasswordLayout.isShown()) {
            new DialogHelper.Builder(this).setMessage(R.string.complete_user_info_exit)
                    .setNegativeButton(R.string.btn_cancel, null)
                    .setPositiveButton(R.string.btn_confirm, new DialogHelper.ButtonListener() {

                        @Override
                        public void onClick(int which) {
                            setResult(RESULT_CANCELED);
                            goToLogin();
                        }
                    }).create().show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_verify:
                // An invalid phone is reported first. While a countdown runs the label is
                // disabled, so this branch sends nothing.
                if (phoneEdit.getCheckState() != CheckState.NONE) {
                    showToast(phoneEdit.getErrorText());
                } else if (verifyText.isEnabled()) {
                    requestSmsCode();
                }
                break;
            case R.id.iv_password_dispaly:
                // Each click flips between plain and masked text and swaps the toggle icon to
                // match.
                if (passwordHidden) {
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    passwordHidden = false;
                    passwordToggle.setBackgroundResource(R.drawable.item_display);
                } else {
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    passwordHidden = true;
                    passwordToggle.setBackgroundResource(R.drawable.item_hide);
                }
                // After the transformation method changes, the selection is set to the end of the
                // text, so the cursor stays after the last character.
                CharSequence text = passwordEdit.getText();
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());
                }
                break;
            case R.id.btn_commit:
                // One button serves both steps; the visible layout decides which commit runs.
                if (nicknameLayout.isShown()) {
                    commitNickname();
                } else {
                    commitPhoneStep();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResUtil.trackEvent(this, "User_Set_Mobile");
        setContentView(R.layout.activity_complete_user_info);
        // initLayout must come before bindListeners, which attaches listeners to the views it
        // finds.
        initLayout();
        bindListeners();
    }
}
