/*
 * Re-authenticates the current session user on a lock screen by password, with an image
 * verification code when appStore says one is needed. Both input fields report changes to
 * onStateChanged, which enables the confirm button. Confirm, or the keyboard Done action, runs
 * submitLogin, which either checks the code with the server first or logs in directly. Results
 * return through onProtocolSuccess and resolveError, keyed by RequestType, so a successful
 * CHECK_VERIFY chains into doLogin. The verification flag is read on every resume and is set after
 * a login failure with error code 79002.
 */
package com.renvevan.stock.activity.launch;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvevan.stock.App;
import com.renvevan.stock.R;
import com.renvevan.stock.activity.ProductActivity;
import com.renvevan.stock.activity.SuperActivity;
import com.renvevan.stock.mode.BaseRes;
import com.renvevan.stock.ui.CheckEditText;
import com.renvevan.stock.ui.ImageVervifyCheckEditText;
import com.renvevan.stock.ui.PwdCheckEditText;

import unnamed.AppUtils;
import unnamed.CheckVerifyRes;
import unnamed.DialogHelper;
import unnamed.LogoutRes;
import unnamed.LoginRes;
import unnamed.ResUtil;
import unnamed.TextDigest;
import unnamed.RequestType;
import unnamed.VerifyImageRes;

/**
 * 锁定登录界面
 */
