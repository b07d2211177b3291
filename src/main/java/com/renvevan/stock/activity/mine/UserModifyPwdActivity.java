/*
 * Changes the login password from three fields: the current one, the new one and its confirmation.
 * The confirm button is enabled once all are filled; a click validates each field in order,
 * compares new and confirmation, then sends both passwords through TextDigest.digest together with
 * the session uid. The reply arrives in onProtocolSuccess, which shows either a success dialog
 * that closes the screen or an error dialog that keeps it open, while resolveError takes over
 * failures of this request. A separate link opens ForgetPwdActivity.
 */
package com.renvevan.stock.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.renvevan.stock.R;
import com.renvevan.stock.activity.SuperActivity;
import com.renvevan.stock.activity.launch.ForgetPwdActivity;
import com.renvevan.stock.mode.BaseRes;
import com.renvevan.stock.ui.CheckEditText;
import com.renvevan.stock.ui.PwdCheckEditText;

import unnamed.ChangePwdRes;
import unnamed.DialogHelper;
import unnamed.RequestType;
import unnamed.TextDigest;

public class UserModifyPwdActivity extends SuperActivity implements View.OnClickListener, CheckEditText.OnCheckEditTextChangeListener {

    private PwdCheckEditText originalPwdEdit;
    private PwdCheckEditText newPwdEdit;
    private PwdCheckEditText confirmPwdEdit;
    private Button nextButton;

    private void requestChangePwd(String originalPwd, String newPwd) {
        ChangePwdRes.ChangePwdReq req = new ChangePwdRes.ChangePwdReq();
        // Neither password is sent as typed; both pass through TextDigest.digest first.
        req.passwordOld = TextDigest.digest(originalPwd);
        req.passwordNew = TextDigest.digest(newPwd);
        req.uid = userSession.getUid();
        req.type = 1;
        ChangePwdRes.changePwd(req, this);
    }

    @Override
    public int resolveError(RequestType reqType, int errorCode, String errorMsg, int requestCode) {
        // Change-password errors return 1 here instead of the base handling; every other request
        // type falls through to SuperActivity.
        if (RequestType.CHANGE_PWD == reqType) {
            return 1;
        }
        return super.resolveError(reqType, errorCode, errorMsg, requestCode);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setTitle(R.string.phone_modify_pwd);
        getTitleBar().showBackButton();
    }

    @Override
    public void onStateChanged(CheckEditText.CheckState state) {
        // Enabled once all three fields are non-empty; the content rules are checked later, on
        // click.
        nextButton.setEnabled(originalPwdEdit.getCheckState() != CheckEditText.CheckState.EMPTY && newPwdEdit.getCheckState() != CheckEditText.CheckState.EMPTY
                && confirmPwdEdit.getCheckState() != CheckEditText.CheckState.EMPTY);
    }

    @Override
    public void onProtocolSuccess(RequestType reqType, BaseRes res, int requestCode) {
        if (RequestType.CHANGE_PWD == reqType) {
            ChangePwdRes changePwdRes = (ChangePwdRes) res;
            // Any result other than "Y" counts as failure and shows the modify-password error,
            // leaving the fields as typed for another try.
            if ("Y".equals(changePwdRes.result)) {
                new DialogHelper.Builder(this)
                        .setMessage(R.string.phone_modify_success_tips, R.drawable.layer_success)
                        .setPositiveButton(R.string.btn_confirm, new DialogHelper.ButtonListener() {
                            @Override
                            public void onClick(int which) {
                                // Closing the dialog ends the screen and returns to whatever
                                // started it.
                                finish();
                            }
                        }).create().show();
            } else {
                new DialogHelper.Builder(this)
                        .setMessage(R.string.user_modify_pwd_error, R.drawable.layer_remind)
                        .setPositiveButton(R.string.btn_confirm, null).create().show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_forget_pwd) {
            Intent intent = new Intent(this, ForgetPwdActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.btn_next_step) {
            // Fields are checked top to bottom and only the first failing one's error text is
            // toasted, so the user fixes one field at a time.
            if (originalPwdEdit.getCheckState() != CheckEditText.CheckState.NONE) {
                showToast(originalPwdEdit.getErrorText());
            } else if (newPwdEdit.getCheckState() != CheckEditText.CheckState.NONE) {
                showToast(newPwdEdit.getErrorText());
            } else if (confirmPwdEdit.getCheckState() != CheckEditText.CheckState.NONE) {
                showToast(confirmPwdEdit.getErrorText());
            } else {
                String newPwd = newPwdEdit.getText().toString();
                String confirmPwd = confirmPwdEdit.getText().toString();
                // Compared only after every field passes its own checks; for example "abc123"
                // against "abc124" toasts the not-equal message and sends nothing.
                if (newPwd.equals(confirmPwd)) {
                    requestChangePwd(originalPwdEdit.getText().toString(), newPwd);
                } else {
                    showToastRes(R.string.user_modify_pwd_not_equal);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);
        originalPwdEdit = (PwdCheckEditText) findViewById(R.id.et_original_pwd);
        originalPwdEdit.setOnCheckEditTextChangeListener(this);
        findViewById(R.id.tv_forget_pwd).setOnClickListener(this);
        newPwdEdit = (PwdCheckEditText) findViewById(R.id.et_new_pwd);
        newPwdEdit.setOnCheckEditTextChangeListener(this);
        confirmPwdEdit = (PwdCheckEditText) findViewById(R.id.et_confirm_pwd);
        confirmPwdEdit.setOnCheckEditTextChangeListener(this);
        nextButton = (Button) findViewById(R.id.btn_next_step);
        nextButton.setText(R.string.btn_confirm);
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(this);
    }

}
