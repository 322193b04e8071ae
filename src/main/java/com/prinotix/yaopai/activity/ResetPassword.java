/*
 * Password reset screen in two steps: the send-code button asks api/user/forget.get to send a code
 * to an email or 11-digit mobile, and the save button posts that code and a new password to
 * api/user/password.post. Sending a code sets isRuning and starts a 60-second MyCount; until
 * onFinish runs, the button is not clickable and shows the seconds left. Both requests show a
 * loading dialog that the onComplete callback closes. Input errors on the save side appear as
 * prompt dialogs, while send-side errors use toasts. onDestroy stops the countdown.
 */
package com.prinotix.yaopai.activity;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.prinotix.yaopai.R;
import com.prinotix.yaopai.YaopaiApi;
import com.prinotix.yaopai.YaopaiApp;
import com.prinotix.yaopai.callback.YaoPaiCallback;
import com.prinotix.yaopai.core.BaseActivity;
import com.prinotix.yaopai.util.StringUtil;
import com.prinotix.yaopai.util.UmengLogUtil;
import com.prinotix.yaopai.view.MyLoadingView;
import com.pelbeza.andlib.tools.ChainMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPassword extends BaseActivity {

	private EditText emailEdit, codeEdit, passwordEdit, password1Edit;
	private TextView sendCodeBtn;
	/**
	 * True from the moment a code request is sent until the countdown finishes; while true, taps
	 * on the send button are ignored.
	 */
	boolean isRuning;
	/**
	 * 60,000 ms in total with one tick per 1,000 ms; each tick shows the whole seconds left, e.g.
	 * 59,999 ms remaining shows 59.
	 */
	private MyCount countDown = new MyCount(60000, 1000);
	@Override
	public int contentView() {
		return R.layout.a_reset_password;
	}

	@Override
	public void findViewsById() {
		emailEdit = aq.find(R.id.reset_email).getEditText();
		codeEdit = aq.find(R.id.reset_code).getEditText();
		passwordEdit = aq.find(R.id.newpassword).getEditText();
		password1Edit = aq.find(R.id.newpassword1).getEditText();

		sendCodeBtn = aq.find(R.id.send_code_btn).getTextView();
	}

	@Override
	public void initValue() {

	}

	@Override
	public void initListener() {
		aq.find(R.id.cancel_btn).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		aq.find(R.id.save_btn).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendPasswordRequest();
			}
		});
		
		sendCodeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isRuning)return;
				sendForgetRequest();
			}
		});
	}

	/**
	 * 发忘记请求
	 */
	final void sendForgetRequest() {
		if (emailEdit.getText() == null || emailEdit.getText().toString().trim().equals("")) {
			Toast.makeText(ResetPassword.this, "请输入有效的邮箱或手机", Toast.LENGTH_SHORT).show();
			return;
		}
		final String account =	emailEdit.getText().toString();
		// The text is treated as an email when StringUtil.isEmail accepts it; anything else must
		// pass isMobileNO and also be exactly 11 characters long, counted without trimming.
		final boolean isEmail = StringUtil.isEmail(account);
		
		if (!isEmail) {
			if(!StringUtil.isMobileNO(account))	{
				Toast.makeText(ResetPassword.this, "请输入有效的邮箱或手机", Toast.LENGTH_SHORT).show();
				return;
			}
			if(account.length()!=11)	{
				Toast.makeText(ResetPassword.this, "请输入有效的邮箱或手机", Toast.LENGTH_SHORT).show();
				return;
			}
			MyLoadingView.showLoadingDialog(this, "正在发送短信");
		} else {
			// An email ending in "@" is rejected even if isEmail accepted it.
			if (account.endsWith("@")) {
				Toast.makeText(ResetPassword.this, "请输入有效的邮箱或手机", Toast.LENGTH_SHORT).show();
				return;
			}
			MyLoadingView.showLoadingDialog(this, "正在发送邮件");
		}
		// The lock and countdown start before the request returns and are not undone on failure,
		// so the button stays disabled for the full 60 seconds either way.
		isRuning = true;
		countDown.start();
		sendCodeBtn.setClickable(false);
		sendCodeBtn.setBackgroundResource(R.drawable.gray_btn_actived);
		
        YaopaiApi.get(aq, "api/user/forget.get", ChainMap.create("value",emailEdit.getText().toString()), new YaoPaiCallback(){

			@Override
			protected void onSuccess(String url, JSONObject json) {
				try {
					if (json.optInt("retCode") == 0) {
						if (isEmail) {
							Toast.makeText(ResetPassword.this, "一封邮件已发送至您的电子邮箱，请根据提示来重置密码。", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ResetPassword.this, "短信已发送至您的手机，请根据提示来重置密码。", Toast.LENGTH_SHORT).show();
						}
					} else {
						// optString returns an empty string when "comment" is absent, which
						// selects the generic invalid-account toast.
						String comment = json.optString("comment");
						if (!"".equals(comment)) {
							Toast.makeText(ResetPassword.this, comment, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ResetPassword.this, "请输入有效的邮箱或手机", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}

			@Override
			protected void onComplete(String url, JSONObject json, AjaxStatus status) {
				super.onComplete(url, json, status);
				MyLoadingView.cancelDialog();
			}

			@Override
			protected void onNetError(String url, AjaxStatus status) {
				super.onNetError(url, status);
				showPropmtDialog(status.getError());
			}

			@Override
			protected void onTransformError(String url, AjaxStatus status) {
				super.onTransformError(url, status);
				showPropmtDialog(status.getError());
			}
	    
      });
		
	}

	/**
	 * 找回密码请求
	 */
	final void sendPasswordRequest() {
		if (codeEdit.getText() == null || codeEdit.getText().toString().trim().equals("")) {
			showPropmtDialog("请输入验证码");
			return;
		}
		// Only the lower bound of 6 trimmed characters is checked here; no upper length limit is
		// applied.
		if (passwordEdit.getText() == null || passwordEdit.getText().toString().trim().equals("")) {
			showPropmtDialog("请输入新密码");
			return;
		} else if (passwordEdit.getText().toString().trim().length()<6){
			showPropmtDialog("密码长度为6到20位");
			return;
		}
		if (password1Edit.getText() == null || password1Edit.getText().toString().trim().equals("")) {
			showPropmtDialog("请再次输入新密码");
			return;
		}

		// The two entries are compared untrimmed, so trailing spaces in only one of them make the
		// check fail.
		if (!passwordEdit.getText().toString().equals(password1Edit.getText().toString())) {
			showPropmtDialog("两次输入的密码不一致");
			return;
		}

		MyLoadingView.showLoadingDialog(this, "正在修改密码");
		ChainMap params = ChainMap.create("code", codeEdit.getText().toString())
		.put("newpassword", passwordEdit.getText().toString())
		.put("sid", YaopaiApp.SID_VALUE);
	    YaopaiApi.get(aq, "api/user/password.post",params, new YaoPaiCallback(){

			@Override
			protected void onSuccess(String url, JSONObject json) {
				try {
					// The code is read as a string, so a numeric 0 from the server still matches
					// "0" below; a missing key throws and is caught without any message.
					String retCode = json.getString("retCode");
					if (retCode != null) {
						if (retCode.equals("0")) {
							UmengLogUtil.sendLog("reset_password-ok");
							showPropmtDialog("密码修改成功");
							// This replaces the OK handler of the dialog just shown, so confirming
							// success closes the dialog and then the screen.
							myDialog.setOkBtnOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									myDialog.dismiss();
									finish();
								}
							});
						} else {
							// getString throws when "comment" is missing; the catch then only
							// logs, and the user sees no message.
							String comment = json.getString("comment");
							showPropmtDialog(comment);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onComplete(String url, JSONObject json, AjaxStatus status) {
				super.onComplete(url, json, status);
				MyLoadingView.cancelDialog();
			}

	    });
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown ends with the screen, so it no longer updates a closed one.
		countDown.cancel();
	}
	
	/**
	 * Inner class, so its callbacks can update sendCodeBtn and isRuning directly.
	 */
	class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Clearing the flag and making the button clickable again lets the user request a new
			// code.
			isRuning = false;
			sendCodeBtn.setClickable(true);
			sendCodeBtn.setText("重新获取");
			sendCodeBtn.setBackgroundResource(R.drawable.selector_btn_orange);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			sendCodeBtn.setText("重新获取" + millisUntilFinished / 1000);
		}

	}
	
}
