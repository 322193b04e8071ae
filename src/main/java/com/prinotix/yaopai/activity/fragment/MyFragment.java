/*
 * Handles the login form, checking the account and password locally before posting them to the
 * login endpoint. On success, the returned sid and email go into YaopaiApp and are passed to
 * saveUesrLoginInfo. The user info object fills InfoModel, and MyFragmentActivity.instance is
 * asked to refresh its fragments. Other buttons open the about, register and password-reset
 * screens. A location check can stop the login, and it is retried from onActivityResult with
 * request code 100.
 */
package com.prinotix.yaopai.activity.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.prinotix.yaopai.R;
import com.prinotix.yaopai.YaopaiApi;
import com.prinotix.yaopai.YaopaiApp;
import com.prinotix.yaopai.activity.AboutUs;
import com.prinotix.yaopai.activity.MyFragmentActivity;
import com.prinotix.yaopai.activity.Register;
import com.prinotix.yaopai.activity.ResetPassword;
import com.prinotix.yaopai.callback.YaoPaiCallback;
import com.prinotix.yaopai.core.BaseFragment;
import com.prinotix.yaopai.core.InfoModel;
import com.prinotix.yaopai.util.StringUtil;
import com.prinotix.yaopai.util.UmengLogUtil;
import com.prinotix.yaopai.view.MyLoadingView;
import com.pelbeza.andlib.tools.ChainMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends BaseFragment implements View.OnClickListener{

	private EditText emailEdit, passwordEdit;

	@Override
	protected int contentView() {
		return R.layout.f_my;
	}

	@Override
	public void findViewsById() {
		emailEdit = aq.find(R.id.login_email).getEditText();
		passwordEdit = aq.find(R.id.login_password).getEditText();
	}

	@Override
	public void initValue() {
		// Prefills the account field with the email stored in YaopaiApp, which a successful login
		// updates.
		emailEdit.setText(""+ YaopaiApp.EMAIL_VALUE);
	}

	@Override
	public void initListener() {
		// The views are looked up in the host activity's hierarchy, so a missing id there throws
		// NullPointerException.
		getActivity().findViewById(R.id.forget_password_tv).setOnClickListener(this);
		getActivity().findViewById(R.id.login_btn).setOnClickListener(this);
		getActivity().findViewById(R.id.register_btn).setOnClickListener(this);
		getActivity().findViewById(R.id.about_btn).setOnClickListener(this);

	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.login_btn){
			sendLoginRequest();
		}else if(v.getId()==R.id.about_btn){
			startActivity(AboutUs.class);
		}else if(v.getId()==R.id.register_btn){
			UmengLogUtil.sendLog("me-signup");
			startActivity(Register.class);
		}
		else if(v.getId()==R.id.forget_password_tv){
			UmengLogUtil.sendLog("reset_password");
			startActivity(ResetPassword.class);
		}
		
	}
	
	private void sendLoginRequest(){
		// Four checks run in order and share one toast: empty account, account neither email nor
		// mobile number, empty password, and trimmed password under 6 characters ("12345 " trims
		// to 5 and is rejected).
		if(emailEdit.getText()==null ||emailEdit.getText().toString().trim().equals("") ){
			 Toast.makeText(getActivity(), "请输入有效的用户名和密码", Toast.LENGTH_SHORT).show();
		}else if(!StringUtil.isEmail(emailEdit.getText().toString()) && !StringUtil.isMobileNO(emailEdit.getText().toString())){
			 Toast.makeText(getActivity(), "请输入有效的用户名和密码", Toast.LENGTH_SHORT).show();
		}else if(passwordEdit.getText()==null ||passwordEdit.getText().toString().trim().equals("")){
			 Toast.makeText(getActivity(), "请输入有效的用户名和密码", Toast.LENGTH_SHORT).show();
		}else if(passwordEdit.getText().toString().trim().length()<6){
			 Toast.makeText(getActivity(), "请输入有效的用户名和密码", Toast.LENGTH_SHORT).show();
		}else{
			// When detectionLocation returns true, a dialog is shown instead of sending. The login
			// is retried from onActivityResult.
			if(detectionLocation()){
				showLocationDialog();
				return;
			}
			MyLoadingView.showLoadingDialog(getActivity(),"正在登录");
			// The account text is sent as key, and the password is sent untrimmed, with the device
			// info as udid.
			YaopaiApi.get(aq, "api/user/login.post", ChainMap.create("key",emailEdit.getText().toString()).put("password", passwordEdit.getText().toString()).put("udid", YaopaiApp.deviceInfo),new YaoPaiCallback() {
				@Override
				protected void onSuccess(String url, JSONObject json) {
					try {
						// getString throws JSONException when retCode is missing, and the catch
						// below handles it. Only "0" counts as success.
						String retCode = json.getString("retCode");
						if (retCode == null) {
							return;
						}
						if (retCode.equals("0")) {
							UmengLogUtil.sendLog("me-login\t");
							YaopaiApp.SID_VALUE = json.getString("sid");
							YaopaiApp.EMAIL_VALUE=json.optString("email");
							YaopaiApp.getInstance().saveUesrLoginInfo(YaopaiApp.SID_VALUE,YaopaiApp.EMAIL_VALUE);
							//用户信息处理
							JSONObject jsonObject = json.getJSONObject("info");
							if(jsonObject!=null){
								InfoModel.getInstance().setInfoJson(jsonObject);
							}
							if(MyFragmentActivity.instance!=null){
								MyFragmentActivity.instance.refreshFragements();
							}
						} else {
							// Any other retCode shows the server's comment text as a toast.
							String comment=json.getString("comment");
							Toast.makeText(getActivity(), comment, Toast.LENGTH_SHORT).show();					
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}						
				}
				@Override
				protected void onComplete(String url, JSONObject json,AjaxStatus status) {
					super.onComplete(url, json, status);
					// The loading dialog opened before the request is closed here.
					MyLoadingView.cancelDialog();
				}
				@Override
				protected void onTransformError(String url, AjaxStatus status) {
					super.onTransformError(url, status);					
						// A transform error also refreshes the host activity's fragments.
						if(MyFragmentActivity.instance!=null){
							MyFragmentActivity.instance.refreshFragements();
						}				
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 repeats the location check and sends the login only if it now passes.
		if(requestCode==100){
			if(detectionLocation()){
				showLocationDialog();
			}else{
				sendLoginRequest();
			}					
		}
	}
}
