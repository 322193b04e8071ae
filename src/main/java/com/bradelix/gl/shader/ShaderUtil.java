/*
 * Turns GLSL source text into GL objects: loadShader compiles one stage, and createProgram
 * compiles both stages through it and links them. Errors are logged with the GL info log and
 * reported only as a return value of 0, so callers must check for it. Both need a current GL
 * context on the calling thread.
 */
package com.bradelix.gl.shader;

import android.opengl.GLES20;
import android.util.Log;

/**
 * Compiles and links GLSL programs; 0 stands for a failed shader or program.
 */
public class ShaderUtil {

	public static int loadShader(int type, String source) {
		// glCreateShader gives 0 on failure, which falls straight through to the return.
		int shader = GLES20.glCreateShader(type);
		if (shader != 0) {
			GLES20.glShaderSource(shader, source);
			GLES20.glCompileShader(shader);
			int[] compiled = new int[1];
			GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
			if (compiled[0] == 0) {
				Log.e("ShaderUtil", "Could not compile shader " + type + ": " + GLES20.glGetShaderInfoLog(shader));
				// The failed shader is deleted so that 0, not a broken handle, goes back to the
				// caller.
				GLES20.glDeleteShader(shader);
				shader = 0;
			}
		}
		return shader;
	}

	public static int createProgram(String vertexSource, String fragmentSource) {
		int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
		int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
		// A program is linked only from two compiled stages; otherwise 0 is returned at once.
		if (vertexShader == 0 || fragmentShader == 0) {
			return 0;
		}
		int program = GLES20.glCreateProgram();
		if (program != 0) {
			GLES20.glAttachShader(program, vertexShader);
			GLES20.glAttachShader(program, fragmentShader);
			GLES20.glLinkProgram(program);
			int[] linked = new int[1];
			GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
			// On link failure the program is deleted and 0 returned, the same signal as a failed
			// compile.
			if (linked[0] != GLES20.GL_TRUE) {
				Log.e("ShaderUtil", "Could not link program: " + GLES20.glGetProgramInfoLog(program));
				GLES20.glDeleteProgram(program);
				program = 0;
			}
		}
		return program;
	}
}
