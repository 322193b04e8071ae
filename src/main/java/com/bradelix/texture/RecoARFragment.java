/*
 * Drives the recognition screen around a static HSARToolkit configured in onCreate, with this
 * fragment installed as the widget creator and as the cloud and package-download listener. Tracker
 * hits arrive in onARTrackableResult, which reads the per-target JSON cached on disk, loads the
 * first resource and builds a widget. The AR_STATE field decides which hits are accepted; the
 * callbacks move it through SEARCHING, CLOUDRECOFINISH, DETECT, PLAYING, RESUME and PAUSE. Worker
 * threads report back through the static mHandler, which forwards prefetch ids to the package
 * downloader and results to OnDistinguish. Static helpers cover prefetching, location and the
 * on-disk cache.
 */
package com.bradelix.texture;

import HSAR.HSARToolkit;
import HSAR.ImageTrackerWrapper;
import HSAR.TrackableResult;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bradelix.arview.ARViewWidget;
import com.bradelix.arwidget.ARWidget;
import com.bradelix.arwidget.ARWidget.OnWidgetEventListener;
import com.bradelix.arwidget.creator.ListenerWidgetCreator;
import com.bradelix.arwidget.creator.TrackableResultListener;
import com.bradelix.data.CloudRecoResult;
import com.bradelix.data.RecoData;
import com.bradelix.data.Resource;
import com.bradelix.media.AudioEngine;
import com.bradelix.media.MediaEngine;
import com.bradelix.net.GetVedioUrl;
import com.bradelix.net.HiSceneOauth;
import com.bradelix.net.HisceneApi;
import com.bradelix.out.HSRecoStaticValue.downLoadPackageType;
import com.bradelix.out.OnDistinguish;
import com.bradelix.reco.CloudReco;
import com.bradelix.reco.CloudReco.OnRecoSuccessListener;
import com.bradelix.recopackage.RecoPackageManager;
import com.bradelix.recopackage.RecoPackageManager.OnRecoPackageDownloadListener;
import com.bradelix.utils.AppCommonUtil;
import com.bradelix.utils.AppPaths;
import com.bradelix.utils.FileUtils2;
import com.bradelix.utils.HostSettings;
import com.bradelix.utils.SystemOut;
import com.bradelix.utils.db.Score;
import com.bradelix.utils.db.ScoreTableServer;
import com.bradelix.utils.image.ImageHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

import org.json.JSONException;

public class RecoARFragment extends HSARFragment implements OnWidgetEventListener, TrackableResultListener, OnRecoSuccessListener, OnRecoPackageDownloadListener {

	/**
	 * Starts a prefetch that keeps existing local files. sysResByKeys is the variant that first
	 * deletes files not on the server list.
	 */
	public static void perFetches() {
		getPreFectchesList(false);
		HiSceneOauth.getInstance().incrementStatistic("perFetches");
	}

	/**
	 * Builds the signed prefetch URL from the licensed API set and starts a PreFetchThread.
	 * Without an oauth model the failure callback fires at once and no thread starts.
	 */
	private static void getPreFectchesList(boolean isSys) {
		if (HiSceneOauth.getOauthModel() == null) {
			// not licensed: no prefetch address
			OnDistinguish.getInstance().preFectchFaild();
			return;
		}
		String url = HiSceneOauth.getOauthModel().getApis().getGet_prefetches() + "?";

		if (url == null || "".equals(url)) {
			return;
		}
		url = HisceneApi.signBuilder(new StringBuilder(url)).toString();

		PreFetchThread prefetchThread = new PreFetchThread(url, isSys);
		prefetchThread.start();
	}

	/**
	 * Type 5 coordinates are stored as given. Any other type is converted by an asynchronous
	 * request on a LocationThread. In both paths x is stored as longitude and y as latitude.
	 */
	public static void setLocation(double x, double y, int type) {
		// x and y go into coords as "x,y" and type becomes the from parameter. For example (116.4,
		// 39.9, 1) gives coords=116.4,39.9 and from=1.
		String getlocationurl = HostSettings.url("http://api.map.baidu.com/geoconv/v1/?coords=" + x + "," + y + "&ak=YOUR_BAIDU_AK&from=" + type + "&output=json");
		if (type == 5) {
			HisceneApi.setLongitude(x);
			HisceneApi.setLatitude(y);
			SystemOut.println("hiscenelocation" + x + y);
		} else {
			LocationThread location = new LocationThread(getlocationurl);
			location.start();
		}

	}

