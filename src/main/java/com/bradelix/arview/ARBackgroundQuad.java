/*
 * Draws a black quad as a mask, using OpenGL ES 2.0. initAllShaders builds a flat-colour program
 * and looks up its handles, and initRendering builds the vertex buffer. render then draws the quad
 * with the parent model-view and the renderer's projection. Both init methods must run with a
 * current GL context before render, which uses the program and buffer they set.
 */
package com.bradelix.arview;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.bradelix.gl.shader.ShaderUtil;
import com.bradelix.renderer.HSARRenderer;
import com.bradelix.utils.BufferUtils;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * @brief Draws an opaque black quad as a background mask.
 */
public class ARBackgroundQuad extends ARViewWidget
{
	protected int shaderProgram = -1;
	protected int positionHandle = -1;
	protected int mvpMatrixHandle = -1;
	protected int colorHandle = -1;
	private FloatBuffer vertexBuffer;
	/**
	 * Four corners of a 2x2 square at z 0, in counter-clockwise order, drawn as a triangle fan.
	 */
	float quadVertices[] = { -1.0f, -1.0f, 0.0f, 1.0f, -1.0f, 0.0f, 1.0f, 1.0f, 0.0f, -1.0f, 1.0f, 0.0f };
	
	public float alpha = 1.0f;

	@Override
	public void initAllShaders()
	{
		shaderProgram = ShaderUtil.createProgram(
				" \nattribute vec4 vertexPosition; \nuniform mat4 modelViewProjectionMatrix; \n\nvoid main() \n{ \n   gl_Position = modelViewProjectionMatrix * vertexPosition; \n} \n",
				" \nprecision mediump float; \nuniform vec4 color; \nvoid main() \n{ \n   gl_FragColor = color; \n} \n");
		positionHandle = GLES20.glGetAttribLocation(shaderProgram, "vertexPosition");
		mvpMatrixHandle = GLES20.glGetUniformLocation(shaderProgram, "modelViewProjectionMatrix");
		colorHandle = GLES20.glGetUniformLocation(shaderProgram, "color");
	}
	
	@Override
	public void initRendering()
	{
		super.initRendering();
		vertexBuffer = BufferUtils.createFloatBuffer(quadVertices);
		// Sets the context's clear colour to transparent black, which applies to every later
		// glClear call and not only to this widget.
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

		bIsInitialed = true;
	}
	
	@Override
	public void render(GL10 gl)
	{
		super.render(gl);

		float[] modelMatrix = new float[16];
		float[] modelView = new float[16];
		float[] modelViewProj = new float[16];

		// With an identity model matrix the quad spans -1 to 1 in the parent's local x and y.
		Matrix.setIdentityM(modelMatrix, 0);	
		Matrix.multiplyMM(modelView, 0, parentModelViewMatrix, 0, modelMatrix, 0);
		Matrix.multiplyMM(modelViewProj, 0, HSARRenderer.projectionMatrix, 0, modelView, 0);

		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA);

		GLES20.glUseProgram(shaderProgram);
		GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
		GLES20.glEnableVertexAttribArray(positionHandle);
		
		// Alpha is fixed at 1, so under this blend function the quad fully covers what lies
		// beneath.
		GLES20.glUniform4f(colorHandle, 0.0f, 0.0f, 0.0f, 1.0f);	

		GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, modelViewProj, 0);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
		

		// The attribute array, program and blending are switched off after drawing, so later
		// widgets start from that state.
		GLES20.glDisableVertexAttribArray(positionHandle);
		
		GLES20.glUseProgram(0);
		GLES20.glDisable(GLES20.GL_BLEND);
	}
	
		
}
