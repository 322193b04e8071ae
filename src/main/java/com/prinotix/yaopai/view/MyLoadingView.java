/*
 * Shows one shared loading dialog with a rotating image and a message, driven through static
 * methods. showLoadingDialog builds the shared instance on first use, shows it again and sets the
 * text. setPromptMsg changes the text only while the dialog is showing. cancelDialog hides it and
 * drops the instance, so the next call builds a fresh one.
 */
package com.prinotix.yaopai.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinotix.yaopai.R;

/** 自定义loading控件
 */
public class MyLoadingView extends Dialog {
	private LinearLayout promptLayout;
	private ImageView promptImg;
	/**
	 * Static so the static text methods can reach it; init overwrites it on every construction, so
	 * it belongs to the most recently built dialog.
	 */
	private static TextView promptMsg;
	private static MyLoadingView instance;
	private OnBackPressedListener mOnBackPressedListener;
	boolean isTimeout = false;

	public interface OnBackPressedListener {
		void onBackPressed();
	}

	public MyLoadingView(Context context) {
		super(context, R.style.loading_dialog);
		init(context);
	}

	private void init(Context context) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.v_loadingview, null);
		promptLayout = (LinearLayout) view.findViewById(R.id.dialog_view);
		promptImg = (ImageView) view.findViewById(R.id.progressbar);
		promptMsg = (TextView) view.findViewById(R.id.prompt_context);
		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.loading_animation);// 得到一个动画，封装在一个动画xml文件中,旋转
		promptImg.startAnimation(animation);// 给progressbar_img中填充动画
		this.setCancelable(false);// 如果为true则按下手机返回键或者BACK键时返回
		// The inflated root is used directly as content, sized to fill the dialog window.
		super.setContentView(promptLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	public static void showLoadingDialog(Context context, String msg) {
		showLoadingDialog(context, msg, false);
	}

	/**
	 * 显示加载dialog
	 * 
	 * @param context
	 * @param msg
	 *            等待时的提示信息
	 * @param cancelAble
	 *            按返回键 是否可以取消 ，一般是不允许取消的
	 */
	public static void showLoadingDialog(Context context, String msg,
			boolean cancelAble) {
		// The context is used only when the instance is first built; later calls reuse the dialog
		// tied to that earlier context.
		if (instance == null) {
			instance = new MyLoadingView(context);
		}
		// A dialog already on screen is cancelled first, then shown again with the new cancel
		// setting.
		if (instance.isShowing())
			instance.cancel();
		instance.setCancelable(cancelAble);
		instance.show();
		promptMsg.setText(msg);
	}

	/**
	 * 开启后动态设置提示信息
	 * 
	 * @param msg
	 */
	public static void setPromptMsg(String msg) {
		if (instance != null && isShow()) {
			promptMsg.setText(msg);
		}
	}

	public static void cancelDialog() {
		// The instance is cleared even when already hidden (say, backed out of), so the next
		// dialog is built on its caller's context.
		if (instance != null && instance.isShowing()) {
			instance.cancel();
		}
		instance = null;
	}

	/**
	 * android 返回键动作，并通知已设置的监听器
	 */
	@Override
	public void onBackPressed() {
		// The base call cancels only when the dialog was made cancelable; the listener is notified
		// either way.
		super.onBackPressed();
		if (mOnBackPressedListener != null)
			mOnBackPressedListener.onBackPressed();
	}

	public static boolean isShow() {
		return instance == null ? false : instance.isShowing() ? true : false;
	}

	public static MyLoadingView getInstance() {
		return instance;
	}

	public static void setInstance(MyLoadingView instance) {
		MyLoadingView.instance = instance;
	}

	public void setOnBackPressedListener(
			OnBackPressedListener onBackPressedListener) {
		this.mOnBackPressedListener = onBackPressedListener;
	}

}
