package com.bradelix.math;

/**
 * Mutable 16-float holder; the array constructor and setValues copy the first 16 entries, so a
 * shorter source throws ArrayIndexOutOfBoundsException.
 */
public class Matrix4 {
	private float values[] = new float[16];

	public Matrix4() {
	}

	public Matrix4(float v[]) {
		for (int i = 0; i < 16; i++) {
			values[i] = v[i];
		}
	}

	public void setValues(float v[]) {
		for (int i = 0; i < 16; i++) {
			values[i] = v[i];
		}
	}

	public float[] getValues() {
		return values;
	}
}
