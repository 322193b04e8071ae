/*
 * Sets up the native image tracker from the camera frame and screen sizes. Once OpenCV is reported
 * ready and both heights are known, it allocates the YUV, gray and RGBA Mats, checks the native
 * version and initializes the tracker through ImageTrackerWrapper. setFrameSize, setScreenSize and
 * initAfterOpenCVLoaded may come in any order, because whichever runs last completes setup. The
 * latest frame is copied out of mState under frameLock, and a lazily created singleton is offered.
 */
package HSAR;

import android.app.Activity;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;
import android.os.Debug;
import android.os.Environment;

import com.bradelix.camera.CameraPreviewHandler;
import com.bradelix.renderer.HSARRenderer;
import com.bradelix.utils.SystemOut;
import com.bradelix.utils.AppPaths;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.concurrent.locks.ReentrantLock;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class HSARToolkit 

{

	/**
	 * onCreatePreview fires right after the projection matrix is set each time the Mats are built.
	 * onPreviewInitial fires from initialize on every size change made while all four sizes are
	 * positive.
	 */
	public interface OnCreatePreviewListener
	{
		void onCreatePreview();
		void onPreviewInitial();
	}

	public GLSurfaceView glSurfaceView;
	public HSARRenderer hsarRenderer;
	public CameraPreviewHandler cameraPreviewHandler;
	public boolean initialized = false;
	public boolean isOpenCVloaded = false;
	public boolean isUpdateFrame = true;
	public static boolean isHSARToolkitRunning = false;
	public String rootPath = Environment.getExternalStorageDirectory().getPath() + File.separator + ".hs" + File.separator + "reco";
	public String userID = "";	 
	public static IntBuffer openGLESFrameBuffer = null;
	public static ByteBuffer videoFrameBufferCopy = null;
	public static byte[] data = null;
	
	public boolean isEditor = true;
	public boolean isAuto = true;
	public boolean isCodeReco = true;
	public boolean recoCode = false;
	public static String imagePath;
	public boolean destoryWidget=false;
	public float scaleWidget=0.7f;
	public boolean useCloudReco =true;

	private static HSARToolkit sHolder;
	
	public State mState = new State();
	/**
	 * Compared with equals against the native getVersion result, so any difference in the text
	 * leaves opencvConnected false and the tracker uninitialized.
	 */
	private static String version = "ver: 1.2.0, built-time: Dec 23 2014 11:25:08, desciption:More stable tracking with Optical+Model combination";
	public ImageTrackerWrapper mImageTracker = new ImageTrackerWrapper();
	boolean opencvConnected = false;
	public int frameWidth;
	public int frameHeight = 0;
	public int screenWidth;
	public int screenHeight = 0;
	public String stableTestTarget = "";
	private OnCreatePreviewListener mOnCreatePreviewListener;
	
	public ReentrantLock frameLock = new ReentrantLock();
	
	/**
	 * Runs once at class initialization, before any instance exists; a library that cannot be
	 * found throws UnsatisfiedLinkError.
	 */
	static
	{	
		System.loadLibrary("opencv_java");
		System.loadLibrary("core_sdk");
		System.loadLibrary("iconv");
		System.loadLibrary("zbarjni");
	}
	
	public HSARToolkit(Activity activity, Resources resources, File cacheDir)
	{
	}
	
	/**
	 * Picks a widget scale from the frame width: 640 gives 0.6, while 1000 and 1280 give 0.9.
	 * scaleWidget stays 0.7 until setFrameSize runs.
	 */
	private void setScaleWidget(int frameWidth) {
		if (frameWidth<1000)
		{
			scaleWidget = 0.6f;
		}
		else
		{
			scaleWidget = 0.9f;
		}
	}
	
	/**
	 * Records all four sizes, then builds the tracker at once only if OpenCV was already reported
	 * ready; otherwise a later initAfterOpenCVLoaded call uses these stored sizes.
	 */
	protected void artoolkit_initWrapper(String resourcePath, int frameWidth, int frameHeight, int screenWidth, int screenHeight)
    {
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		if (opencvConnected) 
		{
			initAfterOpenCVLoaded();
		}
    }
	
	public ByteBuffer getVideoFrameBufferCopy()
	{
		// Both copies are taken under frameLock; clone gives a separate array, so later writes to
		// mState.data do not change data.
		frameLock.lock();
		videoFrameBufferCopy = mState.getVideoFrameBufferCopy();
		data = mState.data.clone();
		frameLock.unlock();
		return videoFrameBufferCopy;
	}
	
	
	public boolean initAfterOpenCVLoaded()
	{
		boolean ret = false;
		try
		{
			// Runs only while mYuv is unset and both heights are positive; widths are not checked
			// here, but initialize checks them before calling in.
			if(mImageTracker.mYuv==null && frameHeight>0 && screenHeight>0)
			{
				{
					// A full-size luma plane followed by half as many chroma rows: a 640x480 frame
					// gives 720 rows of 640 single-channel bytes.
					mImageTracker.mYuv = new Mat(frameHeight + frameHeight/2, frameWidth, CvType.CV_8UC1);
					// A view of the first frameHeight rows that shares mYuv's memory, so no bytes
					// are copied.
					mImageTracker.mGraySubmat = mImageTracker.mYuv.submat(0, frameHeight, 0, frameWidth);
					mImageTracker.mRgba = new Mat();
					// the native library must report the version this class was built against
					String matVersion = mImageTracker.getVersion();
					if(!matVersion.equals(version))
					{
						// Returns before opencvConnected is set and before the tracker is
						// initialized; mYuv is dropped so that the next call builds the Mats again.
						mImageTracker.mYuv = null;
						return ret;
					}
				}

				// hsarRenderer must already be set, or the next line throws and the method returns
				// false, dropping mYuv as above.
				initialized = mImageTracker.initImageTrackerWrapper(AppPaths.recoDir, userID, frameWidth, frameHeight, screenWidth, screenHeight);
				// Runs whether or not the native initialization succeeded; initialized keeps that
				// result.
				hsarRenderer.setProjectionMatrix();
				if(mOnCreatePreviewListener != null)
				{
					mOnCreatePreviewListener.onCreatePreview();
				}
			}
			// Also reached when setup was skipped because a height was still zero, so success is
			// reported and a later size change through artoolkit_initWrapper completes setup.
			opencvConnected = true;
			ret = true;
		}
		catch(Exception e)
		{
			mImageTracker.mYuv = null;
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Points rootPath at AppPaths.recoDir and creates IndexImages and json folders under public,
	 * user_ plus userID, and temp; for example, userID 42 gives user_42/json.
	 */
	public void makePaths()
	{
		 rootPath = AppPaths.recoDir;
		 String path = rootPath + File.separator + "public" + File.separator + "MobileAR" + File.separator + "IndexImages";
		 File indexImage=new File(path);

		if (!indexImage.exists())
		{
			indexImage.mkdirs();
		}
		 path = rootPath + File.separator + "public" + File.separator + "json";
		 File indexImagep=new File(path);

		if (!indexImagep.exists())
		{
			indexImagep.mkdirs();
		}
		 path = rootPath + File.separator + "user_" +userID + File.separator + "MobileAR" + File.separator + "IndexImages";
		 File uindexImage=new File(path);

		if (!uindexImage.exists())
		{
			uindexImage.mkdirs();
		}
		 path = rootPath + File.separator + "user_" +userID + File.separator + "json";
		 File uindexImagep=new File(path);

		if (!uindexImagep.exists())
		{
			uindexImagep.mkdirs();
		}
		 path = rootPath + File.separator + "temp" + File.separator + "MobileAR" + File.separator + "IndexImages";
		 File tempIndexImage=new File(path);

		if (!tempIndexImage.exists())
		{
			tempIndexImage.mkdirs();
		}
		path = rootPath + File.separator + "temp" + File.separator + "json";
		 File tempIndexImagep=new File(path);

		if (!tempIndexImagep.exists())
		{
			tempIndexImagep.mkdirs();
		}
		SystemOut.printForCheck("makePaths");
	}
	
	public void printMemory()
	{	
		Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
		Debug.getMemoryInfo(memoryInfo);
		
		long maxMemory = Runtime.getRuntime().maxMemory();
		long totalMemory= Runtime.getRuntime().totalMemory(); 
		long freeMemory= Runtime.getRuntime().freeMemory(); 
		// Java heap in use is the allocated heap minus its free part; each figure prints in
		// megabytes, so 268435456 bytes shows as 256.00M.
		long usedMemory=totalMemory-freeMemory;
		long nativeUsedMemory = Debug.getNativeHeapAllocatedSize();
		long nativeFreeMemory = Debug.getNativeHeapFreeSize();
		long nativeHeapSize = Debug.getNativeHeapSize();
		SystemOut.println(
				"memory info: " +
				String.format(
						"Max=%.2fM, Heap=%.2fM, Allocated=%.2fM, Free=%.2fM[ nativeUsed=%.2fM nativeFree=%.2fM nativeHeapSize=%.2fM]", 
						1.0f * maxMemory/1024/1024, 
						1.0f * totalMemory/1024/1024, 
						1.0f * usedMemory/1024/1024, 
						1.0f * freeMemory/1024/1024,
						1.0f * nativeUsedMemory/1024/1024,
						1.0f * nativeFreeMemory/1024/1024,
						1.0f * nativeHeapSize/1024/1024
				)
		);
	}
	
	public void printThread()
	{
		Thread thread = Thread.currentThread();
		SystemOut.println("Thread: " + thread);
		SystemOut.println("Thread Id: " + thread.getId());
		SystemOut.println("Thread Name: " + thread.getName());
		SystemOut.println("Thread Group: " + thread.getThreadGroup());
		SystemOut.println("Thread Priority: " + thread.getPriority());
	}
	
	/**
	 * Synchronized, so concurrent first calls build only one instance; objects made directly with
	 * new stay separate from it.
	 */
	public static synchronized HSARToolkit instance()
	{
		if(sHolder == null)
		{
			sHolder = new HSARToolkit();
		}
		return sHolder;
	}	
	
	public HSARToolkit()
	{
		isHSARToolkitRunning = true;
	}
	
	/**
	 * Does nothing until all four sizes are positive; after that, every size change reaches
	 * artoolkit_initWrapper and fires onPreviewInitial again, even when the Mats already exist.
	 */
	private void initialize()
	{
		if(screenWidth>0 && screenHeight>0 && frameWidth>0 && frameHeight>0)
		{
			artoolkit_initWrapper("", frameWidth, frameHeight, screenWidth, screenHeight);
			if(mOnCreatePreviewListener != null)
			{
				mOnCreatePreviewListener.onPreviewInitial();
			}
		}
	}
	

	public void setFrameSize(int frameWidth, int frameHeight)
	{
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		mState.frameWidth = frameWidth;
		mState.frameHeight = frameHeight;
		initialize();
		// Runs after initialize, so callbacks fired during initialize still see the previous
		// scaleWidget.
		setScaleWidget(frameWidth);
	}
	
	public void setOnCreatePreviewListener(OnCreatePreviewListener onCreatePreviewListener)
	{
		mOnCreatePreviewListener = onCreatePreviewListener;
	}

	public void setScreenSize(int screenWidth, int screenHeight)
	{
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		initialize();
	}
	
	public void stopFrame()
	{
		this.isUpdateFrame = false;
	}
	
	public void startFrame()
	{
		this.isUpdateFrame = true;
	}

}
