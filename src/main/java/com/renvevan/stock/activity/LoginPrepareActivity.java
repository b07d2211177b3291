/*
 * Runs a chain of server requests after login, where each reply or error starts the next step:
 * system state, unsigned agreements, user info, a product pre-buy check, a clipboard short-link
 * lookup that may lead to a voucher claim, and finally an ad lookup. onProtocolSuccess and
 * resolveError are the two entry points that route each RequestType to its next step.
 * onActivityResult resumes the chain when a child screen (agreement, profile completion, nickname,
 * lock pattern) returns. Most requests are preceded by showLoading with their type. The activity
 * closes itself at the end of the ad step, or from dialogs that end the flow.
 */
package com.renvevan.stock.activity;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevan.stock.App;
import com.renvevan.stock.R;
import com.renvevan.stock.activity.home.HomeCompleteUserInfoActivity;
import com.renvevan.stock.activity.launch.LockPatternActivity;
import com.renvevan.stock.mode.BaseRes;

import unnamed.AdInfoRes;
import unnamed.AppUtils;
import unnamed.ConfirmRiskRes;
import unnamed.DialogHelper;
import unnamed.MsgPrepareRes;
import unnamed.PreBuyCheckRes;
import unnamed.ReceiveVoucherRes;
import unnamed.RequestType;
import unnamed.ResUtil;
import unnamed.ShortUrlRes;
import unnamed.SimpleTextWatcher;
import unnamed.SystemStateRes;
import unnamed.UnsignedRes;
import unnamed.UserInfoRes;

public class LoginPrepareActivity extends SuperActivity {

	/**
	 * Each request code takes the next value of the inherited requestCodeSeed as the class
	 * initializes, so the four codes differ and onActivityResult can tell the returning screens
	 * apart.
	 */
	public static final int SIGN_REQUEST = ++requestCodeSeed;
	public static final int NICKNAME_REQUEST = ++requestCodeSeed;
	public static final int LOCK_REQUEST = ++requestCodeSeed;
	public static final int COMPLETE_INFO_REQUEST = ++requestCodeSeed;
	
	/**
	 * Read from the STRATEGY extra; it only matters for pre-buy reasons 2 and 3, where it decides
	 * whether a risk or auth dialog is shown before the clipboard step.
	 */
	private boolean fromStrategy = false;
	/**
	 * Set once the user has been sent to complete their profile; after that, a user-info reply
	 * that has a nickname also checks the lock pattern before the pre-buy check.
	 */
	private boolean completedUserInfo;
	
