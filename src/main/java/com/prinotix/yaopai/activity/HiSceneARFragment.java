/*
 * AR scanning screen that frames the camera in a two-part "door" animation, runs a sweep line
 * while recognition runs, and turns a recognized target into a prize draw. A recognition comes in
 * through createCustomerARWidget. A VIDEO activity gets a video widget. Any other target pauses
 * recognition and closes the doors, and the end of that animation runs dealLoaingNet, then
 * getAwardForActivity, then LONG_LOADIN, then the shrink animation, then dealJsonAward, which
 * posts a result message. Every UI step is posted through arhandler. Shared flags (activeName,
 * lastArName, isFirst, isNeedInit, isNeedShowLoading) decide what each resume, tab switch and
 * animation end does. lastArName is also kept in shared preferences under "lastArName" so an
 * undrawn recognition survives a pause.
 */
package com.prinotix.yaopai.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.alibaba.fastjson.JSON;
import com.bradelix.arwidget.ARWidget;
import com.bradelix.data.RecoData;
import com.bradelix.data.Resource;
import com.bradelix.out.OnDistinguish;
import com.bradelix.out.OnPreFectchListener;
import com.bradelix.out.OnRecognizeListener;
import com.bradelix.texture.RecoARFragment;
import com.prinotix.yaopai.R;
import com.prinotix.yaopai.YaopaiApi;
import com.prinotix.yaopai.YaopaiApp;
import com.prinotix.yaopai.activity.MainTabActivity.OnTabSelectListener;
import com.prinotix.yaopai.callback.YaoPaiCallback;
import com.prinotix.yaopai.json.data.ArItem;
import com.prinotix.yaopai.util.LocationUtils;
import com.prinotix.yaopai.util.UmengLogUtil;
import com.prinotix.yaopai.view.CustormerARVideoButtonToUrlWidget;
import com.prinotix.yaopai.view.LoginDialog;
import com.prinotix.yaopai.view.LoginDialog.OnCancelClickListener;
import com.prinotix.yaopai.view.MyDialog;
import com.prinotix.yaopai.view.MyImageDialog;
import com.prinotix.yaopai.view.MyLoadingView;
import com.pelbeza.andlib.androidquery.AndQuery;
import com.pelbeza.andlib.tools.ChainMap;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ar扫描
 */
public class HiSceneARFragment extends RecoARFragment implements AnimationListener,OnPreFectchListener,OnRecognizeListener,OnTabSelectListener{
	/**
	 * What codes for arhandler; only their distinctness matters, not their values.
	 */
	private static final int Updata_Msg = 14;
	private static final int Recognition_OK = 2;
	private static final int Cemare_Init_OK = 3;
	private static final int Show_Fail_Toast = 4;
	private static final int Login_Dialog = 5;
	private static final int Show_Win_Page = 6;
	private static final int Show_Fail_Page = 7;
	private static final int Verify_Phone = 8;
	private static final int LONG_LOADIN = 10;
	private static final int TIME_OUT = 9;
	private static final int No_Location = 11;
	private static final int Show_Fail_Connect = 12;
	private static final int Load_Finish = 13;
	private static final int HideAreaView = 15;
	private static final int HideCancelBtn = 17;
	private static final int ShowCancelBtn = 18;
	private static final int ShowAreaView = 16;
	private static final int UpdateScuess = 19;
	private static final int UpdateFailed = 20;
	private Animation bottonOpenAnimation;
	private Animation topOpenAnimation;
	private Animation topCloseAnimation;
	private Animation bottomCloseAnimation;
	private Animation arMoveDownAnimation;
	private Animation arMoveUpAnimation;
	private Animation toScaleSmallAnimation;
	private Animation toScaleBigAnimation;
	private Animation loadingAnimation;
	/**
	 * Stays true until finishTheActivity runs or the tab is first selected; while true, initValue
	 * and resume skip the re-entry handling.
	 */
	private boolean isFirst=true;
	/**
	 * Set when the sweep starts and cleared when the doors close, so reopening the doors mid-sweep
	 * does not start a second timeout and sweep.
	 */
	private boolean isMoving=false;
	/**
	 * phoneNotes and phoneImgs are paired by index; imgDialogState flips between 0 and 1 so
	 * consecutive tip dialogs alternate.
	 */
	private String[] phoneNotes=new String[]{"提示：请将完整的广告画面充满屏幕","提示：请在良好的光线下进行扫描识别"};
	private int[] phoneImgs=new int[]{R.drawable.phone1,R.drawable.phone2};
	private int imgDialogState=0;
	private RelativeLayout mainLayout;
	private RelativeLayout toolLayout;
	private ImageView topImg;
	private ImageView bottomImg;
	private ImageView arMoveDownImg;
	private ImageView arMoveUpImg;
	private RelativeLayout areaLayout;
	private RelativeLayout loadinLayout;
	private ImageView propressImg;
	private ImageView cancelVedioBtn;
	private static HiSceneARFragment instance;
	/**
	 * When true, the next resume drops any stored activity and restarts scanning instead of
	 * continuing a draw.
	 */
	public boolean isNeedInit;
	List<ArItem> arItems=new ArrayList<ArItem>();
	/**
	 * Id of the recognized activity; null means scanning is idle, which keeps the sweep bouncing
	 * and lets TIME_OUT show tips; TIME_OUT sets it to "" to mark tips as shown.
	 */
	String activeName;
	/**
	 * Chooses what a finished door close leads to: true runs the draw, false leaves the scan tab.
	 */
	boolean isNeedShowLoading;
	MyDialog myDialog;
	MyImageDialog myImgDialog;
	private RelativeLayout toastLayout;
	/**
	 * Activity id recognized but not yet drawn; saveLastArName mirrors it into shared preferences
	 * so it can be offered again later.
	 */
	String lastArName;
	/**
	 * Last response of the draw request; onComplete replaces null with an empty object.
	 */
	JSONObject jsonAward;
	LoginDialog loginDialog;

