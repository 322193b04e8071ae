/*
 * Turns the current camera frame, or any JPEG bytes, into a cloud recognition request and passes
 * the outcome to listeners. recognizeCurrentFrame shrinks the frame to a 240-pixel-high JPEG and
 * hands it to recognize. recognize uploads it on the calling thread, classifies the reply and
 * posts a numeric code to handler. The handler runs on the looper of the thread that built the
 * object, and updates status, the image name and OnDistinguish; on a match it also calls
 * recoListener. recognize writes the result field and the handler reads it when the message is
 * handled.
 */
package com.bradelix.reco;

import HSAR.HSARToolkit;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bradelix.data.CloudRecoResult;
import com.bradelix.data.OauthModel;
import com.bradelix.data.RecoData;
import com.bradelix.net.HiSceneOauth;
import com.bradelix.out.OnDistinguish;
import com.bradelix.utils.ImageUtil;
import com.bradelix.utils.NetworkRequests;
import com.bradelix.utils.SystemOut;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * 云识别
 */

public class CloudReco {

	/**
	 * Receives the parsed reply after a match; it is called from the handler, not from the thread
	 * that ran recognize.
	 */
	public interface OnRecoSuccessListener {
		void onRecoSuccess(CloudRecoResult result);
	}

	/**
	 * 设置监听回调
	 */
	OnRecoSuccessListener recoListener = null;

	// 云识别结果
	CloudRecoResult result;

	// 访问API所需参数构件
	HSARToolkit toolkit;

	/**
	 * Guards the lazy creation of instance in getInstance.
	 */
	private static final Object lock = new Object();

	private static CloudReco instance = null;

	public CloudReco(HSARToolkit toolkit) {

		this.toolkit = toolkit;
	}

	/**
	 * Only the first call's toolkit is kept; later calls return the same object whatever toolkit
	 * they pass. The constructor is public, so callers can still build separate instances.
	 */
	public static CloudReco getInstance(HSARToolkit toolkit) {

		synchronized (lock) {
			if (instance == null) {
				instance = new CloudReco(toolkit);
			}
			return instance;
		}

	}

	public void recognizeCurrentFrame() {

		//这两个值与设置的surface尺寸一致
		int PREVIEW_WIDTH = toolkit.frameWidth;
		int PREVIEW_HEIGHT = toolkit.frameHeight;
		ByteBuffer frameBuffer = toolkit.getVideoFrameBufferCopy();
		byte[] data ;
		// array() returns the whole backing array, so the copied buffer must be array-backed and
		// hold the full NV21 frame for the YuvImage below.
		data = frameBuffer.array();
		
        YuvImage yuvimage = new YuvImage(data, ImageFormat.NV21, PREVIEW_WIDTH, PREVIEW_HEIGHT, null);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();                          //baos为字节数组输出流
       // This quality-100 JPEG only serves to get a decodable Bitmap; the compression that sets
       // the upload size happens after scaling.
       yuvimage.compressToJpeg(
               new Rect(0, 0, PREVIEW_WIDTH,PREVIEW_HEIGHT),
               100, baos
       );
       Bitmap rawbmp = ImageUtil.getBestBitmap(baos.toByteArray());  //此时rawbmp就是原始捕获下来的视频帧图像
   	   // Scales to a fixed height of 240 and keeps the aspect ratio with integer division, e.g. a
   	   // 1280x720 frame gives w = 1280*240/720 = 426, with 426.67 truncated.
   	   int w = (PREVIEW_WIDTH * 240) / PREVIEW_HEIGHT;
	   int h = 240;
	   Bitmap newbmp = Bitmap.createScaledBitmap(rawbmp, w, h, false);

	   ByteArrayOutputStream jpegOut = new ByteArrayOutputStream();
	   newbmp.compress(CompressFormat.JPEG, 80, jpegOut);
	   
	   byte[] jpeg = jpegOut.toByteArray();
	   // recognize uses the upload helper's return value directly, so the calling thread waits for
	   // the whole network round trip.
	   recognize(jpeg);
        
}
	/**
	 * 获取显示结果状态
	 * 成功:1
	 * 失败:2    
	 * 正在获取:0
	 */
	private int	      status = 0;
	
	public void setStatus(int status) {
		this.status = status;
	}
	/**
	 * 设置监听器
	 */
	public void setRecoListener(OnRecoSuccessListener recoListener) {

		this.recoListener = recoListener;
	}

	/**
     * 识别成功时的图片名称
     */

	private String	imageFileName = null;
	public void setImageName(String imageName) {
		// Stores the name with .jpg appended, e.g. id abc becomes abc.jpg; recognize resets it to
		// null before each request.
		this.imageFileName = imageName+".jpg";
	}

	/**
	 * 
	 * 方法开始云识别
	 * 
	 */

