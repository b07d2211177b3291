/*
 * Hosts the stock search screen in a tab container whose tab bar is hidden. onCreate copies the
 * launching intent's extras, adds SHOW_CANCEL set to true, and switches to the strategy tab with
 * them. createFragment then answers that tab id with a StockSearchFragment.
 */
package com.renvevan.stock.activity.strategy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renvevan.stock.R;
import com.renvevan.stock.activity.FragmentBaseActivity;

import unnamed.FragmentBase;
import unnamed.StockSearchFragment;

public class StockSearchActivity extends FragmentBaseActivity {
    
    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTabBar().setVisibility(View.GONE);
    }
    
    @Override
    public FragmentBase createFragment(int id) {
        // Only the strategy tab id yields a fragment; any other id returns null.
        switch (id) {
        case R.id.tab_strategy:
            return new StockSearchFragment();
        }
        return null;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copies the extras into a new intent, so SHOW_CANCEL is added without changing the
        // activity's own intent.
        Intent intent = new Intent();
        intent.putExtras(getIntent());
        intent.putExtra("com.renvevan.stock.extra.SHOW_CANCEL", true);
        switchTab(R.id.tab_strategy, intent.getExtras());
    }
}
