/*
 * Registration screen with one account field that holds either an 11-digit mobile number or an
 * email address, chosen by a radio group, plus a password field whose visibility can be toggled.
 * The text of each mode is kept in mobileStr or emailStr while the other mode is shown.
 * sendRegisterRequest checks the input, then runs the location check, and only then posts to
 * api/user/register.post. A success stores the returned session in YaopaiApp statics and persists
 * it, then moves on to VerifyMobileNum. The eye state is read from shared preferences in initValue
 * and written back in onPause.
 */
package com.prinotix.yaopai.activity;

import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.prinotix.yaopai.R;
import com.prinotix.yaopai.YaopaiApi;
import com.prinotix.yaopai.YaopaiApp;
import com.prinotix.yaopai.YaopaiStaticValue;
import com.prinotix.yaopai.callback.YaoPaiCallback;
import com.prinotix.yaopai.core.BaseActivity;
import com.prinotix.yaopai.core.InfoModel;
import com.prinotix.yaopai.util.LocationUtils;
import com.prinotix.yaopai.util.UmengLogUtil;
import com.prinotix.yaopai.view.MyLoadingView;
import com.pelbeza.andlib.tools.ChainMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Register extends BaseActivity implements View.OnClickListener {

	private RadioGroup mRadioGroup;
	EditText emailEdit;
	private EditText passwordEdit;
	private ImageView eyeImgView;
	/**
	 * Whether the password is shown as plain text; the eye button flips it, and it survives
	 * between visits through the "isPasswordCanSee" preference.
	 */
	private boolean isPasswordCanSee;
	/**
	 * Starts false, so the screen validates and submits as mobile registration until the email
	 * radio button is checked.
	 */
	boolean isEmailRegister;
	/**
	 * Hold the text typed in the mode that is currently hidden, so switching back restores it.
	 */
	String emailStr,mobileStr;

	@Override
	public int contentView() {
		return R.layout.a_register;
	}

	@Override
	public void findViewsById() {
		emailEdit = findEditText(R.id.register_id);
		passwordEdit = findEditText(R.id.register_password);
		eyeImgView = findImageView(R.id.password_img);
		mRadioGroup = (RadioGroup) findViewById(R.id.buttonGroup);
	}

	@Override
	public void initValue() {
		// The stored flag must be loaded before changeEyeState runs, or the field and icon would
		// show the default hidden state instead.
		getEyeState2SharedPreferencesUtil();
		changeEyeState();
		LocationUtils.getInstance().startLocation();
	}

	@Override
	public void initListener() {
		findViewById(R.id.register_btn).setOnClickListener(this);
		findViewById(R.id.back_btn).setOnClickListener(this);
		eyeImgView.setOnClickListener(this);
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				hideSoftInput();
				if(!isEmailRegister){
					mobileStr = emailEdit.getText().toString();
				}else{
					emailStr = emailEdit.getText().toString();
				}
				if(checkedId == R.id.mobile_btn){
					isEmailRegister = false;
					emailEdit.setText(mobileStr);
					emailEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
					// Caps mobile input at 11 characters; together with the minimum of 11 in
					// sendRegisterRequest, only exactly 11 trimmed characters pass.
					emailEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
					emailEdit.setHint("输入11位手机号码");
				}else if(checkedId == R.id.email_btn){
					isEmailRegister = true;
					emailEdit.setInputType(InputType.TYPE_CLASS_TEXT);
					emailEdit.setHint("输入邮箱地址");
					emailEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
					emailEdit.setMaxEms(100);
					emailEdit.setText(emailStr);
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.password_img) {
			isPasswordCanSee = !isPasswordCanSee;
			changeEyeState();
		} else if (v.getId() == R.id.register_btn) {
			sendRegisterRequest();
		} else if(v.getId() == R.id.back_btn){
			onBackPressed();
		}
	}

	private void changeEyeState() {
		if (isPasswordCanSee) {
			passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			eyeImgView.setImageResource(R.drawable.eye_btn_actived);
		} else {
			passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			eyeImgView.setImageResource(R.drawable.eye_btn_normal);
		}
	}
  
	private void sendRegisterRequest() {
		// An empty or whitespace-only account stops the request with the toast for the current
		// mode.
		if (emailEdit.getText() == null || "".equals(emailEdit.getText().toString().trim())) {
			if(!isEmailRegister){
				Toast.makeText(Register.this, "请输入有效的手机和密码", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(Register.this, "请输入有效的邮箱和密码", Toast.LENGTH_SHORT).show();
			}
			return;
		}
		if (!isEmailRegister) {
			if (emailEdit.getText().toString().trim().length() < 11) {
				Toast.makeText(Register.this, "请输入有效的手机和密码", Toast.LENGTH_SHORT).show();
				return;
			}
		} else {
			// For email only the presence of an "@" anywhere is checked, so "@" alone passes.
			if (emailEdit.getText().toString().trim().indexOf("@") == -1) {
				Toast.makeText(Register.this, "请输入有效的邮箱和密码",
						Toast.LENGTH_SHORT).show();
				return;
			}
		}
		if (passwordEdit.getText() == null || passwordEdit.getText().toString().trim().equals("")
				|| passwordEdit.getText().toString().trim().length() < 6) {
			if (!isEmailRegister) {
				Toast.makeText(Register.this, "请输入有效的手机和密码", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(Register.this, "请输入有效的邮箱和密码", Toast.LENGTH_SHORT).show();
			}
			return;
		}
		
		// While detectionLocation() returns true, only the location dialog is shown and nothing is
		// sent; onActivityResult retries after DETECTOIN_SIMULATE.
		if(detectionLocation()){
			showLocationDialog();
		}else{
			ChainMap map;
			if(!isEmailRegister){
				UmengLogUtil.sendLog("signup-with_phone");
				// The account is sent untrimmed, under the key "mobile" or "email" according to
				// the current mode.
				map = ChainMap.create("mobile", emailEdit.getText().toString());
			}else{
				UmengLogUtil.sendLog("signup-with_email");
				map = ChainMap.create("email", emailEdit.getText().toString());
			}
			map.put("udid", YaopaiApp.deviceInfo);
			map.put("password", passwordEdit.getText().toString());
			MyLoadingView.showLoadingDialog(this, "正在注册");
			YaopaiApi.get(aq, "api/user/register.post", map, new YaoPaiCallback(){
				
				@Override
				protected void onComplete(String url, JSONObject json, AjaxStatus status) {
					// The loading dialog shown above is dismissed here for any outcome, not only
					// on success.
					super.onComplete(url, json, status);
					MyLoadingView.cancelDialog();
				}

				@Override
				protected void onSuccess(String url, JSONObject json) {
					try {
						if (json.optInt("retCode") == 0) {
							UmengLogUtil.sendLog("signup-ok");

							// getString throws if "sid" is missing; the catch below then skips
							// saving, the toast and navigation, so the user stays on this screen.
							YaopaiApp.SID_VALUE = json.getString("sid");
							YaopaiApp.EMAIL_VALUE = json.optString("email");
							JSONObject infoJsonObject = json.optJSONObject("info");
							if(infoJsonObject !=null){
								InfoModel.getInstance().setInfoJson(infoJsonObject);
							}
							// Persists the new sid and email so the login outlives this screen;
							// the info request follows with the saved values.
							YaopaiApp.getInstance().saveUesrLoginInfo(YaopaiApp.SID_VALUE, YaopaiApp.EMAIL_VALUE);
							InfoModel.getInstance().getInfo(Register.this);
							Toast.makeText(Register.this, "注册成功",1000).show();
							startActivity(VerifyMobileNum.class);
							finish();
							// An already open MyFragmentActivity refreshes its fragments to
							// reflect the new login.
							if(MyFragmentActivity.instance!=null){
								MyFragmentActivity.instance.refreshFragements();
							}
						} else {
							// The null default lets a missing "comment" fall back to the generic
							// failure text.
							String comment = json.optString("comment", null);
							if (comment == null) {
								comment = "很遗憾,注册失败";
							}
							Toast.makeText(Register.this, comment, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The eye state is saved on every pause, so a toggle is kept even if the activity is later
		// destroyed.
		saveEyeState2SharedPreferencesUtil();
	}

	private void getEyeState2SharedPreferencesUtil() {
		isPasswordCanSee = YaopaiApp.getInstance().sharedPreferencesUtil
				.getBoolean("isPasswordCanSee");
	}

	private void saveEyeState2SharedPreferencesUtil() {
		YaopaiApp.getInstance().sharedPreferencesUtil.saveBoolean(
				"isPasswordCanSee", isPasswordCanSee);
	}

	@Override
	public void onBackPressed() {
		// The keyboard is hidden before finishing so it does not stay over the previous screen.
		hideSoftInput();
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For DETECTOIN_SIMULATE, the location check runs again. If it now passes, the form is
		// resubmitted with the field values as they are now.
		if(requestCode == YaopaiStaticValue.DETECTOIN_SIMULATE){
			if(detectionLocation()){
				showLocationDialog();
			}else{
				sendRegisterRequest();
			}
		}
	}
	
}
