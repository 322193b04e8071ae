/*
 * A styled dialog whose views are looked up in onCreate, which runs at the first show().
 * BaseFragmentActivity.showNewPropmtDialog keeps that order: show, then the default ok button,
 * then the message. The built-in onClick only dismisses the dialog and serves as the default
 * listener for both buttons.
 */
package com.prinotix.yaopai.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prinotix.yaopai.R;

/**
 * 提示对话框：消息加确定、取消两个按钮。两个按钮起初都隐藏，设置其文字或监听器时显示。
 * 控件在onCreate中取得，所以设置方法要在show()之后调用。
 */
public class MyDialog extends Dialog implements View.OnClickListener {

	private TextView message;
	private Button okBtn;
	private Button cancelBtn;

	public MyDialog(Context context) {
		super(context, R.style.MyDialog);
		// Tapping outside closes this dialog; the other constructor lets the caller choose.
		setCanceledOnTouchOutside(true);
	}

	public MyDialog(Context context, boolean cancel) {
		super(context, R.style.MyDialog);
		setCanceledOnTouchOutside(cancel);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v_mydialog);
		message = (TextView) findViewById(R.id.message);
		okBtn = (Button) findViewById(R.id.dialog_button_ok);
		cancelBtn = (Button) findViewById(R.id.dialog_button_cancel);
	}

	public void setMessage(String msg) {
		message.setText(msg);
	}

	public void setOkBtnText(String text) {
		okBtn.setVisibility(View.VISIBLE);
		okBtn.setText(text);
	}

	public void setCancelBtnText(String text) {
		cancelBtn.setVisibility(View.VISIBLE);
		cancelBtn.setText(text);
	}

	public void setOkBtnOnClickListener(View.OnClickListener listener) {
		okBtn.setVisibility(View.VISIBLE);
		okBtn.setOnClickListener(listener);
	}

	public void setCancelBtnOnClickListener(View.OnClickListener listener) {
		cancelBtn.setVisibility(View.VISIBLE);
		cancelBtn.setOnClickListener(listener);
	}

	/**
	 * 默认按钮只关闭对话框
	 */
	public void showDefaultOkBtn() {
		// Reveals the ok button with its layout text, so a click only dismisses the dialog.
		setOkBtnOnClickListener(this);
	}

	public void showDefaultCancelBtn() {
		setCancelBtnOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both default buttons end here, so neither does more than close the dialog.
		dismiss();
	}
}
