/*
 * Lets the user set or reset a nickname. The edit field's check state enables the confirm button,
 * and confirm either shows the field's error or sends the trimmed text. A "Y" reply writes the
 * nickname into the cached user info and returns RESULT_OK. Back presses are ignored, so a
 * successful submit is the only exit shown here.
 */
package com.renvevan.stock.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvevan.stock.R;
import com.renvevan.stock.mode.BaseRes;
import com.renvevan.stock.ui.CheckEditText;
import com.renvevan.stock.ui.NickNameCheckEditText;

import unnamed.NicknameRes;
import unnamed.RequestType;
import unnamed.ResUtil;
import unnamed.UserInfoRes;

public class SetNickNameActivity extends SuperActivity implements
		CheckEditText.OnCheckEditTextChangeListener {
	
	private NickNameCheckEditText nicknameEdit;
	private Button confirmButton;
	private TextView errorNotice;
	/**
	 * Taken from the RESET_NICK_NAME extra; when set, the title and a visible notice switch to
	 * reset wording.
	 */
	private boolean resetMode;
	/**
	 * Holds the exact trimmed text that was sent, so the success handler stores the same value in
	 * the session.
	 */
	private String nickname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ResUtil.trackEvent(this, "User_Set_NickName");
		
		setContentView(R.layout.activity_nickname);

		resetMode = getIntent().getBooleanExtra("com.renvevan.stock.extra.RESET_NICK_NAME", false);
		
		initViews();
		initListeners();
		
		setFinishOnTouchOutside(false);
	}

	private void initViews() {
		nicknameEdit = (NickNameCheckEditText)findViewById(R.id.et_nickname);
		confirmButton = (Button) findViewById(R.id.btn_confirm);
		confirmButton.setEnabled(false);
		errorNotice = (TextView)findViewById(R.id.tv_error_notice);
		
		if (resetMode) {
			((TextView)findViewById(R.id.tv_nickname_title)).setText(R.string.reset_nick_name_title);
			errorNotice.setVisibility(View.VISIBLE);
			errorNotice.setText(R.string.nickname_descript_reset);
		}
	}

	private void initListeners() {
		nicknameEdit.setOnCheckEditTextChangeListener(this);

		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//确定按键事件
				if (nicknameEdit.getCheckState() != CheckEditText.CheckState.NONE) {
					// Any state other than NONE blocks the request and shows the field's error
					// text, so invalid but non-empty input ends up at this toast.
					showToast(nicknameEdit.getErrorText());
				} else {
					//进行昵称修改提交操作
					nickname = nicknameEdit.getText().toString().trim();
					NicknameRes.NicknameReq nicknameReq = new NicknameRes.NicknameReq();
					nicknameReq.nickname = nickname;
					showLoading(RequestType.SET_NICKNAME);
					NicknameRes.setNickname(nicknameReq, SetNickNameActivity.this);
				}
			}
		});

	}

	@Override
	public int resolveError(RequestType requestType, int errorCode,
			String errorDesc, int requestCode) {
		// Returns 1 without calling super, so nickname errors get no handling from the parent and
		// the user can edit and submit again.
		if (RequestType.SET_NICKNAME == requestType) {
			//忽略错误
			return 1;
		}
		return super.resolveError(requestType, errorCode, errorDesc, requestCode);
	}

	@Override
	public void onBackPressed() {
		
		//屏蔽返回键
	}

	

	/**
	 * Only an empty field disables the button; other invalid states are caught on click.
	 */
	@Override
	public void onStateChanged(CheckEditText.CheckState state) {
		//判断是否符合基本规则
		confirmButton.setEnabled(nicknameEdit.getCheckState() != CheckEditText.CheckState.EMPTY);
	}

	
	@Override
	public void onProtocolSuccess(RequestType requestType, BaseRes res,
			int requestCode) {
		super.onProtocolSuccess(requestType, res, requestCode);
		if (RequestType.SET_NICKNAME == requestType) {
			NicknameRes nicknameRes = (NicknameRes) res;
			// Any result other than "Y" leaves the screen open with no message.
			if ("Y".equals(nicknameRes.result)) {
				UserInfoRes userInfo = userSession.getUserInfo();
				userInfo.nick_name = nickname;
				userSession.setUserInfo(userInfo);
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	/**
	 * Empty, so the title bar's left action does nothing on this screen.
	 */
	@Override
	public void onLeftClick(View v) {
		
	}

}
