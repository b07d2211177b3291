/*
 * Hosts four bottom tabs and builds each tab's fragment on demand. On each timer tick it polls
 * unread-message and settlement notices, which drive the home badge and the settlement tab badge.
 * Two of the tabs require login: selecting them while logged out goes through onItemAction, whose
 * callback either restores the current tab or re-runs the selection. When started or re-delivered
 * with ACTIVITY_FROM 2, it opens LoginPrepareActivity on the next resume if the user is logged in.
 */
package com.renvevan.stock.activity;

import android.content.Intent;
import android.os.Bundle;

import com.renvevan.stock.App;
import com.renvevan.stock.R;
import com.renvevan.stock.mode.BaseRes;

import unnamed.FragmentBase;
import unnamed.HomeFragment;
import unnamed.NoticeRes;
import unnamed.RequestType;
import unnamed.ResUtil;
import unnamed.SellFragment;
import unnamed.SettlementFragment;
import unnamed.StrategyFragment;

public class ProductActivity extends FragmentBaseActivity {
	/**
	 * Kept so that notice replies arriving after the home fragment exists can update its
	 * new-message flag.
	 */
	private HomeFragment homeFragment;
	
	private boolean openLoginOnResume;
	
	//保存上次获取的消息未读状态
	private NoticeRes noticeRes;
	
	private void loadMsgNotice() {
		if (userSession.isLoggedIn()) {
			NoticeRes.NoticeReq noticeReq = new NoticeRes.NoticeReq();
			noticeReq.type = NoticeRes.MSG;
			noticeReq.from_time = userSession.getMineMsg();
			// Request code 1 tags this as the message-notice reply in onProtocolSuccess; from_time
			// comes from the session's getMineMsg value.
			NoticeRes.requestNotice(noticeReq, this, 1);
		}
	}
	
