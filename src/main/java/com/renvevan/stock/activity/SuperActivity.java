/*
 * Base activity that puts every subclass layout inside a fixed frame holding a title bar, a tab
 * bar and a loading overlay that blocks touches. Network replies come in through onResult, which
 * hands successes to onProtocolSuccess and errors to resolveError, showing a toast when that
 * returns 1. An inactivity lock runs through the lifecycle: onPause marks the active time, and
 * onResume measures the gap and may start a pattern, lock-login or login screen for result. The
 * launchingLogin flag keeps these launches from piling up until onActivityResult clears it. Every
 * instance also finishes on the exit broadcast.
 */
package com.renvevan.stock.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.renvevan.stock.App;
import com.renvevan.stock.R;
import com.renvevan.stock.activity.launch.ForgetPwdActivity;
import com.renvevan.stock.activity.launch.ForgetPwdResetActivity;
import com.renvevan.stock.activity.launch.LoadingUPdateActivity;
import com.renvevan.stock.activity.launch.LockLoginActivity;
import com.renvevan.stock.activity.launch.LockPatternActivity;
import com.renvevan.stock.activity.launch.ProductLoginActivity;
import com.renvevan.stock.mode.BaseRes;
import com.renvevan.stock.ui.CTabBar;
import com.renvevan.stock.ui.CTitleBar;
import com.umeng.analytics.MobclickAgent;

import unnamed.CombinedCallbacks;
import unnamed.ErrorCode;
import unnamed.Logger;
import unnamed.ProductPrefs;
import unnamed.RepeatTimer;
import unnamed.RequestType;
import unnamed.ResUtil;
import unnamed.SecurityPrefs;
import unnamed.ToastHelper;
import unnamed.UserPrefs;

/**
 * 1.标题栏
 * 2.网络请求响应
 */
public class SuperActivity extends FragmentActivity implements CombinedCallbacks {

	/**
	 * Shared counter for request codes; the two constants take the next values in initialization
	 * order, so unlockRequestCode is 1001 and loginRequestCode is 1002.
	 */
	public static int requestCodeSeed = 1000;
	public static final int unlockRequestCode = ++requestCodeSeed;
	public static final int loginRequestCode = ++requestCodeSeed;

	/**
	 * Each instance reads the app-wide preference stores when it is constructed, before onCreate
	 * runs.
	 */
	public ProductPrefs appStore = App.getAppStore();
	public UserPrefs userSession = appStore.getUserPrefs();
	private SecurityPrefs securityPrefs = appStore.getSecurityPrefs();

	/**
	 * Timers added through postTask; the group is started in onResume and stopped in onPause.
	 */
	private RepeatTimer.RepeatTimerGroup taskRunner = new RepeatTimer.RepeatTimerGroup();

	private ViewGroup contentContainer;
	protected CTitleBar titleBar;
	protected CTabBar tabBar;

	private Animation loadingAnimation;
	private View dialogLayer;
	private View loadingView;

	/**
	 * launchingLogin is set before a login screen starts and is cleared only in onActivityResult
	 * for the matching request code, so checkLoginRedirect and redirectToLogin never start a
	 * second one while one is still open.
	 */
	private boolean loadingShown, launchingLogin, reserved = false;

	/**
	 * The request type that owns the loading overlay; resolveError and hideLoading both compare
	 * against it.
	 */
	private volatile RequestType pendingProtocol;

	//解锁与登陆
	private ResultCallback resultCallback;

	//是否响应返回键
	private boolean finishOnBack = true;

