/*
 * Collects a new password twice for the phone number passed in and sends its digest as the reset
 * request. The commit button stays disabled until both fields hold text. A click first checks the
 * new field's own validation state and then checks that the two entries match. A "Y" result stores
 * the phone number and returns to the login screen.
 */
package com.renvevan.stock.activity.launch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.renvevan.stock.R;
import com.renvevan.stock.activity.SuperActivity;
import com.renvevan.stock.mode.BaseRes;
import com.renvevan.stock.ui.CheckEditText;
import com.renvevan.stock.ui.PwdCheckEditText;

import unnamed.ForgetResetPwdRes;
import unnamed.RequestType;
import unnamed.TextDigest;

/**
 * The new password after ForgetPwdActivity's SMS check of the phone in the MOBILE extra. A reset
 * goes back to the login screen.
 */
public class ForgetPwdResetActivity extends SuperActivity implements View.OnClickListener,
        CheckEditText.OnCheckEditTextChangeListener {

    private PwdCheckEditText newPwdEdit;
    private PwdCheckEditText confirmPwdEdit;
    private Button commitButton;
    /**
     * The phone number comes from the MOBILE extra and is sent unchanged with the reset request.
     */
    private String mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd_reset);
        mobile = getIntent().getStringExtra("com.renvevan.stock.extra.MOBILE");
        newPwdEdit = (PwdCheckEditText) findViewById(R.id.et_new_pwd);
        confirmPwdEdit = (PwdCheckEditText) findViewById(R.id.et_confirm_pwd);
        commitButton = (Button) findViewById(R.id.bt_commit);
        // The button starts disabled because both fields begin empty, and onStateChanged enables
        // it later.
        commitButton.setEnabled(false);
        commitButton.setOnClickListener(this);
        newPwdEdit.setOnCheckEditTextChangeListener(this);
        confirmPwdEdit.setOnCheckEditTextChangeListener(this);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setTitle(R.string.forget_pwd_reset_title);
        getTitleBar().showBackButton();
    }

    @Override
    public void onStateChanged(CheckEditText.CheckState state) {
        // Only emptiness matters here. A filled but invalid password still enables the button, and
        // onClick then reports the problem.
        commitButton.setEnabled(newPwdEdit.getCheckState() != CheckEditText.CheckState.EMPTY
                && confirmPwdEdit.getCheckState() != CheckEditText.CheckState.EMPTY);
    }

    @Override
    public void onClick(View v) {
        // Any state other than NONE counts as a failed check, and that field's error text is shown
        // in a toast.
        if (newPwdEdit.getCheckState() != CheckEditText.CheckState.NONE) {
            showToast(newPwdEdit.getErrorText());
        } else if (!newPwdEdit.getText().toString().equals(confirmPwdEdit.getText().toString())) {
            showToastRes(R.string.pwd_not_same_tips);
        } else {
            showLoading(RequestType.FORGET_RESET_PWD);
            ForgetResetPwdRes.ForgetResetPwdReq req = new ForgetResetPwdRes.ForgetResetPwdReq();
            req.mobile = mobile;
            // Only the digest of the password leaves the screen, never the plain text.
            req.password = TextDigest.digest(newPwdEdit.getText().toString());
            ForgetResetPwdRes.resetForgetPwd(req, this);
        }
    }

    @Override
    public void onProtocolSuccess(RequestType requestType, BaseRes response, int requestCode) {
        // A reply whose result is not "Y" leaves the user on this screen with no message from this
        // method.
        if (requestType == RequestType.FORGET_RESET_PWD && "Y".equals(((ForgetResetPwdRes) response).result)) {
            showToastRes(R.string.forget_pwd_reset_success);
            // The phone number is saved so that the login screen can show it.
            appStore.setLastPhoneInput(mobile);
            Intent intent = new Intent(this, ProductLoginActivity.class);
            intent.putExtra("com.renvevan.stock.extra.ACTIVITY_FROM", 2);
            // CLEAR_TOP with SINGLE_TOP removes the screens above an existing login screen and
            // reuses that instance, so back cannot return to the reset flow.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
    }
}
