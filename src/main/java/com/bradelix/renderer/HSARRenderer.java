/*
 * Runs on the GLSurfaceView's render thread. onSurfaceCreated builds two shader programs, the two
 * frame textures and the fixed buffers; onSurfaceChanged swaps width and height into the static
 * sizes and passes them to the toolkit; setProjectionMatrix then derives the drawing projection
 * and the background quad from the toolkit's frame and screen sizes. Each onDrawFrame clears,
 * draws the newest camera frame copied under the toolkit's lock, sweeps the scan line while
 * nothing is tracked, and lets the state draw the widgets on top. The background is not drawn
 * until setProjectionMatrix has run.
 */
package com.bradelix.renderer;

import HSAR.HSARToolkit;
import HSAR.State;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.SystemClock;

import com.bradelix.gl.shader.ShaderUtil;
import com.bradelix.utils.BufferUtils;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the camera frame as the background, the scan line while nothing is tracked, and then the
 * tracked widgets. The view is portrait while the camera frame is landscape (shown turned by 90
 * degrees), so the screen sizes are kept in the frame's orientation: screenWidth is the view's
 * height.
 */
public class HSARRenderer implements GLSurfaceView.Renderer {
	/**
	 * The camera's projection as the tracker gives it, and the one used for drawing: turned for the
	 * portrait view and scaled so that the frame fills the view.
	 */
	public static float[] originalProjectionMatrix = new float[16];
	public static float[] projectionMatrix = new float[16];
	/**
	 * Static and public, so they hold the last surface's sizes for any reader; each new surface
	 * overwrites them.
	 */
	public static int screenWidth, screenHeight;
	public static int configWidth, configHeight;

	private HSARToolkit hsarToolkit;
	/**
	 * Starts true; even then the line shows only while no target is tracked.
	 */
	private boolean showScan = true;
	/**
	 * White to black unless setOpenGLScanColor replaces them; the caller's arrays are kept as they
	 * are, so later changes to them show on the next frame.
	 */
	private float[] scanStartColor = { 1, 1, 1 };
	private float[] scanEndColor = { 0, 0, 0 };
	/**
	 * The frame's size on the view, in view halves, at least 1 each, the part beyond 1 cut off.
	 */
	private float cropX = 1, cropY = 1;

	private int backgroundProgram, backgroundPosition, backgroundTexCoord, backgroundYSampler, backgroundUVSampler;
	private int scanProgram, scanPosition, scanMVPMatrix, scanColor;
	/**
	 * Texture 0 holds the luma plane and texture 1 the chroma plane, both rewritten on every drawn
	 * frame.
	 */
	private int[] frameTextures = new int[2];
	private FloatBuffer backgroundVertices, backgroundTexCoords, scanVertices;
	/**
	 * A direct buffer the size of the shared frame, reused across frames and reallocated only when
	 * that size changes.
	 */
	private ByteBuffer frameCopy;

