/*
 * Keeps the per-frame tracking state: a map from target ID to TrackableResult guarded by mapLock,
 * plus a fallback identifyPose placed in front of the camera. Each frame,
 * updateStateWithTrackableResult reconciles detector results with the map. IDs already in the map
 * become TRACKED, unknown IDs get new records with widgets, and records left unseen switch to
 * DISAPPEAR with the fallback pose; a record is removed once all its widgets are deletable.
 * updateState instead forces every record to DISAPPEAR. setIdentifyPose rebuilds the fallback pose
 * from the renderer's projection matrices and the width of the latest new target, and
 * renderWidgets draws visible widgets while holding the map lock and then each record's
 * widget-list lock.
 */
package HSAR;

import com.bradelix.arwidget.ARWidget;
import com.bradelix.arwidget.creator.WidgetCreator;
import com.bradelix.renderer.HSARRenderer;
import com.bradelix.utils.SystemOut;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.opengles.GL10;

public class State {
	/**
	 * Upper bound on recoedNum in updateStateWithTrackableResult; a larger count prints an error
	 * and returns false without touching the map.
	 */
	public int MAX_NUM_TRACKABLERESULT = 5;
	/**
	 * Size of the most recently created target. setIdentifyPose reads only the width, so
	 * re-matched targets do not change the fallback pose.
	 */
	public float [] targetSize = new float[2];
	public float [] mGPSPosition = new float[2];
	public float [] mDevicePose = new float[16];
	public Features mFeatures = new Features();
	public int frameWidth;
	public int frameHeight;
	public ByteBuffer frameRenderBuffer = null;
	public byte[] data = null;
	public boolean bIsReady = false;
	public boolean bIsRecod = false;
	public boolean bIsFirstDetect = false;
	public WidgetCreator mWidgetCreator = new WidgetCreator();
	public float recoImageShortEdge = 240f;
	public float projectionNear = 50f;
	/**
	 * Row-major pose whose first twelve entries form the 3x4 part; the conversion reads only
	 * those. setIdentifyPose rewrites it in place, and records that disappear are given it.
	 */
	public float [] identifyPose = {0.0f, -1.0f,  0.0f,0.0f,
									-1.0f, 0.0f,   0.0f,0.0f,
								    0.0f,  0.0f,  -1.0f,500f,
								    0.0f,  0.0f,   0.0f,1.0f};
	/**
	 * Guards mTrackableResultMap; every method here that reads or changes the map takes it first.
	 */
	public ReentrantLock mapLock = new ReentrantLock();
	public Map<String, TrackableResult> mTrackableResultMap = new HashMap<String,TrackableResult>();
	
	/**
	 * 将3x4行主序的矩阵一维数组转换成OpenGL使用的4x4列主序矩阵
	 */
	private float[] convertTransformationMatrixToOpenGLStyle(float[] matrix)
	{
		// Row j, column i of the source goes to column-major slot i*4+j. For example, translation
		// entries 3, 7 and 11 land at 12, 13 and 14, and slots 3, 7, 11 and 15 are left for the
		// affine bottom row set below.
		float[] ret = new float[16];
		for (int j = 0; j < 3; j++)
		{
			for (int i = 0; i < 4; i++)
			{
				ret[i * 4 + j] = matrix[j * 4 + i];
			}
		}
		ret[11] = 0;
		ret[7] = 0;
		ret[3] = 0;
		ret[15] = 1;
		return ret;
	}
	
