package com.bradelix.math;

/**
 * Holds three floats, zeros by default; getValues returns the live backing array rather than a
 * copy.
 */
public class Float3 {
	private float values[] = new float[3];

	public Float3() {
	}

	public Float3(float x, float y, float z) {
		values[0] = x;
		values[1] = y;
		values[2] = z;
	}

	public float[] getValues() {
		return values;
	}
}