	public HSARRenderer(HSARToolkit hsarToolkit) {
		this.hsarToolkit = hsarToolkit;
		// Identity until setProjectionMatrix runs, so a reader before then gets no transform.
		Matrix.setIdentityM(projectionMatrix, 0);
		Matrix.setIdentityM(originalProjectionMatrix, 0);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		// The fragment shader reads luma from the first texture and V and U from the red and alpha
		// channels of the second, centres both chroma values on 0 and converts to RGB with the
		// standard YUV factors.
		backgroundProgram = ShaderUtil.createProgram(
				"attribute vec4 vertexPosition; \nattribute vec2 vertexTexCoord; \nvarying vec2 texCoord; \nvoid main() \n{ \n   gl_Position = vertexPosition; \n   texCoord = vertexTexCoord; \n} \n",
				"precision mediump float; \nvarying vec2 texCoord; \nuniform sampler2D yTexture; \nuniform sampler2D uvTexture; \nvoid main() \n{ \n   float y = texture2D(yTexture, texCoord).r; \n   vec4 vu = texture2D(uvTexture, texCoord); \n   float v = vu.r - 0.5; \n   float u = vu.a - 0.5; \n   gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0); \n} \n");
		backgroundPosition = GLES20.glGetAttribLocation(backgroundProgram, "vertexPosition");
		backgroundTexCoord = GLES20.glGetAttribLocation(backgroundProgram, "vertexTexCoord");
		backgroundYSampler = GLES20.glGetUniformLocation(backgroundProgram, "yTexture");
		backgroundUVSampler = GLES20.glGetUniformLocation(backgroundProgram, "uvTexture");
		// The scan program draws through a matrix and a single colour uniform, with no texture.
		scanProgram = ShaderUtil.createProgram(
				" \nattribute vec4 vertexPosition; \nuniform mat4 modelViewProjectionMatrix; \n\nvoid main() \n{ \n   gl_Position = modelViewProjectionMatrix * vertexPosition; \n} \n",
				" \nprecision mediump float; \nuniform vec4 color; \nvoid main() \n{ \n   gl_FragColor = color; \n} \n");
		scanPosition = GLES20.glGetAttribLocation(scanProgram, "vertexPosition");
		scanMVPMatrix = GLES20.glGetUniformLocation(scanProgram, "modelViewProjectionMatrix");
		scanColor = GLES20.glGetUniformLocation(scanProgram, "color");
		// Linear filtering keeps the scaled-up frame smooth, and clamping stops sampling from
		// wrapping at the edges.
		GLES20.glGenTextures(2, frameTextures, 0);
		for (int texture : frameTextures) {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		}
		// The frame turned by 90 degrees, for the corners bottom left, bottom right, top left, top right.
		backgroundTexCoords = BufferUtils.createFloatBuffer(new float[] { 1, 1, 1, 0, 0, 1, 0, 0 });
		// A strip across the whole view width, 0.02 high in clip units, centred on y 0 and moved
		// by the matrix in drawScan.
		scanVertices = BufferUtils.createFloatBuffer(new float[] { -1, -0.01f, 0, 1, -0.01f, 0, -1, 0.01f, 0, 1, 0.01f, 0 });
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
		// The swap keeps the sizes in the frame's landscape orientation: a 1080 by 1920 portrait
		// view gives screenWidth 1920 and screenHeight 1080.
		screenWidth = configWidth = height;
		screenHeight = configHeight = width;
		hsarToolkit.setScreenSize(screenWidth, screenHeight);
	}

	/**
	 * Takes the tracker's projection for the frame and screen sizes.
	 */
	public void setProjectionMatrix() {
		// Must run after the toolkit knows both the frame size and the screen size; the toolkit's
		// own fields are read, not this class's statics.
		float[] original = hsarToolkit.mImageTracker.onSurfaceChangedWrapper(hsarToolkit.frameWidth, hsarToolkit.frameHeight,
				hsarToolkit.screenWidth, hsarToolkit.screenHeight);
		System.arraycopy(original, 0, originalProjectionMatrix, 0, 16);
		// Turned: the frame's x axis runs down the view and its y axis to the left.
		float[] turn = { 0, -1, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };
		// The larger of the two scales makes the frame cover the view, and the other side
		// overflows and is cut off. Example: a 640 by 480 frame with screen sizes 1920 by 1080
		// gives fill max(1080/480, 1920/640) = 3, so cropX = 480·3/1080 ≈ 1.33 and cropY =
		// 640·3/1920 = 1.
		float fill = Math.max((float) hsarToolkit.screenHeight / hsarToolkit.frameHeight, (float) hsarToolkit.screenWidth / hsarToolkit.frameWidth);
		cropX = hsarToolkit.frameHeight * fill / hsarToolkit.screenHeight;
		cropY = hsarToolkit.frameWidth * fill / hsarToolkit.screenWidth;
		float[] turned = new float[16];
		// Android matrices are column-major and multiplyMM multiplies left by right, so the turn
		// applies after the tracker's projection and the crop scale after the turn.
		Matrix.multiplyMM(turned, 0, turn, 0, original, 0);
		float[] crop = new float[16];
		Matrix.setIdentityM(crop, 0);
		Matrix.scaleM(crop, 0, cropX, cropY, 1);
		Matrix.multiplyMM(projectionMatrix, 0, crop, 0, turned, 0);
		// The background quad uses the same crop, so the frame and the tracked widgets line up;
		// with cropX 1.33, an eighth of the frame is cut at the left and at the right.
		backgroundVertices = BufferUtils.createFloatBuffer(new float[] { -cropX, -cropY, cropX, -cropY, -cropX, cropY, cropX, cropY });
	}

	public void showOpenGLScan(boolean showScan) {
		this.showScan = showScan;
	}

	/**
	 * The scan line's colour runs from startColor to endColor as it sweeps down the view (RGB, 0 to
	 * 1).
	 */
	public void setOpenGLScanColor(float[] startColor, float[] endColor) {
		scanStartColor = startColor;
		scanEndColor = endColor;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		State state = hsarToolkit.mState;
		// backgroundVertices is null until setProjectionMatrix has run, so only the clear colour
		// shows before then.
		if (state.bIsReady && backgroundVertices != null) {
			drawBackground(state);
		}
		// Any tracked result hides the scan line.
		if (showScan && state.mTrackableResultMap.isEmpty()) {
			drawScan();
		}
		// Widgets draw last, over the background and the scan line.
		state.renderWidgets(gl);
	}

