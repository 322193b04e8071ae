/*
 * Checks the three password fields in order and shows the first failing rule in a prompt, then
 * posts the old and new passwords with the session id, showing a loading dialog until the request
 * completes. A retCode of 0 closes the screen with a toast; any other code shows the server's
 * comment.
 */
package com.prinotix.yaopai.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.prinotix.yaopai.R;
import com.prinotix.yaopai.YaopaiApi;
import com.prinotix.yaopai.YaopaiApp;
import com.prinotix.yaopai.callback.YaoPaiCallback;
import com.prinotix.yaopai.core.BaseActivity;
import com.prinotix.yaopai.view.MyLoadingView;
import com.pelbeza.andlib.tools.ChainMap;

import org.json.JSONObject;

/**
 * 修改密码: the old password and the new one twice, at least 6 characters.
 */
public class ChangePassword extends BaseActivity implements View.OnClickListener {
	private EditText oldEdit, newEdit, new2Edit;

	@Override
	public int contentView() {
		return R.layout.a_change_password;
	}

	@Override
	public void findViewsById() {
		oldEdit = findEditText(R.id.old_password);
		newEdit = findEditText(R.id.new_password1);
		new2Edit = findEditText(R.id.new_password2);
	}

	@Override
	public void initValue() {
	}

	@Override
	public void initListener() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.save_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_btn) {
			onBackPressed();
		} else if (v.getId() == R.id.save_btn) {
			// The keyboard is hidden before any prompt or loading dialog opens.
			hideSoftInput();
			sendPasswordRequest();
		}
	}

	private void sendPasswordRequest() {
		// The new password is trimmed, so spaces around it neither count toward the six characters
		// nor get sent; "  abc12  " trims to 5 characters and is refused.
		String newPassword = newEdit.getText().toString().trim();
		// The checks stop at the first failure: empty old password, then a new one under 6
		// characters, then two new entries that differ.
		if (oldEdit.getText().toString().trim().length() == 0) {
			showPropmtDialog("请输入原密码");
		} else if (newPassword.length() < 6) {
			showPropmtDialog("新密码至少6位");
		} else if (!newPassword.equals(new2Edit.getText().toString().trim())) {
			showPropmtDialog("两次输入的新密码不一致");
		} else {
			MyLoadingView.showLoadingDialog(this, "正在修改");
			// The old password is sent untrimmed, unlike the new one; sid is set here, so
			// YaopaiApi.get keeps it even when not logged in.
			YaopaiApi.get(aq, "api/user/password.post", ChainMap.create("oldpassword", oldEdit.getText().toString())
					.put("newpassword", newPassword).put("sid", YaopaiApp.SID_VALUE), new YaoPaiCallback() {
				@Override
				protected void onSuccess(String url, JSONObject json) {
					// optInt reads a missing retCode as 0, the success value.
					if (json.optInt("retCode") == 0) {
						Toast.makeText(ChangePassword.this, "密码修改成功", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						showPropmtDialog(json.optString("comment"));
					}
				}

				@Override
				protected void onComplete(String url, JSONObject json, AjaxStatus status) {
					super.onComplete(url, json, status);
					// Closes the dialog opened before the request, after the parent's own
					// onComplete work.
					MyLoadingView.cancelDialog();
				}
			});
		}
	}
}
