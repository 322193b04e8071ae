/*
 * Validates an account and password typed into this screen, then sends them with the device info
 * to the login endpoint and handles the reply. A success reply logs an event and queues
 * LOGIN_SUCCESS on mhandler, so InfoModel fetches the user's info outside this callback. It then
 * stores sid and email in YaopaiApp, passes them to saveUesrLoginInfo, caches any returned info,
 * closes the screen and calls refreshFragements on MyFragmentActivity's instance when one exists.
 * The loading dialog opened before the request is closed in onComplete, and onActivityResult
 * repeats the detectionLocation() check before resending.
 */
package com.prinotix.yaopai.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.prinotix.yaopai.R;
import com.prinotix.yaopai.YaopaiApi;
import com.prinotix.yaopai.YaopaiApp;
import com.prinotix.yaopai.YaopaiStaticValue;
import com.prinotix.yaopai.callback.YaoPaiCallback;
import com.prinotix.yaopai.core.BaseActivity;
import com.prinotix.yaopai.core.InfoModel;
import com.prinotix.yaopai.util.StringUtil;
import com.prinotix.yaopai.util.UmengLogUtil;
import com.prinotix.yaopai.view.MyLoadingView;
import com.pelbeza.andlib.tools.ChainMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends BaseActivity implements View.OnClickListener {
	private EditText emailEdit, passwordEdit;
	public static final int LOGIN_SUCCESS = 1;
	/**
	 * Built with the no-argument Handler constructor, so it is bound to the thread that constructs
	 * the activity, and LOGIN_SUCCESS is handled there.
	 */
	public Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN_SUCCESS:
				InfoModel.getInstance().getInfo(Login.this);
				break;
			}
		}

	};

	@Override
	public int contentView() {
		return R.layout.a_login;
	}

	/**
	 * Empty because the views are looked up in initValue.
	 */
	@Override
	public void findViewsById() {
	}

	@Override
	public void initValue() {
		emailEdit = findEditText(R.id.login_email);
		passwordEdit = findEditText(R.id.login_password);
	}

	@Override
	public void initListener() {
		findViewById(R.id.forget_password_tv).setOnClickListener(this);
		findViewById(R.id.login_btn).setOnClickListener(this);
		findViewById(R.id.back_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.forget_password_tv) {
			startActivity(intent(ResetPassword.class));
		} else if (v.getId() == R.id.login_btn) {
			sendLoginRequest();
		} else if (v.getId() == R.id.back_btn) {
			onBackPressed();
		}
	}

	/**
	 * 发送登录请求
	 */
	private void sendLoginRequest() {
		// All four checks show the same message, so the user is not told which one failed; for
		// example an email account with the password "12345" passes the first three and stops at
		// the length check, 5 < 6.
		if (emailEdit.getText() == null || emailEdit.getText().toString().trim().equals("")) {
			Toast.makeText(this, "请输入有效的用户名或密码", Toast.LENGTH_SHORT).show();
			return;
		}
		String account = emailEdit.getText().toString();
		if (!StringUtil.isEmail(account) && !StringUtil.isMobileNO(account)) {
			Toast.makeText(this, "请输入有效的用户名或密码", Toast.LENGTH_SHORT).show();
			return;
		}

		if (passwordEdit.getText() == null || passwordEdit.getText().toString().trim().equals("")) {
			Toast.makeText(this, "请输入有效的用户名或密码", Toast.LENGTH_SHORT).show();
			return;
		}
		// The length is counted after trimming, but the untrimmed text is what gets sent, so "
		// 123456 " passes as 6 characters and is posted with its spaces.
		if (passwordEdit.getText().toString().trim().length() < 6) {
			Toast.makeText(this, "请输入有效的用户名或密码", Toast.LENGTH_SHORT).show();
			return;
		}

		// While detectionLocation() returns true, only the dialog is shown and nothing is sent.
		if (detectionLocation()) {
			showLocationDialog();
		} else {
			MyLoadingView.showLoadingDialog(this, "正在登录");
			YaopaiApi.get(aq, "api/user/login.post", ChainMap.create("key", emailEdit.getText().toString()).put("password", passwordEdit.getText().toString())
					.put("udid", YaopaiApp.deviceInfo), new YaoPaiCallback() {

				@Override
				protected void onSuccess(String url, JSONObject json) {

					try {
						// optInt yields 0 for a missing or non-numeric retCode, so such a reply
						// takes the success branch.
						if (json.optInt("retCode") == 0) {
							UmengLogUtil.sendLog("login-ok");
							mhandler.sendEmptyMessage(LOGIN_SUCCESS);
							// getString throws if "sid" is absent. The catch then tells the user
							// that login failed and skips the toast, finish and refresh below.
							YaopaiApp.SID_VALUE = json.getString("sid");
							YaopaiApp.EMAIL_VALUE = json.optString("email");
							YaopaiApp.getInstance().saveUesrLoginInfo(YaopaiApp.SID_VALUE, YaopaiApp.EMAIL_VALUE);
							// A missing "info" gives null, so login still completes.
							JSONObject info = json.optJSONObject("info");
							if (info != null) {
								InfoModel.getInstance().setInfoJson(info);
							}
							Toast.makeText(Login.this, "登录成功", Toast.LENGTH_SHORT).show();
							Login.this.finish();
							if (MyFragmentActivity.instance != null) {
								MyFragmentActivity.instance.refreshFragements();
							}
						} else {
							// If "comment" is absent, getString throws and the catch shows a general failure.
							String comment = json.getString("comment");
							if (comment != null)
								Toast.makeText(Login.this, comment, Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(Login.this, "登录失败", Toast.LENGTH_SHORT).show();
					}

				};

				@Override
				protected void onComplete(String url, JSONObject json, AjaxStatus status) {
					super.onComplete(url, json, status);
					// Closes the loading dialog shown just before the request was sent.
					MyLoadingView.cancelDialog();
				};

			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result with the DETECTOIN_SIMULATE request code repeats the check, and the login is
		// resent from the fields' current text only once detectionLocation() returns false.
		if (requestCode == YaopaiStaticValue.DETECTOIN_SIMULATE) {
			if (detectionLocation()) {
				showLocationDialog();
			} else {
				sendLoginRequest();
			}

		}
	}

	@Override
	public void onBackPressed() {
		hideSoftInput();
		finish();
	}
}
