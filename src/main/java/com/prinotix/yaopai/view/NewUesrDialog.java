/*
 * Prompts a user to log in or register, showing the JSON object's "content" field or a fixed
 * fallback message. The login and register buttons start the matching activity from the stored
 * context; every button, cancel included, then dismisses the dialog.
 */
package com.prinotix.yaopai.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prinotix.yaopai.R;
import com.prinotix.yaopai.activity.Login;
import com.prinotix.yaopai.activity.Register;

import org.json.JSONException;
import org.json.JSONObject;

public class NewUesrDialog extends Dialog implements View.OnClickListener{
	private Button loginBtn;
	private Button registerBtn;
	private Button cancelBtn;
	private TextView msgText;
	private JSONObject mJsonObject;
	private Context mContext;
	
	public NewUesrDialog(Context context) {
		super(context, R.style.MyDialog);
		mContext = context;
		this.setCanceledOnTouchOutside(false);
	}

	public NewUesrDialog(Context context,JSONObject jsonObject) {
		super(context, R.style.MyDialog);
		mContext = context;
		mJsonObject = jsonObject;
		this.setCanceledOnTouchOutside(false);
	}
	
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v_new_uesr_dailog);
		loginBtn = (Button)findViewById(R.id.dialog_button_login);
		registerBtn = (Button)findViewById(R.id.dialog_button_register);
		cancelBtn = (Button)findViewById(R.id.dialog_button_cancel);
		msgText = (TextView)findViewById(R.id.message);
		// msg stays null when no JSON object was given or when getString throws because "content"
		// is missing, so both cases fall through to the default text below.
		String msg = null;
		try{
			if(mJsonObject != null){
				msg = mJsonObject.getString("content");
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		if(msg == null){
			msg = "注册送礼品哦";
		}
		msgText.setText(msg);
		initListener();
	}
	
	private void initListener(){
		loginBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Buttons are compared by identity with the fields filled in onCreate; the cancel button
		// matches neither branch and only dismisses.
		if(loginBtn == v){
			Intent intent  = new Intent(mContext, Login.class);
			mContext.startActivity(intent);
		}else if(registerBtn == v){
			Intent intent = new Intent(mContext, Register.class);
			mContext.startActivity(intent);
		}
		dismiss();
	}
}
