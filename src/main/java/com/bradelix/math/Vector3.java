package com.bradelix.math;

/**
 * Immutable 3D float vector on top of Tuple, gaining dot, scale, negate, divide and normalize,
 * each returning a new Vector3 via fromArray. The constants cover zero, the unit axes, all-ones,
 * NaN and both infinities. Quaternion uses the unit axes and reads x, y, z directly.
 */
public final class Vector3 extends Tuple<Vector3> {
	public static final Vector3 ZERO = new Vector3(0.0F, 0.0F, 0.0F);
	public static final Vector3 NAN = new Vector3(Float.NaN, Float.NaN,
			Float.NaN);
	public static final Vector3 UNIT_X = new Vector3(1.0F, 0.0F, 0.0F);
	public static final Vector3 UNIT_Y = new Vector3(0.0F, 1.0F, 0.0F);
	public static final Vector3 UNIT_Z = new Vector3(0.0F, 0.0F, 1.0F);
	public static final Vector3 ONE = new Vector3(1.0F, 1.0F, 1.0F);
	public static final Vector3 POSITIVE_INFINITY = new Vector3(
			Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
	public static final Vector3 NEGATIVE_INFINITY = new Vector3(
			Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);

	public final float x;
	public final float y;
	public final float z;

	public Vector3() {
		this(0.0F);
	}

	/**
	 * Fills all three components with one value, e.g. Vector3(2) is (2, 2, 2); the no-arg form
	 * gives ZERO's values.
	 */
	public Vector3(float value) {
		this(value, value, value);
	}

	public Vector3(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	protected Vector3 createFromArray(float values[]) {
		return new Vector3(values[0], values[1],
				values[2]);
	}

	@Override
	protected Vector3 fromArray(float values[]) {
		return createFromArray(values);
	}

	@Override
	public float[] toArray() {
		// A new array each call, which Tuple.scale relies on to modify it in place without
		// changing this vector.
		return (new float[] { this.x, this.y, this.z });
	}
}