	//这里将布局文件写死
	private void initLayout() {
		// Calls the framework version directly, because this class's own setContentView would call
		// initLayout again.
		super.setContentView(R.layout.activity_super);
		contentContainer = (ViewGroup) findViewById(R.id.c_content);
		dialogLayer = (ViewGroup) findViewById(R.id.dialog_layer);

		// 加载层拦截所有触摸事件
		dialogLayer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return true;
			}
		});

		loadingView = findViewById(R.id.iv_layer_loading);
		titleBar = (CTitleBar) findViewById(R.id.title_bar);
		tabBar = (CTabBar) findViewById(R.id.tab_bar);

		// initLayout runs inside this class's onCreate, so a subclass override of initTitleBar
		// runs before the rest of the subclass's onCreate.
		initTitleBar();
	}

	//登陆重定向
	private void checkLoginRedirect() {

		// Launch, pattern, login and password-reset screens never redirect, so opening a login screen does
		// not trigger another redirect.
		if (this instanceof LaunchActivity || this instanceof LockPatternActivity
				|| this instanceof ProductLoginActivity
				|| this instanceof LockLoginActivity
				|| this instanceof ForgetPwdActivity
				|| this instanceof ForgetPwdResetActivity) {

		} else if (userSession.isLoggedIn()) {

			Intent intent = null;

			// Milliseconds since the last marked active time, on the elapsedRealtime clock; with
			// the lock on, a 7-minute gap (420000) opens the pattern unlock and a 20-minute gap
			// opens a login screen.
			long passiveTime = SystemClock.elapsedRealtime() - securityPrefs.getActiveTime();

			// 锁定手势密码登录
			if (userSession.getLockPrefs().isLockEnabled()) {

				// Under 5 minutes (300000 ms), nothing is locked and only the active time is
				// marked.
				if (passiveTime < 5 * 60 * 1000 && passiveTime > 0) {
					App.markActiveTime();

				} else if (passiveTime < 15 * 60 * 1000 && passiveTime >= 5 * 60 * 1000) {
					// 手势锁定后，5分钟 ~ 15分钟
					intent = new Intent(this, LockPatternActivity.class);
					intent.putExtra("com.renvevan.stock.extra.TYPE", LockPatternActivity.TYPE_UNLOCK);

				} else if (ResUtil.isValid(userSession.getUserInfo())) {
					// 15分钟后
					intent = new Intent(this, LockLoginActivity.class);
					// Reached at 15 minutes or more, and also when the gap is zero or negative;
					// valid stored user info chooses lock-login, otherwise the full product login.
					intent.putExtra("com.renvevan.stock.extra.ACTIVITY_FROM", 3);

				} else {
					// 15分钟后
					intent = new Intent(this, ProductLoginActivity.class);
					intent.putExtra("com.renvevan.stock.extra.ACTIVITY_FROM", 3);
				}

				// 非手势锁定登录
			} else {

				// Without gesture lock, only a gap over 300000 ms asks for login. Exactly 5
				// minutes or less, including non-positive gaps, just marks the active time.
				if (passiveTime > 5 * 60 * 1000) {
					// 如果5分钟未操作APP，跳转到登陆页面(根据userInfo获取登录方式)
					if (ResUtil.isValid(userSession.getUserInfo())) {
						intent = new Intent(this, LockLoginActivity.class);
						intent.putExtra("com.renvevan.stock.extra.ACTIVITY_FROM", 3);
					} else {
						intent = new Intent(this, ProductLoginActivity.class);
						intent.putExtra("com.renvevan.stock.extra.ACTIVITY_FROM", 3);
					}
				} else {
					App.markActiveTime();
				}
			}

			// The check and set of launchingLogin is synchronized on this, so this redirect and
			// redirectToLogin cannot both start a login screen.
			if (intent != null) {

				synchronized (this) {

					if (launchingLogin) {
						return;
					}

					launchingLogin = true;
				}

				startActivityForResult(intent, loginRequestCode);
			}
		}
	}

	private void lockAppIfNeeded() {

		// Excludes the same screens as the redirect list plus the update-loading screen, so
		// pausing those never refreshes the active time.
		if (this instanceof LoadingUPdateActivity || this instanceof LockLoginActivity
				|| this instanceof ProductLoginActivity || this instanceof LaunchActivity
				|| this instanceof LockPatternActivity || this instanceof ForgetPwdActivity
				|| this instanceof ForgetPwdResetActivity) {
		} else {
			if (userSession.isLoggedIn()) {
				// Because the time is marked on pause, the gap measured in onResume is the time
				// spent away from the app's other screens.
				App.markActiveTime();
			}
		}
	}

	/**
	 * Return 1 to have onResult toast the message, or 0 to stay silent. onResult calls this before
	 * its finally block hides the overlay, so pendingProtocol is still set, and by default only
	 * the request that showed loading gets a toast.
	 */
	public int resolveError(RequestType protocolType, int errorCode, String errorMsg, int requestCode) {

		if (protocolType == pendingProtocol) {
			return 1;
		} else {
			return 0;
		}
	}

	//子类需要配置tabBar, 自行配置
	protected void initTitleBar() {

		titleBar.setOnTitleBarClickListener(this);
		tabBar.setVisibility(View.GONE);
	}

	@Override
	public void onTick(int tag) {

	}

	public void postTask(int delay, int tag) {
		// Timers added here start and stop with the whole group in onResume and onPause.
		taskRunner.add(new RepeatTimer(this, delay, tag));
	}

	/**
	 * 子类可重载
	 *
	 * @param callback
	 */
	public void onItemAction(ResultCallback callback) {

		// A null callback starts nothing. The callback is kept until the unlock result arrives and
		// is then cleared.
		if (callback != null) {

			this.resultCallback = callback;

			// A positive uid with valid stored user info goes to lock-login, otherwise to product
			// login; both use unlockRequestCode, so onActivityResult sends the outcome to the
			// callback.
			if (userSession.getUid() > 0
					&& ResUtil.isValid(userSession.getUserInfo())) {
				Intent intent = new Intent(this, LockLoginActivity.class);
				intent.putExtra("com.renvevan.stock.extra.ACTIVITY_FROM", 1);
				startActivityForResult(intent, unlockRequestCode);
			} else {
				Intent intent = new Intent(this, ProductLoginActivity.class);
				intent.putExtra("com.renvevan.stock.extra.ACTIVITY_FROM", 1);
				startActivityForResult(intent, unlockRequestCode);
			}
		}
	}

	/**
	 * 该方法可被子类重载
	 *
	 * @param requestType
	 */
	public void redirectToLogin(RequestType requestType) {

		if (!isFinishing()) {

			synchronized (this) {

				if (launchingLogin) {
					return;
				}

				launchingLogin = true;
			}

			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}


			if (userSession.isLoggedIn() && ResUtil.isValid(userSession.getUserInfo())) {
				Intent intent = new Intent(this, LockLoginActivity.class);
				intent.putExtra("com.renvevan.stock.extra.ACTIVITY_FROM", 3);
				startActivityForResult(intent, loginRequestCode);

			} else {
				Intent intent = new Intent(this, ProductLoginActivity.class);
				intent.putExtra("com.renvevan.stock.extra.ACTIVITY_FROM", 3);
				startActivityForResult(intent, loginRequestCode);
			}
		}
	}

	@Override
	public void onResult(RequestType requestType, BaseRes response, int requestCode) {

		if (!isFinishing()) {

			int result = 0;

			String body = null;

			try {
				// A null reply is treated as a network error with the net_unusual message.
				if (response == null) {

					int errorCode = ErrorCode.NETWORK_ERROR.getValue();
					body = getString(R.string.net_unusual);

					result = resolveError(requestType, errorCode, body, requestCode);

				} else {

					// A session timeout opens a login screen; result stays 0, so no toast is
					// shown.
					if (response.error_code == ErrorCode.SESSION_TIMEOUT.getValue()) {
						redirectToLogin(requestType);
						resolveError(requestType, response.error_code, response.error_msg, requestCode);
					} else if (response.error_code == ErrorCode.SUCCESS.getValue()) {
						onProtocolSuccess(requestType, response, requestCode);
					} else {
						body = response.error_msg;
						result = resolveError(requestType, response.error_code, response.error_msg, requestCode);
					}
				}
			} catch (Exception e) {
				// Any exception, including one from a subclass's onProtocolSuccess, counts as a
				// service error, and the toast shows server_unusual because body is set here.
				Logger.debug("SuperActivity", "" + e);

				int errorCode = ErrorCode.SERVICE_ERROR.getValue();
				body = getString(R.string.server_unusual);

				result = resolveError(requestType, errorCode, null, requestCode);
			} finally {
				// Runs for every outcome, so this request's overlay is cleared even when a handler
				// throws.
				hideLoading(requestType);
			}

			if (result == 1) {
				showToast(body);
			}
		}
	}

	public void showToast(String msg) {
		ToastHelper.getInstance().showBottomToast(getBaseContext(), msg, Toast.LENGTH_LONG).show();
	}

	public void showToastRes(int resId) {
		showToast(getString(resId));
	}

	public void postDefaultTask(int delay) {
		postTask(delay, 0);
	}

	public CTitleBar getTitleBar() {
		return titleBar;
	}

	public void showLoading(RequestType protocolType) {
		// When the overlay is already up, a new request simply takes it over, and the earlier
		// request's hideLoading no longer matches.
		if (loadingShown) {
			if (pendingProtocol != protocolType) {
				pendingProtocol = protocolType;
			}
		} else {
			pendingProtocol = protocolType;
			dialogLayer.setVisibility(View.VISIBLE);
			loadingView.startAnimation(loadingAnimation);
			loadingShown = true;
		}
	}

	/**
	 * 子类可重载
	 *
	 * @param requestType
	 * @param response
	 * @param requestCode
	 */
	public void onProtocolSuccess(RequestType requestType, BaseRes response, int requestCode) {

	}

	public void hideLoading(RequestType protocolType) {

		// Only the owning type or null hides it; after showLoading(A) then showLoading(B),
		// hideLoading(A) does nothing and hideLoading(B) hides the overlay.
		if (loadingShown &&
				(pendingProtocol == protocolType || protocolType == null)) {
			dialogLayer.setVisibility(View.GONE);
			loadingView.clearAnimation();
			loadingShown = false;
			this.pendingProtocol = null;
		}
	}

	public void exitApp() {
		// Every SuperActivity registers exitReceiver for this action in onCreate, so the broadcast
		// finishes each instance still registered.
		sendBroadcast(new Intent("com.renvevan.stock.comm.ExitApp"));
	}

    /*********************************************************************************************************************
     *
     *  1、 Activity 系统方法重写
     *
     *********************************************************************************************************************/

	@Override
	public void setContentView(int layoutResId) {

		// The first call builds the frame; later calls replace only the subclass content inside
		// contentContainer.
		if (contentContainer == null) {
			initLayout();
		} else {
			contentContainer.removeAllViews();
		}

		getLayoutInflater().inflate(layoutResId, contentContainer);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// 不支持直接设置 View
	}

	@Override
	public void setContentView(View view) {
		// 不支持直接设置 View
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.renvevan.stock.comm.ExitApp");
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(exitReceiver, intentFilter);

		// Loaded here because showLoading starts this animation on loadingView.
		loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.wait_rotate);
		initLayout();
	}

	private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.renvevan.stock.comm.ExitApp".equals(intent.getAction())) {
				finish();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(exitReceiver);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Skips analytics page tracking in debug mode.
		if (!App.getInstance().isDebugMode()) {
			MobclickAgent.onPageEnd(this.getClass().getName());
			MobclickAgent.onPause(this);
		}

		lockAppIfNeeded();

		//暂停已注册的定时器
		taskRunner.stopAll();
	}

	/**
	 * 子类可重写
	 */
	@Override
	public void onLeftClick(View view) {
		if (finishOnBack) {
			finish();
		}
	}

	/**
	 * 子类可重写
	 */
	@Override
	public void onRightClick(View view) {

	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!App.getInstance().isDebugMode()) {
			MobclickAgent.onPageStart(this.getClass().getName());
			MobclickAgent.onResume(this);
		}

		taskRunner.startAll();

		// Runs after the timers restart; any redirect starts its screen with loginRequestCode.
		checkLoginRedirect();
	}

	/**
	 * back 逻辑
	 *
	 */
	@Override
	public void onBackPressed() {
		if (finishOnBack) {
			// From the login screens and ProductActivity, back sends the exit broadcast, so every
			// screen closes, not only this one.
			if (this instanceof LockLoginActivity || this instanceof ProductLoginActivity || this instanceof ProductActivity) {
				exitApp();
			} else {
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Records whether the confirmed unlock was for strategy use; it is passed on to
		// LoginPrepareActivity.
		boolean strategy = false;

		if (requestCode == unlockRequestCode) {
			launchingLogin = false;

			if (resultCode == Activity.RESULT_OK) {

				if (resultCallback != null) {
					resultCallback.onConfirmed();
					strategy = resultCallback.isStrategy();
				}

				if (userSession.isLoggedIn()) {
					Intent intent = new Intent(this, LoginPrepareActivity.class);
					intent.putExtra("com.renvevan.stock.extra.STRATEGY", strategy);
					startActivity(intent);
				}

			} else {

				// With no callback, a declined unlock logs the user out and opens product login,
				// closing activities above it if it is already in the task.
				if (resultCallback != null) {
					resultCallback.onDeclined();
				} else {
					// 退出重新登录
					userSession.setLoggedIn(false);
					Intent intent = new Intent(this, ProductLoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
			}

			// Cleared after either outcome, so a later unlock result never reaches an old
			// callback.
			resultCallback = null;

		} else if (requestCode == loginRequestCode) {
			launchingLogin = false;

			if (resultCode == Activity.RESULT_OK) {
				if (userSession.isLoggedIn()) {
					Intent intent = new Intent(this, LoginPrepareActivity.class);
					startActivity(intent);
				}
			} else if (resultCode == 2) {
				// 继续登录，不退出
			} else {
				// Result code 2 keeps the user here; any other non-OK result, including a plain
				// cancel, sends the exit broadcast.
				exitApp();
			}
		}
	}

	public static interface ResultCallback {

		void onConfirmed();

		void onDeclined();

		/**
		 * Ignores both outcomes and reports no strategy, so the unlock flow can start for callers
		 * that need no reaction, since onItemAction does nothing with null.
		 */
		public static class NoOpResultCallback implements ResultCallback {

			@Override
			public void onConfirmed() {
			}

			@Override
			public void onDeclined() {
			}

			@Override
			public boolean isStrategy() {
				return false;
			}
		}

		/**
		 * Read only after onConfirmed, to set the STRATEGY extra.
		 */
		boolean isStrategy();
	}
}
