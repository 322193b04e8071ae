/*
 * Verifies a phone number with an SMS code. One button requests a code from api/user/idycode.get
 * and locks itself for a one-minute countdown. Another button posts the number and code to
 * api/user/mobileCheck.json. Check results go to handler as SUCCESS or FAILED messages, which
 * either show the error or route to the gift or points screen. After a successful check the
 * calling screen decides the exit: EditMyInfoActivity gets RESULT_OK, HiSceneARActivity just
 * closes, and an entry from Register first shows the server's message in a dialog.
 */
package com.prinotix.yaopai.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.prinotix.yaopai.R;
import com.prinotix.yaopai.YaopaiApi;
import com.prinotix.yaopai.YaopaiApp;
import com.prinotix.yaopai.callback.YaoPaiCallback;
import com.prinotix.yaopai.core.BaseActivity;
import com.prinotix.yaopai.core.InfoModel;
import com.prinotix.yaopai.util.StringUtil;
import com.prinotix.yaopai.util.UmengLogUtil;
import com.prinotix.yaopai.view.MyLoadingView;
import com.pelbeza.andlib.tools.ChainMap;

import org.json.JSONObject;

public class VerifyMobileNum extends BaseActivity implements View.OnClickListener {

	private final static int SUCCESS = 100;
	private final static int FAILED = 101;
	private TextView codeBtn;
	private EditText codeTV;
	EditText phoneTV;
	private TextView verifyBtn;

	/**
	 * 60000 ms in 1000 ms steps, so the button label counts down about once a second for one
	 * minute.
	 */
	private MyCount countDown = new MyCount(60000, 1000);
	
	/**
	 * True while countDown runs; blocks new code requests until MyCount.onFinish clears it.
	 */
	private boolean isRuning;

	@Override
	public int contentView() {
		return R.layout.a_verify_mobile;
	}

	@Override
	public void findViewsById() {
		phoneTV = findEditText(R.id.login_phone);
		codeTV = findEditText(R.id.code_edit);
		codeBtn = findTextView(R.id.send_code_btn);
		verifyBtn = findTextView(R.id.verify_btn);
		
	}

	
	@Override
	public void initValue() {
		phoneTV.setText(InfoModel.getInstance().getPhoneNum());
		if (isComeTheActivity(Register.class)) {
			isneedGift = 1;
		}
	}

