/*
 * Shows the gesture-lock setting and changes it. The on/off switch reflects LockPrefs and hides
 * the detail rows while the lock is off. Turning the lock on or off, when a pattern must be set or
 * confirmed, starts LockPatternActivity for a result, and onActivityResult applies the change to
 * LockPrefs. onResume then redraws the switch, because it runs after the returned result has been
 * handled.
 */
package com.renvevan.stock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvevan.stock.R;
import com.renvevan.stock.activity.launch.LockPatternActivity;
import com.renvevan.stock.ui.CItemBar;

import unnamed.LockPrefs;
import unnamed.Logger;

public class GestureSettingActiviy extends SuperActivity implements View.OnClickListener, CItemBar.OnItemBarClickListener {

    private ImageView switchView;
    private Intent intent;
    private LinearLayout detailLayout;
    private View switchLine;
    private LockPrefs lockPrefs;

    private void initLayout() {
        switchView = (ImageView) findViewById(R.id.iv_gesture_switch);
        switchView.setOnClickListener(this);
        detailLayout = (LinearLayout) findViewById(R.id.ll_detail);
        switchLine = findViewById(R.id.gesture_switch_line);
        CItemBar modifyItem = (CItemBar) findViewById(R.id.lock_modify_gesture);
        modifyItem.setOnItemBarClickListener(this);
    }

    /**
     * The divider line and the detail rows are shown or hidden together with the switch state.
     */
    private void updateSwitchState() {
        boolean enabled = lockPrefs.isLockEnabled();
        switchView.setImageResource(enabled ? R.drawable.gesture_on
                : R.drawable.gesture_off);
        detailLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
        switchLine.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setTitle(R.string.user_gesture_pwd);
        getTitleBar().showBackButton();
    }

    @Override
    public void onItemBarClick(CItemBar clickedBar) {
        switch (clickedBar.getId()) {
            case R.id.lock_modify_gesture:
                intent=new Intent();
                intent.setClass(this,LockPatternActivity.class);
                intent.putExtra("com.renvevan.stock.extra.TYPE", LockPatternActivity.TYPE_MODIFY);
                // CLEAR_TOP brings an existing instance of the pattern screen to the front instead
                // of stacking a second one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes match the calls in onClick: 11 comes back from setting a new pattern and
        // 22 from confirming the pattern to turn the lock off; a cancelled result changes nothing.
        if (11==requestCode&&RESULT_OK==resultCode){
            lockPrefs.enableLock();
        }else if (22==requestCode&&RESULT_OK==resultCode){
            lockPrefs.disableLock();
        }else if (44==requestCode&&RESULT_OK==resultCode){
            lockPrefs.clearPassword();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_gesture_switch:
                // Turning the lock off first needs the current pattern confirmed, so the change is
                // only applied in onActivityResult.
                if (lockPrefs.isLockEnabled()) {
                    intent=new Intent();
                    intent.setClass(this,LockPatternActivity.class);
                    intent.putExtra("com.renvevan.stock.extra.TYPE", LockPatternActivity.TYPE_OFF);
                    startActivityForResult(intent,22);
                } else if (lockPrefs.hasPassword()){
                    lockPrefs.enableLock();
                    updateSwitchState();
                } else {
                    intent=new Intent();
                    intent.setClass(this,LockPatternActivity.class);
                    intent.putExtra("com.renvevan.stock.extra.TYPE", LockPatternActivity.TYPE_SET);
                    startActivityForResult(intent,11);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_setting);
        Logger.d("GestureSettingActiviy", "onCreate");
        initLayout();
        // Assigned after initLayout but before onResume, which is the first place lockPrefs is
        // read.
        lockPrefs = userSession.getLockPrefs();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also covers the return from LockPatternActivity, since onActivityResult runs before
        // onResume.
        updateSwitchState();
    }
}
