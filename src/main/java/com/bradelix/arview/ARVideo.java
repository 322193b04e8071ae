/*
 * Draws the current frame of a VideoPlayerHelper on the view's quad through an external OES
 * texture. initAllTexture runs on the GL thread through ARViewGLInit: it creates that texture,
 * hands it to the helper as the player's surface target and takes the aspect from videoRatio.
 * initAllShaders builds a program that samples the external texture. Each render starts a prepared
 * video, latches the newest frame with its transform and draws the quad with the pose alpha.
 */
package com.bradelix.arview;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.bradelix.VideoPlayback.MEDIA_STATE;
import com.bradelix.VideoPlayback.VideoPlayerHelper;
import com.bradelix.gl.shader.ShaderUtil;
import com.bradelix.utils.BufferUtils;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Shows the frames of mVideoPlayerHelper's video, videoRatio (width to height) wide; the video
 * starts once it is prepared. Touches work as on a button.
 */
public class ARVideo extends ARButton {
	/**
	 * Width over height of the video, read once by initAllTexture; it must be non-zero, since
	 * scaleY is divided by it.
	 */
	public float videoRatio = 1.0f;
	public VideoPlayerHelper mVideoPlayerHelper = null;

	private int videoTexture = 0;
	/**
	 * Filled by updateVideoData on every frame with the SurfaceTexture's transform, then passed to
	 * the vertex shader.
	 */
	private float[] videoTextureMatrix = new float[16];
	private int videoTextureMatrixHandle;
	private static FloatBuffer quadVertices = BufferUtils.createFloatBuffer(new float[] { -1, -1, 0, 1, -1, 0, -1, 1, 0, 1, 1, 0 });
	/**
	 * Unflipped coordinates, unlike ARViewWidget's quad; the transform matrix from the
	 * SurfaceTexture sets how the frame is sampled.
	 */
	private static FloatBuffer quadTexCoords = BufferUtils.createFloatBuffer(new float[] { 0, 0, 1, 0, 0, 1, 1, 1 });

	@Override
	public void initAllTexture() {
		// An external OES texture is the kind a SurfaceTexture writes to, and it is sampled
		// through samplerExternalOES.
		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		videoTexture = textures[0];
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, videoTexture);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		// mVideoPlayerHelper must be set before this runs on the GL thread.
		mVideoPlayerHelper.setupSurfaceTexture(videoTexture);
		// Takes the aspect from videoRatio rather than from a bitmap; for example, scaleX 1 and
		// videoRatio 16/9 give scaleY 0.5625.
		scaleY = scaleX / videoRatio;
	}

	@Override
	public void initAllShaders() {
		// The vertex shader multiplies the texture coordinates by textureMatrix. The fragment
		// shader needs the GL_OES_EGL_image_external extension to sample the external texture, and
		// it multiplies the frame's alpha by the pose alpha.
		textureShaderID = ShaderUtil.createProgram(
				" \nattribute vec4 vertexPosition; \nattribute vec4 vertexTexCoord; \nvarying vec2 texCoord; \nuniform mat4 modelViewProjectionMatrix; \nuniform mat4 textureMatrix; \n\nvoid main() \n{ \n   gl_Position = modelViewProjectionMatrix * vertexPosition; \n   texCoord = (textureMatrix * vertexTexCoord).xy; \n} \n",
				"#extension GL_OES_EGL_image_external : require \nprecision mediump float; \nvarying vec2 texCoord; \nuniform samplerExternalOES texSamplerOES; \nuniform float alpha; \nvoid main() \n{ \n   vec4 color = texture2D(texSamplerOES, texCoord); \n   gl_FragColor = vec4(color.rgb, color.a * alpha); \n} \n");
		textureVertexHandle = GLES20.glGetAttribLocation(textureShaderID, "vertexPosition");
		textureCoordHandle = GLES20.glGetAttribLocation(textureShaderID, "vertexTexCoord");
		textureMVPMatrixHandle = GLES20.glGetUniformLocation(textureShaderID, "modelViewProjectionMatrix");
		textureAlphaHandle = GLES20.glGetUniformLocation(textureShaderID, "alpha");
		videoTextureMatrixHandle = GLES20.glGetUniformLocation(textureShaderID, "textureMatrix");
	}

	@Override
	public void render(GL10 gl) {
		super.render(gl);
		if (bIsHidden || mVideoPlayerHelper == null) {
			return;
		}
		// Playback starts on the first frame drawn after the player reports READY, and play moves
		// it to PLAYING, so this runs once per preparation; a video at REACHED_END is not
		// restarted here.
		if (mVideoPlayerHelper.mCurrentState == MEDIA_STATE.READY) {
			mVideoPlayerHelper.play();
		}
		// Without a surface there is no frame, so the quad is not drawn.
		if (!mVideoPlayerHelper.updateVideoData(videoTextureMatrix)) {
			return;
		}
		float[] modelViewProjection = getModelViewProjection();
		// Blending lets the pose alpha fade the video together with the widget.
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glUseProgram(textureShaderID);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, videoTexture);
		GLES20.glVertexAttribPointer(textureVertexHandle, 3, GLES20.GL_FLOAT, false, 0, quadVertices);
		GLES20.glVertexAttribPointer(textureCoordHandle, 2, GLES20.GL_FLOAT, false, 0, quadTexCoords);
		GLES20.glEnableVertexAttribArray(textureVertexHandle);
		GLES20.glEnableVertexAttribArray(textureCoordHandle);
		GLES20.glUniform1f(textureAlphaHandle, state.alpha);
		GLES20.glUniformMatrix4fv(textureMVPMatrixHandle, 1, false, modelViewProjection, 0);
		GLES20.glUniformMatrix4fv(videoTextureMatrixHandle, 1, false, videoTextureMatrix, 0);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glDisableVertexAttribArray(textureVertexHandle);
		GLES20.glDisableVertexAttribArray(textureCoordHandle);
		GLES20.glUseProgram(0);
		GLES20.glDisable(GLES20.GL_BLEND);
	}
}
