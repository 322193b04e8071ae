/*
 * Hosts an AR view: a translucent OpenGL ES 2 surface drawn by the renderer over a camera preview,
 * wired together in onCreate and published on the shared toolkit singleton. The surface callbacks
 * drive the camera: surfaceCreated makes the SurfaceTexture that openCamera needs, the first
 * surfaceChanged opens the camera and starts the preview and handler threads, and surfaceDestroyed
 * stops and releases everything. onPause and onResume stop and restart the preview while the
 * surface lives, and onResume triggers OpenCV setup once. Touch gestures go to every widget of
 * every tracked result.
 */
package com.bradelix.texture;

import HSAR.HSARDebug;
import HSAR.HSARToolkit;
import HSAR.TrackableResult;

import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bradelix.camera.CameraHolder;
import com.bradelix.camera.CameraParameters;
import com.bradelix.camera.CameraPreviewHandler;
import com.bradelix.camera.CameraStatus;
import com.bradelix.renderer.HSARRenderer;
import com.bradelix.utils.SdkInitializer;

import java.io.IOException;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;

public abstract class HSARFragment extends Fragment implements
		SurfaceHolder.Callback, View.OnClickListener {

	static {
		// Runs once when the class loads, binding OpenCV's bundled native libraries without the
		// OpenCV Manager app.
		OpenCVLoader.initDebug();
	}

	/**
	 * Null whenever the camera is closed; openCamera and closeCamera use this to decide whether to
	 * act.
	 */
	private Camera camera;
	private CameraPreviewHandler cameraHandler;

	/**
	 * Created in surfaceCreated and released in surfaceDestroyed; openCamera hands it to the
	 * camera, so it must exist before the camera is opened.
	 */
	private SurfaceTexture mSurfaceTexture = null;

	public GLSurfaceView glSurfaceView;
	public TextView debugTextView;
	protected HSARRenderer hsRenderer;
	protected HSARToolkit hsarToolkit;
	public FrameLayout hsFrame;
	private HSARDebug debug; // Function: For android debugging
	/**
	 * Only read here; it gates logging, adding the debug view to the frame and saving the debug
	 * log on click.
	 */
	private boolean debugOn = false;
	/**
	 * The same object is handed to the preview handler, so both sides see one previewing flag.
	 */
	private CameraStatus camStatus = new CameraStatus();
	/**
	 * True from onPause until onResume; startPreview does nothing while it is set.
	 */
	private boolean mPausing = true;
	private boolean surfaceCreated = true;

	/**
	 * Marks OpenCV as loaded on the toolkit singleton and runs its post-load setup; any other
	 * status goes to the base class.
	 */
	public BaseLoaderCallback mOpenCVLoaderCallback = new BaseLoaderCallback(
			getActivity()) {
		// onResume also calls this directly with SUCCESS while the toolkit flag is unset; the
		// toolkit then sets its tracker up as soon as the frame and screen sizes are known.
		@Override
		public void onManagerConnected(int status) {
			switch (status) {
			case LoaderCallbackInterface.SUCCESS: {

				if (debugOn) {
					Log.i("HSARCore:Fragment", "OpenCV loaded successfully");
				}
				// Set before the setup call so onResume does not trigger the setup again.
				HSARToolkit.instance().isOpenCVloaded = true;
				HSARToolkit.instance().initAfterOpenCVLoaded();
			}
				break;
			default: {
				if (debugOn) {
					Log.i("HSARCore:Fragment", "OpenCV error");
				}
				super.onManagerConnected(status);
			}
				break;
			}
		}
	};

	/**
	 * onResume restarts the preview only when this is false, that is when the surface stayed alive
	 * across the pause.
	 */
	public boolean isCalled = true; // True until the surface has started the preview

	// ////////////// Gesture Implement - Start //////////////

	private static int NONE = 0, DRAG = 1, ZOOM_ROTA = 2;
	private int mode = NONE; // 0 : Canceled, 1 : Drag, 2 : Zoom & Rota
	/**
	 * Baseline taken when the second finger lands; each move is measured against it, not against
	 * the previous move, so scale and rotation are cumulative over the gesture.
	 */
	private double oldDistance;
	private float oldAngle;

	// Function: Get the distance between two fingers
	private double getDistance(MotionEvent event) {
		// Reads pointers 0 and 1, so it needs two fingers down; it is only called on a second
		// finger down and in two-finger mode.
		final float x = event.getX(0) - event.getX(1);
		final float y = event.getY(0) - event.getY(1);
		return Math.sqrt(x * x + y * y);
	}

	// Function: To Get the rotation angle by +/-360
	private float rotation(MotionEvent event) {
		double delta_x = (event.getX(0) - event.getX(1));
		double delta_y = (event.getY(0) - event.getY(1));
		// atan2 gives the angle in the range -180 to 180 degrees; fingers at (200,100) and
		// (100,100) give dx=100, dy=0, so 0 degrees.
		double radians = Math.atan2(delta_y, delta_x);
		return (float) Math.toDegrees(radians);
	}

	// Function: The controller for touch events
	public boolean onTouchEvent(MotionEvent event) {
		// Masking strips the pointer index bits, so the second finger down or up matches whichever
		// finger it is.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		// First Finger Down
		case MotionEvent.ACTION_DOWN:
			// Every tracked result receives the touch point, and each of its widgets is told a
			// touch began.
			for (String targetID : hsarToolkit.mState.mTrackableResultMap
					.keySet()) {
				TrackableResult result = hsarToolkit.mState.mTrackableResultMap
						.get(targetID);
				result.setIntersectionPoint(event.getX(), event.getY());
				for (int k = 0; k < result.mARWidgetList.size(); k++) {
					result.mARWidgetList.get(k).onTouchBegin();
				}
			}
			mode = DRAG;
			break;

		// No Touch
		case MotionEvent.ACTION_UP:
		// Lifting any finger ends the gesture; mode becomes NONE even if one finger remains, so
		// later moves are ignored until a fresh first-finger down. Widgets get onTouchEnd only if
		// a drag was in progress.
		case MotionEvent.ACTION_POINTER_UP:
			if (DRAG == mode) {
				for (String targetID : hsarToolkit.mState.mTrackableResultMap
						.keySet()) {
					TrackableResult result = hsarToolkit.mState.mTrackableResultMap
							.get(targetID);
					result.setIntersectionPoint(event.getX(), event.getY());
					for (int k = 0; k < result.mARWidgetList.size(); k++) {
						result.mARWidgetList.get(k).onTouchEnd();
					}
				}
			}
			mode = NONE;
			break;

		// Two Fingers
		case MotionEvent.ACTION_POINTER_DOWN:
			// Two-finger mode is entered only from a drag and only with fingers more than 10 px
			// apart, which keeps the divisor of the later ratio away from zero; fingers 8 px apart
			// stay in drag mode.
			if (mode == DRAG) {
				oldDistance = getDistance(event);
				oldAngle = rotation(event);
				if (oldDistance > 10.0)
					mode = ZOOM_ROTA;
			}
			break;

		// Has Touch
		case MotionEvent.ACTION_MOVE:
			if (DRAG == mode) {
				for (String targetID : hsarToolkit.mState.mTrackableResultMap
						.keySet()) {
					TrackableResult result = hsarToolkit.mState.mTrackableResultMap
							.get(targetID);
					result.setIntersectionPoint(event.getX(), event.getY());
					for (int k = 0; k < result.mARWidgetList.size(); k++) {
						result.mARWidgetList.get(k).onTouchMove();
					}
				}
			} 
			else if (ZOOM_ROTA == mode) {
				double newDistance = getDistance(event);
				// Relative to the starting spread: fingers starting 200 px apart and now 300 px
				// give 1.5.
				double distanceRatio = newDistance / oldDistance;
				float newAngle = rotation(event);
				
				// The sign is flipped when passed on: moving from 10 to 40 degrees gives the
				// widgets -30.
				float rotationDelta = newAngle - oldAngle;
				for (String targetID : hsarToolkit.mState.mTrackableResultMap
						.keySet()) {
					TrackableResult result = hsarToolkit.mState.mTrackableResultMap
							.get(targetID);
					for (int k = 0; k < result.mARWidgetList.size(); k++) {
						result.mARWidgetList.get(k).gestureRotateAndScale(-rotationDelta,
								(float) distanceRatio);
					}
				}
			}
			break;
		}
		// Every event is reported as consumed, whatever the mode.
		return true;
	}

	// ////////////// Gesture Implement - End //////////////

	// Function: Hook for subclasses to save a debug log
	protected void saveDebugLog() {
	}

	// Function: Control the Full Screen or not
	public void setNoTitle() {
		// Android only accepts window features before the activity sets its content view.
		getActivity().requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	// Function: Close the camera after use
	private void closeCamera() {
		// The camera is released through the CameraHolder singleton, and the previewing flag is
		// cleared so a later stopPreview does not touch it.
		if (camera != null) {
			CameraHolder.instance().release();
			camera = null;
			camStatus.previewing = false;
		}
	}

	// Function: Start the camera
	private void openCamera() {
		// Does nothing if the camera is already open, so a repeated startPreview reuses the open
		// camera.
		if (camera == null) {
			// Function: Get the background camera data in real time
			camera = CameraHolder.instance().open();
			if (camera == null) {
				// If no camera can be opened, the host activity is finished.
				getActivity().finish();
			} else {
				// Function: Portrait orientation
				camera.setDisplayOrientation(90);

				try {
					// The preview goes into the SurfaceTexture made in surfaceCreated rather than
					// to a visible surface; an IOException is only printed and setup continues.
					camera.setPreviewTexture(mSurfaceTexture);
				} catch (IOException e) {
					e.printStackTrace();
				}

				// Function: Configure camera paramters
				CameraParameters.setCameraParameters(camera,
						glSurfaceView.getHeight(), glSurfaceView.getWidth());

				// Function: Start camera.
				try {
					// Errors here are printed and swallowed; the camera stays open.
					cameraHandler.init(camera);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	// Function: Stop lasted camera
	private void stopPreview() {
		// The flag is cleared before stopping, and nothing happens when no preview is running.
		if (camera != null && camStatus.previewing) {
			camStatus.previewing = false;
			camera.stopPreview();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Function: Global-hsar-Core Initialization
		SdkInitializer.instance().init();
		// Function: Get HSAR Instance
		hsarToolkit = HSARToolkit.instance();
		// Function: Initialize Render
		glSurfaceView = new GLSurfaceView(getActivity());
		// Function: Debug TextView
		debugTextView = new TextView(getActivity());
		// HSAR Renderer Object
		hsRenderer = new HSARRenderer(hsarToolkit);
		// The handler shares the renderer, the toolkit and the camStatus object built here.
		cameraHandler = new CameraPreviewHandler(glSurfaceView, hsRenderer,
				hsarToolkit, camStatus);

		// Function: Alloc the cache for 3D Rendering
		glSurfaceView.setEGLContextClientVersion(2);
		// GLSurfaceView requires the client version to be set before setRenderer.
		glSurfaceView.setRenderer(hsRenderer);
		// A translucent format lets whatever lies behind the GL surface show through where nothing
		// is drawn.
		glSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		// Frames are drawn only when a render is requested, not continuously.
		glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		// Registering here lets the surface lifecycle drive the camera through the callbacks
		// below.
		glSurfaceView.getHolder().addCallback(this);

		// Global Instance Link
		hsarToolkit.hsarRenderer = hsRenderer;
		// Publishing these on the singleton lets other code reach them; onDestroy clears them
		// again.
		hsarToolkit.glSurfaceView = glSurfaceView;
		hsarToolkit.cameraPreviewHandler = cameraHandler;

		// Places the GL surface above other surface views in the window.
		glSurfaceView.setZOrderMediaOverlay(true);

		// Function: Initialize Debug blob information TextView
		debugTextView.setTextColor(Color.RED);
		hsFrame = new FrameLayout(getActivity()); // Alloc the mem of the
													// fragment
		hsFrame.addView(glSurfaceView);
		// The debug view is added only when debugging is on, and above the GL view.
		if (debugOn) {
			hsFrame.addView(debugTextView);
		}
		// Function: Initialize debug function - Show the detailed execution
		// time
		// of each procedure
		debug = HSARDebug.instance();
		// The debug singleton writes its timings into this view even when it is not shown.
		debug.setDebugTextView(debugTextView);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Returns the frame built in onCreate, the same instance on every call.
		return hsFrame;

	}

	@Override
	public void onDestroy() {
		// Global HSAR Instance Recycle
		hsarToolkit.hsarRenderer = null;
		
		// Detaching the callback stops surface events from reaching this fragment after teardown.
		glSurfaceView.getHolder().removeCallback(this);
		hsarToolkit.glSurfaceView = null;
		hsarToolkit.cameraPreviewHandler = null;
		mSurfaceTexture = null;

		hsRenderer = null;
		glSurfaceView = null; // OpenGLES SurfaceView
		debugTextView = null;
		debug = null;
		hsFrame = null;
		mOpenCVLoaderCallback = null;
		super.onDestroy();
		System.runFinalization();
	}

	@Override
	public void onPause() {

		mPausing = true;

		// The toolkit state is marked not ready on both pause and resume.
		hsarToolkit.mState.bIsReady = false;

		if (camera != null) {
			// Only the preview stops; the camera stays open until surfaceDestroyed.
			stopPreview();
		}
		// Function: Call system's pause
		super.onPause();
	}

	@Override
	public void onResume() {
		hsarToolkit.mState.bIsReady = false;
		mPausing = false;
		// Restart path for a surface that survived the pause: reinstalls the preview callback and
		// restarts the handler threads.
		if (!isCalled && camera != null) {
			camera.setPreviewCallback(cameraHandler);
			camera.startPreview();
			camStatus.previewing = true;
			if (cameraHandler != null)
				cameraHandler.startThreads();
		}

		super.onResume();
		// Function: Call on-resume.
		if (!hsarToolkit.isOpenCVloaded)
			mOpenCVLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
	}

	@Override
	public void onClick(View v) {
		if (debugOn) {
			// saveDebugLog is empty here and left for subclasses.
			saveDebugLog();
		}
	}

	/**
	 * Exposes the GL view as a plain SurfaceView.
	 */
	public SurfaceView getSurfaceView() {
		return glSurfaceView;
	}

	/**
	 * Close the mobile phone flash light.
	 */
	public void closeFlash() {
		try {
			// Any exception is swallowed, including when no camera is open, so the call then does
			// nothing.
			Camera.Parameters p = camera.getParameters();
			p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(p);

		} catch (Exception e) {

		}
	}

	// Open the mobile flash light.
	public void openFlash() {
		try {
			// Torch mode keeps the flash lit continuously; failures are swallowed as in
			// closeFlash.
			Camera.Parameters p = camera.getParameters();
			p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			camera.setParameters(p);

		} catch (Exception e) {

		}
	}

	// Add child views to frame.
	public void addChildView(View view) {
		// Once onDestroy has cleared the frame, added views are silently ignored.
		if (hsFrame != null) {
			hsFrame.addView(view);
		}
	}

	public void addChildView(View view, int index) {
		if (hsFrame != null) {
			// The index sets drawing order inside the frame; index 0 puts the view behind the GL
			// view.
			hsFrame.addView(view, index);
		}
	}
	
	public void startPreview() {
		// Starts only once a surface exists, while not paused and while the activity is not
		// finishing.
		if(surfaceCreated && !mPausing && !getActivity().isFinishing()) {
			// A running preview is stopped first so it restarts on the current camera.
			if (camStatus.previewing)
				stopPreview();

			openCamera();
			
			if (camera!=null) 
				camera.startPreview();
			
			// The flag is set even when openCamera could not open a camera.
			camStatus.previewing = true;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Only the first change after creation starts the preview; later size changes are ignored
		// until the surface is destroyed.
		if(isCalled) {
			isCalled = false;
			startPreview();
			if (cameraHandler != null)
				cameraHandler.startThreads();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceCreated = true;
		// A fresh texture is made for each surface, ready for openCamera to attach the preview.
		mSurfaceTexture = new SurfaceTexture(10);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The handler threads stop before the preview stops and the camera closes.
		if (cameraHandler != null)
			cameraHandler.stopThreads();
		stopPreview();
		closeCamera();

		mSurfaceTexture.release();
		mSurfaceTexture = null;
		// Reset so the next surface's first change starts the preview again.
		isCalled = true;
	}

	/** 
	 * @param zoom_rate is between 0.0 and 1.0，0.0 is zoooming out, and 1.0 is zooming in.
	 */
	public void zoom(float zoom_rate) {
		// The rate is scaled by the maximum zoom and truncated: maximum 30 and rate 0.5 give 15,
		// and rate 0.99 gives 29. A rate outside 0 to 1 gives an index that setParameters rejects,
		// and that exception is printed.
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();

			float zoom_value = parameters.getMaxZoom() * zoom_rate;

			if (parameters.isZoomSupported()) {
				int zoom_index = (int) (zoom_value);
				try {
					parameters.setZoom(zoom_index);
					camera.setParameters(parameters);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public HSARToolkit getHSARToolkit() {
		return hsarToolkit;
	}
	
	public FrameLayout getFrame() {
		// Returns null after onDestroy has cleared the frame.
		if (hsFrame != null) {
			return hsFrame;
		}
		else {
			return null;
		}
	}
}
