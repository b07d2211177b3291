/*
 * Runs the login screen in two modes: a web login (isCpbLogin true), which opens WebActivity for a
 * result, and a phone-and-password login sent through LoginRes. Each network call starts with
 * showLoading and ends in onProtocolSuccess or resolveError, keyed by RequestType. A passed code
 * check leads to login, and a successful login stores the uid and key before onLoginSuccess either
 * returns RESULT_OK or restarts into ProductActivity. The image verify row shows only while
 * appStore's need-verify flag is set and the typed phone equals the phone stored with it, which a
 * 79002 error records; the from extra decides where success and back lead.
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
import android.widget.TextView;

import com.renvevan.stock.App;
import com.renvevan.stock.R;
import com.renvevan.stock.activity.ProductActivity;
import com.renvevan.stock.activity.SuperActivity;
import com.renvevan.stock.activity.WebActivity;
import com.renvevan.stock.mode.BaseRes;
import com.renvevan.stock.ui.CheckEditText;
import com.renvevan.stock.ui.ImageVervifyCheckEditText;
import com.renvevan.stock.ui.PhoneCheckEditText;
import com.renvevan.stock.ui.PwdCheckEditText;

import unnamed.CheckVerifyRes;
import unnamed.DialogHelper;
import unnamed.LoginRes;
import unnamed.RegisterStateRes;
import unnamed.RequestType;
import unnamed.ResUtil;
import unnamed.SimpleTextWatcher;
import unnamed.TextDigest;
import unnamed.UrlFactory;
import unnamed.VerifyImageRes;

/**
 * One instance handles its own clicks, keyboard actions and the check-state changes of all three
 * CheckEditText fields, so every handler below dispatches on view id or RequestType.
 */
