/*
 * Shows one agreement, fetches its HTML by id, and lets the user sign it. onCreate reads the
 * agreement and a type from the intent, builds the views, then requests the content behind a
 * loading overlay. SuperActivity.onResult passes successful responses to onProtocolSuccess, which
 * loads the content into the WebView or, after a signed reply, marks the button confirmed and
 * finishes. Signing and closing both return resultCode to the caller, and the back key is ignored.
 */
package com.renvevan.stock.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevan.stock.R;
import com.renvevan.stock.mode.BaseRes;

import unnamed.ContentRes;
import unnamed.ErrorCode;
import unnamed.Logger;
import unnamed.NamedItem;
import unnamed.RequestType;
import unnamed.ResUtil;
import unnamed.SignRes;

public class SignAgreementActivity extends SuperActivity implements View.OnClickListener {

    private static final String logTag = SignAgreementActivity.class.getSimpleName();

    private TextView titleView;
    private WebView contentWebView;
    private TextView commitButton;
    private ImageView closeButton;

    /**
     * Comes from the UNSIGN_AGREEMENT extra and must always be passed, since onCreate reads its id
     * at once; the id drives both requests and the name becomes the title.
     */
    private NamedItem unsignAgreement;

    /**
     * 0 means an agreement still to be confirmed and shows the sign button; any other value hides
     * it and shows the close icon instead.
     */
    private int agreementType;

    private Handler handler = new Handler();
    /**
     * Stays RESULT_CANCELED until a sign request succeeds; the close button and the delayed finish
     * both hand this value back.
     */
    private int resultCode = Activity.RESULT_CANCELED;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        ResUtil.trackEvent(this, "User_Agreement");

        setContentView(R.layout.activity_sign_agreement);

        // Makes the window fill the width while its height follows the content.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        unsignAgreement = (NamedItem) getIntent().getSerializableExtra("com.renvevan.stock.extra.UNSIGN_AGREEMENT");
        agreementType = getIntent().getIntExtra("com.renvevan.stock.extra.TYPE", 0);

        initViews();

        // The reply reaches onProtocolSuccess through SuperActivity.onResult.
        fetchAgreementContent(unsignAgreement.id);
    }

    private void fetchAgreementContent(String id) {
        ContentRes.ContentReq contentReq = new ContentRes.ContentReq();
        contentReq.id = id;
        ContentRes.requestContent(contentReq, this);

        // Makes PROTOCOL_CONTENT the pending request, so only hideLoading with that type or with
        // null removes the overlay.
        showLoading(RequestType.PROTOCOL_CONTENT);
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.agreement_title);
        contentWebView = (WebView) findViewById(R.id.agreement_content);
        commitButton = (TextView) findViewById(R.id.tv_commit);
        closeButton = (ImageView) findViewById(R.id.iv_agreement_close);

        commitButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        titleView.setText(unsignAgreement.name);

        // 类型 0：待确认的协议
        if (agreementType == 0) {
            commitButton.setText(ResUtil.getString(R.string.agreement_unconfirm_text));
            commitButton.setTextColor(ResUtil.getColor(R.color.text_color_dialog_btn));
        } else {

            commitButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
        }

        initWebView();
    }

    private void initWebView() {
        ResUtil.setupWebView(contentWebView);

        contentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.verbose(logTag, url);
                view.loadUrl(url);
                return true;
            }
        });

        contentWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult jsResult) {

                AlertDialog.Builder builder = new AlertDialog.Builder(SignAgreementActivity.this)
                        .setTitle(R.string.dialog_title_text)
                        .setMessage(message)
                        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                jsResult.confirm();
                            }
                        });

                builder.setCancelable(false);
                builder.create();
                builder.show();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                System.out.println("progress-->" + newProgress);//可以用来做ProgressBar
                // Passing null clears the overlay whatever request owns it.
                if (newProgress == 100) {
                    hideLoading(null);
                    Logger.verbose(logTag, contentWebView.getUrl());
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        contentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }
        });
    }

    private void confirmSign() {
        SignRes.SignReq signReq = new SignRes.SignReq();
        signReq.id = unsignAgreement.id;
        SignRes.requestSign(signReq, this);
    }

    @Override
    public int resolveError(RequestType requestType, int errorCode, String errorMsg, int requestCode) {
        // Returning 1 for both agreement requests makes SuperActivity.onResult show the error text
        // as a toast; other types use the base rule.
        if (RequestType.PROTOCOL_CONTENT == requestType || RequestType.PROTOCOL_SIGN == requestType) {
            return 1;
        }
        return super.resolveError(requestType, errorCode, errorMsg, requestCode);
    }

    @Override
    public void onProtocolSuccess(RequestType requestType, BaseRes response, int requestCode) {

        if (RequestType.PROTOCOL_CONTENT == requestType) {

            // onResult also calls hideLoading in its finally block; that second call does nothing,
            // because loadingShown is already false.
            hideLoading(requestType);

            ContentRes contentRes = (ContentRes) response;

            if (contentRes.error_code == ErrorCode.SUCCESS.getValue()) {
                String customHtml = ResUtil.buildHtml(contentRes.content);
                Logger.debug(logTag, "customHtml=" + customHtml);
                // A null base URL loads the built HTML string straight from memory.
                contentWebView.loadDataWithBaseURL(null, customHtml, "text/html", "UTF-8", null);
            }

        } else if (RequestType.PROTOCOL_SIGN == requestType) {
            SignRes signRes = (SignRes) response;
            // Only a non-null reply whose result is exactly "Y" counts as signed; anything else
            // leaves the button and resultCode unchanged.
            if (signRes != null && "Y".equals(signRes.result)) {
                // 成功回调

                commitButton.setText(ResUtil.getString(R.string.agreement_confirm_text));
                commitButton.setTextColor(ResUtil.getColor(R.color.text_color_main));

                resultCode = Activity.RESULT_OK;
                // Waiting 1000 ms lets the user see the confirmed label; isFinishing covers the
                // case where the close button already ended the activity.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            setResult(resultCode);
                            finish();
                        }
                    }
                }, 1000);
            }
        }
    }

    /**
     * Because this does not call super, it also skips SuperActivity's back handling, including its
     * exitApp path.
     */
    @Override
    public void onBackPressed() {
        // 屏蔽返回键，必须通过按钮关闭
    }

    /**
     * The empty override stops the title bar's left button from finishing, which
     * SuperActivity.onLeftClick would do while finishOnBack is true.
     */
    @Override
    public void onLeftClick(View v) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Each tap sends a new sign request, and no loading overlay is shown for it.
            case R.id.tv_commit: {
                confirmSign();
                break;
            }
            case R.id.iv_agreement_close: {
                // Gives RESULT_CANCELED unless a sign has already succeeded.
                setResult(resultCode);
                finish();
                break;
            }
            default:
                break;
        }
    }
}
