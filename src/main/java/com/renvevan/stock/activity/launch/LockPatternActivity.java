/*
 * Runs the gesture lock in one of four modes, chosen by an int extra. Every drawn pattern comes in
 * through onComplete. Set mode, and change mode once the old pattern is verified, go to
 * setPattern, which needs the same pattern drawn twice. Every other draw goes to checkPattern,
 * which counts failures in LockPrefs and calls relogin when none are left. relogin clears the
 * pattern, resets the app and returns to the login screen. The "forget" link calls relogin as
 * well.
 */
package com.renvevan.stock.activity.launch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvevan.stock.App;
import com.renvevan.stock.R;
import com.renvevan.stock.activity.SuperActivity;
import com.renvevan.stock.ui.LockPatternView;

import unnamed.AppUtils;
import unnamed.LockPrefs;

/**
 * The gesture pattern, by the TYPE extra: 0 unlocks with the pattern, 2 sets a new one (drawn
 * twice), 3 changes it (the old one first), 4 turns the lock off (the pattern first). Five wrong
 * patterns log the user out to the login screen.
 */
public class LockPatternActivity extends SuperActivity implements LockPatternView.OnPatternCompleteListener,
        View.OnClickListener {
    /**
     * The value 1 is not used as a mode. Any value other than 0, 2, 3 or 4 follows the unlock path
     * except in the title and the back handling.
     */
    public static final int TYPE_UNLOCK = 0;
    public static final int TYPE_SET = 2;
    public static final int TYPE_MODIFY = 3;
    public static final int TYPE_OFF = 4;

    private LockPatternView patternView;
    private TextView tipText;
    private LockPrefs lockPrefs;
    private int type;
    /** In set mode: the pattern drawn first, waiting for its confirmation. */
    private String firstPattern;
    /** Whether the old pattern was checked (change and off modes). */
    private boolean verified;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read first: super.onCreate builds the title bar from it.
        type = getIntent().getIntExtra("com.renvevan.stock.extra.TYPE", TYPE_UNLOCK);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_pattern);
        // This screen is the lock: the idle check of its own resume must not stack another one.
        App.markActiveTime();
        // The pattern and the remaining attempt count come from the user session's LockPrefs.
        lockPrefs = userSession.getLockPrefs();
        patternView = (LockPatternView) findViewById(R.id.lock_pattern_view);
        tipText = (TextView) findViewById(R.id.tv_lock_tip);
        patternView.setOnCompleteListener(this);
        findViewById(R.id.tv_lock_forget).setOnClickListener(this);
        // Only set mode asks for a new pattern at the start. Change mode asks for the old one
        // first and then switches the tip after verification.
        tipText.setText(type == TYPE_SET ? R.string.lock_pattern_draw_new : R.string.lock_pattern_draw);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setTitle(type == TYPE_UNLOCK ? R.string.lock_pattern_unlock_title : R.string.lock_pattern_title);
        // The unlock screen has no back button, because leaving it without the pattern would
        // bypass the lock.
        if (type != TYPE_UNLOCK) {
            getTitleBar().showBackButton();
        }
    }

    @Override
    public void onComplete(boolean longEnough) {
        // A pattern that is too short never reaches the checks and does not use up an attempt.
        if (!longEnough) {
            tipText.setText(R.string.lock_pattern_too_short);
            patternView.markError();
            return;
        }
        String pattern = patternView.getPassword();
        // Once change mode has set verified, the next draws set the new pattern, just as in set
        // mode.
        if (type == TYPE_SET || verified) {
            setPattern(pattern);
        } else {
            checkPattern(pattern);
        }
    }

    private void setPattern(String pattern) {
        // The first draw is only held in memory. Nothing is saved until the second draw matches
        // it.
        if (firstPattern == null) {
            firstPattern = pattern;
            tipText.setText(R.string.lock_pattern_confirm);
            patternView.clearPattern();
        } else if (firstPattern.equals(pattern)) {
            lockPrefs.setPassword(pattern);
            // The attempt counter is reset so the new pattern starts with a full count.
            lockPrefs.resetLeaveNum();
            showToastRes(R.string.lock_pattern_set_success);
            setResult(RESULT_OK);
            finish();
        } else {
            // On a mismatch both draws must be made again, because firstPattern is cleared.
            firstPattern = null;
            tipText.setText(R.string.lock_pattern_not_same);
            patternView.markError();
        }
    }

    private void checkPattern(String pattern) {
        if (lockPrefs.verifyPassword(pattern)) {
            // A correct pattern restores the full count of attempts.
            lockPrefs.resetLeaveNum();
            if (type == TYPE_MODIFY) {
                verified = true;
                tipText.setText(R.string.lock_pattern_draw_new);
                patternView.clearPattern();
                return;
            }
            // Off mode turns the lock off only after the current pattern has been drawn correctly.
            if (type == TYPE_OFF) {
                lockPrefs.disableLock();
            }
            setResult(RESULT_OK);
            finish();
            return;
        }
        // Example: with 3 attempts left a wrong draw stores 2 and shows 2. With 1 left it stores
        // 0, and the path goes to relogin.
        int left = lockPrefs.getLeaveNum() - 1;
        lockPrefs.setLeaveNum(left);
        if (left <= 0) {
            // The counter is reset before leaving, so the next pattern set later starts with full
            // attempts.
            lockPrefs.resetLeaveNum();
            relogin();
            return;
        }
        tipText.setText(getString(R.string.lock_pattern_wrong, left));
        patternView.markError();
    }

    /** The pattern is forgotten or failed too often: the user logs in again with the password. */
    private void relogin() {
        lockPrefs.clearPassword();
        // The app is reset before the login screen starts, so the new screen does not see the old
        // session.
        AppUtils.resetApp();
        Intent intent = new Intent(this, ProductLoginActivity.class);
        intent.putExtra("com.renvevan.stock.extra.ACTIVITY_FROM", 2);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // RESULT_CANCELED tells a caller that the lock action did not happen.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(View v) {
        // The only click listener here belongs to the "forget" text, so a click always means
        // relogin.
        relogin();
    }

    @Override
    public void onBackPressed() {
        if (type == TYPE_UNLOCK) {
            // In unlock mode, back calls exitApp rather than finishing this screen, so the locked
            // content is never shown.
            exitApp();
        } else {
            super.onBackPressed();
        }
    }
}
