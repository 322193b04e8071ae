/*
 * Joins the camera preview to rendering, tracking and cloud recognition. onPreviewFrame runs on
 * the camera's callback thread: under frameLock it copies the frame for the renderer, leaves it in
 * pendingFrame for one tracking thread and asks for a redraw. The tracking thread, started by
 * startThreads, handles only the newest frame, so frames that arrive while it is busy replace each
 * other. FSM can stop tracking without ending the thread, and StableTestState decides when an
 * untracked still scene is sent for recognition.
 */
package com.bradelix.camera;

import HSAR.HSARToolkit;
import HSAR.ImageTrackerWrapper;
import HSAR.State;
import HSAR.TrackerResult;

import android.hardware.Camera;
import android.opengl.GLSurfaceView;

import com.bradelix.reco.CloudReco;
import com.bradelix.renderer.HSARRenderer;

import java.nio.ByteBuffer;

/**
 * Receives the camera's NV21 preview frames. Each frame is kept for the renderer and for cloud
 * recognition (State.frameRenderBuffer and State.data) and handed to the tracking thread, which runs
 * the tracker on it and updates the tracked state; then the view is redrawn.
 */
public class CameraPreviewHandler implements Camera.PreviewCallback {

	/**
	 * Tracking runs only while started and not paused.
	 */
	public class FSM {
		/**
		 * volatile, because they are set from other threads while the tracking thread reads them.
		 */
		private volatile boolean started = false;
		private volatile boolean paused = false;

		public void startFSM() {
			started = true;
		}

		public void stopFSM() {
			started = false;
		}

		public void pauseFSM() {
			paused = true;
		}

		public void resumeFSM() {
			paused = false;
		}

		boolean isRunning() {
			return started && !paused;
		}
	}

	/**
	 * While nothing is tracked, counts the frames in which the camera holds still. After
	 * STABLE_FRAMES of them (in auto mode), or on triggerStableEvent, the frame is stable and goes to
	 * cloud recognition.
	 */
	public class StableTestState {
		private static final int STABLE_FRAMES = 10;
		/**
		 * Touched only on the tracking thread, through isStable.
		 */
		private int stableFrames = 0;
		/**
		 * May be set from any thread; the next isStable call consumes it.
		 */
		private volatile boolean triggered = false;

		public void triggerStableEvent() {
			triggered = true;
		}

		boolean isStable(int motionState) {
			// Any frame that is not static resets the count; for example, nine still frames
			// followed by one moving frame start again from 0.
			stableFrames = motionState == ImageTrackerWrapper.MOTION_STATE_STATIC ? stableFrames + 1 : 0;
			// A manual trigger fires even outside auto mode and whatever the count; in auto mode
			// the tenth still frame in a row fires.
			if (triggered || (hsarToolkit.isAuto && stableFrames >= STABLE_FRAMES)) {
				triggered = false;
				// After it fires, the next recognition needs ten more still frames.
				stableFrames = 0;
				return true;
			}
			return false;
		}
	}

	public FSM fsm = new FSM();
	public StableTestState stableTestState = new StableTestState();

	private GLSurfaceView glSurfaceView;
	private HSARRenderer hsarRenderer;
	private HSARToolkit hsarToolkit;
	private CameraStatus cameraStatus;
	private Camera camera;
	/**
	 * Allocated once, one for each of the state's maximum number of results, and reused for every
	 * frame.
	 */
	private TrackerResult[] trackerResults;

	/**
	 * Guards pendingFrame, running and trackingThread, and wakes the tracking thread.
	 */
	private final Object frameSignal = new Object();
	/**
	 * Holds only the newest frame; a new frame overwrites one not yet taken, so tracking skips
	 * frames instead of queueing them.
	 */
	private byte[] pendingFrame = null;
	private boolean running = false;
	private Thread trackingThread = null;

	public CameraPreviewHandler(GLSurfaceView glSurfaceView, HSARRenderer hsarRenderer, HSARToolkit hsarToolkit, CameraStatus cameraStatus) {
		this.glSurfaceView = glSurfaceView;
		this.hsarRenderer = hsarRenderer;
		this.hsarToolkit = hsarToolkit;
		this.cameraStatus = cameraStatus;
		trackerResults = new TrackerResult[hsarToolkit.mState.MAX_NUM_TRACKABLERESULT];
		for (int i = 0; i < trackerResults.length; i++) {
			trackerResults[i] = new TrackerResult();
		}
	}

	/**
	 * Takes the preview size as the toolkit's frame size and registers for the frames.
	 */
	public void init(Camera camera) {
		this.camera = camera;
		Camera.Size size = camera.getParameters().getPreviewSize();
		hsarToolkit.setFrameSize(size.width, size.height);
		// Registers after the frame size is set, so the toolkit knows the size before the first
		// frame arrives.
		camera.setPreviewCallback(this);
	}

