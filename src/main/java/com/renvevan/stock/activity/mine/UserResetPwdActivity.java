/*
 * Lets a user set a new password for a mobile number passed in by the launching screen. Both
 * password fields report state changes to onStateChanged, which enables the confirm button once
 * neither field is empty. The click handler then checks each field's own state and that both texts
 * match, before resetPassword sends the mobile number and a digest of the new password.
 * onProtocolSuccess opens the login screen with the mobile number on a "Y" result and shows an
 * error dialog otherwise.
 */
package com.renvevan.stock.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.renvevan.stock.R;
import com.renvevan.stock.activity.SuperActivity;
import com.renvevan.stock.activity.launch.ProductLoginActivity;
import com.renvevan.stock.mode.BaseRes;
import com.renvevan.stock.ui.CheckEditText;
import com.renvevan.stock.ui.PwdCheckEditText;

import unnamed.DialogHelper;
import unnamed.RequestType;
import unnamed.ResetPwdRes;
import unnamed.TextDigest;

public class UserResetPwdActivity extends SuperActivity implements CheckEditText.OnCheckEditTextChangeListener {

    private String mobile;
    private Button nextButton;
    private PwdCheckEditText newPwdInput;
    private PwdCheckEditText confirmPwdInput;

    private void resetPassword(String mobile, String newPwd) {
        ResetPwdRes.ResetPwdReq req = new ResetPwdRes.ResetPwdReq();
        req.PhonrNumber = mobile;
        // The request carries the digest of the password rather than the text that was typed.
        req.passwordNew = TextDigest.digest(newPwd);
        ResetPwdRes.resetPwd(req, this);
    }

    @Override
    public int resolveError(RequestType type, int errorCode, String errorMsg, int requestCode) {
        // CHANGE_PWD errors return 1 instead of going to the superclass. RESET_PWD errors, from
        // the request this screen sends, get the default handling.
        if (RequestType.CHANGE_PWD == type) {
            return 1;
        }
        return super.resolveError(type, errorCode, errorMsg, requestCode);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setTitle(R.string.phone_modify_pwd);
        getTitleBar().showBackButton();
    }

    @Override
    public void onStateChanged(CheckEditText.CheckState state) {
        // Only emptiness is checked here; any other field state is reported when the button is
        // clicked.
        boolean enable = (newPwdInput.getCheckState() != CheckEditText.CheckState.EMPTY && confirmPwdInput.getCheckState() != CheckEditText.CheckState.EMPTY);
        nextButton.setEnabled(enable);
    }

    @Override
    public void onProtocolSuccess(RequestType type, BaseRes res, int requestCode) {
        if (RequestType.RESET_PWD == type) {
            ResetPwdRes resetPwdRes = (ResetPwdRes) res;
            String result = resetPwdRes.result;
            // On success the login screen gets the mobile number as an extra, and this screen is
            // not finished.
            if ("Y".equals(result)) {
                Intent intent = new Intent(this, ProductLoginActivity.class);
                intent.putExtra("com.renvevan.stock.extra.MOBILE", mobile);
                startActivity(intent);
            } else {
                new DialogHelper.Builder(this)
                        .setMessage(R.string.user_modify_pwd_error, R.drawable.layer_remind)
                        .setPositiveButton(R.string.btn_confirm, null)
                        .create().show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd);

        newPwdInput = (PwdCheckEditText) findViewById(R.id.et_new_pwd);
        newPwdInput.setOnCheckEditTextChangeListener(this);
        confirmPwdInput = (PwdCheckEditText) findViewById(R.id.et_confirm_pwd);
        confirmPwdInput.setOnCheckEditTextChangeListener(this);
        // Null if the launching intent has no mobile extra. It is sent unchanged in the reset
        // request.
        mobile = getIntent().getStringExtra("com.renvevan.stock.extra.MOBILE");
        nextButton = (Button) findViewById(R.id.btn_next_step);
        nextButton.setText(R.string.btn_confirm);
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new-password field is checked before the confirm field, so only the first
                // error text found is shown.
                if (newPwdInput.getCheckState() != CheckEditText.CheckState.NONE) {
                    showToast(newPwdInput.getErrorText());
                } else if (confirmPwdInput.getCheckState() != CheckEditText.CheckState.NONE) {
                    showToast(confirmPwdInput.getErrorText());
                } else {
                    // Example: "abc123" and "abc124" each pass their own checks but differ, so the
                    // mismatch toast is shown and no request is sent.
                    if (newPwdInput.getText().toString().equals(confirmPwdInput.getText().toString())) {
                        resetPassword(mobile, newPwdInput.getText().toString());
                    } else {
                        showToastRes(R.string.user_modify_pwd_not_equal);
                    }
                }
            }
        });
    }
}
