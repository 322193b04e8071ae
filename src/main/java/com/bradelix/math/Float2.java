package com.bradelix.math;

/**
 * Holds two floats; getValues exposes the backing array itself, so writes through it change this
 * object.
 */
public class Float2 {
	private float values[] = new float[2];

	public Float2() {
	}

	public Float2(float x, float y) {
		values[0] = x;
		values[1] = y;
	}

	public float[] getValues() {
		return values;
	}
}