	public void performAutoFocus() {
		// autoFocus needs a running preview, so it is skipped when not previewing.
		if (camera != null && cameraStatus.previewing) {
			camera.autoFocus(null);
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (data == null) {
			return;
		}
		State state = hsarToolkit.mState;
		// The frame is not kept while the last one is being copied; the camera's thread never waits.
		if (hsarToolkit.isUpdateFrame && hsarToolkit.frameLock.tryLock()) {
			try {
				// Reallocates only when the frame size changes; for example, a 640 x 480 NV21
				// frame is 640 * 480 * 3 / 2 = 460800 bytes.
				if (state.frameRenderBuffer == null || state.frameRenderBuffer.capacity() != data.length) {
					state.frameRenderBuffer = ByteBuffer.allocate(data.length);
				}
				state.frameRenderBuffer.clear();
				state.frameRenderBuffer.put(data);
				// Puts the position back to 0 for readers of the buffer.
				state.frameRenderBuffer.rewind();
				state.data = data;
				state.bIsReady = true;
			} finally {
				hsarToolkit.frameLock.unlock();
			}
		}
		synchronized (frameSignal) {
			// Replaces any frame the tracker has not yet taken.
			pendingFrame = data;
			frameSignal.notifyAll();
		}
		glSurfaceView.requestRender();
	}

	public void startThreads() {
		synchronized (frameSignal) {
			// A second call while a thread exists does nothing.
			if (trackingThread != null) {
				return;
			}
			running = true;
			trackingThread = new Thread(new Runnable() {
				@Override
				public void run() {
					trackFrames();
				}
			}, "HSARTracking");
		}
		trackingThread.start();
	}

	public void stopThreads() {
		Thread thread;
		synchronized (frameSignal) {
			thread = trackingThread;
			trackingThread = null;
			// Clearing running and waking the thread makes its wait loop return.
			running = false;
			pendingFrame = null;
			frameSignal.notifyAll();
		}
		// Never joins from the tracking thread itself, and waits at most one second, so a long
		// tracker call may still be running when this returns.
		if (thread != null && thread != Thread.currentThread()) {
			try {
				thread.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private void trackFrames() {
		while (true) {
			byte[] frame;
			synchronized (frameSignal) {
				// The loop also covers wakeups with no frame; a stop ends it.
				while (running && pendingFrame == null) {
					try {
						frameSignal.wait();
					} catch (InterruptedException e) {
						// An interrupt ends the thread.
						return;
					}
				}
				// Checked after waking, so a stop takes priority over a pending frame.
				if (!running) {
					return;
				}
				frame = pendingFrame;
				pendingFrame = null;
			}
			try {
				// Runs outside the lock, so onPreviewFrame never waits for tracking.
				track(frame);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs the tracker on one frame; targets not found in it are reported lost by the state.
	 */
	private void track(byte[] frame) {
		ImageTrackerWrapper tracker = hsarToolkit.mImageTracker;
		// Skipped when tracking is stopped or paused, before the tracker's YUV matrix exists, or
		// when the frame's length differs from the matrix's element count.
		if (!fsm.isRunning() || tracker.mYuv == null || frame.length != tracker.mYuv.total()) {
			return;
		}
		tracker.mYuv.put(0, 0, frame);
		int found = tracker.processCameraFrameWithYUVWrapper(tracker.mYuv.getNativeObjAddr(), tracker.mRgba.getNativeObjAddr(),
				tracker.mGraySubmat.getNativeObjAddr(), trackerResults, 0, ImageTrackerWrapper.GROUP_TYPE_PUBLIC, 0, hsarToolkit.mState.mFeatures);
		hsarToolkit.mState.updateStateWithTrackableResult(trackerResults, found);
		// Motion detection and recognition run only when nothing was found and no target is left
		// in the tracked map.
		if (found == 0 && hsarToolkit.mState.mTrackableResultMap.isEmpty()) {
			int motion = tracker.detectMotion(tracker.mYuv.getNativeObjAddr(), tracker.mRgba.getNativeObjAddr(), tracker.mGraySubmat.getNativeObjAddr());
			// isStable runs even when cloud recognition is off, so the still-frame count keeps
			// moving.
			if (stableTestState.isStable(motion) && hsarToolkit.useCloudReco) {
				CloudReco.getInstance(hsarToolkit).recognizeCurrentFrame();
			}
		}
		// Asks for another redraw after tracking, so the new pose is drawn without waiting for the
		// next frame.
		glSurfaceView.requestRender();
	}
}