	public static HiSceneARFragment getInstance(){
		return instance;
	}
	public static void setInstance(HiSceneARFragment inst){
		instance=inst;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance=this;
		initAnimations();
		isNeedInit = false;
		LocationUtils.getInstance().startLocation();
		// Must run before initListener, which attaches listeners to the views inflated here.
		findViewsById();
		initListener();
	}
	private void initListener() {
		OnDistinguish.getInstance().setOnRecognizeListener(this);
		OnDistinguish.getInstance().setOnPreFectchListener(this);
		// The fragment is the click listener; onClick tells the home button and the cancel button
		// apart.
		mainLayout.findViewById(R.id.home_img).setOnClickListener(this);
		// Registers for tab index 2, the tab onTabSelect treats as this screen.
		MainTabActivity.getInstance().setOnTabSelectListener(this,2);
		cancelVedioBtn.setOnClickListener(this);
		mainLayout.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return HiSceneARFragment.this.onTouchEvent(event);
			}
		});
		
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	@SuppressLint("InflateParams")
	private void findViewsById() {
		LayoutInflater mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and attached through addChildView; every later lookup searches
		// inside this layout.
		mainLayout = (RelativeLayout) mLayoutInflater.inflate(R.layout.f_ar_load_data,null);
		toolLayout=(RelativeLayout) mainLayout.findViewById(R.id.tool_layout);
		loadinLayout=(RelativeLayout) mainLayout.findViewById(R.id.loadin_layout);
		propressImg=(ImageView) mainLayout.findViewById(R.id.propress_img);
		topImg=(ImageView) mainLayout.findViewById(R.id.img_top);
		bottomImg=(ImageView) mainLayout.findViewById(R.id.img_bottom);
		arMoveDownImg=(ImageView) mainLayout.findViewById(R.id.img_move_down);
		arMoveUpImg=(ImageView) mainLayout.findViewById(R.id.img_move_up);
		areaLayout=(RelativeLayout) mainLayout.findViewById(R.id.scan_area_img);
		cancelVedioBtn=(ImageView) mainLayout.findViewById(R.id.cancel_vedio_btn);
		toastLayout=(RelativeLayout) mainLayout.findViewById(R.id.toast_layout);
		addChildView(mainLayout);
		
	}
	/**
	 * With isNeedInit set or no stored activity, reopens the doors unless this is the first run.
	 * Otherwise it asks whether to continue: "放弃" (give up) clears the stored id and reopens the
	 * doors, and "参与" (take part) runs the draw for the stored id.
	 */
	final void initValue() {
		getLastArName();
		if(isNeedInit||lastArName == null || "".equals(lastArName)){
			if(!isFirst){
				activeName=null;
				openDoorAnimation();
			}
		}else{
			showPropmtDialog("您还有一次继续参与活动的机会");
			myDialog.setOkBtnText("放弃");
			myDialog.setOkBtnOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					myDialog.dismiss();
					saveLastArName(null);
					activeName=null;
					openDoorAnimation();
				}
			});
			myDialog.setCancelBtnText("参与");
			myDialog.setCancelBtnOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					myDialog.dismiss();
					toScaleBigAnimation();
					getAwardForActivity(lastArName);
				}
			});
		}
	}
	/**
	 * A null argument is ignored, so this method never sets arItems to null.
	 */
	public void setArItems(List<ArItem> items){
		if(items!=null){
			arItems=items;
		}
	}
	/**
	 * Returns the source of the first item whose id, as text, equals activityId and whose artype
	 * is "VIDEO". For example, "12" matches an item with id 12. It returns null when nothing
	 * matches, below API 14, or when the list is absent, in which case loadArlist is started.
	 */
	private String getArVedioUrl(String activityId) {
		if(arItems==null){
			loadArlist();
			return null;
		}else{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				for (int i = 0; i < arItems.size(); i++) {
					ArItem arItem=arItems.get(i);
					if (activityId!=null&&activityId.equals(arItem.getId()+"")&&"VIDEO".equals(arItem.getArtype())) {
						return arItem.getSource();
					}
				}
			}else{
				return  null;
			}
		}
		return null;
	}
	@Override
	public ARWidget createCustomerARWidget(RecoData recoData) {
		CustormerARVideoButtonToUrlWidget videoWidget = null;
		arhandler.removeMessages(TIME_OUT);
		String activityUrl=getArVedioUrl(getActivityId(recoData));
		if (activityUrl == null || "".equals(activityUrl)) {
			pauseReco();
			arhandler.sendEmptyMessage(Recognition_OK);
		} else {
			arhandler.sendEmptyMessage(HideAreaView);
			videoWidget = new CustormerARVideoButtonToUrlWidget();
			videoWidget.setUrl(activityUrl);
		}
		return videoWidget;
	}
	//扫描成功
	public void joinIn() {
		hideCancelBtn();
		widgetDestory();
		pauseReco();
		arhandler.sendEmptyMessage(Recognition_OK);
	}
	/**
	 * Must run before any animation method. Only the bottom door animations report their end, so
	 * each door pair is handled through the bottom image, and onAnimationEnd tells animations
	 * apart by identity.
	 */
	private void initAnimations() {
		// //////////////////动画//////////////////////////////
		topOpenAnimation = AnimationUtils.loadAnimation(getActivity(),R.anim.door_top_open);
		// Fill-after keeps each door at its final position instead of snapping back.
		topOpenAnimation.setFillAfter(true);
		bottonOpenAnimation = AnimationUtils.loadAnimation(getActivity(),R.anim.door_bottom_open);
		bottonOpenAnimation.setFillAfter(true);
		bottonOpenAnimation.setAnimationListener(this);
		topCloseAnimation = AnimationUtils.loadAnimation(getActivity(),R.anim.door_top_close);
		topCloseAnimation.setFillAfter(true);
		bottomCloseAnimation = AnimationUtils.loadAnimation(getActivity(),R.anim.door_bottom_close);
		bottomCloseAnimation.setFillAfter(true);
		bottomCloseAnimation.setAnimationListener(this);
		arMoveDownAnimation = AnimationUtils.loadAnimation(getActivity(),R.anim.ar_move_down);
		arMoveDownAnimation.setAnimationListener(this);
		arMoveUpAnimation = AnimationUtils.loadAnimation(getActivity(),R.anim.ar_move_up);
		arMoveUpAnimation.setAnimationListener(this);
		toScaleSmallAnimation=AnimationUtils.loadAnimation(getActivity(), R.anim.to_scale_small);
		toScaleSmallAnimation.setFillAfter(true);
		toScaleSmallAnimation.setAnimationListener(this);
		toScaleBigAnimation=AnimationUtils.loadAnimation(getActivity(), R.anim.to_scale_big);
		toScaleBigAnimation.setFillAfter(true);
		toScaleBigAnimation.setAnimationListener(this);
		loadingAnimation=AnimationUtils.loadAnimation(getActivity(), R.anim.turn_right_360_repeat_animation);
		loadingAnimation.setAnimationListener(this);
	}
	//供按钮点击点人工显示
	final void hideCancelBtn() {
		cancelVedioBtn.setVisibility(View.GONE);
	}
	final void showCancelBtn() {
		cancelVedioBtn.setVisibility(View.VISIBLE);
	}
	// 扫描区域的向下动画
	final void moveDownAnimation() {
		isMoving=true;
		arMoveUpImg.setVisibility(View.GONE);
		arMoveDownImg.setVisibility(View.VISIBLE);
		arMoveDownImg.startAnimation(arMoveDownAnimation);
	}
	// 扫描区域的向上动画
	private void moveUpAnimation() {
		arMoveDownImg.setVisibility(View.GONE);
		arMoveUpImg.setVisibility(View.VISIBLE);
		arMoveUpImg.startAnimation(arMoveUpAnimation);
	}
	private void loadinAnimation() {
		propressImg.startAnimation(loadingAnimation);
	}
	/**
	 * The loading layout must be visible before it scales up; the spinner starts when the scale-up
	 * ends.
	 */
	final void  toScaleBigAnimation() {
		loadinLayout.setVisibility(View.VISIBLE);
		loadinLayout.startAnimation(toScaleBigAnimation);
	}
	/**
	 * The award response is handled only when this shrink ends (see onAnimationEnd), so the result
	 * never shows over the loader.
	 */
	final void toScaleSmallAnimation() {
		loadinLayout.startAnimation(toScaleSmallAnimation);
	}
	// 开门
	final void openDoorAnimation() {
		topImg.startAnimation(topOpenAnimation);
		bottomImg.startAnimation(bottonOpenAnimation);
	}

	// 关门
	final void closeDoorAnimation() {
		topImg.startAnimation(topCloseAnimation);
		bottomImg.startAnimation(bottomCloseAnimation);
	}
	final void hideAreaView() {
		areaLayout.setVisibility(View.GONE);
		arMoveUpImg.setVisibility(View.GONE);
		arMoveUpImg.clearAnimation();
		arMoveDownImg.setVisibility(View.GONE);
		arMoveDownImg.clearAnimation();
		hideToastView();
	}
	private void hideToastView() {
		toastLayout.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (animation == bottomCloseAnimation) {
			isMoving=false;
			arMoveUpImg.setVisibility(View.GONE);
			arMoveDownImg.setVisibility(View.GONE);
			hideCancelBtn();
			// Doors closed with no draw pending mean the user pressed home.
			if (!isNeedShowLoading) { // 返回相机
				finishTheActivity();
			} else { // 处理抽奖
				dealLoaingNet();
			}
		}else if(animation==bottonOpenAnimation){
			// Arms a 15-second timeout that shows tips when nothing is recognized, but only for
			// the first opening of a sweep cycle.
			if(!isMoving){
				arhandler.removeMessages(TIME_OUT);
				arhandler.sendEmptyMessageDelayed(TIME_OUT, 15000L);
				moveDownAnimation();
			}
		} else if(animation==arMoveDownAnimation){
			// The sweep stops after its current pass once a recognition sets activeName or an
			// activity is stored.
			if(activeName==null&&(lastArName==null||"".equals(lastArName))){
				moveUpAnimation();
			}
		}else if(animation==arMoveUpAnimation){
			if(activeName==null&&(lastArName==null||"".equals(lastArName))){
				moveDownAnimation();
			}
		}else if(animation==toScaleBigAnimation){
			loadinAnimation();
		}else if(animation==toScaleSmallAnimation){
			dealJsonAward();
		}

	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@SuppressLint("HandlerLeak")
	public Handler arhandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Recognition_OK:
				UmengLogUtil.sendLog("camera-recognition_ok");
				// Makes the door-close end go to dealLoaingNet.
				isNeedShowLoading = true;
				closeDoorAnimation();
				break;
			case Cemare_Init_OK:
				// With a stored activity the doors stay shut, leaving initValue or onTabSelect to
				// offer continuing.
				if(lastArName==null||lastArName.length()==0){
					activeName = null;
					openDoorAnimation();
				}
				break;
			case Show_Fail_Toast:
				showPropmtDialog((String) msg.obj);
				// Dismissing the error restarts scanning. The default OK from showPropmtDialog
				// also removes any queued Show_Fail_Toast.
				myDialog.setOnDismissListener(new OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						activeName = null;
						openDoorAnimation();
					}
				});
				break;
			case Login_Dialog:
				// isNeedShowLoading stays true from Recognition_OK, so after a successful login
				// the next resume retries the draw through dealLoaingNet.
				isNeedInit = false;
				if (loginDialog==null) {
					// The dialog is created once and reused; its cancel listener is replaced on
					// each showing.
					loginDialog = new LoginDialog(getActivity(),"title","massge");
				}
				if (!loginDialog.isShowing()) {
					loginDialog.show();
				}
				arhandler.removeMessages(TIME_OUT);
				loginDialog.setOnCancelClickListener(new OnCancelClickListener() {
					
					@Override
					public void onCancelClick(View v) {
						saveLastArName(null);	
						initValue();
						showAreaView();
						resumeReco();
						activeName=null;
						lastArName=null;
						moveDownAnimation();
						arhandler.sendEmptyMessageDelayed(TIME_OUT, 15000L);
					}
				});
				break;
			case Show_Win_Page:
				// Passes the raw response and the activity id to the win page, then resets scan
				// state so scanning restarts on return.
				UmengLogUtil.sendLog("camera-pick_award");
				Intent intent=new Intent(getActivity(), AwardWin.class);
				intent.putExtra("jsonAward", jsonAward.toString());
				intent.putExtra("activityId", activeName);
				startActivity(intent);
				showAreaView();
				activeName=null;
				lastArName=null;
				moveDownAnimation();
				break;
			case Show_Fail_Page:
				// Only the server's comment goes to the fail page; scan state is left as it was.
				Intent intentLost=new Intent(getActivity(), AwardFail.class);
				intentLost.putExtra("comment", jsonAward.optString("comment"));
				startActivity(intentLost);
				break;
			case Verify_Phone:
				// Setting isNeedShowLoading makes the next resume retry the draw after the phone
				// is verified.
				isNeedInit = false;
				isNeedShowLoading=true;
				UmengLogUtil.sendLog("camera-phone");
				Intent intentVerify=new Intent(getActivity(), VerifyMobileNum.class);
				intentVerify.putExtra("fromActivity", HiSceneARActivity.class.getName());
				startActivity(intentVerify);
				break;
			case TIME_OUT:
				// Fires only while idle; setting "" keeps it from repeating and stops the sweep
				// until startRecoAnim clears it.
				if(activeName==null){
					activeName="";
					showPromtImgDialog();
				}
				break;
			case LONG_LOADIN:
				// Posted by getAwardForActivity at least 2 seconds after the request began.
				toScaleSmallAnimation();
				break;
			case No_Location:
				// "开启定位" opens the system location settings. Any dismissal sets isNeedInit, so the
				// next resume starts scanning fresh.
				showPropmtDialog("无法定位,请打开您的定位服务");
				myDialog.setOkBtnText("开启定位");
				myDialog.setOkBtnOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						myDialog.dismiss();
						Intent intent=new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(intent);
					}
				});
				myDialog.showDefaultCancelBtn();
				myDialog.setCancelBtnOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						myDialog.dismiss();
						activeName=null;
						moveDownAnimation();
					}
				});
				myDialog.setOnDismissListener(new OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						isNeedInit=true;
					}
				});
				break;
			case Show_Fail_Connect:
				// "返回" (back) leaves the scan tab and raises a flag on the tab host; "重试" (retry)
				// reruns the draw with the same activeName.
				showPropmtDialog((String) msg.obj);
				myDialog.setOkBtnText("返回");
				myDialog.setOkBtnOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						myDialog.dismiss();
						MainTabActivity.getInstance().isShowSaveContectPop = true;
						finishTheActivity();
					}
				});
				myDialog.setCancelBtnText("重试");
				myDialog.setCancelBtnOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						myDialog.dismiss();
						dealLoaingNet();
					}
				});
				break;
			case Load_Finish:
				MyLoadingView.cancelDialog();
				break;
			case HideAreaView:
				hideAreaView();
				showCancelBtn();
				break;
			case Updata_Msg:
				MyLoadingView.setPromptMsg((String) msg.obj);
				break;
			case ShowAreaView:
				showAreaView();
				break;
			case HideCancelBtn:
				hideCancelBtn();
				break;
			case ShowCancelBtn:
				showCancelBtn();
				break;
			case UpdateScuess:
				// onTabSelect clears isNeedShowPreToast before its own resource update, so that
				// update's result only re-arms the flag silently. An update started from the tips
				// dialog runs with the flag set, and it gets a toast and a scan restart.
				if(isNeedShowPreToast){
					MyLoadingView.cancelDialog();
					startRecoAnim();
					resumeReco();
					Toast.makeText(getActivity(), "更新成功", Toast.LENGTH_LONG).show();
				}else{
					isNeedShowPreToast=true;
				}
				break;
			case UpdateFailed:
				if(isNeedShowPreToast){
					MyLoadingView.cancelDialog();
					startRecoAnim();
					resumeReco();
					Toast.makeText(getActivity(), "活动资源是最新的", Toast.LENGTH_LONG).show();
				}else{
					isNeedShowPreToast=true;
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Tells whether the tips dialog closed through OK, which restarts scanning only after the
	 * resource update, or any other way, which restarts at once.
	 */
	boolean dismissForClick=false;
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.home_img){
			// With this false, the door-close end calls finishTheActivity instead of drawing.
			isNeedShowLoading = false;
			closeDoorAnimation();
		}else if(cancelVedioBtn==v){
			// Abandons the video and returns to scanning the area.
			hideCancelBtn();
			widgetDestory();
			showAreaView();
			activeName=null;
			lastArName=null;
			moveDownAnimation();
		}
	}
	private void getLastArName(){
		// Same preference key that saveLastArName writes.
		lastArName=YaopaiApp.getInstance().sharedPreferencesUtil.getString("lastArName");
	}
	final void showAreaView() {
		areaLayout.setVisibility(View.VISIBLE);
		showToastView();
	}
	private void showToastView() {
		toastLayout.setVisibility(View.VISIBLE);
	}
	/**
	 * When logged in, it clears isNeedShowLoading so a later resume does not repeat the draw,
	 * shows the loader and requests the draw for activeName. Otherwise it asks the user to log in.
	 */
	final void dealLoaingNet(){
		if(YaopaiApp.getInstance().isLogin()){
			isNeedShowLoading = false;
			toScaleBigAnimation();
			getAwardForActivity(activeName);
		}else{
			arhandler.sendEmptyMessage(Login_Dialog);
		}
	}
	/**
	 * Clears isFirst so the next tab visit goes through the re-entry handling, hides the tool
	 * layout and passes -1 to the tab host.
	 */
	public void  finishTheActivity(){
		if(arhandler!=null){
			arhandler.removeMessages(TIME_OUT);
		}
		isFirst=false;
		toolLayout.setVisibility(View.GONE);
		MainTabActivity.getInstance().setSelectTab(-1);
	}
	//去抽奖
	final void getAwardForActivity(String  artId){
		// The win page names this activity, also when a stored one is continued.
		activeName=artId;
		// Request parameters are image (the activity id), sid, udid and, when a city is known,
		// location_name.
		ChainMap params=ChainMap.create("image", artId);
		params.put("sid",YaopaiApp.SID_VALUE);
		params.put("udid",YaopaiApp.deviceInfo);
		if(YaopaiApp.getInstance().getCurCity()!=null){
			params.put("location_name",YaopaiApp.getInstance().getCurCity().getName());
		}
		YaopaiApi.get(new AndQuery(getActivity()), "api/activity/take.post",params,new YaoPaiCallback() {
			// Captured when the callback is built, just before the request is sent.
			private long currentTimeMillis=System.currentTimeMillis();
			@Override
			protected void onSuccess(String url, JSONObject jo) {
				// The stored id is cleared only on success, so a failed draw can be offered again.
				saveLastArName(null);
			}

			@Override
			protected void onComplete(String url, JSONObject json, AjaxStatus status) {
				super.onComplete(url, json, status);
				jsonAward=json;
				// An empty object has no retCode, so dealJsonAward treats a missing response as a
				// network failure.
				if(jsonAward==null){
					jsonAward=new JSONObject();
				}
				// keep the loading animation visible for at least 2 seconds
				long usedTime=System.currentTimeMillis()-currentTimeMillis;
				// For example, a 500 ms response waits another 1500 ms, and a 3000 ms response
				// proceeds at once.
				if(usedTime<2000L){
					arhandler.sendEmptyMessageDelayed(LONG_LOADIN, 2000L-usedTime);
				}else{
					arhandler.sendEmptyMessage(LONG_LOADIN);
				}
			}

			@Override
			protected void onNetError(String url, AjaxStatus status) {
				
			}
			
		});
	}
	/**
	 * Passing null clears both the field and the stored preference.
	 */
	public void saveLastArName(String name){
		lastArName=name;
		YaopaiApp.getInstance().sharedPreferencesUtil.saveString("lastArName", lastArName);
	}
	/**
	 * Maps retCode to a message: 0 goes to the win page (bingo 1) or the fail page; 1002 to login;
	 * 1033 to phone verification; 1034 to location. A missing or non-integer retCode stays -1 and
	 * counts as a connection failure. Any other code shows the server's comment, or "领取失败" if the
	 * comment is absent. For example, {"retCode":0,"bingo":1} shows the win page.
	 */
	private void dealJsonAward() {
		if(jsonAward!=null){
			int retCode=-1;
			try {
				retCode=jsonAward.getInt("retCode");
			} catch (Exception e) {
			}
			if(retCode==0){//有结果
				if(jsonAward.optInt("bingo")==1){//中奖
					arhandler.sendEmptyMessage(Show_Win_Page);
				}else{//未中奖
					arhandler.sendEmptyMessage(Show_Fail_Page);
				}
			}else if(retCode==1002){//未登录
				arhandler.sendEmptyMessage(Login_Dialog);
			}else if(retCode==1033){//未绑定手机号
				arhandler.sendEmptyMessage(Verify_Phone);
			}else if(retCode==1034){//无法定位
				arhandler.sendEmptyMessage(No_Location);
			}else{//有错误
				Message msg=new Message();
				if(retCode==-1){//超时
					msg.what=Show_Fail_Connect;
					msg.obj="网络出现问题，请检查网络连接后重试";
				}else{
					msg.what=Show_Fail_Toast;
					msg.obj="领取失败";
					try {
						msg.obj=jsonAward.getString("comment");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The error dialog appears 200 ms later rather than immediately.
				arhandler.sendMessageDelayed(msg, 200);
			}
		}
	}
	/**
	 * Replaces any dialog already showing. Its default OK restarts scanning; callers override
	 * buttons after this returns, so it must run before their setters.
	 */
	final void showPropmtDialog(String msg) {
		if(myDialog!=null&&myDialog.isShowing()){
			myDialog.cancel();
		}
		myDialog=new MyDialog(getActivity(), false);
		myDialog.show();
		myDialog.setOkBtnOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(arhandler!=null){
					arhandler.removeMessages(Show_Fail_Toast);
				}
				myDialog.dismiss();
				startRecoAnim();
				resumeReco();
			}
		});
		myDialog.setMessage(msg);
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser){
			YaopaiApp.inArFragment=true;
		}else{
			YaopaiApp.inArFragment=false;
		}
	}
	
	/**
	 * Does nothing while the screen is hidden. Otherwise it pauses recognition and shows the next
	 * tip, alternating between the two.
	 */
	final void showPromtImgDialog() {
		if(!YaopaiApp.inArFragment){
			Log.v("", "");
		}else{
			if(arhandler!=null){
				arhandler.removeMessages(TIME_OUT);
			}
			dismissForClick=false;
			if(myImgDialog!=null&&myImgDialog.isShowing()){
				myImgDialog.cancel();
			}
			pauseReco();
			myImgDialog=new MyImageDialog(getActivity(), true);
			myImgDialog.show();
			myImgDialog.setnote(phoneNotes[imgDialogState]);
			myImgDialog.setPhone(phoneImgs[imgDialogState]);
			
			myImgDialog.setOkBtnOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					myImgDialog.dismiss();
					dismissForClick=true;
					updateRecognitionPacket();
				}
			});
			
			myImgDialog.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if(!dismissForClick){
						startRecoAnim();
						resumeReco();
					}
				}
			});
			if(imgDialogState==0){
				imgDialogState=1;
			}else if(imgDialogState==1){
				imgDialogState=0;
			}
		}
	}
	/**
	 * Refreshes recognition resources through the base class; used by the tips dialog and by tab
	 * selection.
	 */
	final void updateRecognitionPacket() {
		sysResByKeys();
	}
	@Override
	public void onResume() {
		super.onResume();
		resume();
		YaopaiApp.inArFragment=true;
	}
	/**
	 * Always posts Cemare_Init_OK, then takes one of three paths: reset when isNeedInit is set, a
	 * pending draw when isNeedShowLoading is set, or the continue check on a later visit.
	 */
	private void resume() {
		resumeReco();
		arhandler.sendEmptyMessage(Cemare_Init_OK);
		if(isNeedInit){
			saveLastArName(null);	
			activeName=null;
			openDoorAnimation();
			showAreaView();
			activeName=null;
			lastArName=null;
			moveDownAnimation();
		}else if(isNeedShowLoading){ //  返回时处理抽奖
			dealLoaingNet();
		}else if(!isFirst){
			initValue();
			// After the continue check, the next resume takes the reset path.
			isNeedInit=true;
			arhandler.removeMessages(TIME_OUT);
			arhandler.sendEmptyMessageDelayed(TIME_OUT, 15000L);
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		if(arhandler!=null){
			arhandler.removeMessages(TIME_OUT);
		}
		// Writes the current field back so a recognized but undrawn activity survives the pause.
		saveLastArName(lastArName);
		widgetDestory();
		pauseReco();
		 if(myDialog!=null&&myDialog.isShowing()){
			 myDialog.dismiss();
			 myDialog=null;
		 }
		 YaopaiApp.inArFragment=false;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();
	}
	@Override
	public void onTabSelect(int tabIndex, boolean isReselected) {
		if(arhandler!=null){
			arhandler.removeMessages(TIME_OUT);
		}
		if(tabIndex!=2){
			YaopaiApp.inArFragment=false;
			widgetDestory();
			pauseReco();
		}else{
			resumeReco();
			YaopaiApp.inArFragment=true;
			isNeedShowPreToast=false;
			updateRecognitionPacket();
			if(!isFirst){
				toolLayout.setVisibility(View.VISIBLE);
				getLastArName();
				if(lastArName==null||"".equals(lastArName)){
					resume();
				}else{
					showPropmtDialog("是否继续上一次的活动请求");
					myDialog.setOkBtnOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							myDialog.dismiss();
							toScaleBigAnimation();
							getAwardForActivity(lastArName);
						}
					});
					myDialog.setCancelBtnOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							myDialog.dismiss();
							saveLastArName(null);	
							initValue();
						}
					});
				}
			}
			isFirst=false;
		}
		
	}
	@Override
	public void onRecoFail(int errorCode) {
		
	}
	@Override
	public void onRecoSuccess(RecoData recoData) {
		
	}
	final void startRecoAnim() {
		// Clearing activeName lets the sweep bounce again; the timeout is re-armed only while the
		// screen is visible.
		activeName=null;
		moveDownAnimation();
		arhandler.removeMessages(TIME_OUT);
		if(YaopaiApp.inArFragment){
			arhandler.sendEmptyMessageDelayed(TIME_OUT, 15000L);
		}
	}
	boolean isNeedShowPreToast=true;
	@Override
	public void preFectchFaild() {
		arhandler.sendEmptyMessage(UpdateFailed);
	}
	@Override
	public void preFectchSuccess() {
		arhandler.sendEmptyMessage(UpdateScuess);
	}
	/**
	 * Parses the first resource's data as JSON and takes its "content" field, storing it in
	 * activeName and lastArName. For example, {"content":"12"} yields "12". If parsing fails, the
	 * previous activeName is returned.
	 */
	private String getActivityId(RecoData recoData) {
		List<Resource> resources = recoData.getResourceList();
		String res = resources.get(0).getResource_data();
		try {
			JSONObject obj=new JSONObject(res);
			activeName=obj.optString("content");
			lastArName=activeName;
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return activeName;
	}
	private void loadArlist() {
		ChainMap params=ChainMap.create("sid", YaopaiApp.SID_VALUE);
		YaopaiApi.get(new AndQuery(getActivity()), "api/activity/getAr.get",params, new YaoPaiCallback() {
			
			@Override
			protected void onSuccess(String url, JSONObject jo) {
				// Items are parsed only when count is positive; a null parse result leaves the
				// list unchanged.
				if(jo.optInt("count")>0){
					try {
						List<ArItem> items=JSON.parseArray(jo.getString("items"), ArItem.class);
						if(items!=null){
							arItems=items;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			protected void onComplete(String url, JSONObject json, AjaxStatus status) {
				super.onComplete(url, json, status);
			}
		});
	}

}