public class ProductLoginActivity extends SuperActivity implements View.OnClickListener,
        TextView.OnEditorActionListener, CheckEditText.OnCheckEditTextChangeListener {
    private TextView       bottomText;
    private TextView       phoneLoginText;
    private TextView       forgetPwdText;
    private PhoneCheckEditText phoneEdit;
    private PwdCheckEditText pwdEdit;
    private ImageVervifyCheckEditText verifyEdit;
    private ImageView      verifyImage;
    private Button         nextButton;
    private View           phoneLoginLayout;
    private View           verifyLayout;
    private View           verifyView;
    /**
     * Caller code from the ACTIVITY_FROM extra, 2 when absent; 1 means return a result and finish
     * on success, and any other value restarts into ProductActivity on success.
     */
    private int            from;
    /**
     * True for web login, false for phone-and-password; it starts true, and updateLoginMode turns
     * the flag into layout, texts and button state.
     */
    private boolean        isCpbLogin = true;

    /** The web login page's own code, from the shared seed, so it is not taken for an unlock. */
    private static final int webLoginRequestCode = ++requestCodeSeed;

    /**
     * All lookups must finish before updateLoginMode, which touches the layouts, texts and button
     * and, in phone mode, reads verifyLayout through isNextEnabled.
     */
    private void initViews() {
        findViewById(R.id.tv_close).setOnClickListener(this);
        nextButton = (Button) findViewById(R.id.btn_next_step);
        bottomText = (TextView) findViewById(R.id.tv_bottom);
        phoneLoginText = (TextView) findViewById(R.id.tv_phone_login);
        forgetPwdText = (TextView) findViewById(R.id.tv_forget_pwd);
        phoneEdit = (PhoneCheckEditText) findViewById(R.id.et_phone);
        pwdEdit = (PwdCheckEditText) findViewById(R.id.et_pwd);
        verifyEdit = (ImageVervifyCheckEditText) findViewById(R.id.et_verify);
        verifyImage = (ImageView) findViewById(R.id.iv_verify);
        phoneLoginLayout = findViewById(R.id.rl_login_phone);
        verifyLayout = findViewById(R.id.rl_verify);
        verifyView = findViewById(R.id.view_verify);
        updateLoginMode();
    }

    /**
     * Uses the views found by initViews, so onCreate calls it after initViews.
     */
    private void bindListeners() {
        nextButton.setOnClickListener(this);
        bottomText.setOnClickListener(this);
        phoneLoginText.setOnClickListener(this);
        forgetPwdText.setOnClickListener(this);
        verifyImage.setOnClickListener(this);
        // Every phone edit re-evaluates the verify row, so typing back the stored phone shows the
        // row again and any other number hides it.
        phoneEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateVerifyVisibility();
            }
        });
        // Phone's Next moves to password; password starts on Done, which submits, until
        // refreshVerifyImage switches it to Next so it moves on to the verify field.
        phoneEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        phoneEdit.setOnEditorActionListener(this);
        phoneEdit.setOnCheckEditTextChangeListener(this);
        pwdEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        pwdEdit.setOnEditorActionListener(this);
        pwdEdit.setOnCheckEditTextChangeListener(this);
        verifyEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        verifyEdit.setOnEditorActionListener(this);
        verifyEdit.setOnCheckEditTextChangeListener(this);
    }

    /**
     * In web mode the button is always enabled because it only opens the web page; in phone mode
     * it follows isNextEnabled. Each call also records a tracking event for the mode shown.
     */
    private void updateLoginMode() {
        if (isCpbLogin) {
            phoneLoginLayout.setVisibility(View.GONE);
            phoneLoginText.setVisibility(View.VISIBLE);
            forgetPwdText.setVisibility(View.GONE);
            nextButton.setText(getString(R.string.login_next_cpb));
            bottomText.setText(getString(R.string.login_register));
            nextButton.setEnabled(true);
            ResUtil.trackEvent(this, "User_login");
        } else {
            phoneLoginLayout.setVisibility(View.VISIBLE);
            phoneLoginText.setVisibility(View.GONE);
            forgetPwdText.setVisibility(View.VISIBLE);
            bottomText.setText(getString(R.string.login_type_cpb));
            nextButton.setText(getString(R.string.login_next_phone));
            nextButton.setEnabled(isNextEnabled());
            ResUtil.trackEvent(this, "User_login_mobile");
        }
    }

    /**
     * Checks phone, then password, then the verify field (only while its row is visible) and
     * toasts the first error; a request goes out only when all pass and the button is enabled.
     */
    private void submit() {
        if (phoneEdit.getCheckState() != CheckEditText.CheckState.NONE) {
            showToast(phoneEdit.getErrorText());
        } else if (pwdEdit.getCheckState() != CheckEditText.CheckState.NONE) {
            showToast(pwdEdit.getErrorText());
        } else if (verifyLayout.getVisibility() == View.VISIBLE
                && verifyEdit.getCheckState() != CheckEditText.CheckState.NONE) {
            showToast(verifyEdit.getErrorText());
        } else if (nextButton.isEnabled()) {
            // Same rule that shows the verify row: when it applies, the code is checked first and
            // login follows from onProtocolSuccess; otherwise login runs at once.
            if (appStore.getNeedVerify() && phoneEdit.getPhoneText().equals(appStore.getLastPhoneInput())) {
                checkVerify();
            } else {
                login();
            }
        }
    }

    /**
     * The reply in onProtocolSuccess, or any error in resolveError, ends in openRegister or an ad.
     */
    private void requestRegisterState() {
        showLoading(RequestType.GET_REGISTER_STATE);
        RegisterStateRes.requestRegisterState(this);
    }

    /**
     * Opens registration with the channel id appended to the URL; it is started without a result,
     * so finishing it does not log the user in here.
     */
    private void openRegister() {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("com.renvevan.stock.extra.TITLE", getString(R.string.login_register_cpb));
        intent.putExtra("com.renvevan.stock.extra.URL",
                UrlFactory.newBuilder(RequestType.REGISTER_CPB)
                        .appendParam("channel_id", App.getInstance().getChannelId()).build());
        intent.putExtra("com.renvevan.stock.extra.FINISH_DIRECT", true);
        intent.putExtra("com.renvevan.stock.extra.CLEAR_CACHE", true);
        startActivity(intent);
        ResUtil.trackEvent(this, "User_reg_CPB");
    }

    /**
     * Both verify views show only when a verify is needed and the typed phone equals the stored
     * one; e.g. after 79002 for one number, typing another hides them. Showing also fetches a
     * fresh image.
     */
    private void updateVerifyVisibility() {
        boolean showVerify = appStore.getNeedVerify()
                && phoneEdit.getPhoneText().equals(appStore.getLastPhoneInput());
        verifyLayout.setVisibility(showVerify ? View.VISIBLE : View.GONE);
        verifyView.setVisibility(showVerify ? View.VISIBLE : View.GONE);
        if (showVerify) {
            refreshVerifyImage();
        }
    }

    /**
     * 验证输入的验证码是否正确
     */
    private void checkVerify() {
        // The typed code goes with appStore's open UDID; success continues to login in
        // onProtocolSuccess, and failure reaches the dialog in resolveError.
        showLoading(RequestType.CHECK_VERIFY);
        CheckVerifyRes.CheckVerifyReq req = new CheckVerifyRes.CheckVerifyReq();
        req.code = verifyEdit.getText().toString();
        req.UUID = appStore.getOpenUdid();
        CheckVerifyRes.checkVerify(req, this);
    }

    /**
     * The password is passed through TextDigest.digest before it is put in the request, and
     * logInType is fixed at 2 for this phone login.
     */
    private void login() {
        showLoading(RequestType.LOGIN);
        LoginRes.LoginReq req = new LoginRes.LoginReq();
        req.logInID = phoneEdit.getPhoneText();
        req.password = TextDigest.digest(pwdEdit.getText().toString());
        req.logInType = 2;
        req.version_client = App.getInstance().getVersionName();
        LoginRes.login(req,this);
    }

    /**
     * Shared by the phone login and the web login result: from 1 hands RESULT_OK to the caller and
     * closes; any other value calls exitApp, then starts ProductActivity with ACTIVITY_FROM 2.
     */
    private void onLoginSuccess() {
        if (from == 1) {
            setResult(RESULT_OK);
            finish();
        } else {
            exitApp();
            Intent intent = new Intent(this, ProductActivity.class);
            intent.putExtra("com.renvevan.stock.extra.ACTIVITY_FROM", 2);
            startActivity(intent);
        }
    }

    /**
     * Enabled unless a field in use is EMPTY; other non-NONE states still enable the button and
     * are reported by submit's toast. While the verify row is hidden its field is ignored.
     */
    private boolean isNextEnabled() {
        boolean isEnabled = true;
        if (verifyLayout.getVisibility() == View.VISIBLE) {
            isEnabled = !(phoneEdit.getCheckState() == CheckEditText.CheckState.EMPTY
                    || pwdEdit.getCheckState() == CheckEditText.CheckState.EMPTY
                    || verifyEdit.getCheckState() == CheckEditText.CheckState.EMPTY);
        } else {
            isEnabled = !(phoneEdit.getCheckState() == CheckEditText.CheckState.EMPTY
                    || pwdEdit.getCheckState() == CheckEditText.CheckState.EMPTY);
        }
        return isEnabled;
    }

    /**
     * Returns 2 for login and verify errors shown in a dialog, 1 for unhandled types shown as a
     * toast, and 0 for image and register-state errors; hideLoading runs for every type. A
     * register-state error still opens the register page.
     */
    @Override
    public int resolveError(RequestType requestType, int code, String errMsg, int requestCode) {
        int result = 0;
        // A dialog is used here so the follow-up keyed on the server code runs only after the user
        // confirms.
        if (RequestType.LOGIN == requestType || RequestType.CHECK_VERIFY == requestType) {
            result = 2;
            new DialogHelper.Builder(this)
                    .setMessage(errMsg, R.drawable.layer_remind)
                    .setPositiveButton(R.string.btn_confirm, new DialogHelper.ButtonListener() {
                        @Override
                        public void onClick(int which) {
                            // Action after the dialog is confirmed, keyed on the server code.
                            // 79002 turns the verify requirement on for this phone, shows the
                            // verify row and loads a new image. 79006 and 79007 only load a new image.
                            // Any other code just closes the dialog.
                            switch (code) {
                                case 79002:
                                    appStore.setNeedVerify(true);
                                    appStore.setLastPhoneInput(phoneEdit.getPhoneText());
                                    verifyLayout.setVisibility(appStore.getNeedVerify() ? View.VISIBLE
                                            : View.GONE);
                                    verifyView.setVisibility(appStore.getNeedVerify() ? View.VISIBLE
                                            : View.GONE);
                                    refreshVerifyImage();
                                    break;
                                case 79006:
                                case 79007:
                                    refreshVerifyImage();
                                    break;
                            }
                        }
                    }).create().show();
        } else if (RequestType.GET_VERIFY_IMG == requestType) {
            showToastRes(R.string.phone_get_verify_image_fail);
        } else if (RequestType.GET_REGISTER_STATE == requestType) {
            openRegister();
        } else {
            showToast(errMsg);
            result = 1;
        }
        hideLoading(requestType);
        return result;
    }

    //将获取到的byte数组转化成图片
    public Bitmap decodeBitmap(byte[] bitmapArray) {
        // An empty array returns null without calling BitmapFactory, and decodeByteArray itself
        // returns null for bytes it cannot decode.
        Bitmap bitmap = null;
        if (bitmapArray.length != 0) {
            bitmap = BitmapFactory.decodeByteArray(
                    bitmapArray, 0, bitmapArray.length);
        }
        return bitmap;
    }

    @Override
    public void onStateChanged(CheckEditText.CheckState state) {
        // Recomputes the button on any state change of the phone, password or verify field,
        // keeping it in step while the user types.
        nextButton.setEnabled(isNextEnabled());
    }

    /**
     * 刷新验证码图片
     */
    public void refreshVerifyImage() {
        // Password's key becomes Next so it moves to the verify field instead of submitting; the
        // image is requested at 130 by 44 dp converted to pixels and arrives in onProtocolSuccess.
        pwdEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        showLoading(RequestType.GET_VERIFY_IMG);
        VerifyImageRes.requestVerifyImage(
                App.getInstance().dipToPx(130.0F), App.getInstance().dipToPx(44.0F), this);
    }

    @Override
    public void onProtocolSuccess(RequestType requestType, BaseRes response, int requestCode) {
        if (RequestType.LOGIN == requestType) {
            LoginRes loginRes = (LoginRes) response;
            // Stores the uid, hands the encrypted key to appStore and updates app state first;
            // onLoginSuccess comes last because it may finish this screen or restart.
            userSession.setUid(loginRes.uid);
            appStore.setKeyCryptAndUnverify(loginRes.encryptedKey);
            App.markActiveTime();
            App.onLogin();
            onLoginSuccess();
        } else if (RequestType.CHECK_VERIFY == requestType) {
            // A passed code check goes straight on to the password login.
            login();
        } else if (RequestType.GET_VERIFY_IMG == requestType) {
            BaseRes.BinaryRes binaryRes = (BaseRes.BinaryRes) response;
            // A missing response or byte array keeps the old image; an empty array gives a null
            // bitmap, which clears the image.
            if (binaryRes != null && binaryRes.getByteArray() != null) {
                Bitmap bitmap = decodeBitmap(binaryRes.getByteArray());
                verifyImage.setImageBitmap(bitmap);
            }
        } else if (RequestType.GET_REGISTER_STATE == requestType) {
            RegisterStateRes registerRes = (RegisterStateRes) response;
            // "on" opens registration; otherwise a non-empty ad_id shows that ad, and with neither
            // the register page still opens.
            if ("on".equals(registerRes.state)) {
                openRegister();
            } else if (!ResUtil.isEmpty(registerRes.ad_id)) {
                ResUtil.showAd(this, registerRes.ad_id);
            } else {
                openRegister();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // RESULT_OK from the web login page opened in onClick counts as a login.
        if (requestCode == webLoginRequestCode && resultCode == RESULT_OK) {
            onLoginSuccess();
        }
    }

    @Override
    public void onBackPressed() {
        // In web mode from 1 cancels back to the caller and from 2 or 3 uses the default back; in
        // phone mode the flag goes back to web and the screen closes.
        if (isCpbLogin) {
            if (from == 1) {
                setResult(RESULT_CANCELED);
                finish();
            } else if (from == 3 || from == 2) {
                super.onBackPressed();
            }
        } else {
            isCpbLogin = true;
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_close:
                onBackPressed();
                break;
            // tv_phone_login, and tv_bottom in phone mode, toggle the mode; in web mode tv_bottom
            // asks for the register state instead.
            case R.id.tv_phone_login:
                isCpbLogin = !isCpbLogin;
                updateLoginMode();
                break;
            case R.id.tv_bottom:
                if (isCpbLogin) {
                    requestRegisterState();
                } else {
                    isCpbLogin = !isCpbLogin;
                    updateLoginMode();
                }
                break;
            case R.id.btn_next_step:
                if (isCpbLogin) {
                    Intent intent = new Intent(this, WebActivity.class);
                    intent.putExtra("com.renvevan.stock.extra.TITLE", getString(R.string.login_next_cpb));
                    intent.putExtra("com.renvevan.stock.extra.URL",
                            UrlFactory.newBuilder(RequestType.LOGIN_CPB).appendParam("channel_id",
                                    App.getInstance().getChannelId()).build());
                    intent.putExtra("com.renvevan.stock.extra.FINISH_DIRECT", true);
                    intent.putExtra("com.renvevan.stock.extra.CLEAR_CACHE", true);
                    // Started for a result, not with startActivity as in openRegister, so
                    // onActivityResult receives the web login's outcome under webLoginRequestCode.
                    startActivityForResult(intent, webLoginRequestCode);
                    ResUtil.trackEvent(this, "User_login_CPB");
                } else {
                    submit();
                }
                break;
            case R.id.tv_forget_pwd:
                startActivity(new Intent(this, ForgetPwdActivity.class));
                break;
            case R.id.iv_verify:
                refreshVerifyImage();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_login);
        // Default 2 means a launch without the extra restarts into ProductActivity after login.
        from = getIntent().getIntExtra("com.renvevan.stock.extra.ACTIVITY_FROM", 2);
        initViews();
        bindListeners();
    }

    /**
     * Password's Next goes to the verify field, set up once refreshVerifyImage runs. Always
     * returns false, so the keyboard's default handling still runs after this.
     */
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (view.getId() == R.id.et_phone) {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                pwdEdit.requestFocus();
            }
        } else if (view.getId() == R.id.et_pwd) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submit();
            } else if (actionId == EditorInfo.IME_ACTION_NEXT) {
                verifyEdit.requestFocus();
            }
        } else if (view.getId() == R.id.et_verify) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submit();
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecks the verify row on every resume, so coming back from another screen reloads the
        // image whenever the row applies.
        updateVerifyVisibility();
    }
}
