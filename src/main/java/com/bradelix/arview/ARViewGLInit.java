/*
 * Carries out a view's one-time GL setup on the render thread: its textures, the aspect scaling,
 * its shaders, the outline buffer and the flat-colour program that draws the outline.
 * ARViewInitQueuer posts it. Setup goes through the view's own initAllTexture and initAllShaders,
 * so a subclass such as ARVideo puts its own texture and program in their place.
 */
package com.bradelix.arview;

import android.opengl.GLES20;

import com.bradelix.gl.shader.ShaderUtil;
import com.bradelix.utils.BufferUtils;

/**
 * Runs on the GL thread through queueEvent, so the GLES20 calls here have a current context.
 */
class ARViewGLInit implements Runnable {

		@Override
		public void run() {
				// Must come before the ratio step, which reads the mTextureCur that it sets.
				queuer.widget.initAllTexture();
				// Once per widget; a texture that failed to load leaves mTextureCur null.
				if(!queuer.widget.isRatioCalculated && queuer.widget.mTextureCur != null){
					// keep the texture's aspect ratio
					queuer.widget.scaleY *= queuer.widget.mTextureCur.height*1.0f/queuer.widget.mTextureCur.width;
					// Caps scaleY at ratio while keeping the aspect. For example, scaleY 2 with
					// ratio 1 halves both scales. A negative ratio skips this.
					if(queuer.widget.ratio<queuer.widget.scaleY && queuer.widget.ratio>=0) {
						// scaleX is scaled first, while scaleY still holds the value both factors
						// divide by.
						queuer.widget.scaleX *= queuer.widget.ratio/queuer.widget.scaleY;
						// This leaves scaleY equal to ratio; for example, a 200 x 400 texture
						// turns scaleY 1 into 2, and ratio 1 then gives scaleX 0.5 and scaleY 1.
						queuer.widget.scaleY *= queuer.widget.ratio/queuer.widget.scaleY;
					}
					// Set once, so running this setup again does not compound the scaling.
					queuer.widget.isRatioCalculated= true;
					// Recycled once the ratio is fixed, so later runs find it null.
					if(queuer.widget.mBitmapTexture != null) {
						queuer.widget.mBitmapTexture.recycle();
						queuer.widget.mBitmapTexture = null;
					}	
				}
				
				
				GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
				queuer.widget.initAllShaders();
				
				// Wraps linef, the square's outline corners, in a buffer for the outline draw.
				queuer.widget.lines = BufferUtils.createFloatBuffer(queuer.widget.linef);

				// Flat-colour program for the outline, which render draws only while the parent is
				// in edit mode.
				queuer.widget.PureColorShaderID = ShaderUtil.createProgram(
						" \nattribute vec4 vertexPosition; \nuniform mat4 modelViewProjectionMatrix; \n\nvoid main() \n{ \n   gl_Position = modelViewProjectionMatrix * vertexPosition; \n} \n",
						" \nprecision mediump float; \nuniform vec4 color; \nvoid main() \n{ \n   gl_FragColor = color; \n} \n");
				queuer.widget.PureColorVertexHandle = GLES20.glGetAttribLocation(queuer.widget.PureColorShaderID, "vertexPosition");
				queuer.widget.PureColorMVPMatrixHandle = GLES20.glGetUniformLocation(queuer.widget.PureColorShaderID, "modelViewProjectionMatrix");
				queuer.widget.PureColorColorHandle = GLES20.glGetUniformLocation(queuer.widget.PureColorShaderID, "color");
				
				// Set last, so the widget counts as initialised only after its shaders and buffers
				// exist.
				queuer.widget.bIsInitialed = true;
		}
		ARViewGLInit(ARViewInitQueuer queuer){
				this.queuer = queuer;
		}
		final ARViewInitQueuer queuer;
}
