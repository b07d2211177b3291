/*
 * Provides a base screen for tab-bar activities. Each tab's fragment lives in the R.id.c_content
 * container, tagged with its tab id as a string. switchTab hides the visible fragment and then
 * shows or adds the chosen one. Title-bar clicks go to whichever fragment currentTabId names, and
 * subclasses supply the fragments through createFragment.
 */
package com.renvevan.stock.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.renvevan.stock.R;
import com.renvevan.stock.ui.CTabBar;

import unnamed.FragmentBase;

public abstract class FragmentBaseActivity extends SuperActivity implements CTabBar.OnTabBarClickListener {
    /**
     * -1 means no tab is selected yet; no fragment carries that tag, so the first switch finds no
     * current fragment to hide.
     */
    protected int currentTabId = -1;
    private FragmentManager fragmentManager;

    public CTabBar getTabBar() {
        return tabBar;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();
    }


    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        tabBar.setVisibility(View.VISIBLE);
        tabBar.setOnTabBarClickListener(this);
    }


    @Override
    public void onLeftClick(View v) {
        getCurrentFragment().onLeftClick(v);
    }


    @Override
    public void onRightClick(View v) {
        getCurrentFragment().onRightClick(v);
    }


    @Override
    public void onTabSelected(int id) {
        // The activity's own intent extras are passed along, so a tab opened by tapping still
        // receives the arguments the screen was started with.
        switchTab(id, getIntent().getExtras());
    }

    /**
     * Shows the fragment of the given tab, creating it if needed, and hands the
     * given arguments to it.
     */
    public void switchTab(int newTabId, Bundle args) {
        if (currentTabId == newTabId) {
            // Selecting the tab that is already shown only merges the new arguments into its
            // existing Bundle and does not run a transaction.
            if (args != null && !args.isEmpty() && getCurrentFragment().getArguments() != null) {
                getCurrentFragment().getArguments().putAll(args);
            }
            return;
        }
        // Called before currentTabId changes, so the hook can still see the old tab.
        onBeforeTabSwitch(newTabId);
        Fragment newFragment = fragmentManager.findFragmentByTag(String.valueOf(newTabId));
        Fragment current = fragmentManager.findFragmentByTag(String.valueOf(currentTabId));
        currentTabId = newTabId;

        if (newFragment == null) {
            newFragment = createFragment(newTabId);
            // A fresh Bundle is always set, so later switches to this tab can merge arguments into
            // it with putAll.
            Bundle newFragmentArg = new Bundle();
            if (args != null && !args.isEmpty()) {
                newFragmentArg.putAll(args);
            }
            newFragment.setArguments(newFragmentArg);
        } else {
            if (args != null && !args.isEmpty() && newFragment.getArguments() != null) {
                newFragment.getArguments().putAll(args);
            }
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Hiding rather than removing the old fragment keeps its views and state for when its tab
        // is chosen again.
        if (current != null && !current.isHidden()) {
            transaction.hide(current);
        }
        if (!newFragment.isAdded()) {
            transaction.add(R.id.c_content, newFragment, String.valueOf(newTabId));
        } else {
            transaction.show(newFragment);
        }
        // commitAllowingStateLoss lets a tab switch go through even after the activity's state has
        // been saved, at the cost of that switch being lost if the activity is recreated.
        transaction.commitAllowingStateLoss();
        // Running the transaction at once means getCurrentFragment can find the newly added
        // fragment by its tag as soon as this method returns.
        fragmentManager.executePendingTransactions();
    }


    protected FragmentBase getCurrentFragment() {
        return (FragmentBase) fragmentManager.findFragmentByTag(String.valueOf(currentTabId));
    }

    public abstract FragmentBase createFragment(int tabId);


    protected void onBeforeTabSwitch(int newTabId) {
    }
}
