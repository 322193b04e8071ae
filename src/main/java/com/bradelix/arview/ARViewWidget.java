/*
 * A textured quad that a parent widget draws inside its own model view. Callers give it a bitmap,
 * a view or image paths, then call initRendering, which posts ARViewInitQueuer and ARViewGLInit;
 * on the GL thread these call initAllTexture and initAllShaders and then mark the view
 * initialised. render moves an optional PoseSequencer on by one pose, builds the model view
 * projection and draws the quad, plus a white outline while the parent is edited. destroy passes
 * the release of the textures to the GL thread.
 */
package com.bradelix.arview;

import HSAR.HSARToolkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.view.View;

import com.bradelix.arpose.PoseSequencer;
import com.bradelix.arpose.PoseState;
import com.bradelix.arwidget.ARWidget;
import com.bradelix.gl.shader.ShaderUtil;
import com.bradelix.renderer.HSARRenderer;
import com.bradelix.texture.TextureCache;
import com.bradelix.texture.TextureHandle;
import com.bradelix.texture.TextureSource;
import com.bradelix.utils.BufferUtils;
import com.bradelix.utils.ImageUtil;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * A sub-view of an ARWidget: a textured square from -1 to 1, placed by state (position, rotation in
 * degrees, scale) in the parent's model view and stretched by scaleX and scaleY. The texture comes
 * from image files (addTextureName) or a bitmap and is set up on the GL thread (ARViewGLInit).
 */
public class ARViewWidget {
	public ARWidget parent;
	/**
	 * Position, rotation, scale and alpha that render uses; each animation step replaces the whole
	 * object.
	 */
	public PoseState state = new PoseState();
	public PoseSequencer animation = null;
	/**
	 * render advances the animation only when this is set, a sequencer exists and it has not
	 * finished.
	 */
	public boolean bIsAnimationOn = false;
	public boolean bIsInitialed = false;
	public boolean bIsTouchEnable = false;
	public boolean bIsHidden = false;
	/**
	 * The constructor sets this to identity, so until the parent supplies its matrix the pose
	 * alone places the view.
	 */
	public float[] parentModelViewMatrix = new float[16];
	/**
	 * Per-axis stretch on top of state.scale; ARViewGLInit or ARVideo adjusts scaleY to the
	 * aspect.
	 */
	public float scaleX = 1.0f;
	public float scaleY = 1.0f;
	/**
	 * scaleY is capped at ratio once the texture's aspect is applied; a negative ratio leaves it.
	 */
	public float ratio = 1.0f;
	public boolean isRatioCalculated = false;

	/**
	 * Image paths to load; initAllTexture also appends the bitmap's cache key, so
	 * ARViewTextureRelease frees that texture as well.
	 */
	public Vector<String> mTextureNames = new Vector<String>();
	/**
	 * Handles in load order; only the first one is drawn.
	 */
	public Vector<TextureHandle> mTextures = null;
	public TextureHandle mTextureCur = null;
	/**
	 * Recycled and set to null by ARViewGLInit after the first setup.
	 */
	public Bitmap mBitmapTexture = null;

	public FloatBuffer lines;
	/**
	 * Corners in loop order for the GL_LINE_LOOP outline, whereas quadVertices lists them in strip
	 * order.
	 */
	public float[] linef = { -1.0f, -1.0f, 0.0f, 1.0f, -1.0f, 0.0f, 1.0f, 1.0f, 0.0f, -1.0f, 1.0f, 0.0f };
	public int PureColorShaderID, PureColorVertexHandle, PureColorMVPMatrixHandle, PureColorColorHandle;

	/**
	 * textureShaderID stays -1 until initAllShaders runs.
	 */
	protected int textureShaderID = -1, textureVertexHandle, textureCoordHandle, textureMVPMatrixHandle, textureAlphaHandle;
	/**
	 * Lets initRendering queue the GL setup at most once; destroy does not reset it.
	 */
	private boolean isInitQueued = false;
	private static FloatBuffer quadVertices = BufferUtils.createFloatBuffer(new float[] { -1, -1, 0, 1, -1, 0, -1, 1, 0, 1, 1, 0 });
	/**
	 * v runs from 1 at the bottom corners to 0 at the top, which flips the image vertically
	 * compared with ARVideo's coordinates.
	 */
	private static FloatBuffer quadTexCoords = BufferUtils.createFloatBuffer(new float[] { 0, 1, 1, 1, 0, 0, 1, 0 });

