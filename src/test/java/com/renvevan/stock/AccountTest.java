/*
 * Runs end-to-end account tests under Robolectric. Each test gets a fresh AppDriver with its own
 * test server and drives the app's screens by clicking and typing. It waits with runUntil or await
 * while the app's clock and the server run. It then checks both what the screens show and what the
 * server's store recorded. The driver is stopped after every test, which also resets the app's
 * singletons for the next one.
 */
package com.renvevan.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.renvevan.stock.activity.GestureSettingActiviy;
import com.renvevan.stock.activity.LoginPrepareActivity;
import com.renvevan.stock.activity.ProductActivity;
import com.renvevan.stock.activity.SetNickNameActivity;
import com.renvevan.stock.activity.SignAgreementActivity;
import com.renvevan.stock.activity.WebActivity;
import com.renvevan.stock.activity.home.HomeCompleteUserInfoActivity;
import com.renvevan.stock.activity.launch.LockLoginActivity;
import com.renvevan.stock.activity.launch.LockPatternActivity;
import com.renvevan.stock.activity.launch.ProductLoginActivity;
import com.renvevan.stock.activity.mine.UserAboutActivity;
import com.renvevan.stock.activity.mine.UserMineActivity;
import com.renvevan.stock.activity.mine.UserModifyPhoneActivity;
import com.renvevan.stock.activity.mine.UserModifyPhoneNewActivity;
import com.renvevan.stock.activity.mine.UserModifyPwdActivity;
import com.renvevan.stock.activity.mine.UserPhoneLoginSettingActivity;
import com.renvevan.stock.activity.mine.UserSettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Recreated before every test, so each test has its own server and its own screen list.
     */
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
     * Reaches settings as a logged-in user. The home tab opens first and the driver does the login
     * itself, not the login screen; then Mine and its settings entry are tapped.
     */
    private UserSettingsActivity openSettings() throws Exception {
        ProductActivity home = driver.loggedInHome("13800000001");
        AppDriver.click(home, R.id.iv_home_mine);
        UserMineActivity mine = driver.await(UserMineActivity.class);
        AppDriver.click(mine, R.id.tv_user_setting);
        return driver.await(UserSettingsActivity.class);
    }

    /** With the voucher link on the clipboard, the user logs in on the login screen. */
    private void logInWithVoucherLink(String mobile) throws Exception {
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("share", "http://127.0.0.1:18640/s/new2026"));
        // The clip is placed before the app starts, so it is already there from the first screen
        // on.
        ProductActivity home = driver.startToHome();
        AppDriver.click(home, R.id.iv_home_mine);
        AppDriver.click(driver.await(UserMineActivity.class), R.id.tv_user_click_login);
        ProductLoginActivity login = driver.await(ProductLoginActivity.class);
        // Switches the login screen to phone login before the phone and password fields are
        // filled.
        AppDriver.click(login, R.id.tv_phone_login);
        AppDriver.type(login, R.id.et_phone, mobile);
        // Uses the same password that loggedInHome uses for these users.
        AppDriver.type(login, R.id.et_pwd, "abc123");
        AppDriver.click(login, R.id.btn_next_step);
        // Login counts as done once LoginPrepareActivity opens; each test then handles the steps
        // that follow it.
        driver.await(LoginPrepareActivity.class);
    }

    @Test
    public void afterLoginAgreementIsSignedNicknameSetAndClipboardVoucherReceived() throws Exception {
        // The store entries checked below are those of uid 10003, the user this mobile is expected
        // to log in as.
        logInWithVoucherLink("13800000003");
        SignAgreementActivity sign = driver.await(SignAgreementActivity.class);
        AppDriver.click(sign, R.id.tv_commit);
        SetNickNameActivity nickname = driver.await(SetNickNameActivity.class);
        // A one-character nickname is expected to be refused with the length toast, so the same
        // field is typed again with two characters.
        AppDriver.type(nickname, R.id.et_nickname, "小");
        AppDriver.click(nickname, R.id.btn_confirm);
        assertEquals("昵称为2到6个字", AppDriver.latestToast());
        AppDriver.type(nickname, R.id.et_nickname, "小王");
        AppDriver.click(nickname, R.id.btn_confirm);

        // The voucher dialog is found by its button view. After the click, the test waits for the
        // store entry written as uid, a colon and the voucher code.
        android.app.Dialog code = driver.awaitDialogWith(R.id.tv_dialog_btn);
        code.findViewById(R.id.tv_dialog_btn).performClick();
        driver.runUntil(() -> driver.server.store.vouchersReceived.contains("10003:NEW2026"));

        // The signed list must contain "A1" once the sign screen's commit has gone through.
        assertTrue(driver.server.store.user(10003).getAsJsonArray("signed").toString().contains("A1"));
        assertEquals("小王", driver.server.store.user(10003).get("nick_name").getAsString());
        assertTrue(driver.server.store.vouchersReceived.contains("10003:NEW2026"));
    }

    @Test
    public void closedVoucherDialogGoesAwayAndTheStepsGoOn() throws Exception {
        logInWithVoucherLink("13800000001");
        android.app.Dialog code = driver.awaitDialogWith(R.id.dialog_close);
        code.findViewById(R.id.dialog_close).performClick();
        // isShowing is checked right after the click, without running the looper, so the dialog
        // must close at once.
        assertFalse(code.isShowing());
        // latest skips finishing screens, so this wait ends as soon as LoginPrepareActivity
        // finishes.
        driver.runUntil(() -> driver.latest(LoginPrepareActivity.class) == null);
        assertTrue(driver.latest(LoginPrepareActivity.class) == null);
        assertFalse(driver.server.store.vouchersReceived.contains("10001:NEW2026"));
    }

    @Test
    public void userRegisteredOnTheCpbPageCompletesMobileAndPassword() throws Exception {
        ProductActivity home = driver.startToHome();
        AppDriver.click(home, R.id.iv_home_mine);
        AppDriver.click(driver.await(UserMineActivity.class), R.id.tv_user_click_login);
        // Clicking next with both fields empty is expected to open the register web page instead
        // of logging in.
        AppDriver.click(driver.await(ProductLoginActivity.class), R.id.btn_next_step);
        WebActivity page = driver.await(WebActivity.class);
        // The CPB register page's form, posted as the browser does; its answer is the sign-on link.
        HttpURLConnection form = (HttpURLConnection) new URL(driver.server.root() + "/cpb/register_cpb").openConnection();
        // Redirects are not followed, so the Location header read below belongs to the register
        // answer itself and not to the page it points to.
        form.setInstanceFollowRedirects(false);
        form.setRequestMethod("POST");
        form.setDoOutput(true);
        try (OutputStream out = form.getOutputStream()) {
            out.write("username=cpbnew&password=abc123".getBytes("UTF-8"));
        }
        WebView web = (WebView) page.findViewById(R.id.web_view);
        // The sign-on link reaches the app only through this call, as though the page had
        // navigated to it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, form.getHeaderField("Location"));

        AppDriver.click(driver.await(SignAgreementActivity.class), R.id.tv_commit);
        HomeCompleteUserInfoActivity complete = driver.await(HomeCompleteUserInfoActivity.class);
        AppDriver.type(complete, R.id.et_phone, "13900000005");
        AppDriver.click(complete, R.id.tv_verify);
        // The SMS code is read from the store, keyed "new:" plus the mobile.
        driver.runUntil(() -> driver.server.store.smsCodes.containsKey("new:13900000005"));
        AppDriver.type(complete, R.id.et_verify, driver.server.store.smsCodes.get("new:13900000005"));
        AppDriver.type(complete, R.id.et_password, "abc123");
        AppDriver.click(complete, R.id.btn_commit);
        // The uid is whatever the sign-on gave the app, so it is read from the app's prefs and not
        // fixed like 10001.
        long uid = App.getAppStore().getUserPrefs().getUid();
        driver.runUntil(() -> driver.server.store.user(uid).has("mobile"));
        assertEquals("13900000005", driver.server.store.user(uid).get("mobile").getAsString());
        // Then the nickname; the pattern setup offered next is left, and Mine shows both qualification rows.
        driver.runUntil(() -> complete.findViewById(R.id.ll_nickname).getVisibility() == View.VISIBLE);
        AppDriver.type(complete, R.id.et_nickname, "新用户");
        // The same commit button is pressed again, this time for the nickname step.
        AppDriver.click(complete, R.id.btn_commit);
        AppDriver.click(driver.await(LockPatternActivity.class), R.id.title_back);
        UserMineActivity mine = driver.await(UserMineActivity.class);
        // One supplier serves both the wait and the assertion, because runUntil returns without
        // failing when its time runs out.
        BooleanSupplier bothRows = () -> mine.findViewById(R.id.view_user_auth_c_level).getVisibility() == View.VISIBLE
                && mine.findViewById(R.id.view_user_auth_m_level).getVisibility() == View.VISIBLE;
        driver.runUntil(bothRows);
        assertTrue(bothRows.getAsBoolean());
    }

    @Test
    public void gesturePatternIsSetUnlocksTheNextStartAndIsTurnedOff() throws Exception {
        UserSettingsActivity settings = openSettings();
        AppDriver.click(settings, R.id.user_gesture_pwd);
        GestureSettingActiviy gesture = driver.await(GestureSettingActiviy.class);
        AppDriver.click(gesture, R.id.iv_gesture_switch);
        LockPatternActivity set = driver.await(LockPatternActivity.class);
        // texts collects visible, non-empty texts depth first, so the first one is expected to be
        // the screen title.
        assertEquals(set.getString(R.string.lock_pattern_title), AppDriver.texts(set).get(0));
        assertTrue(set.findViewById(R.id.title_back).isShown());
        // Cells are numbered row by row from 0, so 0,1,2,5,8 is the top row and then down the
        // right column. It is drawn twice, first to set and then to confirm, with 500 ms between
        // the two.
        AppDriver.drawPattern(set.findViewById(R.id.lock_pattern_view), 0, 1, 2, 5, 8);
        driver.settle(500);
        AppDriver.drawPattern(set.findViewById(R.id.lock_pattern_view), 0, 1, 2, 5, 8);
        driver.runUntil(() -> set.isFinishing());
        assertTrue(App.getAppStore().getUserPrefs().getLockPrefs().isLockEnabled());

        // The next start asks for the pattern before the home tab; a wrong one is refused.
        driver.launch();
        // awaitNew skips the screen that set the pattern, so only the lock screen opened by the
        // new launch counts.
        LockPatternActivity unlock = driver.awaitNew(LockPatternActivity.class, set);
        // 0,3,6,7 runs down the left column into the bottom middle, which is a wrong pattern. The
        // tip must then report four attempts left.
        AppDriver.drawPattern(unlock.findViewById(R.id.lock_pattern_view), 0, 3, 6, 7);
        assertEquals("手势密码错误，还可尝试 4 次",
                ((android.widget.TextView) unlock.findViewById(R.id.tv_lock_tip)).getText().toString());
        driver.settle(400);
        // After 400 ms the lock screen must still be open, so the wrong pattern did not let the
        // user through.
        assertFalse(unlock.isFinishing());
        AppDriver.drawPattern(unlock.findViewById(R.id.lock_pattern_view), 0, 1, 2, 5, 8);
        driver.runUntil(() -> unlock.isFinishing());
        // The unlock screen finishing is not enough; the login itself is waited for separately.
        driver.runUntil(() -> App.getAppStore().getUserPrefs().isLoggedIn());
        assertTrue(App.getAppStore().getUserPrefs().isLoggedIn());

        // Back after 6 minutes away, the pattern is asked for once.
        driver.leaveAndReturn(driver.latest(ProductActivity.class), java.time.Duration.ofMinutes(6));
        // leaveAndReturn opens no screens itself; the lock screen the return asks for is opened
        // during this wait.
        LockPatternActivity idle = driver.awaitNew(LockPatternActivity.class, unlock);
        driver.settle(500);
        // opened counts every lock screen ever opened, finished or not. The setting screen, the
        // launch unlock and this one make 3, so the 500 ms above opened no second one.
        assertEquals(3, driver.opened(LockPatternActivity.class));
        AppDriver.drawPattern(idle.findViewById(R.id.lock_pattern_view), 0, 1, 2, 5, 8);
        driver.runUntil(() -> idle.isFinishing());
        assertTrue(idle.isFinishing());

        // Turning it off needs the pattern too.
        AppDriver.click(gesture, R.id.iv_gesture_switch);
        // The gesture settings screen is still in the list under the others, so its switch is
        // clicked directly. The idle screen is finishing, so latest finds only the new one.
        LockPatternActivity off = driver.awaitNew(LockPatternActivity.class, unlock);
        AppDriver.drawPattern(off.findViewById(R.id.lock_pattern_view), 0, 1, 2, 5, 8);
        driver.runUntil(() -> off.isFinishing());
        assertFalse(App.getAppStore().getUserPrefs().getLockPrefs().isLockEnabled());
    }

    @Test
    public void changedPatternReturnsToTheGestureSettingsWithNoLockLogin() throws Exception {
        UserSettingsActivity settings = openSettings();
        AppDriver.click(settings, R.id.user_gesture_pwd);
        GestureSettingActiviy gesture = driver.await(GestureSettingActiviy.class);
        AppDriver.click(gesture, R.id.iv_gesture_switch);
        LockPatternActivity set = driver.await(LockPatternActivity.class);
        // Sets the pattern first: drawn once, then confirmed.
        for (int i = 0; i < 2; i++) {
            AppDriver.drawPattern(set.findViewById(R.id.lock_pattern_view), 0, 1, 2, 5, 8);
            driver.settle(500);
        }
        driver.runUntil(() -> set.isFinishing());

        AppDriver.click(gesture, R.id.lock_modify_gesture);
        LockPatternActivity modify = driver.awaitNew(LockPatternActivity.class, set);
        // Changing it takes the current pattern first, then the new pattern 2,4,6,7 twice.
        for (int[] cells : new int[][] {{0, 1, 2, 5, 8}, {2, 4, 6, 7}, {2, 4, 6, 7}}) {
            AppDriver.drawPattern(modify.findViewById(R.id.lock_pattern_view), cells);
            driver.settle(500);
        }
        driver.runUntil(() -> modify.isFinishing());
        // The extra second lets any screen the app would open after the change appear before the
        // check.
        driver.settle(1000);
        // top is the newest unfinished screen. LockLoginActivity must never have been opened, and
        // opened checks that over all screens, finished ones included.
        assertTrue(driver.top() == gesture && driver.opened(LockLoginActivity.class) == 0);
    }

    @Test
    public void aboutOpensItsPagesAndLogoutEndsTheSession() throws Exception {
        UserSettingsActivity settings = openSettings();
        AppDriver.click(settings, R.id.user_about);
        AppDriver.click(driver.await(UserAboutActivity.class), R.id.user_platform_agreement);
        WebActivity page = driver.await(WebActivity.class);
        // Only the path ending is compared, so the check does not depend on the server address.
        assertTrue(page.getIntent().getStringExtra("com.renvevan.stock.extra.URL").endsWith("/h5/platform_strategy_agreement"));

        // Settings lies under the About and web screens, but performClick runs its listener
        // anyway.
        AppDriver.click(settings, R.id.user_quit);
        // On the server, a logout shows as every session having uid 0.
        driver.runUntil(() -> driver.server.store.sessions.values().stream().allMatch(s -> s.uid == 0));
        assertFalse(App.getAppStore().getUserPrefs().isLoggedIn());
        assertTrue(driver.server.store.sessions.values().stream().allMatch(s -> s.uid == 0));
    }

    @Test
    public void phoneIsChangedAfterTheOldAndTheNewSmsCode() throws Exception {
        UserSettingsActivity settings = openSettings();
        AppDriver.click(settings, R.id.user_phone_login);
        AppDriver.click(driver.await(UserPhoneLoginSettingActivity.class), R.id.user_phone_number);
        UserModifyPhoneActivity old = driver.await(UserModifyPhoneActivity.class);
        AppDriver.click(old, R.id.tv_get_verify);
        // The old number's code is stored under "auth:" plus the mobile; the new number's code is
        // stored under "new:".
        driver.runUntil(() -> driver.server.store.smsCodes.containsKey("auth:13800000001"));
        AppDriver.type(old, R.id.et_verify, driver.server.store.smsCodes.get("auth:13800000001"));
        AppDriver.click(old, R.id.btn_next_step);

        UserModifyPhoneNewActivity fresh = driver.await(UserModifyPhoneNewActivity.class);
        AppDriver.type(fresh, R.id.et_phone, "13900000009");
        AppDriver.click(fresh, R.id.tv_get_verify);
        driver.runUntil(() -> driver.server.store.smsCodes.containsKey("new:13900000009"));
        AppDriver.type(fresh, R.id.et_verify, driver.server.store.smsCodes.get("new:13900000009"));
        AppDriver.click(fresh, R.id.btn_next_step);
        // The change is complete once the store's user 10001 has the new mobile.
        driver.runUntil(() -> "13900000009".equals(driver.server.store.user(10001).get("mobile").getAsString()));
        assertEquals("13900000009", driver.server.store.user(10001).get("mobile").getAsString());

        // Confirmed, both phone screens close, and the old one's receiver goes with it.
        driver.confirmNextDialog(null);
        // confirmNextDialog(null) above takes any showing dialog and presses its positive button.
        // This wait ends once the old-number screen finishes.
        driver.runUntil(() -> driver.latest(UserModifyPhoneActivity.class) == null);
        // One more looper round lets startPending finish closing the finished screens before the
        // receivers are checked.
        driver.settle(100);
        // A receiver belongs to the old screen when its class is nested in
        // UserModifyPhoneActivity; none of those may still be registered.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(r -> r.broadcastReceiver.getClass().getEnclosingClass() == UserModifyPhoneActivity.class));
    }

    @Test
    public void passwordIsChangedWithTheOldOne() throws Exception {
        UserSettingsActivity settings = openSettings();
        AppDriver.click(settings, R.id.user_phone_login);
        AppDriver.click(driver.await(UserPhoneLoginSettingActivity.class), R.id.user_modify_pwd);
        UserModifyPwdActivity change = driver.await(UserModifyPwdActivity.class);
        AppDriver.type(change, R.id.et_original_pwd, "abc123");
        AppDriver.type(change, R.id.et_new_pwd, "new1");
        AppDriver.type(change, R.id.et_confirm_pwd, "new1");
        AppDriver.click(change, R.id.btn_next_step);
        // "new1" has 4 characters, which is below the length the toast names, so it must be
        // refused.
        assertEquals("密码为6到18位字母或数字", AppDriver.latestToast());

        AppDriver.type(change, R.id.et_new_pwd, "newpass8");
        AppDriver.type(change, R.id.et_confirm_pwd, "newpass8");
        AppDriver.click(change, R.id.btn_next_step);
        // The server keeps the password as TextDigest's MD5 hex, so the new password is compared
        // in that form.
        driver.runUntil(() -> unnamed.TextDigest.digest("newpass8").equals(
                driver.server.store.user(10001).get("password").getAsString()));
        assertEquals(unnamed.TextDigest.digest("newpass8"), driver.server.store.user(10001).get("password").getAsString());
    }
}
