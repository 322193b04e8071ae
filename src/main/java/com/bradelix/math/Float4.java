package com.bradelix.math;

/**
 * Holds four floats, zeros by default; getValues hands out the live backing array, so callers can
 * modify it.
 */
public class Float4 {
	private float values[] = new float[4];

	public Float4() {
	}

	public Float4(float x, float y, float z, float w) {
		values[0] = x;
		values[1] = y;
		values[2] = z;
		values[3] = w;
	}

	public float[] getValues() {
		return values;
	}
}
