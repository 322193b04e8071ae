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
				parent.widget.initAllTexture();
				// Once per widget; a texture that failed to load leaves mTextureCur null.
				if(!parent.widget.isRatioCalculated && parent.widget.mTextureCur != null){
					// keep the texture's aspect ratio
					parent.widget.scaleY *= parent.widget.mTextureCur.height*1.0f/parent.widget.mTextureCur.width;
					// Caps scaleY at ratio while keeping the aspect. For example, scaleY 2 with
					// ratio 1 halves both scales. A negative ratio skips this.
					if(parent.widget.ratio<parent.widget.scaleY && parent.widget.ratio>=0) {
						parent.widget.scaleX *= parent.widget.ratio/parent.widget.scaleY;
						parent.widget.scaleY *= parent.widget.ratio/parent.widget.scaleY;
					}
					parent.widget.isRatioCalculated= true;
					// Recycled once the ratio is fixed, so later runs find it null.
					if(parent.widget.mBitmapTexture != null) {
						parent.widget.mBitmapTexture.recycle();
						parent.widget.mBitmapTexture = null;
					}	
				}
				
				
				GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
				parent.widget.initAllShaders();
				
				parent.widget.lines = BufferUtils.createFloatBuffer(parent.widget.linef);

				parent.widget.PureColorShaderID = ShaderUtil.createProgram(
						" \nattribute vec4 vertexPosition; \nuniform mat4 modelViewProjectionMatrix; \n\nvoid main() \n{ \n   gl_Position = modelViewProjectionMatrix * vertexPosition; \n} \n",
						" \nprecision mediump float; \nuniform vec4 color; \nvoid main() \n{ \n   gl_FragColor = color; \n} \n");
				parent.widget.PureColorVertexHandle = GLES20.glGetAttribLocation(parent.widget.PureColorShaderID, "vertexPosition");
				parent.widget.PureColorMVPMatrixHandle = GLES20.glGetUniformLocation(parent.widget.PureColorShaderID, "modelViewProjectionMatrix");
				parent.widget.PureColorColorHandle = GLES20.glGetUniformLocation(parent.widget.PureColorShaderID, "color");
				
				// Set last, so the widget counts as initialised only after its shaders and buffers
				// exist.
				parent.widget.bIsInitialed = true;
		}
		ARViewGLInit(ARViewInitQueuer argView){
				parent = argView;
		}
		final ARViewInitQueuer parent;
}
