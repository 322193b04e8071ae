/*
 * Holds one recognized target's identity, size and pose, along with its widget list, and passes
 * lifecycle events on to those widgets. setTrackablePose converts an incoming 3x4 row-major pose
 * to OpenGL column-major form. When filtering is on and the status is already TRACKED, it blends
 * that pose with the previous filtered pose. widgetListLock guards the list in the add, remove and
 * deletion methods, while the lifecycle callbacks iterate the list without it. A completed
 * onCreate sets isCreated, which decides whether widgets added later receive their own callbacks.
 */
package HSAR;

import com.bradelix.arwidget.ARWidget;
import com.bradelix.math.Float2;
import com.bradelix.math.Float3;
import com.bradelix.math.Matrix3;
import com.bradelix.math.Matrix4;
import com.bradelix.math.Quaternion;
import com.bradelix.math.Vector3;
import com.bradelix.renderer.HSARRenderer;
import com.bradelix.utils.GeometryMath;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class TrackableResult {
	public String targetID;
	public String targetGroup;
	public String targetName;
	public float [] targetSize = new float [2];
	public float [] mTrackablePose = new float[16];
	public List<ARWidget> mARWidgetList = new ArrayList<ARWidget>();
	public STATUS mStatus;
	public STATUS mStatusMark;
	private boolean isPoseFilterOn = false;
	private boolean isCreated = false;
	public ReentrantLock widgetListLock = new ReentrantLock();
	
	/**
	 * Filter history holding the last filtered rotation and translation. Nothing here clears it,
	 * so after a target reappears the first filtered frame blends with the pose from before it
	 * disappeared.
	 */
	Quaternion preQuaternion = null;
	Quaternion nowQuaternion = null;
	Vector3 preVector3f = null;
	Vector3 nowVector3f = null;
	//位姿滤波中当前帧所占的权重
	float poseFilterWeight = 0.3f;
	
	/**
	 * 将3x4行主序的矩阵一维数组转换成OpenGL使用的4x4列主序矩阵
	 */
	private float[] convertTransformationMatrixToOpenGLStyle(float[] matrix)
	{
		float[] ret = new float[16];
		for (int j = 0; j < 3; j++)
		{
			for (int i = 0; i < 4; i++)
			{
				// Source row j, column i goes to column-major slot i*4+j, so translation entries
				// 3, 7 and 11 end at 12, 13 and 14.
				ret[i * 4 + j] = matrix[j * 4 + i];
			}
		}
		ret[11] = 0;
		ret[7] = 0;
		ret[3] = 0;
		ret[15] = 1;
		return ret;
	}
	
	//WidgetList操作函数	
	public void addARWidget(ARWidget widget){
		widgetListLock.lock();
		try{
			// Before the record is created, widgets are only appended; they receive callbacks when
			// onCreate later iterates the list.
			if(!widget.isbIsCreated() && isCreated){
				widget.onDetected();
				widget.onCreate();
			}
			mARWidgetList.add(widget);
		}finally{
			widgetListLock.unlock();
		}
	}

	/**
	 * 销毁并移除可删除的widget，全部可删除时返回true
	 */
	
	public boolean isDeletable(){
		// An empty list yields true, and iterator removal lets the list shrink during the scan.
		boolean allDeletable = true;
		widgetListLock.lock();
		try{
			for(Iterator<ARWidget> iter = mARWidgetList.iterator(); iter.hasNext();){
				ARWidget widget = iter.next();
				if(!widget.isDeletable())
				{
					allDeletable = false;
				}
				else
				{
					widget.onDestroy();
					iter.remove();
				}
			}
		}finally{
			widgetListLock.unlock();
		}
		return allDeletable;
	}
	
	
	public boolean isPoseFilterOn()
	{
		return isPoseFilterOn;
	}
	
//	生命周期回调函数，widget回调中的异常被忽略
	public int onCreate(){
		// A widget that throws stops the loop: later widgets are skipped, isCreated stays false,
		// and the result is still 1.
		try{
			for(ARWidget widget:mARWidgetList)
			{
				widget.onCreate();
			}
			isCreated = true;
			return 1;
		}catch(Exception e){
		}
		return 1;
	}
	public int onDestroy(){
		try{
			for(ARWidget widget:mARWidgetList)
			{
				widget.onDestroy();
			}
			return 1;
		}catch(Exception e){
		}
		return 1;
	}
	public int onDetected(){
		try{
			for(ARWidget widget:mARWidgetList)
			{
				widget.onDetected();
			}
			return 1;
		}catch(Exception e){
		}
		return 1;
	}
	public int onDisappear(){
		// Unlike the other callbacks, this one lets widget exceptions reach the caller.
		for(ARWidget widget:mARWidgetList)
		{
			widget.onDisappear();
		}
		return 1;
	}

	
	public void removeARWidgetAtIndex(int index){
		widgetListLock.lock();
		try{
			// An out-of-range index throws before anything is removed, and finally still unlocks.
			mARWidgetList.get(index).onDestroy();
			mARWidgetList.remove(index);
		}finally{
			widgetListLock.unlock();
		}
	}
	
	public void setIntersectionPoint(float screenX, float screenY){
		for(ARWidget widget:mARWidgetList){
			 Matrix4 projectionMatrix = new Matrix4(HSARRenderer.projectionMatrix);
			 Matrix4 modelViewMatrix = new Matrix4(widget.mModelViewMatrix);
			 Matrix4 trackablePoseMatrix = new Matrix4(mTrackablePose);

			 // The same screen point is intersected twice, passing (0,0,0) and (0,0,1) as the
			 // plane: once in the widget's model-view frame and once in the trackable pose frame.
			 // Only x and y of each result are stored.
			 Float3 intersectionPoint = 
			      GeometryMath.pickPlaneIntersection(GeometryMath.invert(projectionMatrix), 
			    		  modelViewMatrix, HSARRenderer.screenHeight, HSARRenderer.screenWidth, new Float2(screenX, screenY), new Float3(0.0f, 0.0f, 0.0f), new Float3(0.0f, 0.0f, 1.0f));
			 Float3 originalPoint = 
			      GeometryMath.pickPlaneIntersection(GeometryMath.invert(projectionMatrix), 
			    		  trackablePoseMatrix, HSARRenderer.screenHeight, HSARRenderer.screenWidth, new Float2(screenX, screenY), new Float3(0.0f, 0.0f, 0.0f), new Float3(0.0f, 0.0f, 1.0f));

			 widget.intersectionPoint[0] = intersectionPoint.getValues()[0];
			 widget.intersectionPoint[1] = intersectionPoint.getValues()[1];
			 widget.originalPoint[0] = originalPoint.getValues()[0];
			 widget.originalPoint[1] = originalPoint.getValues()[1];
		}
	}
	public void setPoseFilterOn(boolean on){
		isPoseFilterOn = on;
	}

	public void setTrackablePose(float[] pose){
		// Each call replaces the array, so references to the old pose keep stale values. Filtering
		// needs mStatus to be TRACKED at call time, and the first filtered call only seeds the
		// history.
		mTrackablePose = convertTransformationMatrixToOpenGLStyle(pose);
		if(isPoseFilterOn && mStatus == STATUS.TRACKED){
			if(preQuaternion == null){
				preQuaternion = Quaternion.fromMatrixElements(mTrackablePose[0], mTrackablePose[1], mTrackablePose[2], mTrackablePose[4], mTrackablePose[5],
						mTrackablePose[6], mTrackablePose[8], mTrackablePose[9], mTrackablePose[10]);
				preVector3f = new Vector3(mTrackablePose[12], mTrackablePose[13], mTrackablePose[14]);
			}else{
				nowQuaternion = Quaternion.fromMatrixElements(mTrackablePose[0], mTrackablePose[1], mTrackablePose[2], mTrackablePose[4], mTrackablePose[5],
						mTrackablePose[6], mTrackablePose[8], mTrackablePose[9], mTrackablePose[10]);
				nowVector3f = new Vector3(mTrackablePose[12], mTrackablePose[13], mTrackablePose[14]);
				
				Quaternion filteredQuaternion = Quaternion.interpolate(preQuaternion, nowQuaternion, poseFilterWeight);
				// Translation is a weighted mean with weight 0.3 on the new frame. For example, a
				// previous x of 10 and a new x of 20 give 10*0.7 + 20*0.3 = 13.
				Vector3 filteredVector3 = new Vector3(preVector3f.x * (1 - poseFilterWeight) + nowVector3f.x * poseFilterWeight,
						preVector3f.y * (1 - poseFilterWeight) + nowVector3f.y * poseFilterWeight,
						preVector3f.z * (1 - poseFilterWeight) + nowVector3f.z * poseFilterWeight);
				Matrix3 mtr3 = filteredQuaternion.toMatrix();
				
				mTrackablePose[0] =mtr3.get(0, 0); 
				mTrackablePose[1] =mtr3.get(0, 1); 
				mTrackablePose[2] =mtr3.get(0, 2); 
				mTrackablePose[4] =mtr3.get(1, 0); 
				mTrackablePose[5] =mtr3.get(1, 1); 
				mTrackablePose[6] =mtr3.get(1, 2); 
				mTrackablePose[8] =mtr3.get(2, 0); 
				mTrackablePose[9] =mtr3.get(2, 1); 
				mTrackablePose[10] =mtr3.get(2, 2); 
				
				mTrackablePose[12] = filteredVector3.x;
				mTrackablePose[13] = filteredVector3.y;
				mTrackablePose[14] = filteredVector3.z;
				
				// Keeping filtered values rather than raw ones makes each frame a smoothing over
				// all earlier frames.
				preQuaternion = filteredQuaternion;
				preVector3f = filteredVector3;
			}
		}
	}
}
