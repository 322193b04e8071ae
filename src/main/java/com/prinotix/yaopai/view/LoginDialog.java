/*
 * Dialog offering login, register and cancel buttons. Login and register log an analytics event
 * chosen by the host activity and start the matching screen; cancel forwards the click to an
 * optional listener. Every click on any of the three ends in dismiss, so callers need not dismiss
 * it themselves.
 */
package com.prinotix.yaopai.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.prinotix.yaopai.R;
import com.prinotix.yaopai.activity.ExchangeFragmentActivity;
import com.prinotix.yaopai.activity.HiSceneARActivity;
import com.prinotix.yaopai.activity.Login;
import com.prinotix.yaopai.activity.Register;
import com.prinotix.yaopai.util.UmengLogUtil;

/**
 * 登录对话框
 */
public class LoginDialog extends Dialog implements android.view.View.OnClickListener {

	public LoginDialog(Context context) {
		super(context, R.style.MyDialog);
		mContext = context;
		setCanceledOnTouchOutside(true);
	}

	/**
	 * Unlike the one-argument constructor, this dialog stays open on outside touches; title and
	 * content are not stored.
	 */
	public LoginDialog(Context context, String title, String content) {
		super(context, R.style.MyDialog);
		mContext = context;
		setCanceledOnTouchOutside(false);
	}

	private Button 	loginBtn;
	private Button 	registerBtn;
	private Button 	cancelBtn;
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v_logindialog);
		loginBtn  =  (Button) findViewById(R.id.login_btn);
		registerBtn  =  (Button) findViewById(R.id.register_btn);
		cancelBtn  =  (Button) findViewById(R.id.cancel_btn);
		// Listeners are set only after findViewById, since the buttons are null before the layout
		// is inflated.
		initListener();
	}

	private void initListener() {
		loginBtn.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (loginBtn == v) {
			// The cast requires the context to be an Activity, or a ClassCastException is thrown;
			// any other activity type simply skips logging.
			if((Activity) mContext instanceof HiSceneARActivity){
				UmengLogUtil.sendLog("camera-login");
			}else if((Activity) mContext instanceof ExchangeFragmentActivity){
				UmengLogUtil.sendLog("gifts-exchange-login");
			}

			Intent login = new Intent(mContext, Login.class);
			mContext.startActivity(login);
		} else if (registerBtn == v) {
			if((Activity) mContext instanceof HiSceneARActivity){
				UmengLogUtil.sendLog("camera-sinup");
			}else if((Activity) mContext instanceof ExchangeFragmentActivity){
				UmengLogUtil.sendLog("gifts-exchange-signup");
			}
			Intent register = new Intent(mContext,Register.class);
			mContext.startActivity(register);
		} else if (cancelBtn == v) {
			// With no listener set, cancel only dismisses the dialog.
			if(onCancelClickListener!=null){
				onCancelClickListener.onCancelClick(v);
			}
		} 
		dismiss();
	}
	
	public interface OnCancelClickListener{
		void onCancelClick(View v);
	}
	
	public void setOnCancelClickListener(OnCancelClickListener onCancelClickListener){
		this.onCancelClickListener = onCancelClickListener;
	}
	
	/**
	 * Optional; null means there is no cancel callback.
	 */
	private OnCancelClickListener onCancelClickListener;
}