	/**
	 * Same prefetch as perFetches, except PreFetchThread first removes local images and JSON files
	 * whose ids are not in the server list.
	 */
	public static void sysResByKeys() {
		getPreFectchesList(true);
		HiSceneOauth.getInstance().incrementStatistic("sysResByKeys");
	}

	/**
	 * Joins, in input order, each id whose <id>.jpg is missing from the index image directory. For
	 * example {a,b,c} with only b.jpg present gives "a,c"; if every image exists the result is
	 * null rather than an empty string.
	 */
	static String getLocalNoExistIds(String[] allIds) {
		String needIds = "";
		for (String s : allIds) {
			File f = new File(AppPaths.getIndexImagesDir() + File.separator + s + ".jpg");
			if (!f.exists()) {
				needIds = needIds + s + ",";
			}
		}
		return "".equals(needIds) ? null : needIds.substring(0, needIds.length() - 1);
	}

	/**
	 * Reached through mHandler with the list from getLocalNoExistIds. The counter is bumped even
	 * when the download call throws.
	 */
	public static void perFectches(String ids) {
		try {
			RecoPackageManager.getInstance().downloadRecoPackage(ids, downLoadPackageType.preFectchDownLoad);
		} catch (Exception e) {
			SystemOut.println("perFectches" + e.toString());
			e.printStackTrace();
		}
		HiSceneOauth.getInstance().incrementStatistic("perFectchesIds");
	}