	private void drawBackground(State state) {
		int width = hsarToolkit.frameWidth, height = hsarToolkit.frameHeight;
		// tryLock keeps the render thread from waiting on the frame writer; when the lock is busy
		// the background is skipped for this frame and the clear colour shows.
		if (!hsarToolkit.frameLock.tryLock()) {
			return;
		}
		try {
			// A frame needs width·height·3/2 bytes, the luma plane plus half as much chroma: 640
			// by 480 needs 460800.
			if (state.frameRenderBuffer == null || state.frameRenderBuffer.capacity() < width * height * 3 / 2) {
				return;
			}
			if (frameCopy == null || frameCopy.capacity() != state.frameRenderBuffer.capacity()) {
				frameCopy = ByteBuffer.allocateDirect(state.frameRenderBuffer.capacity());
			}
			frameCopy.clear();
			// Rewinding before and after the copy reads the whole buffer and leaves its position
			// at 0 for its next user.
			state.frameRenderBuffer.rewind();
			frameCopy.put(state.frameRenderBuffer);
			state.frameRenderBuffer.rewind();
		} finally {
			hsarToolkit.frameLock.unlock();
		}
		// NV21: the luma plane, then interleaved V and U at half size.
		GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
		// The unpack alignment of 1 set just above lets rows whose byte width is not a multiple of
		// 4 upload without padding.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTextures[0]);
		frameCopy.position(0);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, frameCopy);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTextures[1]);
		// The chroma plane starts after width·height luma bytes; as LUMINANCE_ALPHA each texel
		// takes two bytes, V in luminance and U in alpha, which the shader reads as r and a.
		frameCopy.position(width * height);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE_ALPHA, width / 2, height / 2, 0, GLES20.GL_LUMINANCE_ALPHA, GLES20.GL_UNSIGNED_BYTE, frameCopy);

		// Depth testing is switched off so the full-view quad is drawn whatever the depth buffer
		// holds.
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		GLES20.glUseProgram(backgroundProgram);
		GLES20.glUniform1i(backgroundYSampler, 0);
		GLES20.glUniform1i(backgroundUVSampler, 1);
		GLES20.glVertexAttribPointer(backgroundPosition, 2, GLES20.GL_FLOAT, false, 0, backgroundVertices);
		GLES20.glVertexAttribPointer(backgroundTexCoord, 2, GLES20.GL_FLOAT, false, 0, backgroundTexCoords);
		GLES20.glEnableVertexAttribArray(backgroundPosition);
		GLES20.glEnableVertexAttribArray(backgroundTexCoord);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glDisableVertexAttribArray(backgroundPosition);
		GLES20.glDisableVertexAttribArray(backgroundTexCoord);
		// Unit 0 is left active and no program bound, so later drawing starts from that state.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glUseProgram(0);
	}

	private void drawScan() {
		// One sweep down the view every two seconds.
		float phase = (SystemClock.uptimeMillis() % 2000) / 2000f;
		// phase runs from 0 to 1 every 2000 ms; at 1500 ms it is 0.75, so the line sits at y = 1 −
		// 1.5 = −0.5 and its colour is three quarters of the way to the end colour.
		float[] mvp = new float[16];
		Matrix.setIdentityM(mvp, 0);
		// The matrix is only a translation, not the projection, so the line moves in view space
		// whatever the camera sees.
		Matrix.translateM(mvp, 0, 0, 1 - 2 * phase, 0);
		GLES20.glEnable(GLES20.GL_BLEND);
		// With alpha 0.8 the frame shows faintly through the line.
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glUseProgram(scanProgram);
		GLES20.glVertexAttribPointer(scanPosition, 3, GLES20.GL_FLOAT, false, 0, scanVertices);
		GLES20.glEnableVertexAttribArray(scanPosition);
		GLES20.glUniform4f(scanColor, scanStartColor[0] + (scanEndColor[0] - scanStartColor[0]) * phase,
				scanStartColor[1] + (scanEndColor[1] - scanStartColor[1]) * phase,
				scanStartColor[2] + (scanEndColor[2] - scanStartColor[2]) * phase, 0.8f);
		GLES20.glUniformMatrix4fv(scanMVPMatrix, 1, false, mvp, 0);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glDisableVertexAttribArray(scanPosition);
		GLES20.glUseProgram(0);
		// Blending is switched off again, so what draws next starts without it.
		GLES20.glDisable(GLES20.GL_BLEND);
	}
}
