package com.bradelix.math;

import java.io.Serializable;

/**
 * Four-component base for Tuple. It stores final x, y, z, w and exports them as a new array in
 * that order. It rebuilds results through newInstanceFromArray, which Quaternion overrides to
 * build its own type.
 */
public abstract class Tuple4<ResultType extends Tuple4<ResultType>> extends
		Tuple<ResultType> implements Serializable {
	public final float x;
	public final float y;
	public final float z;
	public final float w;

	public Tuple4(float x, float y, float z,
			float w) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.w = w;
	}

	protected abstract ResultType newInstance(float x, float y, float z,
			float w);

	/**
	 * Reads only the first four entries; fromArray delegates here, so subclasses can override
	 * either hook.
	 */
	protected ResultType newInstanceFromArray(float values[]) {
		return newInstance(values[0], values[1],
				values[2], values[3]);
	}

	@Override
	protected ResultType fromArray(float values[]) {
		return newInstanceFromArray(values);
	}

	@Override
	public final float[] toArray() {
		return (new float[] { this.x, this.y, this.z, this.w });
	}
}