public class LockLoginActivity extends SuperActivity implements View.OnClickListener,
        TextView.OnEditorActionListener, CheckEditText.OnCheckEditTextChangeListener {
    private TextView switchButton;
    private TextView forgetPasswordText;
    private PwdCheckEditText passwordEdit;
    private ImageVervifyCheckEditText verifyEdit;
    private View verifyView;
    private LinearLayout verifyLayout;
    private Button confirmButton;
    private ImageView verifyImage;
    private ImageView avatarView;
    private TextView phoneText;
    /**
     * Holds the last decoded verification image; each successful image load replaces it.
     */
    private Bitmap verifyBitmap = null;
    /**
     * Set in onCreate. The value 1 makes both login success and back return a result to the caller
     * and finish; any other value takes the restart and normal back paths.
     */
    private int launchFrom;

    private void initViews() {
        avatarView = (ImageView) findViewById(R.id.iv_head);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        // Avatar and bound mobile are filled in only when the session has user info; otherwise
        // these views keep their layout defaults.
        if (userSession.getUserInfo() != null) {
            AppUtils.loadImage(avatarView, userSession.getUserInfo().pic, R.drawable.item_head90);
            phoneText.setText(userSession.getUserInfo().bind_mobile);
        }
        passwordEdit = (PwdCheckEditText) findViewById(R.id.et_pwd);
        verifyView = findViewById(R.id.view_verify);
        verifyLayout = (LinearLayout) findViewById(R.id.rl_verify);
        verifyEdit = (ImageVervifyCheckEditText) findViewById(R.id.et_verify);
        verifyImage = (ImageView) findViewById(R.id.iv_verify);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        // Starts disabled, so nothing can be submitted until onStateChanged sees a non-empty
        // password.
        confirmButton.setEnabled(false);
        switchButton = (TextView) findViewById(R.id.btn_switch);
        forgetPasswordText = (TextView) findViewById(R.id.tv_forget_password);
    }

    private void initListeners() {
        findViewById(R.id.iv_back).setOnClickListener(this);

        confirmButton.setOnClickListener(this);
        verifyImage.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        forgetPasswordText.setOnClickListener(this);
        // Done on either field submits. loadVerifyImage later switches the password field to Next
        // so its action moves focus to the code field instead.
        passwordEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        passwordEdit.setOnEditorActionListener(this);
        passwordEdit.setOnCheckEditTextChangeListener(this);
        verifyEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        verifyEdit.setOnEditorActionListener(this);
        verifyEdit.setOnCheckEditTextChangeListener(this);
    }

    /**
     * Password errors are reported before code errors, and the code field is checked only while
     * its layout is visible. The final isEnabled test also blocks keyboard submission while a
     * required field is empty, because only onStateChanged enables the button.
     */
    private void submitLogin() {
        if (passwordEdit.getCheckState() != CheckEditText.CheckState.NONE) {
            showToast(passwordEdit.getErrorText());
        } else if (verifyLayout.getVisibility() == View.VISIBLE
                && verifyEdit.getCheckState() != CheckEditText.CheckState.NONE) {
            showToast(verifyEdit.getErrorText());
        } else if (confirmButton.isEnabled()) {
            // When verification is required, the code is checked by the server first, and doLogin
            // runs only after CHECK_VERIFY succeeds.
            if (appStore.getNeedVerify()) {
                submitVerify();
            } else {
                doLogin();
            }
        }
    }

    private void doLogin() {
        showLoading(RequestType.LOGIN);
        LoginRes.LoginReq loginReq = new LoginRes.LoginReq();
        // The session uid is sent as a string id, and the password is sent as TextDigest's digest
        // of the typed text.
        loginReq.logInID = userSession.getUid() + "";
        loginReq.password = TextDigest.digest(passwordEdit.getText().toString());
        loginReq.logInType = 6;
        loginReq.version_client = App.getInstance().getVersionName();

        LoginRes.login(loginReq, this);
    }

    private void submitVerify() {
        showLoading(RequestType.CHECK_VERIFY);
        CheckVerifyRes.CheckVerifyReq verifyReq = new CheckVerifyRes.CheckVerifyReq();
        verifyReq.code = verifyEdit.getText().toString();
        // The code is paired with appStore's open UDID, not with the user id.
        verifyReq.UUID = appStore.getOpenUdid();

        CheckVerifyRes.checkVerify(verifyReq, this);
    }

    private void openProductLogin() {
        AppUtils.resetApp();
        Intent intent = new Intent(LockLoginActivity.this, ProductLoginActivity.class);
        intent.putExtra("com.renvevan.stock.extra.ACTIVITY_FROM", 2);
        // CLEAR_TOP with SINGLE_TOP removes activities above an existing ProductLoginActivity and
        // reuses it instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        setResult(2);
        finish();
    }

    @Override
    public int resolveError(RequestType requestType, final int errorCode, String msg, int requestCode) {
        // Returns 2 for login errors, 0 for verification image errors and 1 for anything else.
        // hideLoading runs for the request type on every branch.
        int result = 0;
        if (RequestType.LOGIN == requestType) {
            result = 2;
            new DialogHelper.Builder(this).setMessage(msg, R.drawable.layer_remind)
                    .setPositiveButton(R.string.btn_confirm, new DialogHelper.ButtonListener() {
                        @Override
                        public void onClick(int which) {
                            // Only 79002 changes state. After the dialog is confirmed, the flag is
                            // stored, both verification views are shown and a fresh image is
                            // requested. Other codes just close the dialog.
                            switch (errorCode) {
                                case 79002:
                                    appStore.setNeedVerify(true);
                                    verifyLayout.setVisibility(appStore.getNeedVerify() ? View.VISIBLE : View.GONE);
                                    verifyView.setVisibility(appStore.getNeedVerify() ? View.VISIBLE : View.GONE);
                                    loadVerifyImage();
                                    break;
                            }
                        }
                    }).create().show();
        } else if (RequestType.GET_VERIFY_IMG == requestType) {
            showToastRes(R.string.phone_get_verify_image_fail);
        } else {
            result = 1;
            showToast(msg);
        }
        hideLoading(requestType);
        return result;
    }

    public Bitmap decodeBitmap(byte[] bytes) {
        // An empty array returns null without calling BitmapFactory. Bytes that are not a valid
        // image also give null from decodeByteArray.
        if (bytes.length != 0) {
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);// 把流转化为Bitmap图片
        }
        return null;
    }


    @Override
    public void onStateChanged(CheckEditText.CheckState state) {
        // The passed state is ignored and both fields are re-read. Only EMPTY disables the button,
        // so other error states keep it enabled and let submitLogin toast the error. For example,
        // with the code field visible, a typed password and an empty code leave the button
        // disabled.
        if (verifyLayout.getVisibility() == View.GONE) {
            confirmButton.setEnabled(passwordEdit.getCheckState() != CheckEditText.CheckState.EMPTY);
        } else {
            confirmButton.setEnabled(
                    !(passwordEdit.getCheckState() == CheckEditText.CheckState.EMPTY
                            || verifyEdit.getCheckState() == CheckEditText.CheckState.EMPTY));
        }
    }

    public void loadVerifyImage() {
        // Switching the password field to Next makes onEditorAction move focus to the code field
        // rather than submit.
        passwordEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        showLoading(RequestType.GET_VERIFY_IMG);
        // Requests a 126 by 54 dp image, converted to pixels for this device.
        VerifyImageRes.requestVerifyImage(App.getInstance().dipToPx(126.0F), App.getInstance().dipToPx(54.0F), this);
    }

    @Override
    public void onProtocolSuccess(RequestType requestType, BaseRes res, int requestCode) {
        if (RequestType.LOGIN == requestType) {
            LoginRes loginRes = (LoginRes) res;
            // The new uid and encrypted key are stored, the app is notified and the resource cache
            // is cleared before any navigation.
            userSession.setUid(loginRes.uid);
            appStore.setKeyCryptAndUnverify(loginRes.encryptedKey);
            App.onLogin();
            ResUtil.clearCache(this);
            // With launchFrom 1, RESULT_OK goes back to the caller. Otherwise exitApp is called
            // and ProductActivity is started with the same extra value 2.
            if (launchFrom == 1) {
                setResult(RESULT_OK);
                finish();
            } else {
                exitApp();
                Intent intent = new Intent(LockLoginActivity.this, ProductActivity.class);
                intent.putExtra("com.renvevan.stock.extra.ACTIVITY_FROM", 2);
                startActivity(intent);
            }
        } else if (RequestType.CHECK_VERIFY == requestType) {
            doLogin();
        } else if (RequestType.GET_VERIFY_IMG == requestType) {
            hideLoading(requestType);
            BaseRes.BinaryRes binaryRes = (BaseRes.BinaryRes) res;
            // A null response or null bytes leave the previous image in place.
            if (binaryRes != null && binaryRes.getByteArray() != null) {
                verifyBitmap = decodeBitmap(binaryRes.getByteArray());
                verifyImage.setImageBitmap(verifyBitmap);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Mirrors the success path: a caller that used launchFrom 1 gets RESULT_CANCELED.
        if (launchFrom == 1) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_confirm) {
            submitLogin();
        } else if (v.getId() == R.id.iv_verify) {
            loadVerifyImage();
        } else if (v.getId() == R.id.btn_switch) {
            // Logout is sent with a null request, and navigation starts at once without waiting
            // for the logout result.
            LogoutRes.logout(null, this);
            openProductLogin();
        } else if (v.getId() == R.id.tv_forget_password) {
            startActivity(new Intent(this, ForgetPwdActivity.class));
        } else if (v.getId() == R.id.iv_back) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_login);
        // A missing extra defaults to 2, which takes the restart path on success and normal back
        // handling.
        launchFrom = getIntent().getIntExtra("com.renvevan.stock.extra.ACTIVITY_FROM", 2);
        initViews();
        initListeners();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (v.getId() == R.id.et_pwd) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitLogin();
            } else if (actionId == EditorInfo.IME_ACTION_NEXT) {
                verifyEdit.requestFocus();
            }
        } else if (v.getId() == R.id.et_verify) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitLogin();
            }
        }
        // Returning false reports the action as not consumed, so the framework can still apply its
        // default handling.
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is re-read on every resume, so the verification views match the stored state. A
        // fresh image is loaded each time they are shown.
        verifyLayout.setVisibility(appStore.getNeedVerify() ? View.VISIBLE : View.GONE);
        verifyView.setVisibility(appStore.getNeedVerify() ? View.VISIBLE : View.GONE);
        if (appStore.getNeedVerify()) {
            loadVerifyImage();
        }
    }
}