	/**
	 * 通过序列化复制一个State对象，失败时返回null
	 */
	@Override
	protected State clone()
	{
		State newObject = null;
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try
		{
			ObjectOutputStream oo = new ObjectOutputStream(bo);
			oo.writeObject(this);
			oo.close();
			ByteArrayInputStream bi = new ByteArrayInputStream(
					bo.toByteArray());
			ObjectInputStream oi = new ObjectInputStream(bi);

			newObject = (State) oi.readObject();
			oi.close();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return newObject;
	}
	

	public float[] getIdentifyPose(){
		// Converts on every call into a fresh array, so callers can change the result without
		// affecting identifyPose.
		return convertTransformationMatrixToOpenGLStyle(identifyPose);
	}
	
	/**
	 * 获取当前帧图片的拷贝
	 */
	public ByteBuffer getVideoFrameBufferCopy(){
		// The buffer is sized by capacity, but put copies only from position to limit of the
		// source, and flip then limits the copy to what was copied. Rewinding afterwards leaves
		// the shared frame buffer at position 0 for its next reader. This throws if no frame
		// buffer has been set.
		ByteBuffer bufferCopy = ByteBuffer.allocate(frameRenderBuffer.capacity());
		frameRenderBuffer.rewind();
		bufferCopy.put(frameRenderBuffer);
        frameRenderBuffer.rewind();
		bufferCopy.flip();
		return bufferCopy;
	}
	
	public void removeAllWidgets(){
		mapLock.lock();
		Iterator<Map.Entry<String, TrackableResult>> it = mTrackableResultMap.entrySet().iterator();
		while (it.hasNext()){
			String trackableKey = it.next().getKey();
			mTrackableResultMap.get(trackableKey).onDestroy();
			// Removing through the iterator avoids the ConcurrentModificationException that
			// removing through the map during iteration would raise.
			it.remove();
		}
		mapLock.unlock();
	}
	
	public void renderWidgets(GL10 gl){
		mapLock.lock();
		for(String trackableKey:mTrackableResultMap.keySet()){
			TrackableResult trackableResult = mTrackableResultMap.get(trackableKey);
			trackableResult.widgetListLock.lock();
			for(ARWidget arWidget:trackableResult.mARWidgetList){
				if(arWidget.isVisable()){
				// Only visible widgets are rendered, and each is flagged as animating exactly when
				// the toolkit reports a frame update.
				if(!HSARToolkit.instance().isUpdateFrame)
					arWidget.setbIsInAnimation(false);
				else
				arWidget.setbIsInAnimation(true);
				arWidget.render(gl);
				}
			}
			trackableResult.widgetListLock.unlock();
		}
		mapLock.unlock();
	}
	
	public void setIdentifyPose(float scale){
        // Example: with projectionNear 50 and originalProjectionMatrix[5] of 2, recoImageShortEdge
        // is 50. A target width of 100 at scale 1 then gives z = 50*100/50/1 = 100, and scale 0.5
        // gives 200. A zero scale makes z infinite.
        float [] projection = HSARRenderer.projectionMatrix.clone();
        // 由近平面距离和原始投影矩阵计算识别图像短边
        recoImageShortEdge = projectionNear * 2.0f / Math.abs(HSARRenderer.originalProjectionMatrix[5]);
        // 计算模型视图矩阵
        float z = projectionNear * targetSize[0] / recoImageShortEdge / scale;
        float divisor = projection[0] * projection[5] - projection[4] * projection[1];
        // x and y solve clip x = 0 and clip y = 0 at depth z, so the pose origin projects to the
        // screen centre; a zero divisor yields NaN or infinity.
        float x = ((projection[4] * projection[9] * z + projection[4] * projection[13] - projection[5] * projection[8]* z -projection[5] * projection[12])/divisor);
		float y = ((projection[1] * projection[8] * z + projection[1] * projection[12] - projection[0] * projection[9]* z -projection[0] * projection[13])/divisor);		
		// The rotation part matches the initial identifyPose and only the translation column
		// changes. Copying into the existing array lets holders of that reference see the update.
		float[] mv = {0.0f ,	-1.0f,	0.0f,	x,
				-1.0f,  0.0f,	0.0f,   y,
			    0.0f ,	0.0f,	-1.0f,	z,
			    0.0f ,	0.0f,	0.0f,	1.0f};
		System.arraycopy(mv, 0, identifyPose, 0, mv.length);
	}
	
	public void setPoseFilterOn(boolean bIsPoseFilterOn)
	{
		mapLock.lock();
		for(String trackableKey:mTrackableResultMap.keySet()){
			TrackableResult trackableResult = mTrackableResultMap.get(trackableKey);
			trackableResult.setPoseFilterOn(bIsPoseFilterOn);
		}
		mapLock.unlock();
	}
	
	public boolean updateState() 
	{
		mapLock.lock();
		for(String trackableKey:mTrackableResultMap.keySet()){
			TrackableResult trackableResult = mTrackableResultMap.get(trackableKey);
			// This first call may still go through the pose filter if the record is TRACKED with
			// filtering on. The second call below comes after the status becomes DISAPPEAR, so it
			// skips the filter and stores the plain converted identifyPose. Records already at
			// DISAPPEAR get no callback.
			trackableResult.setTrackablePose(identifyPose);

			if(trackableResult.mStatus != STATUS.DISAPPEAR){
				bIsFirstDetect = false;
				trackableResult.mStatus = STATUS.DISAPPEAR;
				trackableResult.setTrackablePose(identifyPose);
				trackableResult.onDisappear();  
			}
		}
		mapLock.unlock();
		return true;
	}
	
	public boolean updateStateWithTrackableResult(TrackerResult[] results, int recoedNum) 
	{
		mapLock.lock();
		try {
			//记录当前是否已存在trackable记录
			if(mTrackableResultMap.isEmpty()){
				bIsRecod = false;
			}else{
				bIsRecod = true;
			}
			// A negative count skips the loop, so every record is treated as unseen. A count above
			// results.length throws ArrayIndexOutOfBoundsException. The finally block releases the
			// lock on every exit, including the early returns.
			if(recoedNum<=MAX_NUM_TRACKABLERESULT)
			{
				//将Map中每一个Trackable记录置为DISAPPEAR
				for(String trackableKey:mTrackableResultMap.keySet()){
					TrackableResult trackableResult = mTrackableResultMap.get(trackableKey);
					trackableResult.mStatusMark = STATUS.DISAPPEAR;
				}
			
				for (int i = 0; i < recoedNum; i++)
				{	
					// Linear scan over stored IDs. If one ID appears twice in results, the second
					// occurrence matches the record just inserted for the first and takes the
					// tracked branch.
					Iterator<String> it = mTrackableResultMap.keySet().iterator();
					String curID = results[i].targetID;
					//如果新检测到的TrackableResult在已存在的TrackableResult中，则为TRACKED即会继续存在
					boolean isNewTarget = true;
					while(it.hasNext())
					{
						String nextKey = it.next();
						TrackableResult  nextTrackableResult = mTrackableResultMap.get(nextKey);

						if(nextTrackableResult .targetID.equals(curID))
						{	
							setIdentifyPose(HSARToolkit.instance().scaleWidget);
							SystemOut.println("setIdentifyPose(0.2f)");
							isNewTarget = false;
							nextTrackableResult.targetSize[0] = results[i].targetWidth;
							nextTrackableResult.targetSize[1] = results[i].targetHeight;
							// The pose is set while mStatus still holds last frame's value, so
							// filtering applies only from the second consecutive tracked frame.
							nextTrackableResult.setTrackablePose(results[i].pose);
						
							// onDetected fires only on the first match after updateState has
							// cleared bIsFirstDetect. A newly created record sets the flag, so it
							// gets no second onDetected on its next match.
							if(bIsFirstDetect == false) {
								bIsFirstDetect = true;
								SystemOut.println("bIsFirstDetect " + bIsFirstDetect);
								nextTrackableResult.onDetected();
							}
							nextTrackableResult.mStatusMark = STATUS.TRACKED;
							nextTrackableResult.mStatus = STATUS.TRACKED;
						}
					}
					//如果要检测的TrackableResult在已存在的TrackableResult队列中没有存在，把它添加进去
					if (isNewTarget == true)
					{
						TrackableResult createTrackableResult = new TrackableResult();
						createTrackableResult.targetID = results[i].targetID;
						createTrackableResult.targetGroup = results[i].targetGroup;
						createTrackableResult.targetName = results[i].targetName;
						createTrackableResult.targetSize[0] = results[i].targetWidth;
						createTrackableResult.targetSize[1] = results[i].targetHeight;
						targetSize[0] = results[i].targetWidth;
						targetSize[1] = results[i].targetHeight;
						setIdentifyPose(HSARToolkit.instance().scaleWidget);
						SystemOut.println("setIdentifyPose(1.0f)");
						createTrackableResult.setTrackablePose(results[i].pose);
						bIsFirstDetect = true;
						createTrackableResult.mStatusMark = STATUS.DETECTED;
						createTrackableResult.mStatus = STATUS.DETECTED;
						//创建widget
						if(mWidgetCreator == null)
						{
							// Returning here leaves the new record out of the map and skips the
							// final sweep for this frame.
							return false;
						}
						else
						{
							createTrackableResult.mARWidgetList = mWidgetCreator.createWidgets(createTrackableResult);
						}
						SystemOut.println("tracking state "+createTrackableResult.targetName +createTrackableResult.toString());
						// onDetected runs before onCreate, the same order addARWidget uses for
						// widgets added later; onCreate also marks the record as created.
						createTrackableResult.onDetected();
						createTrackableResult.onCreate();
					
						mTrackableResultMap.put(results[i].targetID, createTrackableResult);
					}
				}
				Iterator<Map.Entry<String, TrackableResult>> it2 = mTrackableResultMap.entrySet().iterator();
				while (it2.hasNext()) {
					String trackableKey = it2.next().getKey();
					TrackableResult trackableResult = mTrackableResultMap.get(trackableKey);
					//标记为DISAPPEAR但当前状态还不是DISAPPEAR时，更新其状态并通知widget消失
					if(trackableResult.mStatusMark == STATUS.DISAPPEAR && trackableResult.mStatus!=STATUS.DISAPPEAR){
						trackableResult.mStatus = STATUS.DISAPPEAR;
						trackableResult.setTrackablePose(identifyPose);
						trackableResult.onDisappear();
					}
					// isDeletable also destroys and drops each deletable widget, even from tracked
					// records. A record whose list ends up empty, such as a new one given no
					// widgets, is destroyed and removed in the same call.
					if(trackableResult.isDeletable()){
						trackableResult.onDestroy();
						it2.remove();
					}
				}
			}else{
				System.out.println("error: trackable result out of range!");
				return false;
			}
			return true;
		} finally {
			mapLock.unlock();
		}
	}
}