	public ARViewWidget() {
		Matrix.setIdentityM(parentModelViewMatrix, 0);
	}

	public void addTextureName(String path) {
		mTextureNames.add(path);
	}

	public void setBitmapTexture(Bitmap bitmap) {
		mBitmapTexture = bitmap;
	}

	/**
	 * Shows a view, drawn at width x height pixels.
	 */
	public void setView(Context context, View view, int width, int height) {
		setBitmapTexture(ImageUtil.getArBitmap(context, view, width, height));
	}

	public void setScale(float scale) {
		state.scale = scale;
	}

	public void setOffsetXY(float x, float y) {
		state.posX = x;
		state.posY = y;
	}

	/**
	 * Loads the textures (on the GL thread): the bitmap's pixels, or else the named image files.
	 */
	public void initAllTexture() {
		if (mBitmapTexture != null) {
			// The copy below assumes 4 bytes per pixel, so bitmaps in other formats are first
			// copied to ARGB_8888.
			Bitmap bitmap = mBitmapTexture.getConfig() == Bitmap.Config.ARGB_8888 ? mBitmapTexture : mBitmapTexture.copy(Bitmap.Config.ARGB_8888, false);
			// width times height times 4 bytes; for example, a 256 x 64 bitmap needs 65536.
			ByteBuffer pixels = ByteBuffer.allocate(bitmap.getWidth() * bitmap.getHeight() * 4);
			bitmap.copyPixelsToBuffer(pixels);
			TextureSource source = new TextureSource();
			// The key comes from the identity of the bitmap that was set, not of any converted
			// copy.
			source.setKey("bitmap@" + System.identityHashCode(mBitmapTexture));
			source.setData(pixels.array());
			source.setWidth(bitmap.getWidth());
			source.setHeight(bitmap.getHeight());
			Vector<TextureSource> sources = new Vector<TextureSource>();
			sources.add(source);
			mTextures = TextureCache.loadTexturesByImage(sources);
			// Added so that ARViewTextureRelease releases the bitmap's texture by its key.
			mTextureNames.add(source.getKey());
		} else if (!mTextureNames.isEmpty()) {
			mTextures = TextureCache.loadTexturesByPath(mTextureNames);
		}
		// A null or empty result leaves mTextureCur null, so render draws nothing and ARViewGLInit
		// skips the aspect step.
		if (mTextures != null && mTextures.size() > 0) {
			mTextureCur = mTextures.get(0);
		}
	}

	public void initAllShaders() {
		// A plain 2D program: positions go through the model view projection, texture coordinates
		// pass through unchanged, and the texture's alpha is multiplied by the alpha uniform.
		textureShaderID = ShaderUtil.createProgram(
				" \nattribute vec4 vertexPosition; \nattribute vec2 vertexTexCoord; \nvarying vec2 texCoord; \nuniform mat4 modelViewProjectionMatrix; \n\nvoid main() \n{ \n   gl_Position = modelViewProjectionMatrix * vertexPosition; \n   texCoord = vertexTexCoord; \n} \n",
				" \nprecision mediump float; \nvarying vec2 texCoord; \nuniform sampler2D texSampler2D; \nuniform float alpha; \nvoid main() \n{ \n   vec4 color = texture2D(texSampler2D, texCoord); \n   gl_FragColor = vec4(color.rgb, color.a * alpha); \n} \n");
		textureVertexHandle = GLES20.glGetAttribLocation(textureShaderID, "vertexPosition");
		textureCoordHandle = GLES20.glGetAttribLocation(textureShaderID, "vertexTexCoord");
		textureMVPMatrixHandle = GLES20.glGetUniformLocation(textureShaderID, "modelViewProjectionMatrix");
		textureAlphaHandle = GLES20.glGetUniformLocation(textureShaderID, "alpha");
	}

	/**
	 * Queues the texture and shader set-up for the GL thread, once; bIsInitialed is set when it has
	 * run.
	 */
	public void initRendering() {
		if (!isInitQueued) {
			isInitQueued = true;
			new ARViewInitQueuer(this).run();
		}
	}