	/**
	 * @param file
	 *            :传入的图片Byte[]
	 */
	public void recognize(byte[] file) {
		
		// Marks a request as in progress and clears the previous match's image name before any
		// step can fail.
		setStatus(0);
		imageFileName = null;
		
		try {
			String requestUrl = null;

			OauthModel oauth = HiSceneOauth.getOauthModel();
			// Missing credentials or a missing recognize URL are reported as code 3, and the
			// handler then also resubmits authorization; with no listener set, nothing is
			// reported.
			if(oauth == null) {
				if (getRecoListener() != null) {		
					handler.sendEmptyMessage(3);
				}
				return;
			}
			requestUrl = oauth.getApis().getRecognizeUrl();

			if (requestUrl == null || "".equals(requestUrl)) {
				if (getRecoListener() != null) {
					handler.sendEmptyMessage(3);
				}
				return;
			}

			
			
			String result = "";

			// A non-empty static recognizeUrl on HiSceneOauth takes precedence over the URL from
			// the oauth model.
			if (HiSceneOauth.recognizeUrl != null
					&& !"".equals(HiSceneOauth.recognizeUrl)) {
				result = NetworkRequests.uploadImage(
						HiSceneOauth.recognizeUrl, file);
			} else {
				result = NetworkRequests.uploadImage(requestUrl, file);
			}

			// An empty string and the literal 404 are the upload helper's failure signals; unlike
			// the other outcomes, these codes are posted even when no listener is set.
			if ("".equals(result)) {
				// 网络请求失败
				handler.sendEmptyMessage(5);
				return;
			} else if ("404".equals(result)) {
				// 404错误
				handler.sendEmptyMessage(4);
				return;
			}
			SystemOut.println("-----resStr--------" + result);

			JSONObject obejct = JSON.parseObject(result);
			// retCode 1002 means the upload was not authenticated and is handled like missing
			// credentials; 0 means a match; any other code counts as no match. A reply without
			// retCode unboxes null and lands in the catch, as does text that is not JSON.
			if (!result.equals("") && obejct.getInteger("retCode") == 1002) {
				// 上传未认证
				if (getRecoListener() != null) {
					handler.sendEmptyMessage(3);
				}
				return;
			} else if (!result.equals("") && obejct.getInteger("retCode") == 0) {
				// 上传成功且识别到图片
				this.result = JSON.parseObject(result, CloudRecoResult.class);
				if (getRecoListener() != null) {
					// 通过handler将信号通知上去
					handler.sendEmptyMessage(1);
				}
				return;
			} else {
				// 上传成功, 未识别到
				this.result = null;
				if (getRecoListener() != null) {
					// 通过handler将信号通知上去
					handler.sendEmptyMessage(2);
				}
				return;
			}

		} catch (Exception e) {
			// The local string is out of scope here, so this clears the result field; any
			// exception is reported as a plain no-match, code 2.
			result = null;
			if (getRecoListener() != null) {
				// 通过handler将信号通知上去
				handler.sendEmptyMessage(2);
			}

			e.printStackTrace();
		}

	}

	/**
	 * 获得监听器
	 */
	public OnRecoSuccessListener getRecoListener() {

		return recoListener;
	}

	/**
     * 获得状态
     * @return 成功 1
     * @return 失败 2
     * @return 正在获取 0
     */
	public int getStatus() {
		return status;
	}
	/**
	 * 获得识别成功时的图片名称
	 */
	public String getImageFileName() {
		
		return imageFileName;
	}

	/**
	 * 创建Handler，子线程发送消息，post到监听器
	 */

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Failure codes map to OnDistinguish as 2 to -1, 3 to -2, 4 to -6 and 5 to -5, and
			// each of them sets status to 2.
			switch (msg.what) {
			case 1:
				// get image name
				setImageName(result.getInstances().get(0).getMaterial().getId());

				RecoData recoData = new RecoData();
				recoData.setTarget_id(result.getInstances().get(0).getMaterial().getTarget_id());
				recoData.setImageName(result.getInstances().get(0).getName());
				recoData.setImageUrl(result.getInstances().get(0).getMaterial().getUrl());
				recoData.setResourceList(result.getInstances().get(0).getResources());
				recoData.setUserEffectType(result.getInstances().get(0).getEffect_type());

				recoData.setType(result.getInstances().get(0).getEffect_type());
				setStatus(1);
				recoData.setExtinfo(result.getExtinfo());

				OnDistinguish.getInstance().onCloudRecoSuccess(recoData);
				// Code 1 is sent only when a listener was set at upload time, and this is the only
				// path that calls it.
				recoListener.onRecoSuccess(result);
				

				break;
			case 2:
				setStatus(2);			
				OnDistinguish.getInstance().onCloudRecoFail(-1);
				break;
			case 3:
				setStatus(2);		
				OnDistinguish.getInstance().onCloudRecoFail(-2);
				// After reporting the failure, it also starts a new authorization request.
				HiSceneOauth.getInstance().submitAuth();
				break;
			case 4:
				setStatus(2);		
				OnDistinguish.getInstance().onCloudRecoFail(-6);
				break;
			case 5:
				setStatus(2);
				OnDistinguish.getInstance().onCloudRecoFail(-5);
				break;

			}
		}
	};

}