	private void loadSettleNotice() {
		if (userSession.isLoggedIn()) {
			NoticeRes.NoticeReq noticeReq = new NoticeRes.NoticeReq();
			// The same type expression is used as the records key when the reply is read, so both
			// must change together; request code 2 tags this reply.
			noticeReq.type = App.getInstance().getSelectedRecord().p_type + NoticeRes.SETTLE;
			NoticeRes.requestNotice(noticeReq, this, 2);
		}
	}
	
	
	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		getTabBar().addTab(R.id.tab_home, 
				R.string.tab_home_text, R.drawable.tabbar_home);
		getTabBar().addTab(R.id.tab_strategy,
				R.string.tab_strategy_text, R.drawable.tabbar_strategy);
		getTabBar().addTab(R.id.tab_implement, 
				R.string.tab_implement_text, R.drawable.tabbar_implement);
		getTabBar().addTab(R.id.tab_receivable, 
				R.string.tab_receiveable_text, R.drawable.tabbar_receivable);
	}

	@Override
	public void onTabSelected(final int tabId) {
		// Declined re-applies the title and tab highlight of the tab that was current. Confirmed
		// re-enters this method, which goes to super once logged in and asks again if still logged
		// out.
		if (!userSession.isLoggedIn() && (tabId == R.id.tab_implement || tabId == R.id.tab_receivable)) {
			onItemAction(new ResultCallback() {
				
				@Override
				public void onDeclined() {
					ProductActivity.this.onBeforeTabSwitch(currentTabId);
				}
				
				@Override
				public void onConfirmed() {
					ProductActivity.this.onTabSelected(tabId);
				}

				@Override
				public boolean isStrategy() {
					return false;
				}
			});
		} else {
			super.onTabSelected(tabId);
		}
	}
	
	
	
	@Override
	public void onBeforeTabSwitch(int tabId) {
		super.onBeforeTabSwitch(tabId);
		// Sets the title, tab highlight and tracking event for each tab. Home resets the title bar
		// instead of setting a title, and unknown ids only run super.
		switch (tabId) {
		case R.id.tab_home:
			getTitleBar().reset();
			getTabBar().selectTab(R.id.tab_home);
			ResUtil.trackEvent(ProductActivity.this, "Home");	
			break;
		case R.id.tab_strategy:
			getTitleBar().setTitle(R.string.strategy_choose_stock);
			getTabBar().selectTab(R.id.tab_strategy);
			ResUtil.trackEvent(ProductActivity.this, "Strategic_SelectStock");	
			break;
		case R.id.tab_implement:
			getTitleBar().setTitle(R.string.sell_title_text);
			getTabBar().selectTab(R.id.tab_implement);
			ResUtil.trackEvent(ProductActivity.this, "Execute_Dynamic");	
			break;
		case R.id.tab_receivable:
			getTitleBar().setTitle(R.string.settlement_title_text);
			getTabBar().selectTab(R.id.tab_receivable);
			ResUtil.trackEvent(ProductActivity.this, "Repay_Strategic");
			break;
		default:
			break;
		}
	}

	@Override
	public void onProtocolSuccess(RequestType requestType, BaseRes res,
			int requestCode) {
		super.onProtocolSuccess(requestType, res, requestCode);
		if (RequestType.MSG_NEED_NOTICE == requestType) {
			//获取消息
			NoticeRes noticeRes = (NoticeRes)res;
			// Replies without records are ignored. Otherwise requestCode 1 caches the reply and
			// updates the home badge if the fragment exists, and requestCode 2 shows the
			// settlement badge when its count is above zero.
			if (noticeRes.records != null) {
				if (requestCode == 1) {
					this.noticeRes = noticeRes;
					if (homeFragment != null) {
						homeFragment.setHasNewMessage(noticeRes.records.get(NoticeRes.MSG) > 0);
					}
				} else if (requestCode == 2) {
					getTabBar().setBadgeVisible(R.id.tab_receivable, 
							noticeRes.records.get(App.getInstance().getSelectedRecord().p_type + 
									NoticeRes.SETTLE) > 0);
				}
			}
		}
	}

	@Override
	public FragmentBase createFragment(int tabId) {
		switch (tabId) {
		case R.id.tab_home:
			FragmentBase fragment = new HomeFragment();
			homeFragment = (HomeFragment) fragment;
			// A home fragment created after a message reply gets the cached unread state at once.
			if (homeFragment != null && noticeRes != null && noticeRes.records != null) {
				homeFragment.setHasNewMessage(noticeRes.records.get(NoticeRes.MSG) > 0);
			}
			return fragment;
		case R.id.tab_strategy:
			return new StrategyFragment();			
		case R.id.tab_implement:
			return new SellFragment();
		case R.id.tab_receivable:
			fragment = new SettlementFragment();
			((SettlementFragment) fragment).setListener(new SettlementFragment.SettlementListener() {

				@Override
				public void onRefresh() {
					// The settlement fragment can ask for an immediate settlement-notice refresh
					// instead of waiting for the next tick.
					loadSettleNotice();
				}
			});
			return fragment;
		default:
			break;
		}
		// Unknown tab ids yield null.
		return null;
	}

	
	
	@Override
	public void onTick(int tag) {
		super.onTick(tag);
		// Both loaders return early when logged out, so a tick sends no request then.
		loadMsgNotice();
		loadSettleNotice();
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		int activityFrom = getIntent().getIntExtra("com.renvevan.stock.extra.ACTIVITY_FROM", 0);
		if (activityFrom == 2) {
			// The extra is reset in the intent so reading it again does not reschedule the login
			// flow; the launch itself waits for onResume.
			getIntent().putExtra("com.renvevan.stock.extra.ACTIVITY_FROM", 0);
			openLoginOnResume = true;
		}
		postDefaultTask(300);
		switchTab(R.id.tab_home, getIntent().getExtras());
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// The new intent replaces the old one first, so the extras below are read from it; without
		// WHICH_FRAGMENT the current tab is kept.
		switchTab(
				getIntent().getIntExtra("com.renvevan.stock.extra.WHICH_FRAGMENT", currentTabId),
				getIntent().getExtras());
		
		int activityFrom = getIntent().getIntExtra("com.renvevan.stock.extra.ACTIVITY_FROM", 0);
		if (activityFrom == 2) {
			getIntent().putExtra("com.renvevan.stock.extra.ACTIVITY_FROM", 0);
			openLoginOnResume = true;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (openLoginOnResume) {
			if (userSession.isLoggedIn()) {
				Intent intent = new Intent(this, LoginPrepareActivity.class);
				startActivity(intent);
			}
		}
		// Cleared on every resume, so each trigger tries the login flow at most once and skips it
		// when logged out.
		openLoginOnResume = false;
	}
}
