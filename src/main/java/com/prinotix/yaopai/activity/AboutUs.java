/*
 * Runs the about screen: it shows the app version, opens the help and user-agreement screens, runs
 * a manual update check, and swaps a support icon with its text. BaseActivity drives contentView,
 * findViewsById, initValue and initListener. initListener makes this activity the click handler
 * for six views, and onClick dispatches on view id, sending an analytics event before most
 * actions. The update check shows a loading dialog, registers a result listener and then starts
 * the check; the listener closes the dialog before it reacts to the status.
 */
package com.prinotix.yaopai.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prinotix.yaopai.R;
import com.prinotix.yaopai.YaopaiApp;
import com.prinotix.yaopai.core.BaseActivity;
import com.prinotix.yaopai.recevier.ProgressNotificationService;
import com.prinotix.yaopai.util.UmengLogUtil;
import com.prinotix.yaopai.view.MyDialog;
import com.prinotix.yaopai.view.MyLoadingView;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class AboutUs extends BaseActivity implements View.OnClickListener {
	
	/**
	 * The support icon and text toggle each other: tapping one hides it and shows the other.
	 */
	private ImageView supportIcon;
	
	private TextView supportText;

	@Override
	public int contentView() {
		return R.layout.a_about_us;
	}

	@Override
	public void findViewsById() {
		// Logs the screen visit once, when the views are bound.
		UmengLogUtil.sendLog("about-1");
		
		supportIcon = aq.find(R.id.support_icon).getImageView();
		supportText = aq.find(R.id.support_text).getTextView();
	}

	@Override
	public void initValue() {
		
		// The label is the fixed prefix with the app instance's version value appended.
		aq.find(R.id.version_name).text("基美耀拍V" + YaopaiApp.getInstance().version);
		
	}

	@Override
	public void initListener() {
		supportIcon.setOnClickListener(this);
		supportText.setOnClickListener(this);
		findViewById(R.id.uesr_help).setOnClickListener(this);
		findViewById(R.id.uesr_treaty).setOnClickListener(this);
		findViewById(R.id.uesr_updata).setOnClickListener(this);
		findViewById(R.id.back_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.uesr_help:
			UmengLogUtil.sendLog("about-help");
			startActivity(Help.class);
			break;
		case R.id.uesr_treaty:
			UmengLogUtil.sendLog("about-agreement");
			startActivity(UserTreaty.class);
			break;
		case R.id.uesr_updata:
			UmengLogUtil.sendLog("about-check_updates");
			MyLoadingView.showLoadingDialog(this, "正在检查更新");

			// The helper's own update prompt is bypassed here: status 0 is passed on to
			// UmengUpdateAgent.showUpdateDialog, and statuses 1–3 get screen-specific messages.
			UmengUpdateAgent.setUpdateAutoPopup(false);
			// Lets the check run over any network, not just Wi-Fi.
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			// The listener is registered before update() is called so that this check's result
			// reaches it.
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int updateStatus, final UpdateResponse updateInfo) {
					MyLoadingView.cancelDialog();
					// The loading dialog is already closed above, so a status outside 0 to 3 just
					// ends with no message.
					switch (updateStatus) {
					case 0: // has update
						UmengUpdateAgent.showUpdateDialog(AboutUs.this, updateInfo);
						break;
					case 1: // has no update
						showPropmtDialog("您的软件是最新版本");
						break;
					case 2: // none wifi
						Toast.makeText(AboutUs.this, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
						break;
					case 3: // time out
						Toast.makeText(AboutUs.this, "超时", Toast.LENGTH_SHORT).show();
						break;
					}
				}
			});
			UmengUpdateAgent.update(this);
			break;
		case R.id.support_icon:
			supportText.setVisibility(View.VISIBLE);
			supportIcon.setVisibility(View.GONE);
			break;
		case R.id.support_text:
			supportIcon.setVisibility(View.VISIBLE);
			supportText.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Replaces any dialog still showing with a new one whose message is the response's update log;
	 * OK starts the download service with the package URL in the url extra, and Cancel only logs
	 * and dismisses.
	 */
	public void showNewPropmtDialog(UpdateResponse updateInfo) {
		if (myDialog != null && myDialog.isShowing()) {
			myDialog.cancel();
		}
		myDialog = new MyDialog(this);
		myDialog.show();
		myDialog.setOkBtnOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UmengLogUtil.sendLog("about-check_updates-appstore");
				// 启动下载服务
				Intent intent = new Intent(AboutUs.this, ProgressNotificationService.class);
				intent.putExtra("url", "https://app-server.example/down/android/app.apk");
				// The service is started from BaseActivity.currentActivity as it stands at click
				// time, not from this captured activity.
				BaseActivity.currentActivity.startService(intent);
				myDialog.dismiss();
			}
		});
		myDialog.setCancelBtnOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UmengLogUtil.sendLog("about-check_updates-ignore");
				myDialog.dismiss();
			}
		});
		myDialog.setMessage(updateInfo.updateLog);
	}

}