	/**
	 * Shared by several dialogs as their continue choice: rather than ending the flow, it moves on
	 * to the clipboard step, just as a passed check would.
	 */
	private DialogHelper.ButtonListener retryListener = new DialogHelper.ButtonListener() {
		
		@Override
		public void onClick(int which) {
			checkClipboard();
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (getIntent() != null) {
			fromStrategy = getIntent().getBooleanExtra("com.renvevan.stock.extra.STRATEGY", false);
		}
		
		setContentView(R.layout.activity_login_prepare);
		
		// Together with the empty onBackPressed, this keeps the user from leaving mid-chain; the
		// activity ends only through the finish calls in the flow.
		setFinishOnTouchOutside(false);
		
		MsgPrepareRes.prepareMsg(null);
		
		// Starts the chain; every later step is triggered from the reply and error handlers below.
		loadSystemState();
	}
	@Override
	public void onBackPressed() {
		//屏蔽返回键
	}
	

	/**
	 * Errors from most steps are skipped and simply advance to the next step, so one failing
	 * service does not block login. A user-info error repeats the same request each time it fails.
	 * Only the ad-info error is fully handled here, finishing the activity and returning 0; every
	 * other branch still returns super's value.
	 */
	@Override
	public int resolveError(RequestType requestType, int errorCode,
			String errorDesc, int requestCode) {
		if (RequestType.GET_SYSTEM_STATE == requestType) {
			//忽略该接口错误
			requestUnsignedProtocol();
		} else if (RequestType.PROTOCOL_UNSIGNED == requestType) {
			//忽略
			loadUserInfo();
		} else if (RequestType.USER_INFO == requestType) {
			//与用户信息有关系的 需要重试
			loadUserInfo();
		} else if (RequestType.PRODUCT_PRE_BUY_CHECK == requestType) {
			checkClipboard();
		} else if (requestType == RequestType.CONFIRM_RISK) {
			checkClipboard();
		} else if (requestType == RequestType.GET_CODE_BY_SHORT_URL) {
			//忽略错误
			requestAdInfo();
		} else if (requestType == RequestType.RECEIVE_VOUCHER) {
			//忽略错误
			requestAdInfo();
		} else if (requestType == RequestType.GET_AD_INFO) {
			//忽略错误
			finish();
			return 0;
		}
		return super.resolveError(requestType, errorCode, errorDesc, requestCode);
	}
	
	

	@Override
	public void onProtocolSuccess(RequestType requestType, BaseRes res,
			int requestCode) {
		if (RequestType.GET_SYSTEM_STATE == requestType) {
			//检查系统状态
			SystemStateRes systemStateRes = (SystemStateRes)res;
			// Only "on" goes straight on. Any other state shows the state dialog when it carries
			// both an image id and a link, and is otherwise passed over like an error.
			if ("on".equals(systemStateRes.state)) {
				requestUnsignedProtocol();
			} else {
				if (ResUtil.isEmpty(systemStateRes.ad_id) || ResUtil.isEmpty(systemStateRes.ad_connect)) {
					requestUnsignedProtocol();
				} else {
					showStateDialog(systemStateRes);
				}
			} 
		} else if (RequestType.PROTOCOL_UNSIGNED == requestType) {
			//获取未签协议
			UnsignedRes unsignedRes = (UnsignedRes)res;
			// Only the first unsigned agreement is opened. When that screen returns,
			// onActivityResult reloads user info rather than asking for unsigned agreements again.
			if (unsignedRes.res_data != null && unsignedRes.res_data.size() > 0) {
				//显示签署协议页面
				openSignAgreement(unsignedRes.res_data.get(0));
			} else {
				loadUserInfo();
			}
		} else if (RequestType.USER_INFO == requestType) {
			//获取用户信息
			UserInfoRes userInfoRes = (UserInfoRes)res;
			// The reply is cached in the session before branching, so SetNickNameActivity's later
			// update edits this same user info.
			userSession.setUserInfo(userInfoRes);
			// A null or empty bind_mobile sends the user to complete their profile. The flag is
			// set right after launching, before any result, so the reload that follows RESULT_OK
			// takes the lock-pattern branch.
			if (userInfoRes.bind_mobile == null || userInfoRes.bind_mobile.equals("")) {
				//跳转到完善用户资料页面
				Intent intent = new Intent(this, HomeCompleteUserInfoActivity.class);
				startActivityForResult(intent, COMPLETE_INFO_REQUEST);
				completedUserInfo = true;
			} else {
				if (TextUtils.isEmpty(userInfoRes.nick_name)) {
					//未设置昵称，则进入昵称设置页面
					openNicknameEditor(userInfoRes.nicknm_status, NICKNAME_REQUEST);
				} else if (completedUserInfo) {
					// The lock screen opens in set mode only when no lock is enabled yet; whatever
					// it returns leads on to the pre-buy check.
					if (!userSession.getLockPrefs().isLockEnabled()) {
						//未设置手势密码，则进入手势密码设置页面
						Intent intent = new Intent(this, LockPatternActivity.class);
						intent.putExtra("com.renvevan.stock.extra.TYPE", LockPatternActivity.TYPE_SET);
						startActivityForResult(intent, LOCK_REQUEST);
					} else {
						//请求进行购买前检查
						checkProductPreBuy();
					} 
				} else {
					//请求进行购买前检查
					checkProductPreBuy();
				}
			}
		} else if (RequestType.PRODUCT_PRE_BUY_CHECK == requestType) {
			PreBuyCheckRes preBuyCheckRes = (PreBuyCheckRes)res;
			// "Y" passes the check; otherwise the reason code picks a dialog. Reason 1 shows the
			// reason dialog with risk-tip type 2. Reason 6 uses type 1, but only while the session
			// needs the auth notice. Any reason outside 1, 2, 3, 5 and 6 falls through to the
			// clipboard step.
			if ("Y".equals(preBuyCheckRes.result)) {
				//检查剪贴板
				checkClipboard();
			} else {
				if (preBuyCheckRes.reason == 1) {
					showPreBuyReasonDialog(preBuyCheckRes, 2);
				} else if (preBuyCheckRes.reason == 2) {
					// Risk confirmation is asked only when coming from a strategy and the app
					// store is not set to ignore risk notices.
					if (fromStrategy && !appStore.isIgnoreRiskNotice()) {
						showConfirmRiskDialog(preBuyCheckRes);
					} else {
						//检查剪贴板
						checkClipboard();
					}
				} else if (preBuyCheckRes.reason == 3) {
					if (fromStrategy) {
						// For strategy entries with reason 3, the auth tip appears only while the
						// session says it still needs showing; other entries go straight on.
						if (userSession.needsShowAuth()) {
							showPreBuyTip(preBuyCheckRes);
						} else {
							checkClipboard();
						}
					} else {
						checkClipboard();
					}
				} else if (preBuyCheckRes.reason == 5) {
					showPhoneBindDialog(preBuyCheckRes);
				} else if (preBuyCheckRes.reason == 6) {
					if (userSession.needsAuthInform()) {
						showPreBuyReasonDialog(preBuyCheckRes, 1);
					} else {
						checkClipboard();
					}
				} else {
					//检查剪贴板
					checkClipboard();
				}
			}
		} else if (requestType == RequestType.CONFIRM_RISK) {
			// Confirm-risk success and confirm-risk error both lead on to the clipboard step.
			checkClipboard();
		} else if (requestType == RequestType.GET_CODE_BY_SHORT_URL) {
			ShortUrlRes shortUrlRes = (ShortUrlRes)res;
			if ("Y".equals(shortUrlRes.result)) {
				// A "Y" result offers the returned code in a dialog; otherwise the flow skips to
				// the ad step.
				showCodeDialog(shortUrlRes.code);
			} else {
				requestAdInfo();
			}
		} else if (requestType == RequestType.RECEIVE_VOUCHER) {
			ReceiveVoucherRes receiveVoucherRes = (ReceiveVoucherRes)res;
			if ("Y".equals(receiveVoucherRes.result)) {
				// Whatever the voucher result, the flow moves on to the ad step after the toast.
				showToastRes(R.string.user_share_dialog_btn_success);
			} else {
				showToastRes(R.string.user_share_dialog_btn_fail);
			}
			requestAdInfo();
		} else if (requestType == RequestType.GET_AD_INFO) {
			AdInfoRes adInfoRes = (AdInfoRes)res;
			// The ad dialog needs state 1 plus a non-empty image id and link. Anything else ends
			// the activity, which is the usual end of the chain.
			if (adInfoRes.state == 1 && !ResUtil.isEmpty(adInfoRes.ad_id)
					&& !ResUtil.isEmpty(adInfoRes.ad_connect)) {
				//显示广告对话框
				showAdDialog(adInfoRes);
			} else {
				finish();
			}
		}
	}
	
	/**
	 * Shares the dialog_state layout with the state dialog but makes its close button visible. The
	 * image (after opening the link) and the close button both dismiss the dialog and finish the
	 * activity, so this dialog ends the flow either way.
	 */
	private void showAdDialog(final AdInfoRes adInfoRes) {
		final Dialog dialog = new Dialog(this, R.style.DialogStyle);
		dialog.setContentView(R.layout.dialog_state);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		
		ImageView imageView = (ImageView)dialog.findViewById(R.id.iv_state);
		AppUtils.loadImage(imageView, adInfoRes.ad_id, 0);
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ResUtil.openLink(LoginPrepareActivity.this, adInfoRes.ad_connect);
				dialog.dismiss();
				LoginPrepareActivity.this.finish();
			}
		});
		
		View btnClose = dialog.findViewById(R.id.iv_close);
		btnClose.setVisibility(View.VISIBLE);
		btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				LoginPrepareActivity.this.finish();
			}
		});
		dialog.show();
	}
	
	/**
	 * The dialog is not cancelable and its close button is not shown. A click on the image only
	 * opens the link and does not dismiss, so once this dialog is shown the chain does not move on
	 * from it.
	 */
	private void showStateDialog(final SystemStateRes systemStateRes) {
		final Dialog dialog = new Dialog(this, R.style.DialogStyle);
		dialog.setContentView(R.layout.dialog_state);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		
		ImageView imageView = (ImageView)dialog.findViewById(R.id.iv_state);
		AppUtils.loadImage(imageView, systemStateRes.ad_id, 0);
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ResUtil.openLink(LoginPrepareActivity.this, systemStateRes.ad_connect);
			}
		});
		
		dialog.show();
	}
	
	
	@Override
	public void finish() {
		super.finish();
		// Runs on every finish, including those from dialogs, so each exit uses the disappear
		// animation.
		overridePendingTransition(0, R.anim.anim_disappear);
	}
	
	private void openSignAgreement(UnsignedRes.UnsignedItem item) {
		Intent intent = new Intent(this, SignAgreementActivity.class);
		// The result comes back under SIGN_REQUEST, and any result code leads to a user-info
		// reload.
		intent.putExtra("com.renvevan.stock.extra.UNSIGN_AGREEMENT", item);
		intent.putExtra("com.renvevan.stock.extra.TYPE", 0);
		startActivityForResult(intent, SIGN_REQUEST);
	}
	
	private void showPhoneBindDialog(final PreBuyCheckRes preBuyCheckRes) {
		// The first listener continues to the clipboard step. The second asks for call
		// confirmation, where the confirm button dials the tel from the reply and closes this
		// activity, while the other choice again continues.
		ResUtil.showContactDialog(this, preBuyCheckRes, retryListener, new DialogHelper.ButtonListener() {
			
			@Override
			public void onClick(int which) {
				//前往绑定手机
				ResUtil.showCallConfirm(LoginPrepareActivity.this, preBuyCheckRes.tel, retryListener, 
						new DialogHelper.ButtonListener() {
					
					@Override
					public void onClick(int which) {
						//前往手机号验证与绑定界面
						ResUtil.dial(LoginPrepareActivity.this, preBuyCheckRes.tel);
						LoginPrepareActivity.this.finish();
					}
				});
			}
		});
	}
	
	/**
	 * The reason argument is only passed to showRiskTip, which the second button shows before
	 * finishing. The first button continues the flow, and for reason 6 it first records the auth
	 * notice in the session.
	 */
	private void showPreBuyReasonDialog(final PreBuyCheckRes preBuyCheckRes, final int reason) {
		ResUtil.showReasonDialog(this, preBuyCheckRes, new DialogHelper.ButtonListener() {
			
			@Override
			public void onClick(int which) {
				if (preBuyCheckRes.reason == 6) {
					userSession.markAuthInform();
				}
				checkClipboard();
			}
		}, new DialogHelper.ButtonListener() {
			
			@Override
			public void onClick(int which) {
				ResUtil.showRiskTip(LoginPrepareActivity.this, reason);
				LoginPrepareActivity.this.finish();
			}
		});
	}
	
	private void openNicknameEditor(int status, int requestCode) {
		//未设置昵称，则进入昵称设置页面
		Intent intent = new Intent(this, SetNickNameActivity.class);
		// Status 2 switches SetNickNameActivity into reset mode, which changes its title and shows
		// the reset note.
		intent.putExtra("com.renvevan.stock.extra.RESET_NICK_NAME", status == 2);
		startActivityForResult(intent, requestCode);
	}
	
	/**
	 * The first button records in the session that the auth tip was shown, then continues to the
	 * clipboard step. The second button continues without recording.
	 */
	private void showPreBuyTip(PreBuyCheckRes preBuyCheckRes) {
		ResUtil.showCheckDialog(this, preBuyCheckRes, new DialogHelper.ButtonListener() {
				
			@Override
			public void onClick(int which) {
				userSession.markShowAuth();
				checkClipboard();
			}
		}, retryListener);
	}
	
	private void showConfirmRiskDialog(final PreBuyCheckRes preBuyCheckRes) {
		// The first listener continues without confirming. The second sends confirmRisk with the
		// reply's msg_id and no loading indicator, and its reply or error leads to the clipboard
		// step.
		ResUtil.showMessageDialog(this, preBuyCheckRes, retryListener, new DialogHelper.ButtonListener() {
			
			@Override
			public void onClick(int which) {
				ConfirmRiskRes.ConfirmRiskReq confirmRiskReq = new ConfirmRiskRes.ConfirmRiskReq();
				confirmRiskReq.msg_id = preBuyCheckRes.msg_id;
				ConfirmRiskRes.confirmRisk(confirmRiskReq, LoginPrepareActivity.this);
			}
		});
	}
	
	
	private void showCodeDialog(final String code) {
		final Dialog dialog = new Dialog(this, R.style.DialogStyle);
		dialog.setContentView(R.layout.dialog_get_code);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// 关闭对话框
		dialog.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Closing the code dialog skips the voucher and goes to the ad step.
				requestAdInfo();
			}
		});
		
		final EditText editText = (EditText)dialog.findViewById(R.id.et_dialog_text);
		final TextView button = (TextView)dialog.findViewById(R.id.tv_dialog_btn);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//使用优惠券
				showLoading(RequestType.RECEIVE_VOUCHER);
				// Sends the code received from the short-link reply, not the field's text. The
				// dialog is dismissed right after sending, and the voucher reply continues the
				// chain.
				ReceiveVoucherRes.receiveVoucher(code, LoginPrepareActivity.this);
				dialog.dismiss();
			}
		});
		
		
		// The watcher is added before setText below, so filling in the code also sets the button's
		// enabled state; an empty field disables it.
		editText.addTextChangedListener(new SimpleTextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				button.setEnabled(s.length() > 0);
			}
		});
		editText.setText(code);
		dialog.show();
	}
	
	private void loadSystemState() {
		//获取系统状态
		showLoading(RequestType.GET_SYSTEM_STATE);
		SystemStateRes.requestSystemState(this);
	}
	
	
	private void requestUnsignedProtocol() {
		showLoading(RequestType.PROTOCOL_UNSIGNED);
		UnsignedRes.UnsignedReq unsignedReq = new UnsignedRes.UnsignedReq();
		unsignedReq.prd_type = 0;
		unsignedReq.user_type = 1;
		UnsignedRes.requestUnsigned(unsignedReq, this);
	}
	
	private void loadUserInfo() {
		showLoading(RequestType.USER_INFO);
		UserInfoRes.UserInfoReq userInfoReq = new UserInfoRes.UserInfoReq();
		UserInfoRes.requestUserInfo(userInfoReq, this);
	}
	
	
	private void checkProductPreBuy() {
		showLoading(RequestType.PRODUCT_PRE_BUY_CHECK);
		PreBuyCheckRes.PreBuyCheckReq preBuyCheckReq = new PreBuyCheckRes.PreBuyCheckReq();
		// Uses the p_type of the app's currently selected record, so a record must be selected
		// before this screen reaches the pre-buy check.
		preBuyCheckReq.p_type = App.getInstance().getSelectedRecord().p_type;
		PreBuyCheckRes.productPreBuyCheck(preBuyCheckReq, this);
	}
	
	private void requestAdInfo() {
		showLoading(RequestType.GET_AD_INFO);
		AdInfoRes.requestAdInfo(this);
	}
	
	private void checkClipboard() {
		//获取剪贴板内容
		ClipboardManager clipboardManager = (ClipboardManager)this.getSystemService(Context.CLIPBOARD_SERVICE);
		// Only the first clip item's text is read. Text beginning with http is sent to resolve a
		// code; other text, no text or no clip goes straight to the ad step.
		ClipData clipData = clipboardManager.getPrimaryClip();
		if (clipData != null && clipData.getItemAt(0) != null 
				&& clipData.getItemAt(0).getText() != null) {
			String content = clipData.getItemAt(0).getText().toString();
			if (content.startsWith("http")) {
				//短链接
				showLoading(RequestType.GET_CODE_BY_SHORT_URL);
				ShortUrlRes.requestCodeByShortUrl(content, this);
			} else {
				requestAdInfo();
			}
		} else {
			requestAdInfo();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A returning agreement screen reloads user info whatever its result, and any lock-pattern
		// result continues to the pre-buy check.
		if (requestCode == SIGN_REQUEST) {
			//从签署协议页面退出，重新获取用户信息
			loadUserInfo();
		} else if (requestCode == NICKNAME_REQUEST) {
			// Cancelling the nickname screen exits the app; only RESULT_OK continues to the
			// pre-buy check.
			if (resultCode == RESULT_OK) {
				//请求进行购买前检查
				checkProductPreBuy();
			} else {
				//退出应用
				exitApp();
			}
		} else if (requestCode == LOCK_REQUEST) {
			//请求进行购买前检查
			checkProductPreBuy();
		} else if (requestCode == COMPLETE_INFO_REQUEST) {
			// Only RESULT_OK reloads user info; any other result from the profile screen starts
			// nothing.
			if (resultCode == RESULT_OK) {
				//重新获取用户信息
				loadUserInfo();
			}
		}
	}
}
