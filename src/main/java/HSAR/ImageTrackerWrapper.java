/*
 * Declares the native tracker calls, which take frames as long values and fill Features, Contour
 * and TrackerResult objects, plus thin wrappers that keep a little Java-side state. isGroupLoaded
 * records which of the three target groups are marked loaded. bTrackerRunning gates per-frame
 * work, so startTracker must run before processCameraFrameWithYUVWrapper does anything.
 * HSARToolkit allocates the Mats and calls initImageTrackerWrapper.
 */
package HSAR;

import com.bradelix.texture.TextureHandle;

import org.opencv.core.Mat;

public class ImageTrackerWrapper 
{
	/**
	 * Indexed by the GROUP_TYPE values 0 to 2; initImageTrackerWrapper sets every entry true and
	 * unloadTargetsFromDirWrapper clears one, and nothing here sets one back.
	 */
	public boolean[] isGroupLoaded = new boolean[3];
	/**
	 * Allocated and sized by HSARToolkit.initAfterOpenCVLoaded; mGraySubmat is a view into its top
	 * rows.
	 */
	public Mat mYuv;
	public Mat mRgba;
	public Mat mGraySubmat;
	/**
	 * False by default, so frame processing returns 0 until startTracker runs.
	 */
	boolean bTrackerRunning;
	public static final int IMAGE_DATA_TYPE_RGBA = 0;
	
	public static final int GROUP_TYPE_TEMP = 0;
	public static final int GROUP_TYPE_PRIVATE = 1;
	public static final int GROUP_TYPE_PUBLIC = 2;
	
	public static final int MOTION_STATE_MOVING = 0;
	public static final int MOTION_STATE_STATIC = 1;
	public static final int MOTION_STATE_UNDETERMINED = 2;
	
	/**
	 * Every native method here needs its library loaded with System.loadLibrary first, or the call
	 * throws UnsatisfiedLinkError; HSARToolkit's static block loads libraries at class
	 * initialization.
	 */
	public native String getVersion();
	public native boolean switchUserDir(String userDir);
	
	public native boolean takeOpenGLESScreenShoot(int x, int y, int width, int height, String texturePath); 
	
	public native boolean unloadTextureByNativeTextureID(int nativeTextureID); 
	
	
	public native boolean loadTextureByFilePath(String texturePath, TextureHandle textureHandle); 
	
	public native boolean loadTextureByImageData(byte[] imageData, int imageWidth, int imageHeight, int imageDataType, TextureHandle textureHandle); 
	
	public native boolean initImageTracker(String jpegPath, String userID, int frameWidth, int frameHeight, int screenWidth, int screenHeight); 

	public native boolean getFeaturesOfImage(long tempFrame, long rgbaFrame, long grayFrame, int streamIndex, int screenIndex, Features features);
	public native boolean getContourInImage(long tempFrame, long rgbaFrame, long grayFrame, int streamIndex, int screenIndex, Contour contour);
	public native int detectMotion(long yuvAddr, long rgbaAddr, long grayAddr);
	public native float[] getPoseOfScreenRectangle(float[] screenRectangle, int streamIndex, int screenIndex, int screenWidth, int screenHeight);
	
	public native String loadTargetFromImage(long tempFrame, long rgbaFrame, long grayFrame, int streamIndex, int groupIndex, int recoCode);
	public native void resetMotionDetector();
	public native float[] onSurfaceChanged(int width, int height, int screenWidth, int screenHeight);
	public native boolean unloadTargetsFromDir(String crKey, int groupType);
	public native boolean loadTargetsFromDir(String crKey, int groupType);
	public native boolean loadTargetFromKeyFilePath(String keyFilePath);
	public native boolean updateTargetsFromDir(String crKey, int groupType);
	
	public native String[] getLoadedTargetNames(int groupIndex);
	
	public native boolean setFeaturesBorder(int featureBorder, int unlimitedFeaturesCount, int unlimitedEnvelopeScale, int validPointDistanceScale);
	public native int processCameraFrameWithYUV(long yuvAddr, long rgbaAddr, long grayAddr, TrackerResult[] trackerResult, int screenIndex, int groupIndex, int needVideoFrameCopy, Features features);
	public native boolean specifyTargetIDs(String[] targetIDs);
	public native boolean specifyTargetDirs(int[] dirIndices);
	public native boolean localCheckValidity(long rgbFrame, long grayFrame, int screenWidth, int screenHeight);
	public native boolean preProcessing(long yuvAddr, long rgbaAddr, int handling_count, float scale, float scale1, int testname, boolean recoCode);