	/**
	 * Deletes every entry of the index image directory whose id is not in allIds, together with
	 * that id's JSON file. With allIds {a} and files a.jpg and b.jpg, only a.jpg stays and b's
	 * JSON is removed. Any exception is printed and ends the loop early.
	 */
	static void sysLocalRes(String[] allIds) {
		try {
			// contains compares with equals, so ids must match file names exactly, including case
			// and any spaces left from splitting.
			List<String> needIds = Arrays.asList(allIds);
			File indexDir = new File(AppPaths.getIndexImagesDir());
			if (indexDir.exists()) {
				File[] files = indexDir.listFiles();
				for (File file : files) {
					// Takes the text before the first dot, so "x.y.jpg" is matched as "x".
					String fileName = file.getName().split("\\.")[0];
					if (!needIds.contains(fileName)) {
						file.delete();
						File jsonFile = new File(AppPaths.getJsonPath(fileName));
						if (jsonFile.exists()) {
							jsonFile.delete();
						}

					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Deletes the recognition directory, unloads the temp, private and public tracker groups, then
	 * empties the score table. The first exception, including a null hsarToolkit before any
	 * fragment was created, skips the remaining steps and returns false.
	 */
	public static boolean clearCache() {
		try {

			FileUtils2.deletePath(AppPaths.recoDirPath);
			hsarToolkit.mImageTracker.unloadTargetsFromDir("", ImageTrackerWrapper.GROUP_TYPE_TEMP);
			hsarToolkit.mImageTracker.unloadTargetsFromDir("", ImageTrackerWrapper.GROUP_TYPE_PRIVATE);
			hsarToolkit.mImageTracker.unloadTargetsFromDir("", ImageTrackerWrapper.GROUP_TYPE_PUBLIC);
			HiSceneOauth.getInstance().getScoreTable().deleteAll();
		} catch (Exception e) {
			e.printStackTrace();
			HiSceneOauth.getInstance().incrementStatistic("clearCache");
			return false;
		}
		return true;
	}

	/**
	 * Rows selected with CLEAR_SCORE have their files deleted before the rows themselves. A
	 * failure while deleting files therefore leaves the rows in place and returns false.
	 */
	public static boolean clearFile() {
		try {
			ScoreTableServer scoreTable = HiSceneOauth.getInstance().getScoreTable();
			List<Score> errorList = scoreTable.select(CLEAR_SCORE);
			FileUtils2.deleteScoreFiles(errorList);
			scoreTable.delete(CLEAR_SCORE);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Integer division by 1024 truncates: a size of 5000 gives 4. Any exception reports 0.
	 */
	public static int getCacheSize() {
		try {
			return FileUtils2.getSize(AppPaths.recoDirPath) / 1024;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;

		}
	}

	/**
	 * Same value for select and delete in clearFile, so the rows read are the rows removed.
	 */
	private final static int CLEAR_SCORE = 30;
	/**
	 * Threshold compared with the tracker's feature count on each touch-down.
	 */
	private final int minFeaturePoint = 150;
	/**
	 * When true, initHsar starts the tracker and cloudReco may run; startReco and stopReco keep it
	 * in step with the tracker.
	 */
	private boolean isReco = true;
	/**
	 * Scan gradient colours applied in initHsar. Changing them later through the setter takes
	 * effect only at the next initHsar.
	 */
	private float[] mStartColor = new float[] { 0.64f, 0.9f, 1 };
	private float[] mEndColor = new float[] { 0.1f, 0.4f, 0.7f };
	/**
	 * Codes handled by mHandler. PreFetchThread sends PreFetchs.
	 */
	private final static int RecoSuccess = 4;
	final static int PreFetchs = 5;
	private final static int CloudError = 1;
	private AlphaAnimation mHideAnimation = null;
	/**
	 * Material id of the first instance of the last cloud result; the tracker is narrowed to it
	 * once its package is downloaded.
	 */
	private String specifyImageID = null;
	/**
	 * Static so the static helpers and mHandler can reach it. It is null until a fragment's
	 * initHsar has run.
	 */
	static HSARToolkit hsarToolkit;
	/**
	 * Data of the current target, passed to OnDistinguish when the target is found or lost.
	 */
	private RecoData mRecoData;
	public static boolean showVideoBackground = false;
	/**
	 * isAuto and isCodeReco are copied into the toolkit only in initHsar, so their setters take
	 * effect at the next onCreate.
	 */
	public static boolean isAuto = true;
	/**
	 * Set by onRecoSuccess and cleared once resources are handled. While set, success is not
	 * reported from dealResources and failures go to onCloudRecoFail instead of onRecoFail.
	 */
	boolean isAfterCloudReco = false;
	private static boolean isCodeReco = false;
	private static boolean mShowScan = true;
	/**
	 * Held from onRecoSuccess until the package download succeeds, then cleared.
	 */
	private CloudRecoResult mCloudRecoResult = null;
	public static long cloudRecoNtime = 0;
	/**
	 * Widget currently shown; moving to RESUME detaches and drops it.
	 */
	private ARWidget defaultARWidget = null;
	/**
	 * One-shot timer; each RESUME cancels the previous one before scheduling a new task.
	 */
	private Timer widgetDisappearTimer = null;
	/**
	 * Last tracked target id; a different id unloads the video player before the new resources
	 * load.
	 */
	private String preTargetID = null;
	public AR_STATE state;

	@Override
	public void onCreate(Bundle savedinstance) {
		super.onCreate(savedinstance);
		initHsar();
		MediaEngine.instance().initVideoPlayer();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (hsarToolkit.mState.mFeatures.featureCount < minFeaturePoint) {
			}
		}
		return true;
	}

	/**
	 * Copies the static settings into the toolkit and installs this fragment as widget creator, so
	 * tracker hits reach onARTrackableResult. An exception skips the remaining toolkit setup, but
	 * the cloud listeners are still registered.
	 */
	private void initHsar() {
		try {
			hsarToolkit = super.getHSARToolkit();
			hsarToolkit.isAuto = isAuto;
			hsarToolkit.isCodeReco = isCodeReco;
			hsarToolkit.userID = HiSceneOauth.getAuthToken();
			hsarToolkit.mState.mWidgetCreator = new ListenerWidgetCreator(this);
			hsarToolkit.isEditor = false;
			hsarToolkit.isUpdateFrame = true;
			// Calling setReco(false) before onCreate keeps the tracker stopped.
			if (isReco) {
				startReco();
			}
			hsarToolkit.hsarRenderer.showOpenGLScan(mShowScan);
			hsarToolkit.hsarRenderer.setOpenGLScanColor(mStartColor, mEndColor);
		} catch (Exception e) {
			e.printStackTrace();
		}
		initCloudReco();
	}

	private void initCloudReco() {
		RecoPackageManager.getInstance().setDownloadListener(this);
		CloudReco.getInstance(hsarToolkit).setRecoListener(this);
	}

	/**
	 * Sets the flag on HSARToolkit.instance() rather than on the field assigned in initHsar.
	 */
	public static void useCloudReco(boolean useCloudReco) {
		HSARToolkit.instance().useCloudReco = useCloudReco;
	}

	public void triggerReco() {
		hsarToolkit.cameraPreviewHandler.stableTestState.triggerStableEvent();
		HiSceneOauth.getInstance().incrementStatistic("triggerReco");

	}

	public void focusAtPoint() {
		try {
			hsarToolkit.cameraPreviewHandler.performAutoFocus();
		} catch (Exception e) {
			e.printStackTrace();
		}
		HiSceneOauth.getInstance().incrementStatistic("focusAtPoint");
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that initialises this class, so
	 * worker threads post here to run code on that thread.
	 */
	static Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// obj is the comma-separated id list from PreFetchThread and may be null.
			case PreFetchs:
				perFectches((String) msg.obj);
				break;
			case CloudError:
				CloudReco.getInstance(hsarToolkit).setStatus(2);
				OnDistinguish.getInstance().onCloudRecoFail(-1);

				break;
			// obj is the RecoData built in preLoadResources.
			case RecoSuccess:
				RecoData data = (RecoData) msg.obj;
				OnDistinguish.getInstance().onRecoSuccess(data);
				break;
			}

		};

	};

	@Override
	public void onPause() {
		setState(AR_STATE.PAUSE);
		try {
			hsarToolkit.mState.removeAllWidgets();
		} catch (Exception e) {
			e.printStackTrace();

		}
		super.onPause();
	}

	public void onBackPressed() {
		getActivity().onBackPressed();
	}

	public void onResume() {
		super.onResume();
		setState(AR_STATE.RESUME);
	}
	/**
	 * RESUME detaches the current widget and schedules WidgetDisappearTask after 1000 ms; PAUSE
	 * acts only when a widget is playing; other states are just stored.
	 */
	public void setState(AR_STATE mstate) {
		switch (mstate) {
		case RESUME:
			if (defaultARWidget != null) {
				defaultARWidget.onWidgetDisappear();
				defaultARWidget.setWidgetEventListener(null);
				defaultARWidget = null;
			}
			WidgetDisappearTask widgetDisappearTask = new WidgetDisappearTask(RecoARFragment.this);
			if (widgetDisappearTimer != null)
				widgetDisappearTimer.cancel();
			widgetDisappearTimer = new Timer();
			widgetDisappearTimer.schedule(widgetDisappearTask, 1000);
			break;
		case PAUSE:
			if (state == AR_STATE.PLAYING) {
				if (defaultARWidget != null) {
					MediaEngine.instance().getVideoPlayer().stop();
					setState(AR_STATE.RESUME);
				}
			}
			break;
		}
		// Assigned last, so the nested setState(RESUME) inside PAUSE is overwritten and the stored
		// state is the one requested.
		state = mstate;
	}
	
	/**
	 * Results with effect_owner 0 need an override that returns a widget. This one returns null,
	 * which onARTrackableResult reports as failure -7 and resets to RESUME.
	 */
	public ARWidget createARWidget(RecoData data) {
		HiSceneOauth.getInstance().incrementStatistic("createARWidget");
		return null;
	}
	 
	/**
	 * Unless the state is CHANGE, lifts the single-target restriction set in onARTrackableResult
	 * and returns to RESUME.
	 */
	private void destoryWidget() {
		if (state != AR_STATE.CHANGE) {
			hsarToolkit.mImageTracker.specifyTargetIDs(null);
			setState(AR_STATE.RESUME);
		}
	}
	/**
	 * Counterpart of createARWidget for effect_owner 1; returning null here also ends in failure
	 * -7.
	 */
	public ARWidget createCustomerARWidget(RecoData data) {
		HiSceneOauth.getInstance().incrementStatistic("createCustomerARWidget");
		return null;
	
	}

	@Override
	public void onWidgetClick(ARViewWidget arView) {

	}

	@Override
	public void onWidgetDisappear(ARWidget widget) {
		if (state != AR_STATE.CHANGE) {
			OnDistinguish.getInstance().lostTarget(mRecoData);
		}
	}

	@Override
	public void onWidgetDetected(ARWidget widget) {
		if (state != AR_STATE.CHANGE) {
			OnDistinguish.getInstance().findTarget(mRecoData);
		}
	}

	@Override
	public void onWidgetCreate(ARWidget widget) {
		setState(AR_STATE.PLAYING);
	}

	@Override
	public void onWidgetDestroy(ARWidget widget) {
		destoryWidget();
	}

	@Override
	public void onWidgetLoaded(ARWidget widget) {

	}

	/**
	 * Accepts hits only in EXPLORE or CLOUDRECOFINISH and reads the JSON cached under the target
	 * id without ".jpg". A missing file returns null, while the tracker stays narrowed to this
	 * target. Instance 0 supplies the RecoData and chooses the widget creator; a non-null list is
	 * returned only when a widget was built.
	 */
	public List<ARWidget> onARTrackableResult(TrackableResult result) {
		if (state != AR_STATE.EXPLORE && state != AR_STATE.CLOUDRECOFINISH) {
			return null;
		}
		HSARToolkit.instance().mImageTracker.specifyTargetIDsWrapper(new String[] { "@hiscene_" + result.targetID });
		List<ARWidget> widgets = null;
		SystemOut.println("tracking RecoARFragment  " + "解析本地结果" + 1);
		// replace removes every ".jpg", so "abc.jpg" reads the file for "abc".
		File jsonFile = new File(AppPaths.getJsonPath(result.targetID.replace(".jpg", "")));
		if (!jsonFile.exists()) {
			return null;
		}
		SystemOut.println("tracking RecoARFragment  " + "解析本地结果" + 2);
		CloudRecoResult resultInfo = JSON.parseObject(FileUtils2.readFile(AppPaths.getJsonPath(result.targetID.replace(".jpg", ""))),CloudRecoResult.class);
		RecoData data = new RecoData();
		data.setTarget_id(resultInfo.getInstances().get(0).getMaterial().getTarget_id());
		data.setImageName(resultInfo.getInstances().get(0).getName());
		data.setImageUrl(resultInfo.getInstances().get(0).getMaterial().getUrl());
		data.setResourceList(resultInfo.getInstances().get(0).getResources());
		data.setUserEffectType(resultInfo.getInstances().get(0).getEffect_type());
		data.setType(resultInfo.getInstances().get(0).getEffect_type());
		data.setExtinfo(resultInfo.getExtinfo());
		widgets = new ArrayList<ARWidget>();

		// Only one of the two branches runs, because setState(DETECT) changes state before the
		// second check. From CLOUDRECOFINISH dealResources is not called again, since
		// onRecoPackageDownloadSuccess already ran it.
		if (state == AR_STATE.EXPLORE) {
			setState(AR_STATE.DETECT);
			if (preTargetID != null && !result.targetID.equals(preTargetID)) {
				MediaEngine.instance().getVideoPlayer().unload();
			}
			preTargetID = result.targetID;
			dealResources(resultInfo);
		}
		if (state == AR_STATE.CLOUDRECOFINISH) {
			setState(AR_STATE.DETECT);
		}
 
		// effect_owner 0 uses createARWidget, 1 uses createCustomerARWidget; any other value
		// returns to RESUME without a failure callback.
		if (resultInfo.getInstances().get(0).getEffect_owner() == 0) {
			defaultARWidget = createARWidget(data);
			if (defaultARWidget == null) {
				setState(AR_STATE.RESUME);
				OnDistinguish.getInstance().onRecoFail(-7);
				return null;
			}
			defaultARWidget.setCloudRecoResult(resultInfo);
			defaultARWidget.init(getActivity());
			defaultARWidget.updateTrackableResult(result);
			defaultARWidget.setWidgetEventListener(this);
			widgets.add(defaultARWidget);

		} else if (resultInfo.getInstances().get(0).getEffect_owner() == 1) {
			defaultARWidget = createCustomerARWidget( data);
			if (defaultARWidget == null) {
				setState(AR_STATE.RESUME);
				OnDistinguish.getInstance().onRecoFail(-7);
				return null;
			}
			defaultARWidget.setCloudRecoResult(resultInfo);
			defaultARWidget.init(getActivity());
			defaultARWidget.updateTrackableResult(result);
			defaultARWidget.setWidgetEventListener(this);
			widgets.add(defaultARWidget);
		} else {
			setState(AR_STATE.RESUME);
			return null;
		}

		// Reached only after a widget was added; the target's score is reset to 0.
		FileUtils2.updateScore(result.targetID.replace(".jpg", ""), 0);
		return widgets;

	}
 

	public void addViewToARWidget(ARWidget widget) {
		 
	}

	public void onPreviewInitial() {
		 
	}



	/**
	 * Uses only the first resource of instance 0. Type 2 is loaded on a ResourceLoadThread. Types
	 * 10 and 1 are prepared here, and every non-2 type reports success now unless this follows a
	 * cloud result. An empty resource list or unparseable resource_data lands in the catch and
	 * reports -1 on the matching path.
	 */
	private void dealResources(CloudRecoResult resultInfo) {
		List<Resource> resourcesList = resultInfo.getInstances().get(0).getResources();
		try {
			Resource resource = resourcesList.get(0);
			JSONObject content = JSON.parseObject(resource.getResource_data());
			String source = content.getString("source");
			String url = content.getString("content");
			int resourceType = resource.getResource_type();
			if (resourceType == 2) {
				MediaEngine.instance().getVideoPlayer().unload();
				ResourceLoadThread resourceLoadThread = new ResourceLoadThread(this, source, url, resourceType, resultInfo);
				resourceLoadThread.start();
			} else {
				if (resourceType == 10) {
					AudioEngine.prepareAsync(url);
				} else if (resourceType == 1) {
					ImageHelper.getInstance(getActivity()).loadImage(url);
				}
				RecoData recoData = new RecoData();
				recoData.setTarget_id(resultInfo.getInstances().get(0).getMaterial().getTarget_id());
				recoData.setImageName(resultInfo.getInstances().get(0).getName());
				recoData.setImageUrl(resultInfo.getInstances().get(0).getMaterial().getUrl());
				recoData.setResourceList(resultInfo.getInstances().get(0).getResources());
				recoData.setUserEffectType(resultInfo.getInstances().get(0).getEffect_type());
				recoData.setType(resultInfo.getInstances().get(0).getEffect_type());
				recoData.setExtinfo(resultInfo.getExtinfo());
				mRecoData = recoData;
				// After a cloud result the success call is skipped; clearing the flag lets the
				// next local hit report normally.
				if (!isAfterCloudReco) {
					OnDistinguish.getInstance().onRecoSuccess(recoData);
				}
				isAfterCloudReco = false;
			}
		} catch (Exception e) {
			if (isAfterCloudReco == true) {
				CloudReco.getInstance(hsarToolkit).setStatus(2);

				OnDistinguish.getInstance().onCloudRecoFail(-1);
			} else {
				OnDistinguish.getInstance().onRecoFail(-1);
			}

			e.printStackTrace();
		}

	}

	/**
	 * Resolves the video address. A cached file named temp/<source>_<url>.mp4 wins (source "x" and
	 * url "123" give videoDirPath + "temp/x_123.mp4"). Source "hiscene" keeps url as is; any other
	 * source is resolved through GetVedioUrl. Results go through mHandler so OnDistinguish is
	 * called on the handler's thread.
	 */
	final void preLoadResources(String source, String url, int resourceType, CloudRecoResult resultInfo) throws UnsupportedEncodingException, JSONException {
		String uri = url;
		File videofile = new File(AppPaths.videoDirPath + "temp/" + source + "_" + uri + ".mp4");
		if (videofile.exists()) {
			uri = AppPaths.videoDirPath + "temp/" + source + "_" + uri + ".mp4";
		} else if (source.equals("hiscene")) {
		} else {
			uri = GetVedioUrl.getVedioUrl(source, url);
		}

		RecoData data = new RecoData();
		data.setTarget_id(resultInfo.getInstances().get(0).getMaterial().getTarget_id());
		data.setImageName(resultInfo.getInstances().get(0).getName());
		data.setImageUrl(resultInfo.getInstances().get(0).getMaterial().getUrl());
		data.setResourceList(resultInfo.getInstances().get(0).getResources());
		data.setUserEffectType(resultInfo.getInstances().get(0).getEffect_type());
		data.setType(resultInfo.getInstances().get(0).getEffect_type());
		data.setExtinfo(resultInfo.getExtinfo());

		mRecoData = data;
		// After a cloud result with an address nothing is posted, and without one CloudError is
		// posted. Otherwise RecoSuccess is posted only when an address exists.
		if(isAfterCloudReco==true&&uri!=null){
			
		}else{
			if (isAfterCloudReco == true) {
				mHandler.sendEmptyMessage(CloudError);

			} else if (uri != null) {
				android.os.Message msg = new android.os.Message();
				msg.obj = data;
				msg.what = RecoSuccess;
				mHandler.sendMessage(msg);// 拿到Video Url后才返回
			}
		}
		isAfterCloudReco = false;
		// Runs even when uri is null.
		MediaEngine.instance().load(uri);
	}

	public boolean isReco() {
		return isReco;
	}

	/**
	 * Only stores the flag; the tracker itself is started by startReco or initHsar.
	 */
	public void setReco(boolean isReco) {
		this.isReco = isReco;
		HiSceneOauth.getInstance().incrementStatistic("setReco");
	}

	public void setOpenGLScanReplaceWhiteAndBlackColor(float[] startColor, float[] endColor) {
		mStartColor = startColor;
		mEndColor = endColor;
		HiSceneOauth.getInstance().incrementStatistic("setOpenGLScanReplaceWhiteAndBlackColor");
	}

	public static void setShowVideoBackground(boolean showBackground) {
		showVideoBackground = showBackground;
	}

	/**
	 * Applied to the toolkit only at the next initHsar.
	 */
	public static void setRecoAutoMode(boolean auto) {
		HiSceneOauth.getInstance().incrementStatistic("setRecoAutoMode");
		isAuto = auto;
	}

	public static void setRecoCodeMode(boolean codeReco) {
		HiSceneOauth.getInstance().incrementStatistic("setRecoCodeMode");
		isCodeReco = codeReco;
	}

	/**
	 * Stored for later initHsar calls and applied at once when a toolkit exists.
	 */
	public static void showOpenGLScan(boolean showScan) {
		try {
			mShowScan = showScan;
			if (hsarToolkit != null) {
				hsarToolkit.hsarRenderer.showOpenGLScan(mShowScan);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		HiSceneOauth.getInstance().incrementStatistic("showOpenGLScan");
	}

	/**
	 * If removing widgets throws, the destoryWidget flag is not set.
	 */
	public void widgetDestory() {
		try {
			hsarToolkit.mState.removeAllWidgets();
			hsarToolkit.destoryWidget = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		HiSceneOauth.getInstance().incrementStatistic("widgetDestory");
	}

	@Override
	public void openFlash() {
		super.openFlash();
		HiSceneOauth.getInstance().incrementStatistic("openFlash");
	}

	@Override
	public void closeFlash() {
		super.closeFlash();
		HiSceneOauth.getInstance().incrementStatistic("closeFlash");
	}

	@Override
	public void zoom(float scaleFactor) {
		super.zoom(scaleFactor);
		HiSceneOauth.getInstance().incrementStatistic("zoom");
	}

	/**
	 * Unlike cloudReco, this neither checks isReco or the network nor changes state.
	 */
	public void selectPicToCloud(Bitmap bitmap) {
		BitmapRecoThread bitmapRecoThread = new BitmapRecoThread(this, bitmap);
		bitmapRecoThread.start();
		HiSceneOauth.getInstance().incrementStatistic("selectPicToCloud");
	}

	/**
	 * Needs isReco and a network connection; otherwise nothing starts and false is returned.
	 */
	public boolean cloudReco() {
		if (isReco && AppCommonUtil.isNetworkAvailable(getActivity())) {
			CloudRecoThread recoThread = new CloudRecoThread(this);
			recoThread.start();
			setState(AR_STATE.SEARCHING);
			HiSceneOauth.getInstance().incrementStatistic("cloudReco");
			return true;
		}
		return false;
	}

	/**
	 * With no toolkit neither the tracker nor isReco changes, but the counter still increments.
	 */
	public void stopReco() {
		if (hsarToolkit != null) {
			hsarToolkit.mImageTracker.stopTracker();
			isReco = false;
			hsarToolkit.cameraPreviewHandler.fsm.stopFSM();
		}
		HiSceneOauth.getInstance().incrementStatistic("stopReco");
	}

	public void startReco() {
		if (hsarToolkit != null) {
			hsarToolkit.mImageTracker.startTracker();
			isReco = true;
			hsarToolkit.cameraPreviewHandler.fsm.startFSM();
		}
		HiSceneOauth.getInstance().incrementStatistic("startReco");
	}

	/**
	 * Calls stopReco first, so both the stopReco and pauseReco counters increment.
	 */
	public void pauseReco() {
		if (hsarToolkit != null) {
			stopReco();
			hsarToolkit.cameraPreviewHandler.fsm.pauseFSM();
		}
		HiSceneOauth.getInstance().incrementStatistic("pauseReco");
	}

	/**
	 * Calls startReco first, so both the startReco and resumeReco counters increment.
	 */
	public void resumeReco() {
		if (hsarToolkit != null) {
			startReco();
			hsarToolkit.cameraPreviewHandler.fsm.resumeFSM();
		}
		HiSceneOauth.getInstance().incrementStatistic("resumeReco");
	}

	@Override
	public void onRecoSuccess(CloudRecoResult result) {
		if (result != null) {
			mCloudRecoResult = result;
			isAfterCloudReco = true;
			if (result.getInstances() != null) {
				int size = result.getInstances().size();
				for (int i = 0; i < size; i++) {
					String materialId = result.getInstances().get(i).getMaterial().getId();
					if (!isSingleFileName(materialId)) {
						continue;
					}
					// The full result with all instances is written, so a later read of instance 0
					// gets the first instance whichever material was tracked.
					FileUtils2.writeFile(AppPaths.getJsonPath(materialId), JSON.toJSONString(result));
				}
				String imageIds = "";
				// Joins every material id, valid or not: ids m1 and m2 give "m1,m2", and m1
				// becomes specifyImageID.
				for (int i = 0; i < size; i++) {
					String imageId = result.getInstances().get(i).getMaterial().getId();
					if (i == 0) {
						imageIds = imageIds + imageId;
						specifyImageID = imageId;
					} else {
						imageIds = imageIds + "," + imageId;
					}

				}

				try {
					// Empty when there are no instances; this path returns before the state moves
					// to CLOUDRECOFINISH.
					if (imageIds == null || "".equals(imageIds)) {
						CloudReco.getInstance(hsarToolkit).setStatus(2);
						OnDistinguish.getInstance().onCloudRecoFail(-1);
						return;
					}
					RecoPackageManager.getInstance().downloadRecoPackage(imageIds, downLoadPackageType.recoDownLoad);

				} catch (Exception e) {
					CloudReco.getInstance(hsarToolkit).setStatus(2);
					OnDistinguish.getInstance().onCloudRecoFail(-1);
					e.printStackTrace();
				}

				setState(AR_STATE.CLOUDRECOFINISH);
			}

		} else {
			CloudReco.getInstance(hsarToolkit).setStatus(2);
			OnDistinguish.getInstance().onCloudRecoFail(-1);
			setState(AR_STATE.CLOUDRECOFINISH);
		}

	}

	@Override
	public void onRecoPackageDownloadSuccess() {
		hsarToolkit.mImageTracker.specifyTargetIDs(new String[] { "@hiscene_" + specifyImageID + ".jpg" });
		if (mCloudRecoResult != null) {
			dealResources(mCloudRecoResult);
		}
		mCloudRecoResult = null;
	}

	@Override
	public void onRecoPackageDownloadFaild() {
		CloudReco.getInstance(hsarToolkit).setStatus(2);
		OnDistinguish.getInstance().onCloudRecoFail(-1);
	}

	/**
	 * A prefetch is done (or had nothing to fetch).
	 */
	@Override
	public void onPrefetchPackagesDone() {
		OnDistinguish.getInstance().preFectchSuccess();
	}

	/**
	 * A prefetch download failed.
	 */
	@Override
	public void onPrefetchPackagesFailed() {
		OnDistinguish.getInstance().preFectchFaild();
	}

	/**
	 * Fades the view from opaque to transparent and keeps the final frame. The previous fade is
	 * cancelled, a zero duration is accepted, and a null view or negative duration does nothing.
	 */
	public void setHideAnimation(View view, int durationMillis) {
		if (view == null || durationMillis < 0) {
			return;
		}
		if (mHideAnimation != null) {
			mHideAnimation.cancel();
		}
		mHideAnimation = new AlphaAnimation(1.0f, 0.0f);
		mHideAnimation.setDuration(durationMillis);
		mHideAnimation.setFillAfter(true);
		view.startAnimation(mHideAnimation);
	}


	public void hideUI() {

	}

	/**
	 * Same check as in PreFetchThread, used before writing each material's JSON file.
	 */
	private static boolean isSingleFileName(String name) {
		return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
				&& name.indexOf('\\') < 0 && name.equals(new File(name).getName());
	}


	/**
	 * Needs a fragment to have set hsarToolkit; the flag is read by the toolkit.
	 */
	public void codeRecognize() {
		hsarToolkit.recoCode = true;
		HiSceneOauth.getInstance().incrementStatistic("codeRecognize");
	}

}