	@Override
	public void initListener() {
		codeBtn.setOnClickListener(this);
		findViewById(R.id.ignore_btn).setOnClickListener(this);
		verifyBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ignore_btn) {
			onBackPressed();
		} else if (v.getId() == R.id.send_code_btn) {
			if (!isRuning) {
				getVerificationCode();
			}
		} else if (v.getId() == R.id.verify_btn) {

			sendVerifyInfo();
		}
	}

	// 获取验证码
	private void getVerificationCode() {
		// A blank number only shows a prompt. A number that fails StringUtil.isMobileNO or is not
		// 11 characters long is also rejected before the timer starts.
		if (phoneTV.getText() != null && !"".equals(phoneTV.getText().toString().trim())) {
			String mobile = phoneTV.getText().toString().trim();
			if (!StringUtil.isMobileNO(mobile)) {
				showPropmtDialog("请输入正确的手机号码");
				return;
			}
			if (mobile.length() != 11) {
				showPropmtDialog("请输入11位手机号码");
				return;
			}
			// The lock and countdown start before the request and stay on whatever the answer is.
			// A non-zero retCode only shows the server's comment as a toast.
			isRuning = true;
			countDown.start();
			codeBtn.setBackgroundResource(R.drawable.gray_btn_actived);

			ChainMap map = ChainMap.create("mobile", mobile);
			// sid is sent only when a non-empty session value exists.
			if (YaopaiApp.SID_VALUE != null && !YaopaiApp.SID_VALUE.equals("")) {
				map.put("sid", YaopaiApp.SID_VALUE);
			}
			YaopaiApi.get(aq, "api/user/idycode.get", map, new YaoPaiCallback() {
				@Override
				protected void onSuccess(String url, JSONObject object) {
					int retCode = object.optInt("retCode");
					if (retCode != 0) {
						String comment = object.optString("comment");
						Toast.makeText(VerifyMobileNum.this, comment, Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else {
			showPropmtDialog("请输入手机号码");
		}
	}
	/**
	 * Built with the no-argument constructor, so messages are handled on the thread that created
	 * the activity object. SUCCESS reads hasGift and integration from the check response. hasGift
	 * 0 opens MyGiftActivity; otherwise a non-zero integration switches MainTabActivity to tab 4.
	 * Either way the activity then finishes.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				JSONObject object = (JSONObject) msg.obj;
				int hasGift = object.optInt("hasGift");
				int jiFen = object.optInt("integration");
				if (hasGift == 0) {
					startActivity(MyGiftActivity.class);
				}else if (jiFen != 0) {
					MainTabActivity.getInstance().setSelectTab(4);
				}
				finish();
				break;
			case FAILED:
				Toast.makeText(VerifyMobileNum.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Set to 1 only when the screen was opened from Register, and sent to the server as the string
	 * "1" or "0".
	 */
	int isneedGift = 0;

	private void sendVerifyInfo() {
		if (phoneTV.getText() != null && !phoneTV.getText().toString().trim().equals("")) {
			if (codeTV.getText() != null && !codeTV.getText().toString().trim().equals("")) {
				MyLoadingView.showLoadingDialog(this, "正在验证");
				YaopaiApi.get(
						aq,
						"api/user/mobileCheck.json",
						ChainMap.create("code", codeTV.getText().toString().trim())
								.put("client", YaopaiApp.deviceInfo)
								.put("isneedGift", isneedGift + "")
								.put("mobile", phoneTV.getText().toString().trim()),
						new YaoPaiCallback() {
							@Override
							protected void onComplete(String url,
									JSONObject object, AjaxStatus status) {
								super.onComplete(url, object, status);
								// Closes the loading dialog that sendVerifyInfo shows before the
								// request.
								MyLoadingView.cancelDialog();
								
							}

							@Override
							protected void onSuccess(String url,
									final JSONObject object) {
								int retCode = object.optInt("retCode");
								final String comment = object
										.optString("comment");
								if (retCode != 0) {
									Message msg = new Message();
									msg.what = FAILED;
									msg.obj = comment;
									handler.sendMessage(msg);
								} else {
									
									UmengLogUtil.sendLog("phone-ok");
									// Refreshes MyFragmentActivity only when its static instance
									// is set, as onBackPressed also does.
									if (MyFragmentActivity.instance != null) {
										MyFragmentActivity.instance.refreshFragements();
									}

									InfoModel.getInstance().addHasVerifyPhoneNums(
											phoneTV.getText().toString());
									// When none of the three following cases applies, this
									// callback leaves the activity open after a successful check.
									if (isComeTheActivity(EditMyInfoActivity.class)) {
										Intent intent = new Intent(VerifyMobileNum.this,EditMyInfoActivity.class);
										setResult(RESULT_OK,intent);
										finish();
									}else if (isComeTheActivity(HiSceneARActivity.class)) {
										finish();
									}else if (isneedGift == 1) {
										showNewPropmtDialog(comment);
										// SUCCESS is posted only once the dialog is dismissed, and
										// it carries the full response so handler can read hasGift
										// and integration.
										myDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
													@Override
													public void onDismiss(DialogInterface dialog) {
														Message msg = new Message();
														msg.obj = object;
														msg.what = SUCCESS;
														handler.sendMessage(msg);
													}
												});

									} 
								}
							}
						});
			} else {
				showPropmtDialog("请输入验证码");
			}
		} else {
			showPropmtDialog("请输入手机号码");
		}

	}

	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			isRuning = false;
			codeBtn.setText("重新获取");
			codeBtn.setBackgroundResource(R.drawable.selector_btn_orange);

		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds left, by integer division: 42500 ms shows as 42.
			codeBtn.setText("重新获取" + millisUntilFinished / 1000);
		}
	}

	@Override
	public void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}

	@Override
	public void onBackPressed() {
		if (MyFragmentActivity.instance != null) {
			MyFragmentActivity.instance
					.refreshFragements();
		}
		
		isComeTheActivity(HiSceneARActivity.class);
		finish();
	}

}
