/*
 * Base for the app's activities: onCreate sets the layout from contentView() and then calls
 * findViewsById, initValue and initListener in that order, so subclasses fill in those hooks
 * instead of overriding onCreate. Resume and pause are passed on to the MobclickAgent and
 * JPushInterface SDKs, and pause also cancels MyLoadingView. The launch helpers tag each Intent
 * with the caller's class name under "fromActivity", which isComeTheActivity later reads back. The
 * prompt and mock-location dialogs share the single myDialog field.
 */
package com.prinotix.yaopai.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.prinotix.yaopai.YaopaiApp;
import com.prinotix.yaopai.YaopaiStaticValue;
import com.prinotix.yaopai.view.MyDialog;
import com.prinotix.yaopai.view.MyLoadingView;
import com.pelbeza.andlib.androidquery.AndQuery;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends Activity{

	protected AndQuery aq;
	/**
	 * Static and set on every onCreate, so it refers to whichever subclass instance was created
	 * last, not necessarily the one now on screen.
	 */
	public static BaseActivity currentActivity;

	public MyDialog myDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aq = new AndQuery(this);
		currentActivity = this;
		
		// The layout must be set before findViewsById runs, because the subclass looks up its
		// views in it.
		setContentView(contentView());
		
		findViewsById();
		initValue();
		initListener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MyLoadingView.cancelDialog();
		JPushInterface.onPause(this);
	}
	
	public abstract int contentView();

	public abstract void findViewsById();
	
	public abstract void initValue();
	
	/**
	 * 初始化监听方法
	 */
	public abstract void initListener();
	
	public YaopaiApp app(){
		return (YaopaiApp) getApplication();
	}
	
	public TextView findTextView(int id){
		return (TextView) findViewById(id);
	}
	
	public EditText findEditText(int id){
		return (EditText) findViewById(id);
	}
	
	public Button findButton(int id){
		return (Button) findViewById(id);
	}
	
	public ImageView findImageView(int id){
		return (ImageView) findViewById(id);
	}
	
	public ListView findListView(int id){
		return (ListView) findViewById(id);
	}
	
	public void startActivity(Class<?> clazz){
		Intent intent = new Intent(this,clazz);
		intent.putExtra("fromActivity", getClass().getName());
		startActivity(intent);
	}
	
	public void startActivityForResult(Class<?> clazz,int requestCode){
		Intent intent = new Intent(this,clazz);
		intent.putExtra("fromActivity", getClass().getName());
		startActivityForResult(intent, requestCode);
	}
	
	/**
	 * 判断当前页面是否是从某个页面跳转来的
	 */
	public boolean isComeTheActivity(Class<?> activityClass){
		if(!getIntent().hasExtra("fromActivity")){
			return false;
		}else{
			// Matches only the exact class name written by startActivity(Class) or
			// startActivityForResult(Class, int); e.g. if activity A calls startActivity(B.class),
			// B gets true for A.class and false for any other class.
			return activityClass.getName().equals(getIntent().getStringExtra("fromActivity"));
		}
	}
	
	public Intent intent(Class<?> clazz) {
		return new Intent(this, clazz);
	}
	
	public void showPropmtDialog(String msg) {
		showPropmtDialog(msg, true);
	}
	
	/**
	 * The dialog is reused across calls, so canCanceled only takes effect when myDialog is first
	 * created; a dialog already showing is cancelled before it is shown again with the new
	 * message.
	 */
	public void showPropmtDialog(String msg, boolean canCanceled) {
		if (myDialog == null) {
			myDialog = new MyDialog(this, canCanceled);
		} else if (myDialog.isShowing()) {
			myDialog.cancel();
		}
		myDialog.show();
		myDialog.showDefaultOkBtn();
		myDialog.setMessage(msg);
	}
	
	public void showNewPropmtDialog(String msg) {
		if (myDialog != null) {
			if (myDialog.isShowing()) {
				myDialog.cancel();
			}
		}
		
		myDialog = new MyDialog(this);
		myDialog.show();
		myDialog.showDefaultOkBtn();
		myDialog.setMessage(msg);
	}
	
    public void hideSoftInput() {
        // getCurrentFocus() is null when no view has focus; the resulting exception, like any
        // other here, is swallowed, so the call then does nothing.
        try {
            ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {

        }
    }
    
    /**
     * 取假定位置信息
     */
    public boolean detectionLocation() {
        // Reads the ALLOW_MOCK_LOCATION secure setting with 0 as the default when it is absent, so
        // a stored value of 1 returns true and an unset one returns false.
        int flag = Settings.Secure.getInt(getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 0);
		return flag > 0 ? true : false;
    }
    
    public void showLocationDialog() {
		if (myDialog == null) {
			myDialog = new MyDialog(this);
		} else if (myDialog.isShowing()) {
			myDialog.cancel();
		}
		myDialog.show();
		
		myDialog.setOkBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				// The request code DETECTOIN_SIMULATE comes back in onActivityResult.
				startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS), YaopaiStaticValue.DETECTOIN_SIMULATE);
			}
		});
		
		myDialog.showDefaultCancelBtn();
		myDialog.setMessage("检测到设备开启[允许模拟位置]。必须关闭才能继续使用基美耀拍，现在去设置吗？");
    }
	
}
