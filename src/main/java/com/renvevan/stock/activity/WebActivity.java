/*
 * Shows a web page inside the app and lets the page drive the app through custom links. onCreate
 * reads the intent extras, wires the share buttons and the WebView client, and then loads or posts
 * the URL. Each link the page follows passes through handleAppLink: a login link starts an SSO
 * request, and onProtocolSuccess finishes with RESULT_OK when that reply arrives. A share link
 * stores a ShareInfo and shows the share bar. onClick uses that stored ShareInfo and then hides
 * the bar. Back steps through page history unless finishDirect is set.
 */
package com.renvevan.stock.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvevan.stock.R;
import com.renvevan.stock.mode.BaseRes;

import unnamed.LoginBySsoRes;
import unnamed.RequestType;
import unnamed.ShareHelper;
import unnamed.ShareInfo;

/**
 * An H5 page: the URL and TITLE extras, back through the page's history (or straight out with
 * FINISH_DIRECT), POST when HTTP_REQUEST is 2, cache cleared first with CLEAR_CACHE. The page
 * talks to the app through renvevan:// links: "login?token=" logs in by SSO and returns RESULT_OK,
 * "share?title=&url=&desc=&shorturl=" offers the share bar.
 */
public class WebActivity extends SuperActivity implements View.OnClickListener {
    private WebView webView;
    private View shareBar;
    private ShareInfo shareInfo;
    private boolean finishDirect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        Intent intent = getIntent();
        String title = intent.getStringExtra("com.renvevan.stock.extra.TITLE");
        // A missing title extra shows an empty title rather than leaving null on the bar.
        getTitleBar().setTitle(title == null ? "" : title);
        finishDirect = intent.getBooleanExtra("com.renvevan.stock.extra.FINISH_DIRECT", false);

        webView = (WebView) findViewById(R.id.web_view);
        shareBar = findViewById(R.id.share_bar);
        for (int id : new int[] {R.id.share_wx_session, R.id.share_wx_timeline, R.id.share_qq, R.id.share_copy}) {
            findViewById(id).setOnClickListener(this);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        // The client must be set before the first load so that renvevan links are caught from the
        // first page on.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL itself, and returning
                // false lets it load normally.
                return handleAppLink(Uri.parse(url));
            }
        });
        // Cache and cookies are cleared before the URL loads, so the page starts with no earlier
        // session.
        if (intent.getBooleanExtra("com.renvevan.stock.extra.CLEAR_CACHE", false)) {
            webView.clearCache(true);
            // The null argument means no callback is wanted when the cookies are gone.
            CookieManager.getInstance().removeAllCookies(null);
        }
        String url = intent.getStringExtra("com.renvevan.stock.extra.URL");
        // With no URL extra the view stays blank, but the screen still opens.
        if (url != null) {
            // The default of 1 means that only an explicit 2 sends a POST; any other value uses a
            // GET.
            if (intent.getIntExtra("com.renvevan.stock.extra.HTTP_REQUEST", 1) == 2) {
                // The POST carries an empty body, so any parameters must already be in the URL.
                webView.postUrl(url, new byte[0]);
            } else {
                webView.loadUrl(url);
            }
        }
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // onLeftClick sends the title bar's back button through onBackPressed, so it also walks
        // the page history.
        getTitleBar().showBackButton();
    }

    /** Handles the page's renvevan:// links; other links load in the page. */
    boolean handleAppLink(Uri uri) {
        if (!"renvevan".equals(uri.getScheme())) {
            return false;
        }
        if ("login".equals(uri.getHost())) {
            LoginBySsoRes.LoginBySsoReq req = new LoginBySsoRes.LoginBySsoReq();
            req.token = uri.getQueryParameter("token");
            // The loading indicator is keyed to the same request type that onProtocolSuccess
            // checks.
            showLoading(RequestType.LOGIN_BY_SSO);
            LoginBySsoRes.loginBySso(req, this);
        } else if ("share".equals(uri.getHost())) {
            // A new ShareInfo replaces any earlier one, so the buttons always share the most
            // recent link.
            shareInfo = new ShareInfo();
            shareInfo.title = uri.getQueryParameter("title");
            shareInfo.url = uri.getQueryParameter("url");
            shareInfo.desc = uri.getQueryParameter("desc");
            shareInfo.shorturl = uri.getQueryParameter("shorturl");
            // The bar stays visible until one of its buttons is clicked.
            shareBar.setVisibility(View.VISIBLE);
        }
        return true;
    }

    @Override
    public void onProtocolSuccess(RequestType requestType, BaseRes response, int requestCode) {
        // Replies of other request types are ignored here.
        if (requestType == RequestType.LOGIN_BY_SSO) {
            LoginBySsoRes login = (LoginBySsoRes) response;
            userSession.setUid(login.uid);
            // The uid and the key are stored before the screen closes with RESULT_OK, so the
            // caller can rely on the session being set.
            appStore.setKeyCryptAndUnverify(login.encryptedKey);
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        ShareHelper share = ShareHelper.getInstance();
        switch (v.getId()) {
            case R.id.share_wx_session:
                share.shareToSession(shareInfo);
                break;
            case R.id.share_wx_timeline:
                share.shareToTimeline(shareInfo);
                break;
            case R.id.share_qq:
                share.shareToQq(this, shareInfo);
                break;
            case R.id.share_copy:
                share.copyToClipboard(this, shareInfo);
                showToastRes(R.string.share_link_copied);
                break;
        }
        // The bar hides after every share button, including copy.
        shareBar.setVisibility(View.GONE);
    }

    @Override
    public void onLeftClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // FINISH_DIRECT skips the page history. Without it, back leaves the screen only once the
        // WebView has no earlier page.
        if (!finishDirect && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