	/**
	 * The model view projection of this view: the parent's model view, then the view's own
	 * position, rotation and scale.
	 */
	protected float[] getModelViewProjection() {
		// New arrays on every call; render passes the same result to both of its programs.
		float[] model = new float[16];
		float[] modelView = new float[16];
		float[] modelViewProjection = new float[16];
		Matrix.setIdentityM(model, 0);
		// Applied as translate, rotate about z, then scale, so the quad is scaled first, turned
		// about its own centre and then moved; for example, scale 0.4 with scaleX 1 gives a quad
		// 0.8 units wide.
		Matrix.translateM(model, 0, state.posX, state.posY, state.posZ);
		Matrix.rotateM(model, 0, state.rotation, 0, 0, 1);
		Matrix.scaleM(model, 0, state.scale * scaleX, state.scale * scaleY, 1);
		Matrix.multiplyMM(modelView, 0, parentModelViewMatrix, 0, model, 0);
		// HSARRenderer.projectionMatrix is read directly, so it has to be set before any view is
		// drawn.
		Matrix.multiplyMM(modelViewProjection, 0, HSARRenderer.projectionMatrix, 0, modelView, 0);
		return modelViewProjection;
	}

	public void render(GL10 gl) {
		// One pose per frame; a null step keeps the previous pose.
		if (bIsAnimationOn && animation != null && !animation.finished) {
			PoseState next = animation.next();
			if (next != null) {
				state = next;
			}
		}
		// The animation still advances while the view is hidden or before its texture exists, so
		// it counts every frame rather than only the visible ones.
		if (bIsHidden || mTextureCur == null) {
			return;
		}
		float[] modelViewProjection = getModelViewProjection();
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glUseProgram(textureShaderID);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureCur.textureId);
		// Three floats per vertex; the four vertices form two triangles as a strip.
		GLES20.glVertexAttribPointer(textureVertexHandle, 3, GLES20.GL_FLOAT, false, 0, quadVertices);
		GLES20.glVertexAttribPointer(textureCoordHandle, 2, GLES20.GL_FLOAT, false, 0, quadTexCoords);
		GLES20.glEnableVertexAttribArray(textureVertexHandle);
		GLES20.glEnableVertexAttribArray(textureCoordHandle);
		GLES20.glUniform1f(textureAlphaHandle, state.alpha);
		GLES20.glUniformMatrix4fv(textureMVPMatrixHandle, 1, false, modelViewProjection, 0);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glDisableVertexAttribArray(textureVertexHandle);
		GLES20.glDisableVertexAttribArray(textureCoordHandle);
		// The outline shows the view's extent while its widget is edited.
		if (parent != null && parent.isEditor && lines != null) {
			GLES20.glUseProgram(PureColorShaderID);
			GLES20.glVertexAttribPointer(PureColorVertexHandle, 3, GLES20.GL_FLOAT, false, 0, lines);
			GLES20.glEnableVertexAttribArray(PureColorVertexHandle);
			GLES20.glUniform4f(PureColorColorHandle, 1.0f, 1.0f, 1.0f, 1.0f);
			GLES20.glUniformMatrix4fv(PureColorMVPMatrixHandle, 1, false, modelViewProjection, 0);
			GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 0, 4);
			GLES20.glDisableVertexAttribArray(PureColorVertexHandle);
		}
		// Resetting the program and the blend keeps later draws in the frame from inheriting this
		// state.
		GLES20.glUseProgram(0);
		GLES20.glDisable(GLES20.GL_BLEND);
	}

	/**
	 * Releases the textures on the GL thread.
	 */
	public void destroy() {
		GLSurfaceView view = HSARToolkit.instance().glSurfaceView;
		if (view != null) {
			view.queueEvent(new ARViewTextureRelease(this));
		} else {
			// Without a GL view the release runs here, on the calling thread.
			new ARViewTextureRelease(this).run();
		}
	}

	/**
	 * Returns false for every point, so no point counts as inside this view.
	 */
	public boolean isPointInside(float x, float y) {
		return false;
	}

	public void onTouchBegin(float x, float y) {
	}

	public void onTouchMove(float x, float y) {
	}

	public void onTouchEnd(float x, float y) {
	}
}
