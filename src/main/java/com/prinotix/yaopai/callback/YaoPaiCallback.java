/*
 * Base JSON callback for the app's HTTP requests that adds shared handling before it passes a
 * reply to the subclass's onSuccess. An optional ProgressFragment is put into its loading state at
 * construction and shown again when the reply arrives, marked empty on a network error. On each
 * 200 reply, retCode 1002 resets the saved session, and isNeedUpdate 1 shows a forced-update
 * dialog instead of calling onSuccess. That dialog either starts the download service or ends the
 * process when it is dismissed.
 */
package com.prinotix.yaopai.callback;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.androidquery.callback.AjaxStatus;
import com.bradelix.utils.HostSettings;
import com.prinotix.yaopai.R;
import com.prinotix.yaopai.YaopaiApp;
import com.prinotix.yaopai.activity.MyFragmentActivity;
import com.prinotix.yaopai.activity.Welcome;
import com.prinotix.yaopai.activity.fragment.ProgressFragment;
import com.prinotix.yaopai.core.BaseActivity;
import com.prinotix.yaopai.recevier.ProgressNotificationService;
import com.prinotix.yaopai.view.MyDialog;
import com.pelbeza.andlib.androidquery.HttpCallback;

import org.json.JSONObject;

public abstract class YaoPaiCallback extends HttpCallback<JSONObject> {

    private ProgressFragment fragment;

    public YaoPaiCallback() {
    }

    public YaoPaiCallback(ProgressFragment fragment) {
        this.fragment = fragment;
        // Content is hidden as soon as the callback is built, so create the callback just before
        // sending the request.
        if (fragment != null) {
            fragment.setContentShown(false);
        }
    }

    @Override
    protected void onNetError(String url, AjaxStatus status) {
        super.onNetError(url, status);
        // A network error only toasts and updates the fragment; onSuccess is not called.
        YaopaiApp.getInstance().showShortToast(R.string.error_network);
        if (fragment != null) {
            fragment.setContentEmpty(true);
            fragment.setContentShown(true);
        }
    }

    @Override
    protected void on200Success(String url, JSONObject json) {
        if (fragment != null) {
            fragment.setContentEmpty(false);
            fragment.setContentShown(true);
        }
        int code = json.optInt("retCode");
        // Saves an empty sid while keeping the stored email, then asks the main activity to
        // rebuild its fragments; processing continues, so onSuccess can still run for this reply.
        if (code == 1002) {// Session 不存在
            YaopaiApp.getInstance().saveUesrLoginInfo("", YaopaiApp.EMAIL_VALUE);
            if (MyFragmentActivity.instance != null) {
                MyFragmentActivity.instance.refreshFragements();
            }
        }
        /** 是否更新 */
        int isNeedUpdate = json.optInt("isNeedUpdate");
        // When an update is required, the subclass never sees this reply.
        if (isNeedUpdate == 1) {
            String message = json.optString("comment");
            showPropmtDialog("更新", false, message);
        } else {
            onSuccess(url, json);
        }
    }

    /**
     * Kept per callback, so a second call cancels a dialog that is still showing before it creates
     * a new one.
     */
    MyDialog myDialog;

    /**
     * Records that OK was pressed, so the dismiss listener can tell the download path from the
     * other ways of closing.
     */
    boolean isOnOk;

    /**
     * 显示强制更新对话框；对话框关闭后退出程序。
     *
     * @param messsages 提示消息（可为空）
     */
    private void showPropmtDialog(String title, boolean isSimple, String messsages) {
        // Without a current activity nothing is shown and the reply is dropped.
        if (BaseActivity.currentActivity != null) {
            if (myDialog != null && myDialog.isShowing()) {
                myDialog.cancel();
            }
            myDialog = new MyDialog(BaseActivity.currentActivity);
            myDialog.show();
            YaopaiApp.getInstance().isShowUpdata = true;
            myDialog.setOkBtnText("退出并更新");
            myDialog.setCanceledOnTouchOutside(false);
            myDialog.setOkBtnOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent service = new Intent(BaseActivity.currentActivity, ProgressNotificationService.class);
                    service.putExtra("url", HostSettings.url("https://downloads.example/down/android/app.apk"));
                    BaseActivity.currentActivity.startService(service);
                    isOnOk = true;
                    myDialog.dismiss();
                }
            });
            myDialog.setCancelBtnOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myDialog.dismiss();
                }
            });

            myDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Finishes Welcome only when OK was pressed and a Welcome instance exists; in
                    // every other case, including the cancel button and OK without Welcome, the
                    // process ends with System.exit(0).
                    if (isOnOk && Welcome.getInstance() != null) {
                        Welcome.getInstance().finish();
                    } else {
                        System.exit(0);
                    }
                }
            });
            myDialog.setMessage(messsages);
        }
    }


    protected abstract void onSuccess(String url, JSONObject json);

}
