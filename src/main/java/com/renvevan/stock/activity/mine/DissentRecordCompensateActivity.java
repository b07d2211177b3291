/*
 * Shows a menu screen with two item rows, each opening its own activity when tapped. onCreate sets
 * the layout, then registers this activity as the click listener of both rows, and onItemBarClick
 * picks the target activity from the tapped row's view id.
 */
package com.renvevan.stock.activity.mine;

import android.content.Intent;
import android.os.Bundle;

import com.renvevan.stock.R;
import com.renvevan.stock.activity.SuperActivity;
import com.renvevan.stock.ui.CItemBar;

/**
 * “二杠异议和赔平记录”
 * 
 */
public class DissentRecordCompensateActivity extends SuperActivity implements CItemBar.OnItemBarClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dissent_compensate);
        CItemBar compensateRow = (CItemBar) findViewById(R.id.user_compensate);
        compensateRow.setOnItemBarClickListener(this);
        CItemBar dissentRow = (CItemBar) findViewById(R.id.user_dissent_record);
        dissentRow.setOnItemBarClickListener(this);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setTitle(R.string.user_dissentrecord_compensate);// 二杠异议和赔平记录
        getTitleBar().showBackButton();
    }

    @Override
    public void onItemBarClick(CItemBar view) {
        Intent i = new Intent();
        // The row's view id decides the target, and each case starts its own activity. Any other
        // id matches no case, so the empty Intent is never started.
        switch (view.getId()) {
        case R.id.user_dissent_record://二杠查询
            i.setClass(this, DissentRecordActivity.class);
            startActivity(i);
            break;
        case R.id.user_compensate:// 赔平查询
            i.setClass(this, UserCompensateActivity.class);
            startActivity(i);
            break;
        }
    }
}
