/*
 * Base for the app's fragments, in the same pattern as BaseActivity: onCreateView inflates
 * contentView() without attaching it, wraps it in an AndQuery and returns that view, and
 * onViewCreated then runs findViewsById, initValue and initListener. The launch helpers tag
 * Intents with the host activity's class name under "fromActivity" and start them through the host
 * activity. Each fragment-switching helper opens and commits one transaction on the host's support
 * FragmentManager. The dialog helpers share the myDialog field.
 */
package com.prinotix.yaopai.core;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prinotix.yaopai.YaopaiApp;
import com.prinotix.yaopai.YaopaiStaticValue;
import com.prinotix.yaopai.view.MyDialog;
import com.pelbeza.andlib.androidquery.AndQuery;

public abstract class BaseFragment extends Fragment {
	
	public YaopaiApp app(){
		return (YaopaiApp) getActivity().getApplication();
	}
	
	public AndQuery aq;
	
	public MyDialog myDialog;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		findViewsById();
		initValue();
		initListener();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the framework adds the returned view to container itself.
		aq = new AndQuery(getActivity(),inflater.inflate(contentView(), container, false));
		return aq.getView();
	}
	
	protected abstract int contentView();

	public abstract void findViewsById();

	/**
	 * 初始化页面的值
	 */
	public abstract void initValue();

	/**
	 * 初始化监听方法
	 */
	public abstract void initListener();
	
	/**
	 * These lookups search the host activity's whole view hierarchy rather than only this
	 * fragment's view. They need the fragment to be attached, since getActivity() is null
	 * otherwise.
	 */
	public TextView findTextView(int id){
		return (TextView) getActivity().findViewById(id);
	}
	
	public Button findButton(int id){
		return (Button) getActivity().findViewById(id);
	}
	
	public ImageView findImageView(int id){
		return (ImageView) getActivity().findViewById(id);
	}
	
	public ListView findListView(int id){
		return (ListView) getActivity().findViewById(id);
	}
	
	public View findViewById(int id){
		return getActivity().findViewById(id);
	}
	
	public void startActivity(Class<?> clazz){
		Intent intent = new Intent(getActivity(),clazz);
		intent.putExtra("fromActivity",getActivity().getClass().getName());
		getActivity().startActivity(intent);
	}
	
	@Override
	public void startActivity(Intent intent){
		intent.putExtra("fromActivity",getActivity().getClass().getName());
		getActivity().startActivity(intent);
	}
	
	public void startActivityForResult(Class<?> clazz,int request){
		Intent intent = new Intent(getActivity(),clazz);
		intent.putExtra("fromActivity",getActivity().getClass().getName());
		// The launch is made on the host activity, so the result is delivered to the activity's
		// onActivityResult.
		getActivity().startActivityForResult(intent,request);
	}
	
	/**
	 * 跳转到指定的Fragment，并且加入到FragmentManager.BackStack。
	 * @param contentView 要添加fragment的容器
	 */
	public void addFragmentToStack(int contentView,Fragment fragment){
		if(fragment != null){
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			// Because this entry is on the back stack, popping it removes the new fragment and
			// reverses the hide, so this fragment shows again.
			ft.addToBackStack(null);
			// 隐藏自己
			ft.hide(this);
			ft.add(contentView,fragment);
			ft.commit();
		}
	}
	
	/**
	 * 添加一个fragment到指定id的容器中
	 */
	public void addFragmentToContainer(Fragment fragment,int contentId){
		if(fragment != null){
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.add(contentId, fragment);
			ft.commit();
		}
	}
	
	/**
	 * 显示一个已经存在的Fragment
	 */
	public void showFragmentToContainer(Fragment fragment){
		if(fragment != null){
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.show(fragment);
			ft.commit();
		}
	}
	
	/**
	 * 改变容器中的fragment。注意：旧的fragment将会被destroy()。
	 * @param fragment 要添加到容器中的fragment
	 * @param contentId　容器id
	 */
	public void changeFragment(Fragment fragment,int contentId){
		if(fragment != null){
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			// The replace is not added to the back stack, so a back press cannot restore the
			// fragments it removes.
			ft.replace(contentId,fragment);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
		}
	}
	
	/**
	 * 返回到上一个Fragment.注意：当前fragment也将会被destroy
	 */
	public void backToLastFragment(Fragment fragment){
		// The argument is only checked for null; whatever it is, the top entry on the host
		// manager's back stack is popped.
		if(fragment != null){
			try {
				getActivity().getSupportFragmentManager().popBackStack();
			} catch(Exception e){
				// 忽略popBackStack()抛出的异常
			}
		}
	}
	
	public void showPropmtDialog(String msg) {
		if (myDialog == null) {
			myDialog = new MyDialog(getActivity());
		} else if(myDialog.isShowing()){
			myDialog.cancel();
		}
		myDialog.show();
		myDialog.showDefaultOkBtn();
		myDialog.setMessage(msg);
	}
	
	public void showNewPropmtDialog(String msg) {
		// Always builds a fresh dialog and drops the reference to any earlier one instead of
		// reusing it.
		myDialog = new MyDialog(getActivity());
		myDialog.show();
		myDialog.showDefaultOkBtn();
		myDialog.setMessage(msg);
	}
	
	public int getScreenWidth() {
		return YaopaiApp.getScreenWidth(getActivity());
	}
	
	public int getScreenHeight() {
		return YaopaiApp.getScreenHeight(getActivity());
	}
	
    /**
     * 取假定位置信息
     */
    public boolean detectionLocation() {
        // Same check as in BaseActivity: true only when the ALLOW_MOCK_LOCATION setting is above
        // its default of 0.
        int flag = Settings.Secure.getInt(getActivity().getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 0);
		return flag > 0 ? true : false;
    }
    
    public void showLocationDialog() {
		if (myDialog == null) {
			myDialog = new MyDialog(getActivity());
		} else if (myDialog.isShowing()) {
			myDialog.cancel();
		}
		myDialog.show();
		
		myDialog.setOkBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				// This is Fragment's own startActivityForResult(Intent, int), not the Class
				// helper, so no fromActivity tag is added and the request goes out from this
				// fragment rather than straight from the host activity.
				startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS), YaopaiStaticValue.DETECTOIN_SIMULATE);
			}
		});
		
		myDialog.showDefaultCancelBtn();
		myDialog.setMessage("检测到设备开启[允许模拟位置]。必须关闭才能继续使用基美耀拍，现在去设置吗？");
    }
	
}