	/**
	 * Always returns true; it only opens the gate checked by processCameraFrameWithYUVWrapper.
	 */
	public boolean startTracker()
	{
		bTrackerRunning = true;
		return bTrackerRunning;
	}
	
	public void stopTracker()
	{
		bTrackerRunning = false;
	}

	/**
	 * Marks all three groups loaded before the native call, so they stay marked even when that
	 * call returns false.
	 */
	public boolean initImageTrackerWrapper(String jpegPath, String userID, int frameWidth, int frameHeight, int screenWidth, int screenHeight)
	{
		for(int i=0; i<isGroupLoaded.length; i++)
		{
			isGroupLoaded[i] = true;
		}
		return initImageTracker(jpegPath, userID, frameWidth, frameHeight, screenWidth, screenHeight);
	}
	
	public boolean getFeaturesOfImageWrapper(long tempFrame, long rgbaFrame, long grayFrame, int streamIndex, int screenIndex, Features features)
	{
		return getFeaturesOfImage(tempFrame,rgbaFrame,grayFrame,streamIndex,screenIndex,features);
	}
	
	public float[] getPoseOfScreenRectangleWrapper(float[] rectangle, int streamIndex, int screenIndex, int frameWidth, int frameHeight)
	{
		return getPoseOfScreenRectangle(rectangle, streamIndex, screenIndex, frameWidth, frameHeight);
	}
	
	public String loadTargetFromImageWrapper(long tempFrame, long rgbaFrame, long grayFrame, int streamIndex, int groupIndex, int recoCode)
	{
		return loadTargetFromImage(tempFrame, rgbaFrame, grayFrame, streamIndex, groupIndex, recoCode);
	}
	
	public float[] onSurfaceChangedWrapper(int width, int height, int screenWidth, int screenHeight)
	{
		
		return onSurfaceChanged(width, height , screenWidth, screenHeight);
	}
	
	/**
	 * A groupType outside 0 to 2 throws ArrayIndexOutOfBoundsException before the native call. The
	 * caller's crKey is replaced with an empty string, so its value never reaches the native side.
	 */
	public boolean unloadTargetsFromDirWrapper(String crKey, int groupType)
	{
		isGroupLoaded[groupType] = false;
		crKey = "";
		return unloadTargetsFromDir(crKey, groupType);
	}
	
	
	/**
	 * Passes its arguments through unchanged and, unlike initImageTrackerWrapper, leaves
	 * isGroupLoaded alone.
	 */
	public boolean loadTargetsFromDirWrapper(String crKey, int groupType)
	{
		return loadTargetsFromDir(crKey, groupType);
	}
	
	public boolean loadTargetFromKeyFilePathWrapper(String keyFilePath)
	{
		return loadTargetFromKeyFilePath(keyFilePath);
	}
	
	/**
	 * Replaces the caller's crKey with an empty string before the native call and leaves
	 * isGroupLoaded unchanged.
	 */
	public boolean updateTargetsFromDirWrapper(String crKey, int groupType)
	{
		crKey = "";
		return updateTargetsFromDir(crKey, groupType);
	}
	
	public boolean specifyTargetDirsWrapper(int[] dirIndices)
	{
		return specifyTargetDirs(dirIndices);
	}

	/**
	 * Returns 0 without touching the frame while the tracker is stopped; otherwise it returns the
	 * native result.
	 */
	public int processCameraFrameWithYUVWrapper(long yuvAddr, long rgbaAddr, long grayAddr, TrackerResult[] trackerResult, int screenIndex, int groupIndex, int needVideoFrameCopy, Features features)
	{
		return bTrackerRunning ? processCameraFrameWithYUV(yuvAddr, rgbaAddr, grayAddr, trackerResult, screenIndex, groupIndex, needVideoFrameCopy, features) : 0;
	}
	
	public boolean specifyTargetIDsWrapper(String[] targetIDs)
	{
		return specifyTargetIDs(targetIDs);
	}
}
