/*
 * Covers login paths: phone login with its verify-image lockout, single sign-on from the cpb web
 * page, the lock screen after idle time or a lost server session, and password reset by SMS code.
 * Tests reach the login screen from the Mine screen of a fresh home. They read codes and sessions
 * straight from the server store and check results in the app's stored user prefs or in that
 * store. Each test gets a new driver, which is stopped afterwards.
 */
package com.renvevan.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;

import com.renvevan.stock.activity.LoginPrepareActivity;
import com.renvevan.stock.activity.ProductActivity;
import com.renvevan.stock.activity.WebActivity;
import com.renvevan.stock.activity.launch.ForgetPwdActivity;
import com.renvevan.stock.activity.launch.ForgetPwdResetActivity;
import com.renvevan.stock.activity.launch.LockLoginActivity;
import com.renvevan.stock.activity.launch.ProductLoginActivity;
import com.renvevan.stock.activity.mine.UserMineActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import unnamed.Stock;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private AppDriver driver;

    @Before
    public void start() throws Exception {
        driver = new AppDriver();
    }

    @After
    public void stop() {
        driver.stop();
    }

    /**
     * Opens the login screen the way a user does: home, then the Mine icon, then the login link.
     */
    private ProductLoginActivity openLogin() throws Exception {
        ProductActivity home = driver.startToHome();
        AppDriver.click(home, R.id.iv_home_mine);
        AppDriver.click(driver.await(UserMineActivity.class), R.id.tv_user_click_login);
        return driver.await(ProductLoginActivity.class);
    }

    /**
     * Types only the password before tapping next; the phone and verify fields keep whatever was
     * typed earlier.
     */
    private void submit(ProductLoginActivity login, String password) {
        AppDriver.type(login, R.id.et_pwd, password);
        AppDriver.click(login, R.id.btn_next_step);
    }

    @Test
    public void phoneLoginNeedsTheVerifyImageAfterThreeWrongPasswords() throws Exception {
        ProductLoginActivity login = openLogin();
        AppDriver.click(login, R.id.tv_phone_login);
        AppDriver.type(login, R.id.et_phone, "1380000");
        AppDriver.type(login, R.id.et_pwd, "abc123");
        ((android.widget.TextView) login.findViewById(R.id.et_pwd)).onEditorAction(
                android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        // A seven-digit phone is rejected on the keyboard's done action with this toast.
        assertEquals("请输入正确的手机号", AppDriver.latestToast());

        AppDriver.type(login, R.id.et_phone, "13800000001");
        Dialog dialog = null;
        // Each round hands the previous dialog back to confirmNextDialog, starting from null, for
        // the answer to the next wrong try.
        for (int i = 0; i < 4; i++) {
            submit(login, "wrong1");
            dialog = driver.confirmNextDialog(dialog);
        }
        // The fourth try is refused until a verify image is checked: its row shows with an image.
        View verifyRow = login.findViewById(R.id.rl_verify);
        driver.runUntil(() -> verifyRow.getVisibility() == View.VISIBLE && !driver.server.store.verifyCodes.isEmpty());
        assertEquals(View.VISIBLE, verifyRow.getVisibility());
        // Another phone needs no image; the refused phone, typed again, gets a new one.
        AppDriver.type(login, R.id.et_phone, "13800000002");
        // The verify row follows the phone typed: it hides for another number and shows again for
        // the refused one.
        assertEquals(View.GONE, verifyRow.getVisibility());
        AppDriver.type(login, R.id.et_phone, "13800000001");
        assertEquals(View.VISIBLE, verifyRow.getVisibility());
        // The loading layer must be gone before the code is typed.
        driver.runUntil(() -> login.findViewById(R.id.dialog_layer).getVisibility() == View.GONE);

        String code;
        // Iteration holds the store's monitor so it does not overlap other code synchronized on
        // the store; the first stored value is the code typed.
        synchronized (driver.server.store) {
            code = driver.server.store.verifyCodes.values().iterator().next();
        }
        AppDriver.type(login, R.id.et_verify, code);
        submit(login, "abc123");
        driver.await(LoginPrepareActivity.class);
        assertTrue(App.getAppStore().getUserPrefs().isLoggedIn());
        assertEquals(10001L, App.getAppStore().getUserPrefs().getUid());
    }

    @Test
    public void cpbPageLogsInBySingleSignOn() throws Exception {
        ProductLoginActivity login = openLogin();
        // With no phone login chosen, the next step opens the cpb web login page.
        AppDriver.click(login, R.id.btn_next_step);
        WebActivity page = driver.await(WebActivity.class);
        String url = page.getIntent().getStringExtra("com.renvevan.stock.extra.URL");
        assertTrue(url.contains("/cpb/login_cpb"));

        // What the page does in the browser: the form is posted, and the server's answer sends
        // the app its sign-on link.
        HttpURLConnection form = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the sign-on link can be read from the Location header of
        // the form's answer.
        form.setInstanceFollowRedirects(false);
        form.setRequestMethod("POST");
        form.setDoOutput(true);
        try (OutputStream out = form.getOutputStream()) {
            out.write("username=cpb10002&password=abc123".getBytes("UTF-8"));
        }
        String link = form.getHeaderField("Location");
        WebView web = (WebView) page.findViewById(R.id.web_view);
        // Passing the link to the page's WebViewClient repeats what the WebView would do on that
        // redirect; true means the app handled the URL itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));

        driver.await(LoginPrepareActivity.class);
        assertEquals(10002L, App.getAppStore().getUserPrefs().getUid());
        driver.settle(1000);
        // After settling, the prepare screen must have been opened exactly once for the single
        // sign-on.
        assertEquals(1, driver.opened(LoginPrepareActivity.class));
    }

    @Test
    public void idleFiveMinutesAsksForThePasswordAgainAndBackLeavesTheApp() throws Exception {
        ProductActivity home = driver.loggedInHome("13800000001");
        // Six minutes away is past the five-minute idle limit the test checks.
        driver.leaveAndReturn(home, Duration.ofMinutes(6));
        LockLoginActivity lock = driver.await(LockLoginActivity.class);
        // The lock screen shows the phone with its middle four digits masked.
        assertEquals("138****0001", ((android.widget.TextView) lock.findViewById(R.id.tv_phone)).getText().toString());
        AppDriver.type(lock, R.id.et_pwd, "abc123");
        AppDriver.click(lock, R.id.btn_confirm);
        // A new home instance must appear, and the old one is finishing.
        ProductActivity again = driver.awaitNew(ProductActivity.class, home);
        assertTrue(home.isFinishing() && App.getAppStore().getUserPrefs().isLoggedIn());

        // Asked again later, back leaves the app: every screen closes.
        driver.leaveAndReturn(again, Duration.ofMinutes(6));
        LockLoginActivity second = driver.awaitNew(LockLoginActivity.class, lock);
        driver.settle(500);
        // This time the home stays open beneath the lock; back on the lock then closes every
        // screen, leaving none on top.
        assertTrue(!again.isFinishing() && driver.top() == second);
        second.onBackPressed();
        driver.runUntil(() -> driver.top() == null);
        assertNull(driver.top());
    }

    @Test
    public void sessionTimeoutFromTheServerAsksForThePasswordAgain() throws Exception {
        ProductActivity home = driver.loggedInHome("13800000001");
        // Zeroing every session's uid on the server makes the app's next request meet a lost
        // session, so opening Mine brings up the lock screen.
        driver.server.store.sessions.values().forEach(session -> session.uid = 0);
        AppDriver.click(home, R.id.iv_home_mine);
        LockLoginActivity lock = driver.await(LockLoginActivity.class);
        AppDriver.type(lock, R.id.et_pwd, "abc123");
        AppDriver.click(lock, R.id.btn_confirm);
        // Re-entering the password must give a session back to uid 10001.
        driver.runUntil(() -> driver.server.store.sessions.values().stream().anyMatch(s -> s.uid == 10001));
        assertTrue(driver.server.store.sessions.values().stream().anyMatch(s -> s.uid == 10001));
    }

    @Test
    public void forgottenPasswordIsResetAfterTheSmsCode() throws Exception {
        ProductLoginActivity login = openLogin();
        AppDriver.click(login, R.id.tv_forget_pwd);
        ForgetPwdActivity forget = driver.await(ForgetPwdActivity.class);
        AppDriver.type(forget, R.id.et_phone, "13800000002");
        AppDriver.click(forget, R.id.tv_verify);
        driver.runUntil(() -> driver.server.store.smsCodes.containsKey("forget:13800000002"));
        String code = driver.server.store.smsCodes.get("forget:13800000002");
        // The wrong code is whichever of 000000 and 111111 differs from the real one, so the
        // refusal cannot be a lucky match.
        AppDriver.type(forget, R.id.et_verify, "000000".equals(code) ? "111111" : "000000");
        AppDriver.click(forget, R.id.bt_commit);
        Dialog refused = driver.awaitDialogWith(R.id.dialog_message);
        assertEquals("短信验证码错误", ((android.widget.TextView) refused.findViewById(R.id.dialog_message)).getText().toString());
        refused.dismiss();
        // The refusal dialog is dismissed first, then the real code from the store is typed.
        AppDriver.type(forget, R.id.et_verify, code);
        AppDriver.click(forget, R.id.bt_commit);

        ForgetPwdResetActivity reset = driver.await(ForgetPwdResetActivity.class);
        AppDriver.type(reset, R.id.et_new_pwd, "newpass8");
        AppDriver.type(reset, R.id.et_confirm_pwd, "newpass8");
        AppDriver.click(reset, R.id.bt_commit);
        driver.runUntil(() -> reset.isFinishing());
        assertTrue(reset.isFinishing());
        // The store keeps the TextDigest of the password, so the reset is checked by comparing uid
        // 10002's record with the digest of the new one.
        assertEquals(unnamed.TextDigest.digest("newpass8"),
                driver.server.store.user(10002).get("password").getAsString());
    }
}
